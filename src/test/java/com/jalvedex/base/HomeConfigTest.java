package com.jalvedex.base;

import com.jalvedex.AppTestBase;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.CarouselSetting;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeConfigTest extends AppTestBase {

    @Test
    public void appConfigComesFromTheServer() {
        // the first use of CameraConfig fetches ads_config.json, carousel_config.json and ecpm.json
        waitFor("the app config", () -> CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_MENU) != null
                && CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_FILTER) != null
                && CameraConfig.compareAdEcpm("YOUR_FB_ECPM_PLACEMENT_ID_07", "") != 0);

        assertEquals(8, CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_MENU).getDelayTime());
        assertTrue(CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_MENU));
        assertEquals(1, CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_FILTER).getAdIndex());
        // eCPM 2.0 against 1.1; a tag the server does not price counts as 0
        assertEquals(1, CameraConfig.compareAdEcpm("YOUR_FB_ECPM_PLACEMENT_ID_07", "YOUR_FB_FILL_RATE_PLACEMENT_ID_07"));
        assertEquals(-1, CameraConfig.compareAdEcpm("YOUR_FB_FILL_RATE_PLACEMENT_ID_07", "YOUR_FB_ECPM_PLACEMENT_ID_07"));
        assertEquals(0, CameraConfig.compareAdEcpm("unknown", "other"));
    }
}
