/*
 * Tests two parts of the web layer. StorePreloadRequest must fill its four static effect lists
 * from a request. URLRequest and DownloadManager are run against a local JDK HttpServer. That
 * server serves a redirect to an ftp: URL, plus a 20-byte body that stalls after 10 bytes until a
 * latch is released. These cover three cases: a truncated download failing, a second download of a
 * URL already in progress, and the redirect not being followed.
 */
package com.jalvedex.web;

import com.jalvedex.AppTestBase;
import com.jalvedex.bitmap.DownloadManager;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffectResponse;
import com.jalvedex.model.StickerEffectResponse;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataStorePreloadRequestTest extends AppTestBase {

    @Test
    public void requestResourcesFillsTheStoreLists() {
        // The lists are static and may already be filled by earlier tests; nulling them first
        // makes the wait below see only this request's results.
        StorePreloadRequest.effectFilterPageList = null;
        StorePreloadRequest.effectFilterList = null;
        StorePreloadRequest.effectStickerPageList = null;
        StorePreloadRequest.effectStickerList = null;
        StorePreloadRequest.requestResources();
        waitFor("the store lists", () -> StorePreloadRequest.effectFilterPageList != null
                && StorePreloadRequest.effectFilterList != null
                && StorePreloadRequest.effectStickerPageList != null
                && StorePreloadRequest.effectStickerList != null);

        // ids maps each effect to its effectId, so one assert compares both content and order.
        assertEquals(Arrays.asList(103L, 105L), ids(StorePreloadRequest.effectFilterPageList));
        assertEquals(Arrays.asList(202L, 204L), ids(StorePreloadRequest.effectStickerPageList));
        List<FilterEffectResponse> filters = StorePreloadRequest.effectFilterList;
        assertEquals(2, filters.size());
        assertEquals("Popular", filters.get(0).catelog);
        assertEquals(Arrays.asList(101L, 102L, 103L), ids(filters.get(0).effects));
        assertEquals("COOL", filters.get(0).effects.get(2).filterMode);
        List<StickerEffectResponse> stickers = StorePreloadRequest.effectStickerList;
        assertEquals("Party", stickers.get(1).catelog);
        assertEquals(Arrays.asList(203L, 204L), ids(stickers.get(1).effects));
        assertEquals(4, stickers.get(1).effects.get(0).resource.size());
        // Success is looked up by the request's name string.
        assertTrue(StorePreloadRequest.isRequestSuccess("requestStickerResources"));
    }

    /**
     * A download that fails midway, one still being written when the same file is asked for again,
     * and a redirect to a scheme that is not followed.
     */
    @Test
    public void partialDownloadsAndUnfollowedRedirects() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the OS pick a free port, read back below to build the base URL; only the
        // loopback address is bound.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/moved")) {
                exchange.getResponseHeaders().add("Location", "ftp://files.example/a.png");
                // A length of -1 tells HttpServer the response has no body.
                exchange.sendResponseHeaders(302, -1);
            } else {
                // 20 bytes announced, 10 sent, the rest once released
                exchange.sendResponseHeaders(200, 20);
                OutputStream out = exchange.getResponseBody();
                // Flushing the first 10 bytes lets the client report progress while the handler
                // blocks on the latch.
                out.write(new byte[10]);
                out.flush();
                try {
                    // If the latch is not released within 20 s, the second half is never written
                    // and the body ends 10 bytes short of the announced 20.
                    if (release.await(20, TimeUnit.SECONDS)) {
                        out.write(new byte[10]);
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            exchange.close();
        });
        // Without an executor, handlers run on the server's own thread, so one handler blocked on
        // the latch would stall every other request.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            // a read that times out midway fails, and the next request asks the server again
            for (int i = 0; i < 2; i++) {
                AtomicReference<Boolean> broken = new AtomicReference<>();
                URLRequest request = new URLRequest(base + "/broken");
                request.setDownload(true, listener(broken, null));
                // A 300 ms read timeout is far below the handler's 20 s wait, so the read stops
                // after 10 bytes and times out.
                request.readTimeout = 300;
                request.start();
                waitFor("the broken download", () -> broken.get() != null);
                // The download must be reported as failed rather than finishing with a partial
                // file.
                assertFalse(broken.get());
            }

            AtomicReference<Boolean> first = new AtomicReference<>();
            AtomicInteger received = new AtomicInteger();
            // received is set by onProgress once the first 10 bytes arrive, proving the
            // server-side write is in flight.
            DownloadManager.downloadFile(base + "/slow", listener(first, received));
            waitFor("the first bytes", () -> received.get() > 0);
            AtomicReference<Boolean> second = new AtomicReference<>();
            DownloadManager.downloadFile(base + "/slow", listener(second, null));
            // Null right after the call shows the second request for the same file was not
            // reported finished while the first was still being written.
            assertNull(second.get());
            // Lets the handler write the remaining 10 bytes.
            release.countDown();
            waitFor("both requests", () -> first.get() != null && second.get() != null);
            assertTrue(first.get() && second.get());
            // The cached file holds all 20 announced bytes, not the 10 that had arrived when the
            // second request was made.
            assertEquals(20, CacheManager.getCacheManager().getCacheFile(base + "/slow").length());

            AtomicInteger failed = new AtomicInteger();
            new URLRequest(base + "/moved").setDelegate(new URLRequest.RequestDelegate() {
                @Override
                public void requestFailed(URLRequest request, int statusCode) {
                    failed.set(statusCode);
                }

                @Override
                public void requestFinished(URLRequest request) {
                }
            }).start();
            // The test expects the redirect to an ftp: URL to reach requestFailed with status -1,
            // not to be followed.
            waitFor("the redirect's failure", () -> failed.get() == -1);
        } finally {
            // Releasing in finally keeps a failed assertion from leaving handler threads blocked
            // for up to 20 s; stop(0) shuts down without waiting.
            release.countDown();
            http.stop(0);
        }
    }

    /**
     * Adapts the callbacks to atomics polled by the test thread: onFinish stores the success flag
     * in done, and progress goes to received only when one is passed.
     */
    private static DownloadManager.OnDownloadListener listener(AtomicReference<Boolean> done, AtomicInteger received) {
        return new DownloadManager.OnDownloadListener() {
            @Override
            public void onProgress(String url, int downloadedSize, int totalSize) {
                if (received != null) {
                    received.set(downloadedSize);
                }
            }

            @Override
            public void onFinish(String url, boolean bSuccess, int resultCode) {
                done.set(bSuccess);
            }
        };
    }

    private static List<Long> ids(List<? extends BaseEffect> effects) {
        List<Long> ids = new ArrayList<>();
        for (BaseEffect effect : effects) {
            ids.add(effect.effectId);
        }
        return ids;
    }
}
