/*
 * Starts downloads through URLRequest and, for images, adds a memory-cache lookup and a decode
 * step. downloadBitmap first checks BitmapCacheManager for the URL at the requested size. On a hit
 * it reports the bitmap synchronously and returns null, so callers must accept a null request. On
 * a miss it downloads the file, then in the finish callback decodes the web CacheManager's file
 * for that URL at the given size, reports the result and caches it.
 */
package com.jalvedex.bitmap;

import android.graphics.Bitmap;

import com.jalvedex.utils.UIUtils;
import com.jalvedex.web.CacheManager;
import com.jalvedex.web.URLRequest;

import java.io.File;

public class DownloadManager {

    public interface OnBitmapDownloadListener {

        void onProgress(String url, int downloadedSize, int totalSize);

        void onBitmapFinish(String url, Bitmap bitmap);
    }

    public interface OnDownloadListener {

        void onProgress(String url, int downloadedSize, int totalSize);

        void onFinish(String url, boolean bSuccess, int resultCode);
    }

    public static URLRequest downloadFile(String url, OnDownloadListener listener) {
        URLRequest request = new URLRequest(url);
        // Marks the request as a download and attaches the listener before start.
        request.setDownload(true, listener);
        request.start();
        return request;
    }

    public static URLRequest downloadBitmap(final String url, final int width, final int height, final OnBitmapDownloadListener bitmapDownloadListener) {
        Bitmap bmp = BitmapCacheManager.getCacheManager().getBitmap(url, width, height);
        if (bmp != null) {
            if (bitmapDownloadListener != null) {
                bitmapDownloadListener.onBitmapFinish(url, bmp);
            }
            return null;
        }
        return downloadFile(url, new OnDownloadListener() {
            @Override
            public void onProgress(String url, int downloadedSize, int totalSize) {
                if (bitmapDownloadListener != null) {
                    bitmapDownloadListener.onProgress(url, downloadedSize, totalSize);
                }
            }

            @Override
            public void onFinish(String url, boolean bSuccess, int resultCode) {
                // A failed download makes no call to the bitmap listener.
                if (bSuccess) {
                    File file = CacheManager.getCacheManager().getCacheFile(url);
                    Bitmap bmp = UIUtils.getBitmapFromInputStream(file.getAbsolutePath(), width, height);
                    if (bitmapDownloadListener != null) {
                        // The listener is called even when decoding yields null, but only non-null
                        // bitmaps enter the memory cache.
                        bitmapDownloadListener.onBitmapFinish(url, bmp);
                    }
                    if (bmp != null) {
                        BitmapCacheManager.getCacheManager().addBitmap(url, width, height, bmp);
                    }
                }
            }
        });
    }
}
