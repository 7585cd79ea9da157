/*
 * Process-wide in-memory bitmap cache keyed by URL plus requested width and height, so one image
 * decoded at two sizes takes two entries. The single instance is built lazily under the class lock
 * in getCacheManager.
 */
package com.jalvedex.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.jalvedex.utils.Utils;

public class BitmapCacheManager {

    private static BitmapCacheManager mBitmapCacheManager;

    private LruCache<BitmapUrlData, Bitmap> mBitmapCache;

    private BitmapCacheManager() {
        int memoryCount = (int) Runtime.getRuntime().maxMemory();
        // The budget is one sixteenth of the heap limit in bytes, e.g. a 256 MB limit gives a 16
        // MB cache.
        int memoryCache = memoryCount / 16;
        mBitmapCache = new LruCache<BitmapUrlData, Bitmap>(memoryCache) {

            @Override
            protected int sizeOf(BitmapUrlData key, Bitmap value) {
                // Bytes per row times rows weighs each entry in bytes, matching the byte budget;
                // LruCache evicts least recently used entries once the total exceeds it.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized BitmapCacheManager getCacheManager() {
        if (mBitmapCacheManager == null) {
            mBitmapCacheManager = new BitmapCacheManager();
        }
        return mBitmapCacheManager;
    }

    public void addBitmap(String url, int width, int height, Bitmap bitmap) {
        // Null bitmaps and empty URLs are not stored.
        if (bitmap != null && !Utils.isEmpty(url)) {
            BitmapUrlData urlData = new BitmapUrlData(url, width, height);
            mBitmapCache.put(urlData, bitmap);
        }
    }

    public Bitmap getBitmap(String url, int width, int height) {
        BitmapUrlData urlData = new BitmapUrlData(url, width, height);
        return mBitmapCache.get(urlData);
    }

}
