/*
 * Sets up process-wide services in two stages: initApplication runs once per process at startup,
 * and initInMainPage runs on the first main-page entry only. The first stage initialises the
 * shared utilities, stores the Application for getApplicationContext, starts event logging, a
 * daemon service and other services, and registers screen and battery receivers. The second stage
 * starts the mobile ads SDK and the app's ad manager, creates the sticker, filter and local-photo
 * managers, uploads stored effect counts and preloads store resources.
 */
package com.jalvedex.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatalor.service.CashServiceManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.beltelix.collc.MbvCollc;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.notification.ChargingLockReceiver;
import com.jalvedex.notification.NotiUpdateReceiver;
import com.jalvedex.photopicker.LocalPhotoManager;
import com.jalvedex.service.DaemonService;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.web.CacheManager;
import com.jalvedex.web.StorePreloadRequest;

public class CameraManager {
    private static Application mApplicationContext;
    private static boolean mainPageInitialized = false;

    public static void initApplication(Application context) {
        // Preference, system, UI and cache utilities come first so that the services started below
        // can use them.
        SharedPreferencesUtils.initialize(context);
        SysUtils.initialize(context);
        UIUtils.initialize();
        CacheManager.initCacheManager(context);

        // Must be stored before DaemonService and MbvCollc run, because both receive it through
        // getApplicationContext().
        mApplicationContext = context;

        AppEventsLogger.activateApp(context);
        registerSysReceiver(context);
        LogEventUtils.initEventLogger(context);

        DaemonService.startService(getApplicationContext());
        MbvCollc.initialize(getApplicationContext());
        CashServiceManager.initService(context);
    }

    public static void initInMainPage(Context context) {
        // The static flag keeps repeat main-page entries in the same process from re-initialising
        // ads, managers and uploads.
        if (!mainPageInitialized) {
            mainPageInitialized = true;

            MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
            MainAdManager.initAds(context);
            StickerManager.getManager();
            FilterManager.getManager();
            LocalPhotoManager.getManager();
            EffectLogManager.uploadAllEffectCount();
            StorePreloadRequest.requestResources();
        }
    }

    public static Application getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Screen on/off and battery broadcasts have to be registered at runtime, so both receivers
     * live here for the life of the process.
     */
    private static void registerSysReceiver(Context context) {
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        NotiUpdateReceiver notiUpdateReceiver = new NotiUpdateReceiver();
        context.getApplicationContext().registerReceiver(notiUpdateReceiver, screenIntentFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        ChargingLockReceiver chargingLockReceiver = new ChargingLockReceiver();
        context.registerReceiver(chargingLockReceiver, filter);
    }
}
