/*
 * Static helpers for emptiness checks on text and collections, defaulting readers over org.json
 * objects and arrays, parsing text into JSON, UTF-8 decoding, MD5 hex digests and checking whether
 * an app is installed. The JSON readers rely on the org.json opt methods, which return the given
 * fallback for a missing or wrongly typed value. These wrappers add the null checks on the object,
 * array and key. parseJsonArray and parseJsonObject turn empty or malformed text into null instead
 * of an exception.
 */
package com.jalvedex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

/**
 * Null-safe checks and JSON readers: a null object or array, a missing key or a wrong type gives
 * the default.
 */
public class Utils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * A nested array or object comes back as its JSON text.
     */
    public static String jsonString(JSONObject jsonObject, String key, String defaultValue) {
        // isNull is true both for a missing key and for a JSON null. Without it, a JSON null would
        // come back as the text "null" from optString.
        if (jsonObject == null || key == null || jsonObject.isNull(key)) {
            return defaultValue;
        }
        return jsonObject.optString(key, defaultValue);
    }

    public static int jsonInt(JSONObject jsonObject, String key, int defaultValue) {
        // optInt coerces numbers and numeric strings, truncating toward zero, so 3.9 or "3.9"
        // gives 3.
        return jsonObject == null || key == null ? defaultValue : jsonObject.optInt(key, defaultValue);
    }

    public static long jsonLong(JSONObject jsonObject, String key, long defaultValue) {
        return jsonObject == null || key == null ? defaultValue : jsonObject.optLong(key, defaultValue);
    }

    public static float jsonFloat(JSONObject jsonObject, String key, float defaultValue) {
        // The value is read as a double and narrowed to float, so digits beyond float precision
        // are lost.
        return jsonObject == null || key == null ? defaultValue : (float) jsonObject.optDouble(key, defaultValue);
    }

    public static boolean jsonBoolean(JSONObject jsonObject, String key) {
        // optBoolean also accepts the strings "true" and "false" in any case; a missing or other
        // value gives false.
        return jsonObject != null && key != null && jsonObject.optBoolean(key, false);
    }

    public static JSONObject getJson(JSONObject jsonObject, String key) {
        // A value that is not an object, an array for example, gives null.
        return jsonObject == null || key == null ? null : jsonObject.optJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        return jsonObject == null || key == null ? null : jsonObject.optJSONArray(key);
    }

    public static JSONObject getJsonObject(JSONArray jsonArray, int index) {
        return jsonArray == null ? null : jsonArray.optJSONObject(index);
    }

    public static String jsonArrayString(JSONArray jsonArray, int index, String defaultValue) {
        // An out-of-range index also counts as null here, so it gives the default, as does a JSON
        // null.
        if (jsonArray == null || jsonArray.isNull(index)) {
            return defaultValue;
        }
        return jsonArray.optString(index, defaultValue);
    }

    public static int getJsonArrayInt(JSONArray jsonArray, int index, int defaultValue) {
        // An out-of-range index or a non-numeric value gives the default.
        return jsonArray == null ? defaultValue : jsonArray.optInt(index, defaultValue);
    }

    public static long getJsonArrayLong(JSONArray jsonArray, int index, long defaultValue) {
        return jsonArray == null ? defaultValue : jsonArray.optLong(index, defaultValue);
    }

    /**
     * Returns null when the text is empty or not a JSON array.
     */
    public static JSONArray parseJsonArray(String source) {
        // Empty text returns null at once, without parsing or throwing.
        if (isEmpty(source)) {
            return null;
        }
        try {
            return new JSONArray(source);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when the text is empty or not a JSON object.
     */
    public static JSONObject parseJsonObject(String source) {
        if (isEmpty(source)) {
            return null;
        }
        try {
            return new JSONObject(source);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Decodes the bytes as UTF-8; null bytes give the default.
     */
    public static String getString(byte[] data, String defaultValue) {
        if (data == null) {
            return defaultValue;
        }
        // Malformed UTF-8 sequences become replacement characters rather than an error.
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            // Every Java platform must provide MD5, so this exception is not expected; it is
            // rethrown unchecked rather than returning a value.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff makes the byte unsigned, so -1 prints "ff"; %02x pads 0x0a to
                // "0a", so 16 digest bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Boolean, or text "true"; anything else, null included, is false.
     */
    public static boolean parseBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // parseBoolean ignores case, so "TRUE" is true while "yes", or the Integer 1 as "1", is
        // false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 only asks whether the package exists; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
