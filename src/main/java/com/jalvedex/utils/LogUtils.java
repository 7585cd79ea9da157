package com.jalvedex.utils;

import android.util.Log;

/**
 * Logcat output under one tag. d and w take a String.format pattern; without arguments the text is
 * logged as is.
 */
public class LogUtils {
    private static final String TAG = "PapayaCamera";

    public static void d(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void w(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void w(Throwable e, String msg) {
        Log.w(TAG, msg, e);
    }

    public static void e(Throwable e, String msg) {
        Log.e(TAG, msg, e);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return fmt;
        }
        return String.format(fmt, args);
    }
}
