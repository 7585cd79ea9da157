/*
 * Checks, after app start-up, that the disk cache directory exists, is named mvb, and stores
 * bytes. It also checks that a market: URL can be built and opened without error, with a null
 * connection.
 */
package com.beltelix.collc;

import com.beltelix.io.DiskCache;
import com.jalvedex.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeMbvCollcTest extends AppTestBase {

    @Test
    public void diskCacheAndMarketUrlsAreSetUp() throws Exception {
        // CameraApplication ran MbvCollc.initialize
        File cacheDir = DiskCache.getInstance().getCacheFile("probe").getParentFile();
        assertTrue(cacheDir.isDirectory());
        // The directory name must be "mvb" once any "app_" prefix is removed, so both "mvb" and
        // "app_mvb" pass.
        assertEquals("mvb", cacheDir.getName().replace("app_", ""));
        assertTrue(DiskCache.getInstance().saveBytes("probe", new byte[] {1, 2, 3}));
        assertEquals(3, DiskCache.getInstance().getCacheFile("probe").length());

        // market: links parse, and open nothing
        URL market = new URL("market://details?id=com.jalvedex.camera");
        // Constructing the URL already needs a handler for the market: scheme; the test expects
        // that handler to return no connection.
        assertNull(market.openConnection());
    }
}
