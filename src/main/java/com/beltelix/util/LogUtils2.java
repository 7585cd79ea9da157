package com.beltelix.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class LogUtils2 {

    private static final String TAG = "beltelix";

    public static void error(Throwable t, String message) {
        Log.e(TAG, message, t);
    }

    public static void logError(Throwable t, String message) {
        Log.e(TAG, message, t);
    }

    /**
     * A cache file name for key: the hex MD5 of its UTF-8 bytes.
     */
    public static String toFileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            logError(e, "no MD5");
            return String.valueOf(key.hashCode());
        }
    }
}
