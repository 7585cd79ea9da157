/*
 * Shows a list of StickerEffect items as rows, each with the effect's logo as a rounded network
 * image and its category as the title. The list arrives through setDataList on the base adapter. A
 * tap on a row reports the row's adapter position to the listener set through setOnClickListener.
 */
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

import java.util.List;

public class StickerRecommendAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, StickerEffect> {

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public StickerRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public void setDataList(List<StickerEffect> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_res_recom, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The item is looked up by the plain adapter position, because this list has no header or
        // footer rows.
        final StickerEffect stickerEffect = getItem(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.netImg.setImageUrl(stickerEffect.logo);
        itemViewHolder.tvTitle.setText(stickerEffect.category);
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at the last bind of this holder, and the call
                // goes to whatever listener is set at the moment of the tap.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set, or was set to null, gives zero rows instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setOnClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public static class ItemViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.net_img)
        NetworkImageView netImg;
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public ItemViewHolder(View itemView) {
            // The annotated fields are used right after super(itemView), so the base holder
            // constructor has to bind them first.
            super(itemView);
            netImg.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);
            netImg.setScaleType(ImageView.ScaleType.FIT_START);
        }
    }
}
