/*
 * Checks the filter and sticker managers against the test server and the app database. It covers
 * lists filled from the server, downloads kept for a new manager, use counts logged and then
 * uploaded as server stats, a use granted before loading, deletion after the last use, and a
 * server error. newManager clears a manager class's static mEffectManager and calls getManager, as
 * a new process would. awaitRecommend blocks until the queryRecommendEffectList callback answers.
 */
package com.jalvedex.manager;

import com.jalvedex.AppTestBase;
import com.jalvedex.DataTestServer;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.EffectLog;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.utils.SharedPreferencesUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataEffectManagersTest extends AppTestBase {

    @Test
    public void managersFillFromServerAndKeepDownloadsInDatabase() {
        FilterManager filters = newManager(FilterManager.class);
        StickerManager stickers = newManager(StickerManager.class);
        assertTrue(awaitRecommend(filters));
        assertTrue(awaitRecommend(stickers));
        assertEquals(Arrays.asList(0L, 102L, 101L, 103L, 104L, 105L, 106L), ids(filters.getAllEffects()));
        assertEquals(Arrays.asList(201L), ids(stickers.getDefaultEffects()));
        assertEquals(Arrays.asList(202L, 203L, 204L), ids(stickers.getRecommendEffectList()));

        // Downloading 104 stores it in the database, so the next manager reads it as a default
        // effect and leaves it out of its recommendations.
        filters.addEffect(filters.getEffect(104));
        assertTrue(filters.isDownloaded(104));

        FilterManager again = newManager(FilterManager.class);
        assertTrue(awaitRecommend(again));
        assertEquals(Arrays.asList(101L, 104L), ids(again.getDefaultEffects()));
        assertEquals(Arrays.asList(103L, 105L, 106L), ids(again.getRecommendEffectList()));
        // The stored effect keeps the server fields, such as filterMode and resource.
        FilterEffect stored = again.getEffect(104);
        assertEquals("SKETCH", stored.filterMode);
        assertEquals("http://cdn.example/img/filter/104_resource.png", stored.resource);
    }

    @Test
    public void effectLogCountsUsesAndUploadsThem() {
        // The filter entry for 9101 logged twice, sticker entries for 9201 twice and 9202 once,
        // and one notification entry for 9301 make four rows, so repeats of an id with the same
        // type share a row.
        EffectLogManager.addDownloadEffectCount(1, 9101, false);
        EffectLogManager.addDownloadEffectCount(1, 9101, false);
        EffectLogManager.addStickerEffectCounts(Arrays.asList(9201L, 9201L, 9202L));
        EffectLogManager.addDownloadEffectCount(2, 9301, true);
        assertEquals(4, DataManager.getDatabaseManager().getQueryAll(EffectLog.class).size());

        // The table empties once the upload is done; the stats then hold summed counts, with 9101
        // showing two applies and no downloads for the false flag.
        EffectLogManager.uploadAllEffectCount();
        waitFor("the upload", () -> DataManager.getDatabaseManager().getQueryAll(EffectLog.class).isEmpty());
        Map<String, Map<Long, Map<String, Long>>> stats = server.getStats();
        assertEquals(Long.valueOf(2), stats.get("filter").get(9101L).get("apply_count"));
        assertEquals(Long.valueOf(0), stats.get("filter").get(9101L).get("download_count"));
        assertEquals(Long.valueOf(2), stats.get("sticker").get(9201L).get("apply_count"));
        assertEquals(Long.valueOf(1), stats.get("sticker").get(9202L).get("apply_count"));
        assertEquals(Long.valueOf(1), stats.get("notification").get(9301L).get("show_count"));
    }

    /** A use granted before the load thread has read the lists counts. */
    @Test
    public void useGrantedBeforeTheLoadCounts() {
        FilterManager filters;
        synchronized (DataManager.class) { // the load thread waits for the database
            filters = newManager(FilterManager.class);
            // Holding the DataManager lock keeps the load thread from reading the database, so the
            // use is granted before the load, and the count must still be 1 after it.
            filters.addUseEffect(103);
        }
        assertTrue(awaitRecommend(filters));
        assertEquals(1, filters.getUseCount(103));
    }

    /** The last granted use, once logged, deletes the downloaded effect and records it as deleted. */
    @Test
    public void lastUseDeletesTheDownload() {
        FilterManager filters = newManager(FilterManager.class);
        assertTrue(awaitRecommend(filters));
        filters.addEffect(filters.getEffect(104));
        filters.addUseEffect(104);

        // Logging a use of 104 spends its one granted use, which removes the download and records
        // 104 in the deleted_filters_key preference.
        EffectLogManager.addDownloadEffectCount(1, 104, false);
        assertFalse(filters.isDownloaded(104));
        assertEquals("[104]", SharedPreferencesUtils.getString("deleted_filters_key", ""));
    }

    /** A server error leaves the recommendations unset and reports failure; downloads stay. */
    @Test
    public void serverErrorKeepsDownloads() throws Exception {
        FilterManager filters = newManager(FilterManager.class);
        assertTrue(awaitRecommend(filters));
        filters.addEffect(filters.getEffect(103));

        // An empty filters.json is the error case; the new manager still reads 101 and the
        // downloaded 103 from the database.
        DataTestServer.withChangedData(server, Collections.singletonMap("filters.json", "{}"), () -> {
            FilterManager again = newManager(FilterManager.class);
            assertFalse(awaitRecommend(again));
            assertNull(again.getRecommendEffectList());
            assertEquals(Arrays.asList(101L, 103L), ids(again.getDefaultEffects()));
            assertTrue(again.isDownloaded(103));
        });
    }

    /** A new manager, as a new process makes: it loads the database and asks the server again. */
    static <T extends EffectBaseManager<?>> T newManager(Class<T> type) {
        // Clears the static singleton field by reflection and calls getManager to build a fresh
        // manager; any reflection failure becomes an IllegalStateException.
        try {
            Field field = type.getDeclaredField("mEffectManager");
            field.setAccessible(true);
            field.set(null, null);
            return type.cast(type.getMethod("getManager").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the manager's server answer; true when it came. */
    static boolean awaitRecommend(EffectBaseManager<?> manager) {
        // The callback may run on another thread, so the answer is kept in an AtomicReference,
        // where null means no answer yet.
        AtomicReference<Boolean> result = new AtomicReference<>();
        manager.queryRecommendEffectList((success, args) -> result.set(success));
        waitFor("the recommended effects", () -> result.get() != null);
        return result.get();
    }

    /**
     * Maps each effect to its effectId; every element must be a BaseEffect or the cast fails.
     */
    static List<Long> ids(List<?> effects) {
        List<Long> ids = new ArrayList<>();
        for (Object effect : effects) {
            ids.add(((BaseEffect) effect).effectId);
        }
        return ids;
    }
}
