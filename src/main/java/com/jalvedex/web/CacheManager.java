package com.jalvedex.web;

import android.content.Context;

/**
 * The file cache of downloads and cacheable requests, one file per URL.
 */
public class CacheManager extends Cache {
    private static final String CACHE_DIR_NAME = ".papaya_camera_cache";

    private static CacheManager cacheManager;

    private CacheManager(Context context) {
        super(CACHE_DIR_NAME, context);
    }

    public static void initCacheManager(Context context) {
        cacheManager = new CacheManager(context);
    }

    public static CacheManager getCacheManager() {
        return cacheManager;
    }
}
