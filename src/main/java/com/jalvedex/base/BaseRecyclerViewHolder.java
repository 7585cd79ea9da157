/*
 * View holder that binds its subclass's annotated fields from itemView during construction, so
 * they are set once the super call returns.
 */
package com.jalvedex.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvedex.annotations.ViewInjectorImpl;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        ViewInjectorImpl.registerInstance().inject(this, itemView);
    }
}
