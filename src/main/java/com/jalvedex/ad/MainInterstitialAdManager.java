/*
 * Loads two Facebook interstitial ads for one place type, one under its ECPM key and one under its
 * fill-rate key, and shows at most one per attempt. mAdStatus records which loads have finished,
 * whether they succeeded or not. showAd takes effect only once both are finished; otherwise a
 * later load callback completes the pending request. After an ad is dismissed, only that ad
 * reloads, and showAd must be called again.
 */
package com.jalvedex.ad;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.NativeAdKey;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.Utils;

public class MainInterstitialAdManager implements InterstitialAdListener {
    private InterstitialAd mEcpmAd;
    private InterstitialAd mFillrateAd;

    private String mEcpmKey;
    private String mFillrateKey;

    /**
     * Set by showAd and cleared by requestAd, so a show request persists across load callbacks
     * until the next reload begins.
     */
    private boolean mShowAd = false;
    /**
     * Bit 1 means the ECPM side has finished (loaded, failed or has no ad), and bit 2 means the
     * same for the fill-rate side; 3 means both.
     */
    private int mAdStatus = 0;

    private boolean showingAd = false;
    public boolean isShowingAd() {
        return showingAd;
    }
    public void setShowingAd(boolean showingAd) {
        this.showingAd = showingAd;
    }

    public MainInterstitialAdManager(Context context, AdSetting.AdPlaceType placementType) {
        // With no place type or no key, both ads stay null and requestAd is never called.
        // mAdStatus therefore stays 0 and showAd never shows anything.
        if (placementType == null) {
            return;
        }

        NativeAdKey nativeAdKey = AdSetting.getNativeAdKey(placementType);
        if (nativeAdKey == null) {
            return;
        }
        mEcpmKey = nativeAdKey.getFbECPMKey();
        mFillrateKey = nativeAdKey.getFbFillRateKey();
        if (Utils.isNotEmpty(mEcpmKey)) {
            mEcpmAd = new InterstitialAd(context, mEcpmKey);
            mEcpmAd.setAdListener(this);
        }

        if (Utils.isNotEmpty(mFillrateKey)) {
            mFillrateAd = new InterstitialAd(context, mFillrateKey);
            mFillrateAd.setAdListener(this);
        }

        requestAd(null);
    }

    public void requestAd(Ad ad) {
        boolean ecpmDone = false;
        // ecpmDone is set when the dismissed ad is the fill-rate one, so the ECPM side is not
        // reloaded. Trace: mFillrateAd gives status 1 and reloads only mFillrateAd; mEcpmAd gives
        // status 2 and reloads only mEcpmAd; null gives 0 and reloads both.
        if (ad != null && ad == mFillrateAd) {
            ecpmDone = true;
        }
        boolean fillrateDone = false;
        if (ad != null && ad == mEcpmAd) {
            fillrateDone = true;
        }
        if (ecpmDone || fillrateDone){
            mAdStatus = (ecpmDone) ? 1 : 2;
        } else {
            mAdStatus = 0 ;
        }
        mShowAd = false;
        if (!ecpmDone) {
            if (mEcpmAd != null) {
                mEcpmAd.loadAd();
            } else {
                // A missing ad counts as finished at once, so the other side alone can satisfy
                // selectAdShow.
                adFinished(true);
            }
        }
        if (!fillrateDone) {
            if (mFillrateAd != null) {
                mFillrateAd.loadAd();
            } else {
                adFinished(false);
            }
        }
    }

    public void showAd() {
        mShowAd = true;
        selectAdShow();
    }

    public void onDestroy() {
        if (mEcpmAd != null) {
            mEcpmAd.destroy();
            mEcpmAd = null;
        }
        if (mFillrateAd != null) {
            mFillrateAd.destroy();
            mFillrateAd = null;
        }
    }
    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        setShowingAd(false);
        requestAd(ad);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A failure also sets the finished bit, so a failed load does not block showing the other
        // ad.
        adFinished(ad == mEcpmAd);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        adFinished(ad == mEcpmAd);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    private boolean isHadAd(boolean ecpm) {
        boolean result = true;
        if (ecpm) {
            result = mEcpmAd != null && mEcpmAd.isAdLoaded();
        } else {
            result = mFillrateAd != null && mFillrateAd.isAdLoaded();
        }
        return result;
    }

    private void adFinished(boolean ecpm) {
        if (ecpm) {
            mAdStatus |= 1;
        } else {
            mAdStatus |= 2;
        }
        selectAdShow();
    }

    private void selectAdShow() {
        if (mShowAd && (mAdStatus & 1) > 0 && (mAdStatus & 2) > 0) {
            boolean ecpmReady = isHadAd(true);
            boolean fillrateReady = isHadAd(false);
            try {
                // showingAd becomes true before show() whenever either ad is loaded;
                // onInterstitialDismissed clears it again.
                showingAd = ecpmReady || fillrateReady;
                if (ecpmReady && fillrateReady) {
                    // With both ads ready, the ECPM ad wins only when compareAdEcpm returns a
                    // positive value; ties go to the fill-rate ad.
                    if (CameraConfig.compareAdEcpm(mEcpmKey, mFillrateKey) > 0) {
                        mEcpmAd.show();
                    } else {
                        mFillrateAd.show();
                    }
                } else if (ecpmReady) {
                    mEcpmAd.show();
                } else if (fillrateReady) {
                    mFillrateAd.show();
                }
            } catch (final Exception ex) {
                LogUtils.w("play interstitial ad failed");
            }
        }
    }

}
