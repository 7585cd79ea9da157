/*
 * Shows the stickers of a single category as a flat list, using the same tile layout, button
 * labelling and click routing as the sectioned store list, but reporting plain list positions. The
 * button state, including the no-ad flag read once at construction, is captured at bind time, and
 * the apply button's handler reuses those captured values so the action matches the label shown.
 */
package com.jalvedex.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseRecyclerViewHolder;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.manager.CameraManager;
import com.jalvedex.manager.EffectActiveDownloadManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.web.NetworkImageView;

import java.util.List;

public class StickerCatelogAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, StickerEffect> {
    private OnItemClickListener onItemClickListener;
    private StickerManager stickerManager = StickerManager.getManager();
    private boolean isBuyAdsConfig;

    /**
     * The no-ad flag is read only here, so a later change is seen only by an adapter created
     * afterwards.
     */
    public StickerCatelogAdapter(Context context) {
        super(context);
        isBuyAdsConfig = VIPAdManager.getVipAdManager().isNoAd();
    }

    /**
     * Only delegates to the base class, with no copy or refresh logic of its own.
     */
    @Override
    public void setDataList(List<StickerEffect> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_store_resouce, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The download, use, price and purchase values are read once per bind and captured by the
        // click handlers below.
        final StickerEffect response = mDataList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        final boolean isDown = stickerManager.isDownloaded(response.effectId);
        final boolean isUse = stickerManager.isUseEffect(response.effectId);
        final int visible = response.visible;
        final float price = response.price;
        final boolean isPurchased = EffectActiveDownloadManager.getManager().isPurchasedSticker(response.effectId);

        itemViewHolder.imgItem.setImageUrl(response.logo);
        itemViewHolder.tvItemTitle.setText(response.category);
        // State order: downloaded gives Apply; otherwise purchased or in use gives Download;
        // otherwise the no-ad flag gives Free; otherwise an item with visible equal to 1 and a
        // non-zero price gives Get now, for example visible 1 and price 0.99, while visible 1 and
        // price 0 gives Free.
        if (isDown) {
            itemViewHolder.tvItemApply.setText(mContext.getResources().getString(R.string.apply));
            UIUtils.setBackgroundRoundCornerColor(itemViewHolder.tvItemApply, mContext.getResources().getColor(R.color.colorPrimary), 20f);
            itemViewHolder.tvItemApply.setTextColor(mContext.getResources().getColor(R.color.colorBackgroundWhite));

        } else {
            if (isPurchased || isUse) {
                itemViewHolder.tvItemApply.setText(mContext.getResources().getString(R.string.download));
                UIUtils.setBackgroundRoundCornerColor(itemViewHolder.tvItemApply, mContext.getResources().getColor(R.color.colorBackgroundWhite),
                        mContext.getResources().getColor(R.color.colorPrimary), 20f);
                itemViewHolder.tvItemApply.setTextColor(mContext.getResources().getColor(R.color.colorText6C));
            } else {
                if (isBuyAdsConfig) {
                    itemViewHolder.tvItemApply.setText(mContext.getResources().getString(R.string.free));
                    UIUtils.setBackgroundRoundCornerColor(itemViewHolder.tvItemApply, mContext.getResources().getColor(R.color.colorBackgroundWhite),
                            mContext.getResources().getColor(R.color.colorPrimary), 20f);
                    itemViewHolder.tvItemApply.setTextColor(mContext.getResources().getColor(R.color.colorText6C));
                } else if (isPurchased) {
                    itemViewHolder.tvItemApply.setText(mContext.getResources().getString(R.string.download));
                    UIUtils.setBackgroundRoundCornerColor(itemViewHolder.tvItemApply, mContext.getResources().getColor(R.color.colorBackgroundWhite),
                            mContext.getResources().getColor(R.color.colorPrimary), 20f);
                    itemViewHolder.tvItemApply.setTextColor(mContext.getResources().getColor(R.color.colorText6C));
                } else {
                    UIUtils.setBackgroundRoundCornerColor(itemViewHolder.tvItemApply, mContext.getResources().getColor(R.color.colorBackgroundWhite),
                            mContext.getResources().getColor(R.color.colorPrimary), 20f);
                    itemViewHolder.tvItemApply.setTextColor(mContext.getResources().getColor(R.color.colorText6C));
                    if (visible == 1 && price != 0) {
                        itemViewHolder.tvItemApply.setText(mContext.getResources().getString(R.string.get_now));
                    } else {
                        itemViewHolder.tvItemApply.setText(mContext.getResources().getString(R.string.free));
                    }
                }
            }
        }


        // The click listeners are attached only when a listener was set before binding, and they
        // report the adapter position captured at bind time.
        if (onItemClickListener != null) {
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(position);
                }
            });

            itemViewHolder.tvItemApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routing matches the label: Apply calls onApplyClcik; purchased, in-use or
                    // no-ad calls onFreeClcik and logs a paid download only when purchased (type
                    // "2") or in use (type "1"); a visible priced item calls onGetNowClcik;
                    // anything else calls onFreeClcik and logs a free download.
                    if (isDown) {
                        onItemClickListener.onApplyClcik(position);
                    } else {
                        if (isPurchased || isBuyAdsConfig || isUse) {
                            onItemClickListener.onFreeClcik(position);
                            if (isPurchased || isUse) {
                                LogEventUtils.logFirsebaseWithParam("download_paid_sticker", "type", isPurchased ? "2" : "1");
                            }
                        } else {
                            if (visible == 1 && price != 0) {
                                onItemClickListener.onGetNowClcik(position);
                            } else {
                                onItemClickListener.onFreeClcik(position);
                                LogEventUtils.logEvent("download_free_sticker");
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty rather than failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Must be called before items are bound, because the tiles read the listener only while
     * binding.
     */
    public void setOnClickListener(StickerCatelogAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public static class ItemViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.img_item)
        NetworkImageView imgItem;

        @BindView(R.id.tv_item_title)
        TextView tvItemTitle;

        @BindView(R.id.tv_item_apply)
        TextView tvItemApply;

        /**
         * The BindView fields are used right after super, so the base holder constructor must
         * already have bound them.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            imgItem.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);
            UIUtils.setBackgroundBottomRoundCornerColor(tvItemTitle
                    , CameraManager.getApplicationContext().getResources().getColor(R.color.transparent_35), 0, 8f);
        }
    }

    /**
     * Positions are plain adapter indices into the data list, with no section offset.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onFreeClcik(int position);

        void onApplyClcik(int position);

        void onGetNowClcik(int position);
    }
}
