/*
 * Feeds a ViewPager an endless carousel of sticker preview images, and can replace one slot with a
 * single shared ad view. The constructor keeps the ad only when config enables it and
 * MainAdManager returns a view. setImageUrls copies the stickers, works out the ad slot from the
 * carousel setting and queues a data-set refresh. getCount reports Integer.MAX_VALUE, and
 * instantiateItem maps each pager position onto a sticker by modulo. Image pages removed by
 * destroyItem are pooled in cachedViews and reused by instantiateItem.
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
import com.jalvedex.model.StickerEffect;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.MainAdView;
import com.jalvedex.web.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 动态贴纸ViewPager Adapter
 */
public class StickerViewPagerAdapter extends PagerAdapter {

    /**
     * Holds null when no stickers are set, and is never an empty list, because setImageUrls turns
     * an empty input into null.
     */
    private List<StickerEffect> imageUrls;
    private OnViewPagerItemClickListener itemListener;
    // 缓存NetworkImageView
    private List<NetworkImageView> cachedViews = new ArrayList<>();
    private Context context;
    /**
     * A zero-based index into imageUrls for the sticker slot that the ad view replaces.
     */
    private int adIndex;

    private boolean mShowAd;
    private MainAdView mAdLayout;


    public StickerViewPagerAdapter(Context context) {
        this.context = context;
        mShowAd = CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_STICKER_CAROUSEL);
        if (mShowAd) {
            mAdLayout = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_STICKER_CAROUSEL);
            // The ad flag stays on only when an ad view actually came back, so later code can rely
            // on mAdLayout being non-null while mShowAd is true.
            mShowAd = (mAdLayout != null);
        }
    }

    public void setImageUrls(List<StickerEffect> imageUrls) {
        if (Utils.isEmpty(imageUrls)) {
            this.imageUrls = null;
        } else {
            this.imageUrls = new ArrayList<>(imageUrls);
        }
        if (mShowAd) {
            CarouselSetting setting = CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_STICKER);
            // The setting's index is one-based, so a value of 3 gives list index 2. Without a
            // setting, the ad takes index 1, the second sticker.
            adIndex = setting == null ? 1 : setting.getAdIndex() - 1;
            if (imageUrls != null && adIndex > 0 && adIndex < imageUrls.size()) {
                // The ad view uses the preview of the sticker it covers as its default image. With
                // the check above, index 0 or an index past the list's end gets no default image.
                mAdLayout.setDefaultImageUrl(imageUrls.get(adIndex).preview);
            }
        }
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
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
        // A huge count lets the pager scroll on with no end. A null list reports zero pages, so
        // instantiateItem is never asked to divide by an empty size.
        return imageUrls == null ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only image views are pooled. The ad view stays where it is, and instantiateItem re-adds
        // it only when it has no parent.
        if (object instanceof NetworkImageView) {
            NetworkImageView imageView = (NetworkImageView) object;
            container.removeView(imageView);
            cachedViews.add(imageView);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        int size = imageUrls.size();
        // The pager position wraps onto the list. For example, with 5 stickers, position 12 shows
        // sticker 12 % 5 = 2.
        int item = position % size;
        NetworkImageView imageView;
        View itemView;
        // With two stickers or fewer, two live pages (either side of the shown one) would wrap to the
        // ad slot, and the one ad view can fill only one of them, so no ad is shown then.
        if (mShowAd && item == adIndex && size > 2) {
            itemView = mAdLayout;
            if (mAdLayout.getParent() == null) {
                container.addView(mAdLayout);
            }
        } else {
            if (cachedViews.size() > 0) {
                // Reuses the most recently pooled view and clears its old URL before the new one
                // is set.
                imageView = cachedViews.remove(cachedViews.size() - 1);
                imageView.setImageUrl(null);
            } else {
                imageView = new NetworkImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            }
            imageView.setImageUrl(imageUrls.get(item).preview);
            container.addView(imageView);
            itemView = imageView;
            // Only image pages get a click handler, so the ad view gets none here.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reports the raw pager position, which can be far past the list size, so
                    // callers must wrap it before using it as a list index.
                    itemListener.onItemClick(position);
                }
            });
        }

        return itemView;
    }

    public StickerEffect getItem(int position) {
        // Expects a list index, not a pager position. It returns null while no stickers are set.
        return Utils.isEmpty(imageUrls) ? null : imageUrls.get(position);
    }

    public void setOnItemListener(OnViewPagerItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnViewPagerItemClickListener {
        void onItemClick(int position);
    }
}
