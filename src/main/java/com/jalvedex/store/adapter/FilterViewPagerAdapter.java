/*
 * Feeds a ViewPager an endless carousel of filter effect previews, with an optional ad view placed
 * at one slot of the cycle. The constructor decides once whether ads show, from the carousel ad
 * setting and whether an ad view can be obtained. setImageUrls copies the effects, works out the
 * ad slot and posts a refresh. instantiateItem maps each virtual position onto an effect by
 * modulo, reusing image views that destroyItem took off the pager, and taps report the virtual
 * position to OnViewPagerItemClickListener.
 */
package com.jalvedex.store.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvedex.ad.MainAdManager;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.CarouselSetting;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.MainAdView;
import com.jalvedex.web.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class FilterViewPagerAdapter extends PagerAdapter {
    private List<FilterEffect> imageUrls;
    private Context context;
    /**
     * Image views removed from the pager, kept so instantiateItem can reuse them instead of
     * creating new ones.
     */
    private List<NetworkImageView> cachedViews = new ArrayList<NetworkImageView>();
    private OnViewPagerItemClickListener itemListener;
    private MainAdView mAdLayout;
    private boolean mShowAd;
    /**
     * Zero-based index of the effect slot that shows the ad.
     */
    private int adIndex;

    public FilterViewPagerAdapter(Context context) {
        this.context = context;
        mShowAd = CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_FILTER_CAROUSEL);
        if (mShowAd) {
            mAdLayout = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_FILTER_CAROUSEL);
            // Ads stay off when no ad view is available, so later code can use mAdLayout whenever
            // mShowAd is true.
            mShowAd = mAdLayout != null;
        }
    }

    public void setImageUrls(List<FilterEffect> imageUrls) {
        // An empty or null list is stored as null, which makes getCount report no pages.
        if (Utils.isEmpty(imageUrls)) {
            this.imageUrls = null;
        } else {
            this.imageUrls = new ArrayList<FilterEffect>(imageUrls);
        }
        if (mShowAd) {
            CarouselSetting setting = CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_FILTER);
            // Converts the setting's one-based ad index to zero-based, e.g. an ad index of 3 gives
            // slot 2; with no setting, slot 1, the second page of each cycle, holds the ad.
            adIndex = setting == null ? 1 : setting.getAdIndex() - 1;
            // Checks the list passed in: the ad view's default image becomes that slot's preview
            // only when the slot is inside the list and not zero.
            if (imageUrls != null && adIndex > 0 && adIndex < imageUrls.size()) {
                mAdLayout.setDefaultImageUrl(imageUrls.get(adIndex).preview);
            }
        }
        // The refresh is posted through UIUtils.runInHandlerThread rather than called directly.
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                FilterViewPagerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void updateAdUI() {
        if (mAdLayout != null) {
            mAdLayout.updateAdUI();
        }
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages make the carousel effectively endless; instantiateItem wraps
        // each position back onto the effects.
        return imageUrls == null ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only image views are removed here and put into the reuse cache.
        if (object instanceof NetworkImageView) {
            NetworkImageView imageView = (NetworkImageView) object;
            container.removeView(imageView);
            cachedViews.add(imageView);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        int count = imageUrls.size();
        // Wraps the virtual position onto an effect, e.g. with 5 effects position 12 shows effect
        // 2.
        int index = position % count;
        View itemView;
        // Every page that wraps to adIndex shows the single shared ad view. It is added only when
        // it has no parent, because a view cannot be added twice. With two effects or fewer, two
        // live pages would wrap to the ad slot at once, so no ad is shown then.
        if (mShowAd && index == adIndex && count > 2) {
            if (mAdLayout.getParent() == null) {
                container.addView(mAdLayout);
            }
            itemView = mAdLayout;
        } else {
            final NetworkImageView imageView;
            if (cachedViews.size() > 0) {
                imageView = cachedViews.remove(cachedViews.size() - 1);
                // Clears a recycled view's old image before the new preview is set.
                imageView.setImageUrl(null);
            } else {
                imageView = new NetworkImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            itemView = imageView;
            imageView.setImageUrl(imageUrls.get(index).preview);
            container.addView(itemView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the virtual position, not the wrapped index; since getItem indexes
                    // the list directly, that position must first be reduced modulo the list size.
                    itemListener.onItemClick(position);
                }
            });
        }
        return itemView;
    }

    public FilterEffect getItem(int position) {
        // Returns null when there are no effects; otherwise position must be a valid list index.
        return Utils.isEmpty(imageUrls) ? null : imageUrls.get(position);
    }

    public void setOnItemListener(OnViewPagerItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnViewPagerItemClickListener {
        void onItemClick(int position);
    }
}
