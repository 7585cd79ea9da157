/*
 * Shares one NativeAdsManager across the app for a single placement. nextAd hands out a cached ad
 * at once when ads are loaded and fresh, and otherwise queues the caller's listener. fireListener
 * answers every queued listener when a load succeeds or fails. mLastTimeFetchedAd, mGetCount and
 * isScheduledToLoadAds decide when to reload, and they prevent a second load from starting while
 * one is pending.
 */
package com.jalvedex.ad;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.manager.CameraManager;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SingleIdAdManager {

    private static final String PLACE_ID = "YOUR_FB_PLACEMENT_ID";
    /**
     * Created lazily with double-checked locking; volatile makes the finished instance visible to
     * other threads.
     */
    private static volatile SingleIdAdManager singleIdAdManager;
    private NativeAdsManager mNativeAdsManager;
    private long mLastTimeFetchedAd;
    private int mGetCount = 0 ;
    private List<OnResultListener> mOnResultListeners = new ArrayList<OnResultListener>(8);
    /**
     * True from the moment a load is requested or scheduled until the listener reports success or
     * an error.
     */
    private boolean isScheduledToLoadAds = false;

    private SingleIdAdManager() {
        mNativeAdsManager = new NativeAdsManager(CameraManager.getApplicationContext(), PLACE_ID, 8);
        // With auto refresh off, new ads arrive only through the loadAds calls in this class.
        mNativeAdsManager.disableAutoRefresh();
        mNativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override public void onAdsLoaded() {
                LogUtils.d("NativeAdsManager onAdsLoaded");
                LogEventUtils.logFirebaseAnalytics("single_ad_manager", mNativeAdsManager.getUniqueNativeAdCount(), 2);

                // Clearing the flag lets nextAd start the next reload, and the timestamp is what
                // nextAd measures staleness against.
                isScheduledToLoadAds = false;
                mLastTimeFetchedAd = System.currentTimeMillis();
                fireListener(true);
            }

            @Override public void onAdError(AdError adError) {
                LogUtils.d("NativeAdsManager adError %s", adError.getErrorMessage());
                LogEventUtils.logFirebaseAnalytics("single_ad_manager", -1.0, 2);

                isScheduledToLoadAds = false;
                mLastTimeFetchedAd = System.currentTimeMillis();
                if (Utils.isNotEmpty(mOnResultListeners)) {
                     // Queued listeners receive false and a null ad.
                     fireListener(false);
                }
            }
        });
        // The first load starts here, so the flag is already set when nextAd first runs.
        isScheduledToLoadAds = true;
        mNativeAdsManager.loadAds();
    }

    public static SingleIdAdManager getSingleIdAdManager() {
        if (singleIdAdManager == null) {
            synchronized (SingleIdAdManager.class) {
                if (singleIdAdManager == null) {
                    singleIdAdManager = new SingleIdAdManager();
                }
            }
        }
        return singleIdAdManager;
    }


    public void nextAd(OnResultListener onResultListener) {
        int uniqueNativeAdCount = mNativeAdsManager.getUniqueNativeAdCount();
        LogUtils.d("nextAd 11111111  %s mNativeAdsManager.getUniqueNativeAdCount() %s mGetCount %s isScheduledToLoadAds = %s", mNativeAdsManager.isLoaded(), uniqueNativeAdCount, mGetCount, isScheduledToLoadAds);
        if (uniqueNativeAdCount > 0) {
            // 25 * 100000 ms is 2,500,000 ms, about 41.7 minutes. Older ads are not handed out,
            // and the caller waits for a reload. The first load's callback sets mLastTimeFetchedAd
            // before any ads exist.
            if (System.currentTimeMillis() - mLastTimeFetchedAd > 25 * 100000) {
                LogUtils.d("mNativeAdsManager time is too long %s", System.currentTimeMillis() - mLastTimeFetchedAd);
                mOnResultListeners.add(onResultListener);
                if (!isScheduledToLoadAds) {
                    mGetCount = 0;
                    isScheduledToLoadAds = true;
                    mNativeAdsManager.loadAds();
                }
            } else {
                NativeAd nativeAd = mNativeAdsManager.nextNativeAd();
                onResultListener.onFinish(true, nativeAd);
                mGetCount ++ ;
                LogUtils.d("mNativeAdsManager ad = %s", nativeAd);
                // A reload needs a count above both five times the unique count and 20. For
                // example, 8 unique ads need 41 handouts, while 3 unique ads need 21.
                if (mGetCount > uniqueNativeAdCount * 5 && mGetCount > 20 && !isScheduledToLoadAds) {
                    mGetCount = 0;
                    isScheduledToLoadAds = true;
                    mNativeAdsManager.loadAds();
                }
            }
        } else {
            // With no ads loaded, the caller waits in the queue, and a load is posted to the
            // handler thread 15 s later unless one is already pending.
            mOnResultListeners.add(onResultListener);
            if (!isScheduledToLoadAds) {
                isScheduledToLoadAds = true;
                UIUtils.postInHandlerThread(new Runnable() {
                    @Override public void run() {
                        mNativeAdsManager.loadAds();
                        LogUtils.w("mNativeAdsManager delay to load ads");
                    }
                }, 15 * 1000);
            }
        }
    }

    private void fireListener(boolean success) {
        // Each queued listener gets a result, and mGetCount rises once per listener even on
        // failure. The queue is emptied afterwards.
        for (int i = 0; i < mOnResultListeners.size(); i++) {
            OnResultListener onResultListener = mOnResultListeners.get(i);
            onResultListener.onFinish(success, success ? mNativeAdsManager.nextNativeAd() : null);
            mGetCount ++ ;
        }
        mOnResultListeners.clear();
    }
}
