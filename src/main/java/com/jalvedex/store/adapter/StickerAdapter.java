/*
 * Drives a sectioned sticker-store list in which section 0 holds a carousel header fed by
 * setFristData, and each later section n shows category n-1 of listData as a title header followed
 * by one tile per effect. An ad footer is attached only below section 2, and only when the no-ad
 * flag is off and an ad view was obtained at construction. Each tile's action button is labelled
 * and coloured from the download, use, purchase and no-ad state read at bind time, and its click
 * is routed to a listener callback through the same order of checks. The carousel advances through
 * a runnable posted with UIUtils.postInHandlerThread, which the host starts and stops through
 * addInHandlerThread and removeInHandlerThread.
 */
package com.jalvedex.store.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseRecyclerViewHolder;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.base.SectionedRecyclerViewAdapter;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.manager.CameraManager;
import com.jalvedex.manager.EffectActiveDownloadManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.CarouselSetting;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.model.StickerEffectResponse;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.MainAdView;
import com.jalvedex.view.PageControlView;
import com.jalvedex.web.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The four type parameters are, in order, the holder types for the carousel header, the category
 * headers, the sticker tiles and the section footer.
 */
public class StickerAdapter extends SectionedRecyclerViewAdapter<StickerAdapter.FristHeaderViewHolder,
        StickerAdapter.HeaderViewHolder,
        StickerAdapter.ItemViewHolder,
        BaseRecyclerViewHolder> {

    /**
     * Holds null rather than an empty list, so an empty or null input yields zero sections; it is
     * indexed by category, which is section minus one.
     */
    private List<StickerEffectResponse> listData;
    /**
     * Kept so that a carousel header created after setFristData can still be filled in
     * onCreateFristHeaderViewHolder.
     */
    private List<StickerEffect> effectList;

    private StickerAdapter.OnItemClickListener onItemClickListener;
    private StickerManager stickerManager = StickerManager.getManager();

    /**
     * Holds the most recently created carousel header; the carousel start/stop methods and
     * setFristData act only on this holder.
     */
    private FristHeaderViewHolder fristViewHolder;

    private boolean showAd = true;
    private MainAdView mainAdView;
    private boolean isBuyAdsConfig;
    private Context context;

    public StickerAdapter(Context context) {
        this.context = context;
        mainAdView = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_STICKER_STORE);
        isBuyAdsConfig = VIPAdManager.getVipAdManager().isNoAd();
        // Ads show only when the no-ad flag is off and MainAdManager returned a view; both values
        // are read once, here.
        showAd = !isBuyAdsConfig && mainAdView != null;
    }

    /**
     * Copies the list into a new ArrayList so later changes to the caller's list do not reach the
     * adapter, then requests a full refresh.
     */
    public void setDataList(List<StickerEffectResponse> dataList) {
        if (Utils.isEmpty(dataList)) {
            listData = null;
        } else {
            listData = new ArrayList<>(dataList);
        }
        notifyDataChanged();
    }

    /**
     * Does not trigger a refresh; an existing header is filled only while its pager is still
     * empty, so once images are set, later calls just replace the stored list for headers created
     * afterwards, and an empty input clears the field but leaves the current header as it is.
     */
    public void setFristData(List<StickerEffect> effectList) {
        if (Utils.isEmpty(effectList)) {
            this.effectList = null;
        } else {
            this.effectList = new ArrayList<>(effectList);
            if (fristViewHolder != null && fristViewHolder.pagerAdapter.getCount() == 0) {
                fristViewHolder.pcvPageControl.setMaxCount(this.effectList.size());
                fristViewHolder.pagerAdapter.setImageUrls(this.effectList);
            }
        }
    }

    private boolean isShowAdView() {
        return showAd;
    }

    @Override
    protected int getSectionCount() {
        // One extra section sits in front of the categories, for example 3 categories give 4
        // sections, while a null list gives 0.
        return Utils.isEmpty(listData) ? 0 : listData.size() + 1;
    }

    @Override
    protected int getItemCountForSection(int section) {
        int count = 0;
        // Section 0 never has items; section n reads category n-1, and a category whose effects
        // list is null or empty contributes 0 items.
        if (section != 0) {
            final int categoryIndex = section - 1;
            count = Utils.isEmpty(listData.get(categoryIndex).effects) ? 0 : listData.get(categoryIndex).effects.size();
        }
        return count;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // The ad footer is tied to section 2, that is, the second category, so with fewer than two
        // categories no ad slot exists.
        return section == 2 ? isShowAdView() : false;
    }

    @Override
    protected FristHeaderViewHolder onCreateFristHeaderViewHolder(ViewGroup parent, int viewType) {
        fristViewHolder = new FristHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_sticker_frist_header, parent, false));
        if (!Utils.isEmpty(effectList)) {
            fristViewHolder.pcvPageControl.setMaxCount(effectList.size());
            fristViewHolder.pagerAdapter.setImageUrls(effectList);
        }
        return fristViewHolder;
    }

    @Override
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_resouce_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        if (isShowAdView()) {
            AdSetting adSetting = CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_STICKER_STORE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UIUtils.rp(270));
            mainAdView.setLayoutParams(params);
            // The configured delay is in seconds and is converted to milliseconds, for example a
            // setting of 5 gives 5000, and a missing setting falls back to 8000.
            int delay = (adSetting != null ? adSetting.getDelayTime() : 8) * 1000;
            mainAdView.autoRefreshAd(delay);
        }
        // The holder wraps the single mainAdView instance.
        return new BaseRecyclerViewHolder(mainAdView);
    }

    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_resouce, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected void onBindFristHeaderViewHolder(final FristHeaderViewHolder holder, int section) {
        // The pager click is only wired when a listener was set before binding. Its position is
        // reduced modulo the dot count to pick the effect, for example with 5 dots, page 7 maps to
        // item 2, while the raw position is passed on unchanged.
        if (onItemClickListener != null) {
            fristViewHolder.pagerAdapter.setOnItemListener(new StickerViewPagerAdapter.OnViewPagerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    onItemClickListener.onFristHeaderClick(fristViewHolder.pagerAdapter.getItem(position % fristViewHolder.pcvPageControl.getMaxCount()),
                            position);
                }
            });
        }
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder holder, int section) {
        // Section 0 is skipped here; a header click reports the category index, not the section
        // number.
        if (section != 0) {
            final int categoryIndex = section - 1;
            final StickerEffectResponse response = listData.get(categoryIndex);
            holder.tvResouceHeader.setText(response.catelog);

            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onHeaderClick(categoryIndex);
                    }
                });
            }
        }

    }

    @Override
    protected void onBindSectionFooterViewHolder(BaseRecyclerViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(ItemViewHolder holder, int section, final int position) {
        // Button state is chosen in this order: downloaded gives Apply; otherwise purchased or in
        // use gives Download; otherwise the no-ad flag gives Free; otherwise visible equal to 1
        // with a non-zero price gives Get now, and anything else gives Free.
        if (section != 0) {
            final int categoryIndex = section - 1;
            final StickerEffect response = listData.get(categoryIndex).effects.get(position);
            // These values are captured at bind time and reused by the click handlers below, so
            // the button action matches the label shown until the item is bound again.
            final boolean isDown = stickerManager.isDownloaded(response.effectId);
            final boolean isUse = stickerManager.isUseEffect(response.effectId);
            final int visible = response.visible;
            final float price = response.price;
            final boolean isPurchased = EffectActiveDownloadManager.getManager().isPurchasedSticker(response.effectId);

            holder.imgItem.setImageUrl(response.logo);
            holder.tvItemTitle.setText(response.category);
            if (isDown) {
                holder.tvItemApply.setText(context.getResources().getString(R.string.apply));
                UIUtils.setBackgroundRoundCornerColor(holder.tvItemApply, context.getResources().getColor(R.color.colorPrimary), 20f);
                holder.tvItemApply.setTextColor(context.getResources().getColor(R.color.colorBackgroundWhite));

            } else {
                if (isPurchased || isUse) {
                    holder.tvItemApply.setText(context.getResources().getString(R.string.download));
                    UIUtils.setBackgroundRoundCornerColor(holder.tvItemApply, context.getResources().getColor(R.color.colorBackgroundWhite),
                            context.getResources().getColor(R.color.colorPrimary), 20f);
                    holder.tvItemApply.setTextColor(context.getResources().getColor(R.color.colorText6C));
                } else {
                    if (isBuyAdsConfig) {
                        holder.tvItemApply.setText(context.getResources().getString(R.string.free));
                        UIUtils.setBackgroundRoundCornerColor(holder.tvItemApply, context.getResources().getColor(R.color.colorBackgroundWhite),
                                context.getResources().getColor(R.color.colorPrimary), 20f);
                        holder.tvItemApply.setTextColor(context.getResources().getColor(R.color.colorText6C));
                    } else if (isPurchased) {
                        holder.tvItemApply.setText(context.getResources().getString(R.string.download));
                        UIUtils.setBackgroundRoundCornerColor(holder.tvItemApply, context.getResources().getColor(R.color.colorBackgroundWhite),
                                context.getResources().getColor(R.color.colorPrimary), 20f);
                        holder.tvItemApply.setTextColor(context.getResources().getColor(R.color.colorText6C));
                    } else {
                        UIUtils.setBackgroundRoundCornerColor(holder.tvItemApply, context.getResources().getColor(R.color.colorBackgroundWhite),
                                context.getResources().getColor(R.color.colorPrimary), 20f);
                        holder.tvItemApply.setTextColor(context.getResources().getColor(R.color.colorText6C));
                        if (visible == 1 && price != 0) {
                            holder.tvItemApply.setText(context.getResources().getString(R.string.get_now));
                        } else {
                            holder.tvItemApply.setText(context.getResources().getString(R.string.free));
                        }
                    }
                }
            }


            // Both click listeners are attached only when a listener is set; item and button
            // callbacks receive the category index and the position within that category.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(categoryIndex, position);
                    }
                });

                holder.tvItemApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Routing mirrors the label: Apply calls onApplyClcik; purchased, in-use
                        // or no-ad calls onFreeClcik and logs a paid download with type "2" if
                        // purchased, else "1", but logs nothing for the no-ad case alone; a
                        // visible priced item calls onGetNowClcik; every other case calls
                        // onFreeClcik and logs a free download.
                        if (isDown) {
                            onItemClickListener.onApplyClcik(categoryIndex, position);
                        } else {
                            if (isPurchased || isBuyAdsConfig || isUse) {
                                onItemClickListener.onFreeClcik(categoryIndex, position);
                                if (isPurchased || isUse) {
                                    LogEventUtils.logFirsebaseWithParam("download_paid_sticker", "type", isPurchased ? "2" : "1");
                                }
                            } else {
                                if (visible == 1 && price != 0) {
                                    onItemClickListener.onGetNowClcik(categoryIndex, position);
                                } else {
                                    onItemClickListener.onFreeClcik(categoryIndex, position);
                                    LogEventUtils.logEvent("download_free_sticker");
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public List<StickerEffectResponse> getDataList() {
        return listData;
    }

    /**
     * Takes a category index, not a section number, which matches the indices passed to the
     * listener callbacks.
     */
    public String getHead(int position) {
        return listData != null ? listData.get(position).catelog : null;
    }

    /**
     * Also takes a category index as its section argument, so a callback's section value can be
     * passed straight in.
     */
    public StickerEffect getItem(int section, int position) {
        return listData != null ? listData.get(section).effects.get(position) : null;
    }

    /**
     * Schedules one carousel tick after PIC_DELAY; later ticks are rescheduled from
     * onPageSelected.
     */
    public void addInHandlerThread() {
        if (fristViewHolder != null) {
            UIUtils.postInHandlerThread(fristViewHolder.nextPageRunnable,
                    fristViewHolder.PIC_DELAY);
        }
    }

    /**
     * Cancels the pending carousel tick, and since the tick only moves the page, no further ticks
     * are scheduled until the page changes again.
     */
    public void removeInHandlerThread() {
        if (fristViewHolder != null) {
            UIUtils.removeInHandlerThread(fristViewHolder.nextPageRunnable);
        }
    }

    public void setOnItemClickListener(StickerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Runs notifyDataSetChanged through UIUtils.runInHandlerThread rather than calling it
     * directly.
     */
    public void notifyDataChanged() {
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public static class ItemViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.img_item)
        NetworkImageView imgItem;

        @BindView(R.id.tv_item_title)
        TextView tvItemTitle;

        @BindView(R.id.tv_item_apply)
        TextView tvItemApply;

        /**
         * Field binding through BindView is assumed done by the base constructor, since the bound
         * views are used immediately after super.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            imgItem.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);
            UIUtils.setBackgroundBottomRoundCornerColor(tvItemTitle
                    , CameraManager.getApplicationContext().getResources().getColor(R.color.transparent_35), 0, 8f);
        }
    }


    public static class HeaderViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.tv_resouce_header)
        TextView tvResouceHeader;

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FristHeaderViewHolder extends BaseRecyclerViewHolder {
        @BindView(R.id.view_pager)
        private ViewPager viewPager;
        @BindView(R.id.pcv_page_control)
        PageControlView pcvPageControl;
        RelativeLayout reFristHeader;

        public StickerViewPagerAdapter pagerAdapter;
        /**
         * Milliseconds between carousel pages: the configured duration in seconds times 1000, or
         * 4000 when no setting exists.
         */
        int PIC_DELAY;
        // Advances the carousel one page, wrapping to the first; retries later while the pager is hidden or empty
        private Runnable nextPageRunnable = new Runnable() {
            public void run() {
                if (!viewPager.isShown() || viewPager.getAdapter().getCount() == 0) {
                    UIUtils.postInHandlerThread(nextPageRunnable, PIC_DELAY);
                } else {
                    int pos = viewPager.getCurrentItem();
                    // Wraps around the adapter's page count, for example with 3 pages, 0 goes to
                    // 1, 1 goes to 2 and 2 goes back to 0.
                    if (pos < (viewPager.getAdapter().getCount() - 1)) {
                        pos++;
                    } else {
                        pos = 0;
                    }
                    // This branch does not repost itself; the next tick is scheduled by
                    // onPageSelected, which runs when the page changes.
                    viewPager.setCurrentItem(pos);
                }
            }
        };

        /**
         * Creates and attaches its own pager adapter, reads the carousel delay, and posts the
         * first tick before any images are set; until images arrive, the runnable keeps
         * rescheduling itself.
         */
        FristHeaderViewHolder(View itemView) {
            super(itemView);
            reFristHeader = itemView.findViewById(R.id.re_store_item_frist);
            pagerAdapter = new StickerViewPagerAdapter(CameraManager.getApplicationContext());
            viewPager.setAdapter(pagerAdapter);
            pcvPageControl.setDotColor(CameraManager.getApplicationContext().getResources().getColor(R.color.colorPageControlNormal));
            pcvPageControl.setDotSelectColor(CameraManager.getApplicationContext().getResources().getColor(R.color.colorPageControlSelect));
            CarouselSetting setting = CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_STICKER);
            PIC_DELAY = setting == null ? 4000 : setting.getDelayDurarion() * 1000;
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    int count = pcvPageControl.getMaxCount();
                    // The dot index is the page position modulo the dot count, so pages beyond the
                    // count still light the matching dot.
                    pcvPageControl.setCurrentIndex(position % count);
                    // Removing before posting keeps a single pending tick, so a manual swipe
                    // restarts the full delay instead of adding a second timer.
                    UIUtils.removeInHandlerThread(nextPageRunnable);
                    UIUtils.postInHandlerThread(nextPageRunnable, PIC_DELAY);
                    // The pager adapter's ad UI is refreshed whenever the carousel lands on an
                    // index that is a multiple of the dot count, such as the first page.
                    if (position % count == 0) {
                        pagerAdapter.updateAdUI();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            UIUtils.postInHandlerThread(nextPageRunnable, PIC_DELAY);
        }
    }

    /**
     * All section arguments are category indices (section minus one), and the position is the
     * index within that category's effects.
     */
    public interface OnItemClickListener {
        void onItemClick(int section, int position);

        void onHeaderClick(int section);

        void onFreeClcik(int section, int position);

        void onApplyClcik(int section, int position);

        void onGetNowClcik(int section, int position);

        void onFristHeaderClick(StickerEffect effect, int position);
    }
}
