/*
 * Lists the downloaded sticker packs using FilterDownAdapter's row layout and ItemViewHolder. Each
 * row shows the pack's logo and category name. The row's delete button reports its position
 * through the listener set with setOnClickListener.
 */
package com.jalvedex.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvedex.R;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.model.StickerEffect;

/**
 * Downloaded sticker packs, one row each with a delete button, in the rows of FilterDownAdapter;
 * positions map directly to mDataList indexes.
 */
public class StickerDownAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, StickerEffect> {

    /**
     * Only the delete button reports through this listener.
     */
    private OnItemClickListener onItemClickListener;

    public StickerDownAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent given, the layout params of the row's root element in XML are not
        // applied.
        View view = View.inflate(mContext, R.layout.item_store_down, null);
        return new FilterDownAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        StickerEffect effect = getItem(position);
        // The cast holds because onCreateViewHolder only ever creates this holder type.
        FilterDownAdapter.ItemViewHolder viewHolder = (FilterDownAdapter.ItemViewHolder) holder;
        viewHolder.imgDown.setImageUrl(effect.logo);
        viewHolder.tvDownTitle.setText(effect.category);
        viewHolder.imgDownDele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it stays correct after rows
                // above are removed. NO_POSITION means the row has left the data, and the click is
                // dropped.
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemDeleteClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setOnClickListener(StickerDownAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemDeleteClick(int position);
    }
}
