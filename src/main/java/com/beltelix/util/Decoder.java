/*
 * Builds server URLs from relative paths and optional query maps, finds store-style detail links
 * in text, and wraps a pair of shared cipher objects for encoding and decoding strings. toUrl and
 * toUrlWithParams both resolve against ServerConfig.serverUrl through makeUrl, the latter first
 * appending a query built by buildQuery. encrypt and decrypt each lock their own static cipher so
 * concurrent callers use it one at a time, and both return an empty string for null or empty
 * input.
 */
package com.beltelix.util;

import android.net.Uri;

import com.beltelix.config.ServerConfig;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Decoder {
    private final static byte[] key = new byte[8];
    private final static byte[] iv = new byte[8];
    private static final DesCipher encryptor;
    private static final DesCipher decryptor;
    static {
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) 0;
            iv[i] = (byte) 0;
        }
        encryptor = new DesCipher(DesCipher.defaultKey(), "01020304");
        decryptor = new DesCipher(DesCipher.defaultKey(), "01020304");
    }
    /**
     * Compares string forms; two nulls count as equal, exactly one null as unequal.
     */
    public static boolean urlEquals(URL x, URL y) {
        if (x == y) return true;
        if (x== null || y==null) return false;
        return x.toString().equals(y.toString());
    }
    /**
     * Separator is '?' unless path already holds one, then '&'. Keys go in raw, values through
     * Uri.encode, null values as empty, so "a?x=1" with {b: null} gives "a?x=1&b=".
     */
    private static String buildQuery(String path, Map<String, Object> params) {
        StringBuilder builder = new StringBuilder(path.length()).append(path);
        if (params != null && !params.isEmpty()) {
            if (!path.contains("?")) {
                builder.append('?');
            } else {
                builder.append('&');
            }
            int i = 0;
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                i++;
                builder.append(entry.getKey())
                        .append('=')
                        .append(entry.getValue() == null ? "" : Uri.encode(entry.getValue().toString()));
                // The counter keeps a trailing '&' off the last pair.
                if (i < entrySet.size()) {
                    builder.append('&');
                }
            }
        }
        return new String(builder);
    }
    public static URL toUrl(String path) {
        return makeUrl(path, ServerConfig.serverUrl);
    }
    public static URL toUrlWithParams(String path, Map<String, Object> params) {
        // A null map becomes empty, so the path passes through unchanged.
        return makeUrl(buildQuery(path, params == null ? new HashMap<>() : params), ServerConfig.serverUrl);
    }
    // Resolves path against baseURL when one is given; a null path returns baseURL unchanged.
    private static URL makeUrl(String path, URL baseURL) {
        URL url = baseURL;
        try {
            if (path != null) {
                if (url == null) {
                    url = new URL(path);
                } else {
                    url = new URL(url, path);
                }
            }
        } catch (Throwable e) {
            LogUtils.logError(e, "failed to makeURL " + path + " " + baseURL);
            // Any failure is logged and yields null, so callers must handle a null URL.
            url = null;
        }
        return url;
    }
    public static String findMarketLink(String input) {
        // Matches the first http, ftp, https or market link containing "details?id=",
        // case-insensitively.
        Pattern pattern = Pattern.compile("(http|ftp|https|market)://[a-zA-Z0-9%?_&=./+#]*details[?]id=[a-zA-Z0-9%?_&=./+#]*", Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(input);
        if (m.find()) {
            return m.group();
        } else {
            return null;
        }
    }
    public static String encrypt(final String str) {
        if ((str == null) || (str.length() == 0)) {
            return "";
        }
        String encoded;
        synchronized (encryptor) {
            encoded = encryptor.encode(str);
        }
        return encoded;
    }
    public static String decrypt(final String str) {
        if ((str == null) || (str.length() == 0)) {
            return "";
        }
        String decoded;
        synchronized (decryptor) {
            decoded = decryptor.decode(str);
        }
        return decoded;
    }
}
