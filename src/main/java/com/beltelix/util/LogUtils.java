/*
 * Sends an error message and its throwable to the Android log under one shared tag; error and
 * logError do the same thing.
 */
package com.beltelix.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "beltelix";

    public static void error(Throwable t, String message) {
        Log.e(TAG, message, t);
    }

    public static void logError(Throwable t, String message) {
        Log.e(TAG, message, t);
    }
}
