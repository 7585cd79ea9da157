/*
 * Lays out a sticker effect's detail screen as a single list. The list has a header row showing
 * the effect's preview, one row per resource image URL, and a footer row that embeds a
 * StickerRecommendAdapter list. setResponse stores the effect and makes its resource URLs the row
 * data, and setRecommendList feeds the footer's embedded list. Row positions are shifted by one
 * for the header. Content row p shows data index p - 1, and the footer sits at data size + 1. Taps
 * reach the listener from setOnclickListener: an image row reports its data index, and a recommend
 * row reports its StickerEffect.
 */
package com.jalvedex.store.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseRecyclerViewHolder;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪图
 */
public class StickersEffectAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, String> {

    /**
     * These negative values only need to differ from each other. They are the only types
     * getItemViewType returns.
     */
    protected static final int TYPE_HEADER = -1;//header
    protected static final int TYPE_ITEM = -2;//内容
    protected static final int TYPE_FOOTER = -3;//footer
    /**
     * Only the footer holder created most recently is kept. setRecommendList uses it to update the
     * embedded list at once.
     */
    private FooterViewHolder footerViewHolder;
    private List<StickerEffect> recommendEffects;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onRecommendItemClick(StickerEffect item);
    }

    private OnItemClickListener onItemClickListener;
    /**
     * The header reads this effect's preview. setResponse sets it together with the row data.
     */
    private StickerEffect stickerEffect;

    public StickersEffectAdapter(Context context) {
        super(context);
    }

    @Override
    public void setDataList(List<String> dataList) {
        super.setDataList(dataList);
    }

    public void setResponse(StickerEffect response) {
        // A null response is ignored, so the effect and rows shown before are kept.
        if (response != null) {
            this.stickerEffect = response;
            setDataList(response.resource);
        }
    }

    /**
     * The list is copied, and an empty list becomes null. It reaches the recommend list when the
     * footer holder is created, or at once if the footer already exists.
     */
    public void setRecommendList(List<StickerEffect> recommendList) {
        if (Utils.isEmpty(recommendList)) {
            this.recommendEffects = null;
        } else {
            this.recommendEffects = new ArrayList<>(recommendList);
        }
        if (footerViewHolder != null) {
            footerViewHolder.recommendAdapter.setDataList(recommendEffects);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder baseRecyclerViewHolder;
        switch (viewType) {
            case TYPE_HEADER:
                View headerView = View.inflate(mContext, R.layout.item_effect_detail_header, null);
                baseRecyclerViewHolder = new HeaderViewHolder(headerView);
                break;
            case TYPE_ITEM:
                View itemView = View.inflate(mContext, R.layout.item_stickers_effect, null);
                baseRecyclerViewHolder = new ItemViewHolder(itemView);
                break;
            case TYPE_FOOTER:
                View footerView = View.inflate(mContext, R.layout.item_effect_detail_footer, null);
                // The holder is stored before its list is filled, so a later setRecommendList
                // reaches the same embedded adapter. The current recommend list, possibly null, is
                // pushed right away.
                footerViewHolder = new FooterViewHolder(mContext, footerView);
                footerViewHolder.recommendAdapter.setDataList(recommendEffects);
                baseRecyclerViewHolder = footerViewHolder;
                break;
            default:
                // Any unknown view type falls back to a plain image row.
                View defView = View.inflate(mContext, R.layout.item_stickers_effect, null);
                baseRecyclerViewHolder = new ItemViewHolder(defView);
        }
        return baseRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, final int position) {
        if (rawHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holderView = (HeaderViewHolder) rawHolder;
            holderView.detailHeader.setImageUrl(stickerEffect.preview);
        } else if (rawHolder instanceof FooterViewHolder) {
            final FooterViewHolder footerViewHolder = (FooterViewHolder) rawHolder;
            // The embedded list's listener is replaced at each footer bind. The tapped position
            // belongs to the embedded list and is turned into its StickerEffect through that
            // adapter's getItem.
            footerViewHolder.recommendAdapter.setOnClickListener(new StickerRecommendAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    onItemClickListener.onRecommendItemClick(footerViewHolder.recommendAdapter.getItem(pos));
                }
            });
        } else {
            final ItemViewHolder holder = (ItemViewHolder) rawHolder;
            // Subtracting one skips the header. For example, row 1 shows data index 0.
            String url = getItem(position - 1);
            holder.netImgIcon.setImageUrl(url);
            // If no listener is set when the row is bound, the row gets no click handler. A
            // listener set later only applies to rows bound afterwards.
            if (onItemClickListener != null) {
                holder.netImgIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(v, position - 1);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows hold the header and footer. For example, 4 URLs give 6 rows: 0 is the
        // header, 1 to 4 are images and 5 is the footer. A null list gives no rows at all, not
        // even the header.
        return mDataList == null ? 0 : mDataList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewType(position)) {
            return TYPE_HEADER;
        } else if (isFooterViewType(position)) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public boolean isHeaderViewType(int position) {
        return position == 0;
    }

    public boolean isFooterViewType(int position) {
        // When this is reached through getItemViewType, the list is not null, because getItemCount
        // is zero while the list is null.
        return position == mDataList.size() + 1;
    }

    public static class HeaderViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.img_detail_header)
        NetworkImageView detailHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            detailHeader.setScaleType(ImageView.ScaleType.FIT_START);
            detailHeader.setFocusableInTouchMode(true);
        }
    }

    public static class ItemViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.net_img_icon)
        NetworkImageView netImgIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            netImgIcon.setScaleType(ImageView.ScaleType.FIT_START);
            netImgIcon.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);
        }
    }

    public static class FooterViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.recy_view_recommend)
        RecyclerView recyRecommend;
        public StickerRecommendAdapter recommendAdapter;

        public FooterViewHolder(Context context, View itemView) {
            super(itemView);
            // Each footer holder builds its own recommend adapter and shows it in the nested list
            // with a LinearLayoutManager.
            recommendAdapter = new StickerRecommendAdapter(context);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyRecommend.setAdapter(recommendAdapter);
            recyRecommend.setLayoutManager(layoutManager);
        }
    }

    public void setOnclickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
