/*
 * Looks up the AdMob key for an ad place, builds an ad view for it and requests an ad. setAdKey
 * must run first: it creates the view, wires its listener and starts the first load. The listener
 * and loadAd set two flags. onAttachedToWindow reads them so it starts a new request only when no
 * ad has loaded and none is in flight.
 */
package com.jalvedex.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.NativeAdKey;
import com.jalvedex.utils.Utils;

/**
 * A 320x50 AdMob banner for one place. It stays hidden until an ad has loaded; a failed load is
 * tried again the next time the view is attached.
 */
public class BannerAdView extends FrameLayout {

    /**
     * Null until setAdKey finds a non-empty AdMob key; while it is null, onAttachedToWindow loads
     * nothing.
     */
    private NativeExpressAdView mAdView;

    /**
     * Set only by onAdLoaded; setAdKey clears it again for each new ad view.
     */
    private boolean mLoaded;

    /**
     * True from loadAd until the listener reports success or failure, so attaching the view during
     * a request does not start a second one.
     */
    private boolean mLoading;

    public BannerAdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdKey(AdSetting.AdPlaceType adPlaceType) {
        NativeAdKey nativeAdKey = AdSetting.getNativeAdKey(adPlaceType);
        // Without a key the call changes nothing, and any earlier ad view stays in place.
        if (nativeAdKey == null || Utils.isEmpty(nativeAdKey.getAdmobKey())) {
            return;
        }
        // Drops the previous ad view so only the new one fills the frame.
        removeAllViews();
        mAdView = new NativeExpressAdView(getContext());
        mAdView.setAdUnitId(nativeAdKey.getAdmobKey());
        mAdView.setAdSize(new AdSize(320, 50));
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mLoading = false;
                mLoaded = true;
                setVisibility(VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // mLoaded stays false, so the next onAttachedToWindow requests again.
                mLoading = false;
            }
        });
        addView(mAdView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLoaded = false;
        loadAd();
    }

    private void loadAd() {
        mLoading = true;
        AdRequest.Builder builder = new AdRequest.Builder();
        MainAdManager.setTestDevices(builder);
        mAdView.loadAd(builder.build());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdView != null && !mLoaded && !mLoading) {
            loadAd();
        }
    }
}
