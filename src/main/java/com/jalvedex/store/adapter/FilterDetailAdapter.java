/*
 * Shows a filter's detail as a list whose first row is a header for one FilterEffect and whose
 * other rows are the effects in the adapter's data list. Every adapter position is shifted by one:
 * position 0 is the header and position n binds data item n-1, so getItemCount adds a row even
 * when the list is null or empty. The header effect must be given through setHeaderData before the
 * header row is created, because HeaderViewHolder reads it in its constructor. Holding a finger on
 * the header image swaps its preview for the effect's resource image, and releasing it restores
 * the preview.
 */
package com.jalvedex.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseRecyclerViewHolder;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.web.NetworkImageView;

import java.util.List;

public class FilterDetailAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder,FilterEffect> {
    private FilterDetailAdapter.OnItemClickListener onItemClickListener;
    /**
     * Header effect handed to HeaderViewHolder when the header row is created; a header holder
     * that already exists keeps the effect it was built with.
     */
    private FilterEffect filterEffect;

    /*View ItemType*/
    protected static final int TYPE_HEADER = -1;
    protected static final int TYPE_ITEM = -2;

    public FilterDetailAdapter(Context context) {
        super(context);
    }

    /**
     * A null argument is ignored, so the previously set header effect stays.
     */
    public void setHeaderData(FilterEffect headerData) {
        if (headerData != null) {
            filterEffect = headerData;
        }
    }

    public void setDataList(List<FilterEffect> list) {
        super.setDataList(list);
    }

    //根据位置区分viewHolder的类型
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is an item row.
        if (isHeaderViewType(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    private boolean isHeaderViewType(int position) {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER: {
                View headerView = View.inflate(mContext, R.layout.item_filter_detail_header, null);
                holder = new HeaderViewHolder(mContext, headerView,filterEffect);
                break;
            }

            // Any view type other than TYPE_HEADER gets an item row.
            default: {
                View view = View.inflate(mContext, R.layout.item_res_recom, null);
                holder = new ItemViewHolder(view);
                break;
            }

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FilterDetailAdapter.ItemViewHolder) {
            // Subtracts one to skip the header: adapter position 3 binds data item 2.
            final FilterEffect effect = getItem(position - 1);
            if (null == effect) return;
            FilterDetailAdapter.ItemViewHolder viewHolder = (FilterDetailAdapter.ItemViewHolder) holder;
            viewHolder.netImg.setImageUrl(effect.logo);
            viewHolder.tvTitle.setText(effect.category);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The listener receives the adapter position captured at bind time, which
                        // counts the header, so the data index is that position minus one.
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero items, leaving only the header row.
        int count = mDataList == null ? 0 : mDataList.size();
        return count + 1;
    }

    public void setOnClickListener(FilterDetailAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ItemViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.net_img)
        NetworkImageView netImg;
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public ItemViewHolder(View view) {
            super(view);
            // Uses netImg right after super, so the @BindView fields must already be bound by the
            // base constructor.
            netImg.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);
            netImg.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public static class HeaderViewHolder extends BaseRecyclerViewHolder {

        @BindView(R.id.img_detail_header)
        NetworkImageView detailHeader;
        @BindView(R.id.tv_detail_header)
        TextView tvHeader;

        private FilterEffect filterEffect;

        public HeaderViewHolder(Context context, View itemView, FilterEffect filterEffect) {
            super(itemView);
            this.filterEffect = filterEffect;
            detailHeader.setScaleType(ImageView.ScaleType.FIT_XY);
            detailHeader.setFocusableInTouchMode(true);
            detailHeader.setImageUrl(filterEffect.preview);
            tvHeader.setText(context.getResources().getString(R.string.recommend));
            // Every touch on the header image goes to buttonListener, which drives the
            // hold-to-preview swap.
            detailHeader.setOnTouchListener(buttonListener);
        }

        /**
         * Where the current press started; the swap is cancelled once the finger drifts more than
         * 30 from here on either axis.
         */
        private float downX ;
        private float downY ;

        private View.OnTouchListener  buttonListener  = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                     switch (event.getAction()){
                         case MotionEvent.ACTION_DOWN:{
                             downX= event.getX();
                             downY= event.getY();
                             // Schedules the swap to the resource image with a delay of 30 through
                             // UIUtils rather than showing it at once.
                             UIUtils.postInHandlerThread(runnable,30);}break;
                         case MotionEvent.ACTION_UP: {
                             UIUtils.removeInHandlerThread(runnable);
                             detailHeader.setImageUrl(filterEffect.preview);
                         }
                         case MotionEvent.ACTION_MOVE: {
                             // A move of more than 30 from the down point on either axis cancels a
                             // pending swap and restores the preview, e.g. down at (100, 100) then
                             // a move to (100, 135).
                             if (Math.abs(downY-event.getY())>30||Math.abs(downX-event.getX())>30){
                                 UIUtils.removeInHandlerThread(runnable);
                                 detailHeader.setImageUrl(filterEffect.preview);
                             }
                         }break;
                         case MotionEvent.ACTION_CANCEL: {
                             UIUtils.removeInHandlerThread(runnable);
                             detailHeader.setImageUrl(filterEffect.preview);
                         }break;
                    }
                 // Returning true consumes every event, so the view keeps receiving the MOVE, UP
                 // and CANCEL events of a gesture that began with DOWN.
                 return true;
            }
        };

        /**
         * Posted on press; shows the effect's resource image in place of its preview until the
         * press ends or is cancelled.
         */
        private Runnable  runnable =new Runnable() {
            @Override
            public void run() {
                detailHeader.setImageUrl(filterEffect.resource);
            }
        };

    }
}
