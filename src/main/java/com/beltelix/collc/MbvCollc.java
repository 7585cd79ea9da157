package com.beltelix.collc;

import android.content.Context;

import com.beltelix.io.DiskCache;
import com.beltelix.io.MarketUrlStreamHandlerFactory;
import com.beltelix.util.DeviceInfo;
import com.beltelix.util.LogUtils;

import java.net.URL;

/**
 * Start of the beltelix package: device state, the disk cache and the handler for market: URLs.
 */
public final class MbvCollc {

    private static boolean urlHandlerInstalled = false;

    public static void initialize(Context context) {
        DeviceInfo.init(context);
        DiskCache.init(context);
        // A factory can be set once per process; setting it again throws an Error.
        if (!urlHandlerInstalled) {
            urlHandlerInstalled = true;
            try {
                URL.setURLStreamHandlerFactory(new MarketUrlStreamHandlerFactory());
            } catch (Error e) {
                LogUtils.logError(e, "URL stream handler factory already set");
            }
        }
    }
}
