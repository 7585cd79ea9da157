/*
 * Static wrapper around one SharedPreferences instance kept in sPreferences. initialize must run
 * before any getter or setter, because they all use the field directly and would throw
 * NullPointerException while it is null.
 */
package com.jalvedex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences, set up once by initialize. Missing keys give the default
 * (0 for getLong and getInt).
 */
public class SharedPreferencesUtils {
    private static SharedPreferences sPreferences;

    public static void initialize(Context context) {
        // The application context is used so that the static field never keeps an activity alive.
        sPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(String key, String defaultValue) {
        return sPreferences.getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        // apply updates the in-memory values at once, so later getters see them, but writes to
        // disk in the background and reports no failure.
        sPreferences.edit().putString(key, value).apply();
    }

    public static long getLong(String key) {
        return sPreferences.getLong(key, 0L);
    }

    public static void saveLong(String key, long value) {
        sPreferences.edit().putLong(key, value).apply();
    }

    public static int getInt(String key) {
        return sPreferences.getInt(key, 0);
    }

    public static void saveInt(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sPreferences.getBoolean(key, defaultValue);
    }

    public static void saveBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }
}
