package com.jalvedex.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseRecyclerViewHolder;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.web.NetworkImageView;

/**
 * Downloaded sticker packs, one row each with a delete button; positions map directly to
 * mDataList indexes.
 */
public class StickerDownAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, StickerEffect> {

    private OnItemClickListener onItemClickListener;

    public StickerDownAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_store_down, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        StickerEffect effect = getItem(position);
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.imgDown.setImageUrl(effect.logo);
        viewHolder.tvDownTitle.setText(effect.category);
        viewHolder.imgDownDele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    public static class ItemViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.img_down)
        NetworkImageView imgDown;
        @BindView(R.id.img_down_dele)
        ImageView imgDownDele;
        @BindView(R.id.tv_down_title)
        TextView tvDownTitle;

        public ItemViewHolder(View view) {
            super(view);
            imgDown.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);
            imgDown.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
