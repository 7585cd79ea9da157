/*
 * Sends app events to the Facebook AppEventsLogger and to Firebase Analytics through static
 * methods. initEventLogger must run before any logging call, because each method dereferences the
 * static logger fields without a null check. logEvent and logPurchaseEvent write to both back
 * ends; the other logging methods reach Firebase only and wrap values in a Bundle whose keys
 * depend on the overload used.
 */
package com.jalvedex.log;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalvedex.utils.LogUtils;

import java.math.BigDecimal;
import java.util.Currency;

public class LogEventUtils {
    private static AppEventsLogger appEventsLogger;
    private static FirebaseAnalytics firebaseAnalytics;

    public static void initEventLogger(Context ctx) {
        appEventsLogger = AppEventsLogger.newLogger(ctx);
        // Obtain the FirebaseAnalytics instance.
        initFirebaseAnalytics(ctx);
    }

    /**
     * This can be called on its own when only the Firebase paths are needed; logEvent and
     * logPurchaseEvent also need appEventsLogger, which only initEventLogger sets.
     */
    public static void initFirebaseAnalytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String key, double value) {
        appEventsLogger.logEvent(key, value);
        // Type 2 sends the value as the Firebase VALUE parameter: a value of 3.0 gives a bundle
        // holding value 3.0, while 0 or less sends the event with no bundle.
        logFirebaseAnalytics(key, value, 2);
    }

    public static void logEvent(String key) {
        appEventsLogger.logEvent(key);
        logFirebaseAnalytics(key);
    }

    public static void logPurchaseEvent(BigDecimal amount) {
        appEventsLogger.logPurchase(amount, Currency.getInstance("USD"));
        // Type 1 adds currency USD and price, so an amount of 4.99 becomes price 4.99. A zero or
        // negative amount still reaches Facebook as a purchase, but Firebase gets no parameters.
        logFirebaseAnalytics(LogEventConstants.EVENT_IN_APP_PURCHASE, amount.doubleValue(), 1);
    }

    public static void logFirebaseAnalytics(String key) {
        logFirebaseAnalytics(key, 0d, 0);
    }

    public static void logFirsebaseAnalyticsAdShow(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        LogUtils.d("logFirebaseAnalytics key = %s value %s", key, value);
        firebaseAnalytics.logEvent(LogEventConstants.EVENT_SHOW_ADS, bundle);
    }

    public static void logFirsebaseWithParam(String eventKey, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        firebaseAnalytics.logEvent(eventKey, bundle);
    }

    public static void logFirsebaseWithParam(String eventKey, String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        firebaseAnalytics.logEvent(eventKey, bundle);
    }

    // type 1: purchase price in USD, type 2: plain value
    public static void logFirebaseAnalytics(String key, double keyValue, int type) {
        // The bundle is created only for keyValue above 0. A positive value with a type other than
        // 1 or 2 sends an empty bundle, and a value of 0 sends null.
        Bundle bundle = null;
        if (keyValue > 0) {
            bundle = new Bundle();
            if (type == 1) {
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, keyValue);
            }

            if (type == 2) {
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, keyValue);
            }
        }

        firebaseAnalytics.logEvent(key, bundle);
    }

    public static void logFirebaseAnalytics(Activity activity, String screenName) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    public static void logFirebaseAnalytics(Activity activity, String screenName, String screenClass) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, screenClass);
    }

    public static void logFirebase(String key) {
        logFirebaseAnalytics(key);
        LogUtils.d("logFirebase key %s", key);
    }
}
