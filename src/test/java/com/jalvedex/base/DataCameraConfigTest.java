/*
 * Tests how CameraConfig fetches ad, carousel and offer settings from the test server and keeps
 * them in shared preferences. startConfig imitates a new process: it clears the static settings
 * fields by reflection, then invokes the private loadConfig. Because the answers arrive
 * asynchronously, waitFor polls until all three kinds of setting are present. The first test
 * checks the parsed values, then that a recent time under app_config_time_key serves a second
 * start from the cache. The second serves malformed answers through DataTestServer and checks that
 * the stored JSON strings stay as they were.
 */
package com.jalvedex.base;

import com.jalvedex.AppTestBase;
import com.jalvedex.DataTestServer;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.CarouselSetting;
import com.jalvedex.utils.SharedPreferencesUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class DataCameraConfigTest extends AppTestBase {

    @Test
    public void fetchesAndCachesAdAndCarouselConfig() {
        // All three getters must be non-null before reading, since each request answers on its own
        // and a partial result would make a later get return null.
        startConfig();
        waitFor("the config", () -> CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_TAKE) != null
                && CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_STICKER) != null
                && CameraConfig.getMenuAd() != null);
        AdSetting photoSave = CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_TAKE);
        assertTrue(photoSave.isShow());
        // The served photo-take ad is shown with a delay of 8; home and sticker carousels carry ad
        // indexes 2 and 1.
        assertEquals(8, photoSave.getDelayTime());
        assertEquals(2, CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_HOME).getAdIndex());
        assertEquals(1, CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_STICKER).getAdIndex());

        // Checked today: a new start reads the cache and asks the server nothing.
        SharedPreferencesUtils.saveLong("app_config_time_key", System.currentTimeMillis());
        // Unlike the first start, nothing is awaited here, so with a recent check time loadConfig
        // must fill the settings from the cache before it returns.
        startConfig();
        assertNotNull(CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_TAKE));
        // The filter carousel was never read in the first half; its value here comes only from the
        // cached config.
        assertEquals(1, CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_FILTER).getAdIndex());
    }

    /** An answer that is not the array expected, or a server error, leaves the cached config in use. */
    @Test
    public void badAnswersKeepTheCachedConfig() throws Exception {
        startConfig();
        waitFor("the config", () -> CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_TAKE) != null
                && CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_HOME) != null
                && CameraConfig.getMenuAd() != null);
        // Snapshot the cached JSON strings (empty if absent) to compare once the bad answers are
        // in.
        String ads = SharedPreferencesUtils.getString("app_ad_config_key", "");
        String carousel = SharedPreferencesUtils.getString("app_carousel_config_key", "");

        Map<String, String> bad = new HashMap<>();
        // The ads answer is an object rather than an array and the carousel answer is cut-off
        // JSON; the offer stays valid so its arrival shows the round has been answered.
        bad.put("ads_config.json", "{\"status\": 0, \"message\": \"try later\"}");
        bad.put("carousel_config.json", "[");
        bad.put("offer.json", "{\"default\": {\"app_name\": \"changed\"}}");
        // The server answers with these bodies while the block runs, and the wait inside keeps
        // them in place until the answers are in.
        DataTestServer.withChangedData(server, bad, () -> {
            startConfig();
            // The changed app_name can only come from this round's offer answer, so seeing it
            // means the round has started answering.
            waitFor("the offer", () -> CameraConfig.getMenuAd() != null
                    && "changed".equals(CameraConfig.getMenuAd().optString("app_name")));
            // The ads and carousel requests went out before the offer's; give them a second.
            long end = System.currentTimeMillis() + 1000;
            waitFor("the other answers", () -> System.currentTimeMillis() > end);
        });
        // Equal strings mean neither bad answer was written over the cache.
        assertEquals(ads, SharedPreferencesUtils.getString("app_ad_config_key", ""));
        assertEquals(carousel, SharedPreferencesUtils.getString("app_carousel_config_key", ""));
        // The settings held in memory also survive the bad answers.
        assertNotNull(CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_TAKE));
        assertNotNull(CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_HOME));
    }

    /** What loading the class does in a new process: no settings held, then loadConfig. */
    private static void startConfig() {
        try {
            // These three static fields hold the loaded settings; a null target sets a static
            // field through reflection.
            for (String name : new String[] {"adSettings", "carouselSettings", "ecpmMap"}) {
                Field field = CameraConfig.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // loadConfig is a private static method, so it is made accessible and invoked with no
            // receiver.
            Method load = CameraConfig.class.getDeclaredMethod("loadConfig");
            load.setAccessible(true);
            load.invoke(null);
        } catch (ReflectiveOperationException e) {
            // A renamed field or method fails the test with the reflective cause attached.
            throw new IllegalStateException(e);
        }
    }
}
