/*
 * Lists MessagesResponse entries as swipeable rows, with an optional footer row while more data
 * loads. The inherited mDataList holds the entries, and the isLoading flag adds one footer
 * position after the last entry; getItemViewType and getItemCount must agree on that position.
 * mOpenedSil tracks rows that are swiped open, so that opening or starting to open a row first
 * closes the others with an animation. Taps, long presses and taps on a row's delete view go to an
 * OnItemClickListener, which is attached only if it was set before the row was bound.
 */
package com.jalvedex.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseRecyclerViewHolder;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.setting.model.MessagesResponse;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

public class MessagesListRecyclerAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, MessagesResponse> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Decides whether the footer row exists; it is changed through setLoading.
     */
    private boolean isLoading;
    /**
     * Swipe layouts currently recorded as open. The delegates installed in onBindViewHolder add
     * and remove entries, and closeOpenedSwipeItemLayoutWithAnim empties the list.
     */
    private List<SwipeItemLayout> mOpenedSil = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public MessagesListRecyclerAdapter(Context mContext) {
        super(mContext);
        // Runs the empty-list check in setDataList, so mDataList gets an ArrayList, when
        // Utils.isEmpty reports it empty, before getItemCount calls size() on it.
        setDataList(null);
    }

    @Override
    public void setDataList(List<MessagesResponse> list) {
        if (Utils.isEmpty(mDataList)) {
            this.mDataList = new ArrayList<MessagesResponse>();
        }
        // Only a non-empty list replaces the contents. For example, with [a, b] held, setDataList
        // of an empty list keeps [a, b], while setDataList([c]) clears the list and then hands [c]
        // to addDataList.
        if (!Utils.isEmpty(list)) {
            mDataList.clear();
            addDataList(list);
        }
    }

    /**
     * Only stores the flag and notifies nothing; getItemCount and getItemViewType read it each
     * time they are asked.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than TYPE_ITEM or TYPE_FOOTER returns null, but getItemViewType only
        // produces those two.
        BaseRecyclerViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages_list_recycler, parent, false);
            holder = new ItemViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_foot, parent, false);
            holder = new FootViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Footer holders fall through with nothing bound.
        if (holder instanceof MessagesListRecyclerAdapter.ItemViewHolder) {
            MessagesResponse response = getItem(position);
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            SwipeItemLayout swipeRoot = itemViewHolder.itemSwipeRoot;
            swipeRoot.setSwipeAble(true);
            // A new delegate is installed on every bind. Opening a row, or starting to open one,
            // first closes every row in mOpenedSil, and only the opened callback adds the row
            // afterwards, so at most one row stays recorded as open. Closing a row removes it from
            // the list.
            swipeRoot.setDelegate(new SwipeItemLayout.SwipeItemLayoutDelegate() {
                @Override
                public void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout) {
                    closeOpenedSwipeItemLayoutWithAnim();
                    mOpenedSil.add(swipeItemLayout);
                }

                @Override
                public void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout) {
                    mOpenedSil.remove(swipeItemLayout);
                }

                @Override
                public void onSwipeItemLayoutStartOpen(SwipeItemLayout swipeItemLayout) {
                    closeOpenedSwipeItemLayoutWithAnim();
                }
            });
            // When get_form() is true, imgIsRead is hidden and the row gets a flat background
            // colour; when false, imgIsRead is shown and the row gets the selector_item_messages
            // drawable. Both branches set the background, so a recycled holder does not keep the
            // previous row's look.
            if (response.get_form()) {
                itemViewHolder.imgIsRead.setVisibility(View.GONE);
                itemViewHolder.relativeItemRoot.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackgroundF8));
            } else {
                itemViewHolder.imgIsRead.setVisibility(View.VISIBLE);
                itemViewHolder.relativeItemRoot.setBackground(mContext.getResources().getDrawable(R.drawable.selector_item_messages));
            }
            itemViewHolder.tvMessageTitle.setText(response.getTitle());
            itemViewHolder.tvMessageBrief.setText(response.getContent());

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
                        // Returning true consumes the long press, so no click follows on release.
                        return true;
                    }
                });

                // The delete view reports through onItemDeleteClick, again with the layout
                // position read at click time.
                itemViewHolder.itemSwipeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemDeleteClick(holder.itemView, holder.getLayoutPosition());
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: three messages while loading make getItemCount 4, and position 3 satisfies 3 +
        // 1 == 4, so it becomes the footer. With loading off, every position is TYPE_ITEM.
        return (isLoading() && (position + 1 == getItemCount())) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // while loading, a non-empty list gets one extra row for the footer
        return isLoading() ? (mDataList.size() == 0 ? 0 : mDataList.size() + 1) : mDataList.size();
    }

    /**
     * Holder for the footer row; onBindViewHolder binds nothing to it.
     */
    static class FootViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.linear_foot)
        LinearLayout linearFoot;
        @BindView(R.id.tv_foot)
        TextView tvFoot;

        public FootViewHolder(View footView) {
            super(footView);
        }
    }

    /**
     * Holder for one message row. itemSwipeRoot receives the swipe delegate, and a tap on
     * itemSwipeDelete is reported as a delete.
     */
    public static class ItemViewHolder extends BaseRecyclerViewHolder {

        @BindView(R.id.item_swipe_root)
        SwipeItemLayout itemSwipeRoot;
        @BindView(R.id.item_swipe_delete)
        LinearLayout itemSwipeDelete;
        @BindView(R.id.relative_item_root)
        RelativeLayout relativeItemRoot;
        @BindView(R.id.img_is_read)
        ImageView imgIsRead;
        @BindView(R.id.tv_message_title)
        TextView tvMessageTitle;
        @BindView(R.id.tv_message_brief)
        TextView tvMessageBrief;
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Closes every recorded open row with an animation and then forgets them all. The delegates
     * call it before a row opens, and because it is public, outside code can call it too.
     */
    @Override
    public void closeOpenedSwipeItemLayoutWithAnim() {
        for (SwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }

    /**
     * Each callback receives the position getLayoutPosition returns at the moment of the event.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemDeleteClick(View view, int position);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
