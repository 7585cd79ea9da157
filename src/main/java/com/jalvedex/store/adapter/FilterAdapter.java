/*
 * Drives a sectioned store list of filters, where section 0 is a header with an auto-turning image
 * pager and each later section shows one FilterEffectResponse category title followed by its
 * effects. setDataList fills the categories and refreshes the list, while setFristData feeds the
 * pager either at once, if the header already exists with an empty pager, or when the header is
 * created. Each item's button label and colours come from its download, purchase, in-use, no-ad
 * and price state, and a button click routes to a listener callback on the same conditions. When
 * ads are allowed, section 2 carries a footer that wraps the ad view fetched in the constructor.
 * The pager turns pages through a runnable held by the header holder, which addInHandlerThread and
 * removeInHandlerThread schedule and cancel from outside.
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
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.CarouselSetting;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.model.FilterEffectResponse;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.MainAdView;
import com.jalvedex.view.PageControlView;
import com.jalvedex.web.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends SectionedRecyclerViewAdapter<FilterAdapter.FristHeaderViewHolder, FilterAdapter.HeaderViewHolder, FilterAdapter.ItemViewHolder, BaseRecyclerViewHolder> {

    /**
     * Carousel entries for the first header; set to null when setFristData gets an empty list.
     */
    private List<FilterEffect> effectList;
    /**
     * Category list, or null when the last list given was empty; adapter section i (i ≥ 1) reads
     * listData.get(i - 1).
     */
    private List<FilterEffectResponse> listData;
    private FilterManager filterManager = FilterManager.getManager();
    private OnItemClickListener onItemClickListener;
    private boolean showAd = true;
    private Context context;
    private MainAdView mainAdView;
    /**
     * Most recently created first-header holder, kept so setFristData and the add/remove methods
     * can reach the pager after creation.
     */
    private FristHeaderViewHolder fristViewHolder;
    /**
     * Read once here from VIPAdManager; when true it hides the ad footer and labels unowned items
     * as free, until a new adapter is built.
     */
    private boolean isBuyAdsConfig ;

    public FilterAdapter(Context context) {
        this.context = context;
        mainAdView = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_FILTER_STORE);
        isBuyAdsConfig = VIPAdManager.getVipAdManager().isNoAd();
        // Ads show only when there is no no-ad purchase and an ad view exists, so when showAd is
        // true, mainAdView is non-null for the footer code.
        showAd = !isBuyAdsConfig && mainAdView != null;
    }

    /**
     * The list is copied into a new ArrayList, and an empty input becomes null, which makes
     * getSectionCount return 0, so the carousel header disappears too.
     */
    public void setDataList(List<FilterEffectResponse> dataList){
        if (Utils.isEmpty(dataList)){
            listData = null;
        } else {
            listData = new ArrayList<>(dataList);
        }
        notifyDataChanged();
    }

    /**
     * Unlike setDataList, this does not refresh the list. It pushes data only into a header that
     * already exists and whose pager is still empty; otherwise the data waits for
     * onCreateFristHeaderViewHolder, and an empty list leaves pages already shown in place.
     */
    public void setFristData(List<FilterEffect> effectList) {
        if (Utils.isEmpty(effectList)){
            this.effectList = null;
        } else {
            this.effectList = new ArrayList<>(effectList);
            if(fristViewHolder!=null&&fristViewHolder.pagerAdapter.getCount()==0) {
                fristViewHolder.pcvPageControl.setMaxCount(this.effectList.size());
                fristViewHolder.pagerAdapter.setImageUrls(this.effectList);
            }
        }
    }

    private boolean isShowAdView(){
        //广告显示
        return showAd;
    }

    @Override
    protected int getSectionCount() {
        // Adds one section for the carousel header, so 3 categories give 4 sections, with section
        // 0 as the header.
        return Utils.isEmpty(listData) ? 0 : listData.size()+1;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // Section 0 never has items; for example, section 2 counts listData.get(1).effects, or 0
        // if that list is empty.
        return section == 0 ? 0 : (Utils.isEmpty(listData.get(section-1).effects)?0:listData.get(section-1).effects.size());
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // Only section 2, the second category, can have a footer, so with a single category no ad
        // footer appears at all.
        return section == 2 ? isShowAdView() : false;
    }

    @Override
    protected FristHeaderViewHolder onCreateFristHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_frist_header, parent, false);
        // Stored so that later setFristData calls and the page-turn scheduling methods can reach
        // this holder.
        fristViewHolder= new FristHeaderViewHolder(view);
        if(!Utils.isEmpty(effectList)){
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
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, UIUtils.rp(220));
            mainAdView.setLayoutParams(params);

            AdSetting setting = CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_FILTER_STORE);
            // Delay is in seconds, with a default of 8 when no setting exists, so 8 becomes 8000
            // passed to autoRefreshAd.
            int delay = setting != null ? setting.getDelayTime() : 8;
            mainAdView.autoRefreshAd(delay*1000);
        }
        return new BaseRecyclerViewHolder(mainAdView);
    }

    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_resouce, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected void onBindFristHeaderViewHolder(FristHeaderViewHolder holder, int section) {
        if (onItemClickListener!=null) {
            // Uses the stored fristViewHolder rather than the holder argument. With no listener
            // set, no pager click handler is installed.
            fristViewHolder.pagerAdapter.setOnItemListener(new FilterViewPagerAdapter.OnViewPagerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    int count = fristViewHolder.pcvPageControl.getMaxCount();
                    // Pager positions are folded onto the entry list, so with 5 entries a click at
                    // position 12 gives item 2, while the raw position is passed as well.
                    onItemClickListener.onFristHeaderClick(fristViewHolder.pagerAdapter.getItem(position%count),position);
                }
            });
        }

    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder holder, int section) {

        // Section 0 is the carousel header, so category headers bind only for sections ≥ 1, and
        // onHeaderClick gets the listData index.
        if (section!=0) {
            final int categoryIndex = section - 1;
            FilterEffectResponse response = listData.get(categoryIndex);
            holder.tvResouceHeader.setText(response.catelog);
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onHeaderClick(categoryIndex);
                    }
                });
            }
        }

    }

    @Override
    protected void onBindSectionFooterViewHolder(BaseRecyclerViewHolder holder, int section) {
        //空实现
    }

    @Override
    protected void onBindItemViewHolder(ItemViewHolder holder, int section, final int position) {

        // Item state is read at bind time and captured in finals, so the click handler acts on the
        // state from the last bind until the row is bound again.
        if (section != 0) {
            final int categoryIndex = section - 1;
            final FilterEffect response = listData.get(categoryIndex).effects.get(position);
            final boolean isDown = filterManager.isDownloaded(response.effectId);
            final boolean isUse = filterManager.isUseEffect(response.effectId);
            final int visible = response.visible;
            final float price = response.price;
            final boolean isPurchased = EffectActiveDownloadManager.getManager().isPurchasedFilter(response.effectId);
            holder.imgItem.setImageUrl(response.logo);
            holder.tvItemTitle.setText(response.category);

            // Label order: downloaded gives apply on a filled background; otherwise purchased or
            // in use gives download; otherwise no-ad gives free; otherwise the price rule decides.
            if (isDown) {
                holder.tvItemApply.setText(context.getResources().getString(R.string.apply));
                UIUtils.setBackgroundRoundCornerColor(holder.tvItemApply,
                        context.getResources().getColor(R.color.colorPrimary), 20f);
                holder.tvItemApply.setTextColor(context.getResources().getColor(R.color.colorBackgroundWhite));
            } else {
                if (isPurchased || isUse) {
                    UIUtils.setBackgroundRoundCornerColor(holder.tvItemApply,
                            context.getResources().getColor(R.color.colorBackgroundWhite),
                            context.getResources().getColor(R.color.colorPrimary), 20f);
                    holder.tvItemApply.setTextColor(context.getResources().getColor(R.color.colorText6C));
                    holder.tvItemApply.setText(context.getResources().getString(R.string.download));
                }else {
                    if (isBuyAdsConfig){
                        holder.tvItemApply.setText(context.getResources().getString(R.string.free));
                        UIUtils.setBackgroundRoundCornerColor(holder.tvItemApply,
                                context.getResources().getColor(R.color.colorBackgroundWhite),
                                context.getResources().getColor(R.color.colorPrimary), 20f);
                        holder.tvItemApply.setTextColor(context.getResources().getColor(R.color.colorText6C));
                    } else if (isPurchased) {
                        UIUtils.setBackgroundRoundCornerColor(holder.tvItemApply,
                                context.getResources().getColor(R.color.colorBackgroundWhite),
                                context.getResources().getColor(R.color.colorPrimary), 20f);
                        holder.tvItemApply.setTextColor(context.getResources().getColor(R.color.colorText6C));
                        holder.tvItemApply.setText(context.getResources().getString(R.string.download));
                    } else {
                        UIUtils.setBackgroundRoundCornerColor(holder.tvItemApply,
                                context.getResources().getColor(R.color.colorBackgroundWhite),
                                context.getResources().getColor(R.color.colorPrimary), 20f);
                        holder.tvItemApply.setTextColor(context.getResources().getColor(R.color.colorText6C));
                        // Visible with a non-zero price, for example visible 1 and price 0.99,
                        // shows get_now; visible 0 or price 0 shows free.
                        if (visible ==1 && price != 0){
                            holder.tvItemApply.setText(context.getResources().getString(R.string.get_now));
                        } else {
                            holder.tvItemApply.setText(context.getResources().getString(R.string.free));
                        }
                    }
                }
            }

            // Click handlers are attached only when a listener is already set at bind time.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(categoryIndex, position);
                    }
                });
                holder.tvItemApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click routing follows the label: downloaded goes to onApplyClcik,
                        // purchased/no-ad/in-use goes to onFreeClcik, visible and priced goes to
                        // onGetNowClcik, and the rest goes to onFreeClcik.
                        if (isDown) {
                            onItemClickListener.onApplyClcik(categoryIndex, position);
                        } else {

                            if (isPurchased || isBuyAdsConfig || isUse) {
                                onItemClickListener.onFreeClcik(categoryIndex, position);
                                if (isPurchased||isUse){
                                    // Logged only for purchased or in-use items, not for the no-ad
                                    // route.
                                    LogEventUtils.logFirsebaseWithParam("download_paid_filter", "type",isPurchased?"2":"1");//2为购买 1为兑换
                                }
                            } else {
                                if (visible == 1 && price != 0) {
                                    onItemClickListener.onGetNowClcik(categoryIndex, position);
                                } else {
                                    onItemClickListener.onFreeClcik(categoryIndex, position);
                                    LogEventUtils.logEvent("download_free_filter");
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public List<FilterEffectResponse> getDataList(){
        return listData;
    }

    /**
     * position indexes listData directly, not an adapter section, so there is no minus one here;
     * returns null before any data is set.
     */
    public String getHead(int position){
        return listData!=null?listData.get(position).catelog:null;
    }

    /**
     * section here is a listData index, the same value the click callbacks pass, not an adapter
     * section number.
     */
    public FilterEffect getItem(int section,int position){
        return listData!=null?listData.get(section).effects.get(position):null;
    }

    /**
     * Schedules one page turn PIC_DELAY from now, and does nothing before the first header has
     * been created.
     */
    public void addInHandlerThread(){
        if(fristViewHolder!=null)
            UIUtils.postInHandlerThread(fristViewHolder.nextPageRunnable,fristViewHolder.PIC_DELAY);
    }

    /**
     * Cancels the pending page turn of the first header, if one exists.
     */
    public void removeInHandlerThread(){
        if(fristViewHolder!=null)
            UIUtils.removeInHandlerThread(fristViewHolder.nextPageRunnable);
    }

    public static class ItemViewHolder extends BaseRecyclerViewHolder {

        @BindView(R.id.img_item)
        NetworkImageView imgItem;
        @BindView(R.id.tv_item_title)
        TextView tvItemTitle;
        @BindView(R.id.tv_item_apply)
        TextView tvItemApply;

        ItemViewHolder(View itemView) {
            super(itemView);
            // Gives the image rounded corners and puts a semi-transparent background behind the
            // title, with bottom corners of radius 8.
            imgItem.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);
            UIUtils.setBackgroundBottomRoundCornerColor(tvItemTitle,
                    CameraManager.getApplicationContext().getResources().getColor(R.color.transparent_35), 0, 8.0f);
        }
    }

    public static class FristHeaderViewHolder extends BaseRecyclerViewHolder {

        @BindView(R.id.view_pager)
        private ViewPager viewPager;
        @BindView(R.id.pcv_page_control)
        PageControlView pcvPageControl;
        public Runnable nextPageRunnable;
        public FilterViewPagerAdapter pagerAdapter;
        /**
         * Page-turn delay in milliseconds.
         */
        int PIC_DELAY;

        FristHeaderViewHolder(View itemView) {
            super(itemView);
            // While the pager is off screen or still empty, this re-checks every PIC_DELAY without
            // turning the page. Otherwise it moves one page forward and goes back to page 0 after
            // the last one. The next turn is scheduled by onPageSelected, not here.
            nextPageRunnable=new Runnable() {
                @Override
                public void run() {
                    if(!viewPager.isShown() || viewPager.getAdapter().getCount() == 0){
                        UIUtils.postInHandlerThread(nextPageRunnable,PIC_DELAY);
                        return;
                    }
                    int pos=viewPager.getCurrentItem();
                    // Moves one page forward, wrapping around; for example, with 3 pages and
                    // current page 2, it goes to page 0.
                    if(pos<viewPager.getAdapter().getCount()-1)
                        pos++;
                    else
                        pos=0;
                    viewPager.setCurrentItem(pos);
                }
            };
            pagerAdapter = new FilterViewPagerAdapter(CameraManager.getApplicationContext());
            viewPager.setAdapter(pagerAdapter);
            pcvPageControl.setDotColor(CameraManager.getApplicationContext().getResources().getColor(R.color.colorPageControlNormal));
            pcvPageControl.setDotSelectColor(CameraManager.getApplicationContext().getResources().getColor(R.color.colorPageControlSelect));
            CarouselSetting setting = CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_FILTER);
            // Carousel duration in seconds times 1000; a setting of 5 gives 5000, and no setting
            // gives 4000.
            PIC_DELAY = setting == null ? 4 * 1000 : setting.getDelayDurarion() * 1000;
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(final int position) {
                    int count=pcvPageControl.getMaxCount();
                    // Folds the pager position onto the dot count, so with 4 dots, position 9
                    // lights dot 1.
                    pcvPageControl.setCurrentIndex(position%count);
                    // Removing before posting keeps a single pending turn, so a manual swipe
                    // restarts the full delay instead of adding a second timer.
                    UIUtils.removeInHandlerThread(nextPageRunnable);
                    UIUtils.postInHandlerThread(nextPageRunnable,PIC_DELAY);

                    if(position%count==0) {
                        // Called each time the pager lands on an entry whose folded index is 0.
                        pagerAdapter.updateAdUI();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Starts the first turn; every later one is scheduled from onPageSelected.
            UIUtils.postInHandlerThread(nextPageRunnable,PIC_DELAY);
        }

    }

    public static class HeaderViewHolder extends BaseRecyclerViewHolder {

        @BindView(R.id.tv_resouce_header)
        TextView tvResouceHeader;

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Rows bound before this call get no click handlers until they are bound again.
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The section arguments are listData indices and position is the index within that category's
     * effects; onFristHeaderClick receives the raw pager position.
     */
    public interface OnItemClickListener {

        void onFristHeaderClick(FilterEffect data,int position);

        void onHeaderClick(int position);

        void onItemClick(int section,int position);

        void onApplyClcik(int section,int position);

        void onFreeClcik(int section,int position);

        void onGetNowClcik(int section,int position);

    }

    public void notifyDataChanged(){
        // The refresh is handed to UIUtils.runInHandlerThread rather than run directly on the
        // calling thread.
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

}
