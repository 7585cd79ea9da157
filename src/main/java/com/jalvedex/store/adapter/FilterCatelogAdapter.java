/*
 * Shows a flat list of FilterEffect rows, using the same label and click rules as the category
 * items of the sectioned store list. Each bind reads the download, in-use and purchase state from
 * the managers, picks the button text and colours, and sends a button click with the row position
 * to one of four listener callbacks. The no-ad flag is read once when the adapter is built.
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
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.web.NetworkImageView;

import java.util.List;

public class FilterCatelogAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, FilterEffect> {

    private FilterManager filterManager = FilterManager.getManager();
    private OnItemClickListener onItemClickListener;
    /**
     * Read once from VIPAdManager in the constructor; when true, unowned items are labelled and
     * routed as free.
     */
    private boolean isBuyAdsConfig;

    public FilterCatelogAdapter(Context context) {
        super(context);
        isBuyAdsConfig = VIPAdManager.getVipAdManager().isNoAd();
    }

    @Override
    public void setDataList(List<FilterEffect> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the layout_ attributes of the item layout's root, so
        // rows get the RecyclerView's default layout params.
        View view = View.inflate(mContext, R.layout.item_store_resouce, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // State is read at bind time and captured in finals, so the click handler uses these
        // values until the row is bound again.
        final FilterEffect response = mDataList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        final boolean isDown = filterManager.isDownloaded(response.effectId);
        final boolean isUse = filterManager.isUseEffect(response.effectId);
        final int visible = response.visible;
        final float price = response.price;
        final boolean isPurchased = EffectActiveDownloadManager.getManager().isPurchasedFilter(response.effectId);
        itemViewHolder.imgItem.setImageUrl(response.logo);
        itemViewHolder.tvItemTitle.setText(response.category);
        // Label order: downloaded gives apply on a filled background; otherwise purchased or in
        // use gives download; otherwise no-ad gives free; otherwise the price rule decides.
        if (isDown) {
            itemViewHolder.tvItemApply.setText(mContext.getResources().getString(R.string.apply));
            UIUtils.setBackgroundRoundCornerColor(itemViewHolder.tvItemApply,
                    mContext.getResources().getColor(R.color.colorPrimary), 20f);
            itemViewHolder.tvItemApply.setTextColor(mContext.getResources().getColor(R.color.colorBackgroundWhite));
        } else {
            if (isPurchased || isUse) {
                itemViewHolder.tvItemApply.setText(mContext.getResources().getString(R.string.download));
                UIUtils.setBackgroundRoundCornerColor(itemViewHolder.tvItemApply,
                        mContext.getResources().getColor(R.color.colorBackgroundWhite),
                        mContext.getResources().getColor(R.color.colorPrimary), 20f);
                itemViewHolder.tvItemApply.setTextColor(mContext.getResources().getColor(R.color.colorText6C));
            }else {
                if (isBuyAdsConfig) {
                    itemViewHolder.tvItemApply.setText(mContext.getResources().getString(R.string.free));
                    UIUtils.setBackgroundRoundCornerColor(itemViewHolder.tvItemApply,
                            mContext.getResources().getColor(R.color.colorBackgroundWhite),
                            mContext.getResources().getColor(R.color.colorPrimary), 20f);
                    itemViewHolder.tvItemApply.setTextColor(mContext.getResources().getColor(R.color.colorText6C));
                } else if (isPurchased){
                    itemViewHolder.tvItemApply.setText(mContext.getResources().getString(R.string.download));
                    UIUtils.setBackgroundRoundCornerColor(itemViewHolder.tvItemApply,
                            mContext.getResources().getColor(R.color.colorBackgroundWhite),
                            mContext.getResources().getColor(R.color.colorPrimary), 20f);
                    itemViewHolder.tvItemApply.setTextColor(mContext.getResources().getColor(R.color.colorText6C));
                } else {
                    UIUtils.setBackgroundRoundCornerColor(itemViewHolder.tvItemApply,
                            mContext.getResources().getColor(R.color.colorBackgroundWhite),
                            mContext.getResources().getColor(R.color.colorPrimary), 20f);
                    itemViewHolder.tvItemApply.setTextColor(mContext.getResources().getColor(R.color.colorText6C));
                    // For example, visible 1 with price 0.99 shows get_now, while visible 0 or
                    // price 0 shows free.
                    if (visible ==1 && price != 0){
                        itemViewHolder.tvItemApply.setText(mContext.getString(R.string.get_now));
                    } else {
                        itemViewHolder.tvItemApply.setText(mContext.getString(R.string.free));
                    }
                }
            }
        }
        // Handlers are attached only if a listener was set before this bind; rows bound earlier
        // stay unclickable until they are bound again.
        if (onItemClickListener != null) {
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);
                }
            });
            itemViewHolder.tvItemApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Routing follows the label: downloaded goes to onApplyClcik,
                    // purchased/no-ad/in-use goes to onFreeClcik, visible and priced goes to
                    // onGetNowClcik, and anything else goes to onFreeClcik.
                    if (isDown) {
                        onItemClickListener.onApplyClcik(position);
                    } else {
                        if (isPurchased || isBuyAdsConfig || isUse) {
                            onItemClickListener.onFreeClcik(position);
                            if (isPurchased||isUse){
                                // Logged only for purchased or in-use items; the no-ad route and
                                // the plain free route log differently or not at all.
                                LogEventUtils.logFirsebaseWithParam("download_paid_filter", "type",isPurchased?"2":"1");//2购买 1兑换
                            }
                        } else {
                            if (visible == 1 && price != 0) {
                                onItemClickListener.onGetNowClcik(position);
                            } else {
                                onItemClickListener.onFreeClcik(position);
                                LogEventUtils.logEvent("download_free_filter");
                                }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    public static class ItemViewHolder extends BaseRecyclerViewHolder {

        @BindView(R.id.img_item)
        NetworkImageView imgItem;
        @BindView(R.id.tv_item_title)
        TextView tvItemTitle;
        @BindView(R.id.tv_item_apply)
        TextView tvItemApply;

        /**
         * Rounds the image corners and puts a semi-transparent background with bottom corners of
         * radius 8 behind the title.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            imgItem.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);
            UIUtils.setBackgroundBottomRoundCornerColor(tvItemTitle,
                    CameraManager.getApplicationContext().getResources().getColor(R.color.transparent_35), 0, 8.0f);
        }
    }

    /**
     * Every position is the row index into mDataList at the time of the last bind.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);

        void onApplyClcik(int position);

        void onFreeClcik(int position);

        void onGetNowClcik(int position);
    }

    /**
     * Must be called before rows are bound for the click handlers to be attached.
     */
    public void setOnClickListener(OnItemClickListener clickListener) {
        this.onItemClickListener = clickListener;
    }

}
