/*
 * Connects a list of share-target models to RecyclerView rows. onCreateViewHolder inflates a row,
 * and onBindViewHolder shows the model's drawable and attaches a tap handler that passes the row's
 * position to the listener inherited from the base adapter.
 */
package com.jalvedex.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseRecyclerViewHolder;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.model.SharePlatformModel;

/**
 * The share targets as icons; a tap reports the item's position to the click listener.
 */
public class SharePlatformAdapter extends XBaseRecyclerAdapter<SharePlatformAdapter.ViewHolder, SharePlatformModel> {

    public SharePlatformAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params from XML apply, and attachToRoot is
        // false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_share_platform, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.imgSharePlatform.setImageResource(getItem(position).getDrawableRes());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not taken from the bind argument,
                // because rows can move after binding. NO_POSITION means the holder no longer
                // shows a data item, and the tap is then dropped.
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onClick(SharePlatformAdapter.this, pos);
                }
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.img_share_platform)
        ImageView imgSharePlatform;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
