package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvedex.ad.MainAdManager;
import com.jalvedex.model.AdSetting;

/**
 * The home page ad carousel: each changeAd shows the next of the two carousel places that has an
 * ad ready. With no ad view at all (ads off or not created yet) it stays empty.
 */
public class MainAdLayout extends FrameLayout {

    private static final AdSetting.AdPlaceType[] CAROUSEL_TYPES = new AdSetting.AdPlaceType[]{
            AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_CAROUSEL,
            AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_CAROUSEL_TWO};

    private int mIndex = -1;

    public MainAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeAd() {
        for (int i = 0; i < CAROUSEL_TYPES.length; i++) {
            int index = (mIndex + 1 + i) % CAROUSEL_TYPES.length;
            MainAdView adView = MainAdManager.getMainAd(CAROUSEL_TYPES[index], false);
            // Until some place has an ad, the first view is shown so its default image fills the
            // space.
            if (adView != null && (adView.canShowAd() || getChildCount() == 0)) {
                mIndex = index;
                showAdView(adView);
                return;
            }
        }
    }

    private void showAdView(MainAdView adView) {
        if (adView.getParent() != this) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            removeAllViews();
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addView(adView, params);
        }
        adView.updateAdUI();
    }
}
