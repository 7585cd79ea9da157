/*
 * Lists downloaded filter effects as plain rows, one per item in the adapter's data list with no
 * header, each showing the effect's logo and category beside a delete button. Tapping delete
 * reports the row's position to the OnItemClickListener; the adapter itself removes nothing.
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
import com.jalvedex.model.FilterEffect;
import com.jalvedex.web.NetworkImageView;

import java.util.List;

public class FilterDownAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, FilterEffect> {

    private OnItemClickListener onItemClickListener;

    public FilterDownAdapter(Context context) {
        super(context);
    }

    public void setDataList(List<FilterEffect> list) {
        super.setDataList(list);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_store_down, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Position maps straight to the data index because there is no header row.
        FilterEffect effect = getItem(position);
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.imgDown.setImageUrl(effect.logo);
        viewHolder.tvDownTitle.setText(effect.category);
        // The delete handler is attached only if a listener is already set at bind time, so a
        // listener set later reaches a row only after that row is bound again.
        if (onItemClickListener!= null){
            viewHolder.imgDownDele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time; removing the item is left to the
                    // listener.
                    onItemClickListener.onItemDeleteClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    public void  setOnClickListener(FilterDownAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    /*删除监听*/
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
            // Uses imgDown right after super, so the @BindView fields must already be bound by the
            // base constructor.
            imgDown.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);
            imgDown.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
