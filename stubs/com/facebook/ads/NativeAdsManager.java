// Stand-in for the Facebook Audience Network SDK (not served here): no ad ever fills; loadAds answers onAdError later on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void disableAutoRefresh() {
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void loadAds() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
