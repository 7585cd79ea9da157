/*
 * Shows FeedBackBean entries in a RecyclerView, with one item_feed_back_recycler row per entry.
 * setDataList fills the inherited mDataList. onBindViewHolder uses each bean's _form flag to
 * choose between the right-hand bubble, which can carry up to three thumbnails, and the left-hand
 * text-only bubble. Taps and long presses go to an OnItemClickListener with the row's current
 * layout position. The listener must be set before rows are bound, because it is attached only
 * during binding.
 */
package com.jalvedex.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseRecyclerViewHolder;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.setting.model.FeedBackBean;
import com.jalvedex.utils.BitmapUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FeedBackRecyclerAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, FeedBackBean> {

    /**
     * Null until setOnItemClickListener is called; rows bound while it is null get no click
     * handlers.
     */
    private OnItemClickListener onItemClickListener;

    public FeedBackRecyclerAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Creates mDataList when Utils.isEmpty reports it empty, then passes a non-empty argument on
     * to addDataList. An empty or null argument changes nothing, and unlike
     * MessagesListRecyclerAdapter the held entries are not cleared first.
     */
    @Override
    public void setDataList(List<FeedBackBean> dataList) {
        if (Utils.isEmpty(mDataList)) {
            this.mDataList = new ArrayList<FeedBackBean>();
        }
        if (!Utils.isEmpty(dataList)) {
            addDataList(dataList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_back_recycler, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            FeedBackBean bean = mDataList.get(position);
            // When _form is true the right bubble is used. Each of the three image views is shown
            // only when its path is non-null, and is then filled with the bitmap
            // BitmapUtils.getSmallBitmap builds from that path. Every check sets visibility on
            // both branches, so a rebound holder never keeps images from an earlier bean.
            if (bean.is_form()) {
                itemViewHolder.relativeFeedRight.setVisibility(View.VISIBLE);
                itemViewHolder.tvItemFeedbackRight.setText(mDataList.get(position).getFeedBack());
                itemViewHolder.relativeFeedLeft.setVisibility(View.GONE);
                if (bean.getStrPath() == null) {
                    itemViewHolder.imgView.setVisibility(View.GONE);
                } else {
                    itemViewHolder.imgView.setVisibility(View.VISIBLE);
                    itemViewHolder.imgView.setImageBitmap(BitmapUtils.getSmallBitmap(bean.getStrPath()));
                }
                if (bean.getStrPath1() == null) {
                    itemViewHolder.imgPath1.setVisibility(View.GONE);
                } else {
                    itemViewHolder.imgPath1.setVisibility(View.VISIBLE);
                    itemViewHolder.imgPath1.setImageBitmap(BitmapUtils.getSmallBitmap(bean.getStrPath1()));
                }
                if (bean.getStrPath2() == null) {
                    itemViewHolder.imgPath2.setVisibility(View.GONE);
                } else {
                    itemViewHolder.imgPath2.setVisibility(View.VISIBLE);
                    itemViewHolder.imgPath2.setImageBitmap(BitmapUtils.getSmallBitmap(bean.getStrPath2()));
                }
            } else {
                // Left bubble: only the text is set, and the image views are left as they are.
                itemViewHolder.relativeFeedLeft.setVisibility(View.VISIBLE);
                itemViewHolder.tvItemFeedbackLeft.setText(mDataList.get(position).getFeedBack());
                itemViewHolder.relativeFeedRight.setVisibility(View.GONE);
            }

            // The handlers read holder.getLayoutPosition() at click time instead of capturing
            // position, so the reported index follows the row if it has moved since binding.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                        // Returning false leaves the long press unconsumed, so the click listener
                        // also runs when the finger lifts.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Returning the position makes every row its own view type, so the recycler pool only hands a
     * holder back to the same position. onCreateViewHolder ignores the value and always inflates
     * the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public static class ItemViewHolder extends BaseRecyclerViewHolder {

        @BindView(R.id.relative_feed_left)
        RelativeLayout relativeFeedLeft;

        @BindView(R.id.tv_item_feedback_left)
        TextView tvItemFeedbackLeft;

        @BindView(R.id.relative_feed_right)
        RelativeLayout relativeFeedRight;

        @BindView(R.id.img_path)
        ImageView imgView;

        @BindView(R.id.tv_item_feedback_right)
        TextView tvItemFeedbackRight;
        private ImageView imgPath1;
        private ImageView imgPath2;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imgPath1 = itemView.findViewById(R.id.img_path1);
            imgPath2 = itemView.findViewById(R.id.img_path2);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
