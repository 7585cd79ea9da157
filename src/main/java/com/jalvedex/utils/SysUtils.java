package com.jalvedex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * Device facts read once by initialize (after SharedPreferencesUtils.initialize): screen size in
 * pixels, language, SIM operator, storage state and the advertiser id.
 */
public class SysUtils {
    public static int WIDTH;
    public static int HEIGHT;
    public static String LANGUAGE;
    /**
     * MCC+MNC of the SIM operator, "" without a SIM.
     */
    public static String OPERATOR_NUMBER;
    public static boolean EXTERNAL_STORAGE_WRITABLE;
    /**
     * Kept up to date by ChargingLockReceiver.
     */
    public static boolean SCREEN_OFF;
    /**
     * A random id made on first start and kept in preferences, standing in for the advertising id
     * (Google Play services are not available here).
     */
    public static String ADVERTISER_ID;

    static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();

        DisplayMetrics metrics = sContext.getResources().getDisplayMetrics();
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
        LANGUAGE = Locale.getDefault().getLanguage();

        TelephonyManager telephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        OPERATOR_NUMBER = telephonyManager == null || telephonyManager.getSimOperator() == null
                ? "" : telephonyManager.getSimOperator();

        checkSD(sContext);

        ADVERTISER_ID = SharedPreferencesUtils.getString("advertiser_id", "");
        if (Utils.isEmpty(ADVERTISER_ID)) {
            ADVERTISER_ID = UUID.randomUUID().toString();
            SharedPreferencesUtils.saveString("advertiser_id", ADVERTISER_ID);
        }
    }

    /**
     * External storage counts as writable when it is mounted and the app may write to it.
     */
    public static void checkSD(Context context) {
        EXTERNAL_STORAGE_WRITABLE = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The ConnectivityManager type of the connected network (TYPE_WIFI is 1), or -1 when offline.
     */
    public static int getConnectedType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkAvaliable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
