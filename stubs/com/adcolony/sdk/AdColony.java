// Stand-in for the AdColony SDK (not served here): no ad ever fills; a request answers onRequestNotFilled later on the main thread.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private AdColony() {
    }

    public static void configure(Activity activity, String appId, String... zoneIds) {
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
            Object options) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }
}
