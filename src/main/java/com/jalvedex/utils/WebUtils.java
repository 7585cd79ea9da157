package com.jalvedex.utils;

import com.jalvedex.base.CameraConfig;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class WebUtils {

    /**
     * A path such as "api/x" or "/api/x" resolves against CameraConfig.HOST_URL; an absolute URL
     * stays as it is. Returns null for text that makes no URL.
     */
    public static URL createURL(String path) {
        if (path == null) {
            return null;
        }
        try {
            return new URL(CameraConfig.HOST_URL, path);
        } catch (MalformedURLException e) {
            LogUtils.e(e, "failed to make URL " + path);
            return null;
        }
    }

    /**
     * As createURL(path), with the params added as an encoded query; a null value is sent empty.
     */
    public static URL createURL(String path, Map<String, Object> params) {
        if (path == null || params == null || params.isEmpty()) {
            return createURL(path);
        }
        StringBuilder builder = new StringBuilder(path);
        builder.append(path.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            builder.append(encode(entry.getKey())).append('=')
                    .append(entry.getValue() == null ? "" : encode(entry.getValue().toString()));
        }
        return createURL(builder.toString());
    }

    /**
     * Compares the URL text; URL.equals would resolve host names.
     */
    public static boolean urlEquals(URL url1, URL url2) {
        if (url1 == url2) {
            return true;
        }
        if (url1 == null || url2 == null) {
            return false;
        }
        return url1.toString().equals(url2.toString());
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
