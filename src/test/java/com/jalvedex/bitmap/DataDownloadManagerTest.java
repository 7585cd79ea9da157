/*
 * Tests DownloadManager against files the test server serves from the stub directory in SERVED. A
 * file download must land byte for byte in CacheManager's cache file for its URL. A bitmap
 * download is decoded and reported through a listener, and a second request for the same image
 * returns null but hands back the same Bitmap. Listeners store their results in AtomicReferences,
 * which stay null until a callback runs, so waitFor can poll them across threads. The second test
 * covers a cache hit reported before the call returns and a 404 that leaves no cache file.
 */
package com.jalvedex.bitmap;

import android.graphics.Bitmap;

import com.jalvedex.AppTestBase;
import com.jalvedex.web.CacheManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DataDownloadManagerTest extends AppTestBase {
    /**
     * The local copy of what the server serves for host cdn.example, used to compare the cached
     * bytes.
     */
    private static final String SERVED = "stubs/server/data/www/cdn.example";

    @Test
    public void downloadsAnEffectFileAndABitmapIntoTheCache() throws Exception {
        String url = "http://cdn.example/img/sticker/203/2.png";
        // null means no callback yet; TRUE or FALSE is the reported outcome.
        AtomicReference<Boolean> done = new AtomicReference<>();
        DownloadManager.downloadFile(url, listener(done, null));
        waitFor("the file", () -> done.get() != null);
        assertTrue(done.get());
        File cached = CacheManager.getCacheManager().getCacheFile(url);
        // The cached file must match the served file exactly, not just exist.
        assertArrayEquals(Files.readAllBytes(Paths.get(SERVED, "img/sticker/203/2.png")), Files.readAllBytes(cached.toPath()));

        String image = "http://cdn.example/img/filter/105_preview.png";
        AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        // A request that has to fetch the image returns non-null; compare the null returned for
        // the cached request below.
        assertNotNull(DownloadManager.downloadBitmap(image, 100, 100, bitmapListener(bitmap)));
        waitFor("the bitmap", () -> bitmap.get() != null);
        // 100 by 100 was asked, yet the served preview comes back 60 by 40, so the sizes passed do
        // not enlarge the picture.
        assertEquals(60, bitmap.get().getWidth());
        assertEquals(40, bitmap.get().getHeight());
        assertTrue(CacheManager.getCacheManager().getCacheFile(image).isFile());

        AtomicReference<Bitmap> again = new AtomicReference<>();
        // No wait here: for an image already fetched the call returns null and runs the listener
        // before returning, with the very same Bitmap instance.
        assertNull(DownloadManager.downloadBitmap(image, 100, 100, bitmapListener(again)));
        assertSame(bitmap.get(), again.get());
    }

    /**
     * A file already in the cache is handed over at once; a missing one fails with the server's
     * status and leaves no cache entry, so a later request asks the server again.
     */
    @Test
    public void cacheHitsAndMissingFiles() throws Exception {
        String url = "http://cdn.example/img/sticker/204/3.png";
        AtomicReference<Boolean> first = new AtomicReference<>();
        DownloadManager.downloadFile(url, listener(first, null));
        waitFor("the file", () -> first.get() != null);
        AtomicReference<Boolean> second = new AtomicReference<>();
        DownloadManager.downloadFile(url, listener(second, null));
        // The second request is a cache hit, and its success is set before downloadFile returns,
        // so no waitFor is needed.
        assertEquals(Boolean.TRUE, second.get());

        String missing = "http://cdn.example/img/sticker/204/missing.png";
        AtomicReference<Boolean> failed = new AtomicReference<>();
        AtomicReference<Integer> code = new AtomicReference<>();
        DownloadManager.downloadFile(missing, listener(failed, code));
        waitFor("the failure", () -> failed.get() != null);
        assertFalse(failed.get());
        // The result code carries the server's HTTP status for the missing file.
        assertEquals(Integer.valueOf(404), code.get());
        // A failed download must leave no cache file, so the next request for it goes to the
        // server again.
        assertFalse(CacheManager.getCacheManager().getCacheFile(missing).exists());
    }

    /**
     * Only the finished Bitmap is recorded; progress is ignored.
     */
    private static DownloadManager.OnBitmapDownloadListener bitmapListener(AtomicReference<Bitmap> bitmap) {
        return new DownloadManager.OnBitmapDownloadListener() {
            @Override
            public void onProgress(String url, int downloadedSize, int totalSize) {
            }

            @Override
            public void onBitmapFinish(String url, Bitmap b) {
                bitmap.set(b);
            }
        };
    }

    /**
     * code may be null when only success matters.
     */
    private static DownloadManager.OnDownloadListener listener(AtomicReference<Boolean> done, AtomicReference<Integer> code) {
        return new DownloadManager.OnDownloadListener() {
            @Override
            public void onProgress(String url, int downloadedSize, int totalSize) {
            }

            @Override
            public void onFinish(String url, boolean bSuccess, int resultCode) {
                // The code is stored before done, so by the time waitFor sees done, code is
                // already set for the assertions.
                if (code != null) {
                    code.set(resultCode);
                }
                done.set(bSuccess);
            }
        };
    }
}
