/*
 * Static holder of remote-driven ad, carousel, eCPM and menu-ad configuration. Loading the class
 * restores the last saved JSON from shared preferences into memory. Unless the stored config time
 * falls on today, it also starts background requests whose responses replace the in-memory data
 * and are saved for next time. Callers read through the getters and compareAdEcpm. Until a saved
 * copy or a fetch parses, the lists and map stay null and lookups fall back to null or neutral
 * results.
 */
package com.jalvedex.base;

import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.CarouselSetting;
import com.jalvedex.utils.DateUtils;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.URLRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraConfig {

    /**
     * Replaced as a whole by parseCarouselSetting; null until a parse succeeds.
     */
    private static List<CarouselSetting> carouselSettings;

    private static List<AdSetting> adSettings;

    /**
     * Maps each ad tag to the eCPM value from the data object of the eCPM response.
     */
    private static HashMap<String, Float> ecpmMap;

    public static final String HOST;
    /**
     * Null when HOST does not parse as a URL.
     */
    public static URL HOST_URL;

    public static final String VERSION_VALUE = "1.0";

    static {
        HOST = "http://www.photo-app.example";
        try {
            HOST_URL = new URL(HOST);
        } catch (MalformedURLException e) {
            HOST_URL = null;
        }
        // First access to any member of this class therefore reads preferences and may start
        // network requests.
        loadConfig();
    }

    /**
     * Linear scan that returns the first setting for the place type, or null when nothing is
     * loaded or no entry matches.
     */
    public static AdSetting getAdSetting(AdSetting.AdPlaceType type) {
        if (Utils.isNotEmpty(adSettings)) {
            for (AdSetting adSetting : adSettings) {
                if (adSetting.getAdPlaceType() == type) {
                    return adSetting;
                }
            }
        }
        return null;
    }

    public static CarouselSetting getCarouselSetting(CarouselSetting.CarouselPlaceType type) {
        if (Utils.isNotEmpty(carouselSettings)) {
            for (CarouselSetting carouselSetting : carouselSettings) {
                if (carouselSetting.getCarouselPlaceType() == type) {
                    return carouselSetting;
                }
            }
        }
        return null;
    }

    /**
     * A place with no setting counts as shown. Otherwise it is shown only when VIPAdManager does
     * not report no-ad, the setting's show flag is on, and the DateUtils day count between now and
     * the stored first-launch time reaches the setting's no-ad days.
     */
    public static boolean getAdSettingShow(AdSetting.AdPlaceType type) {
        boolean result = false;
        AdSetting adSetting = getAdSetting(type);
        if (adSetting == null) {
            result = true;
        } else if (!VIPAdManager.getVipAdManager().isNoAd() && adSetting.isShow()) {
            long firstLaunchTime = SharedPreferencesUtils.getLong("app_first_lauch");
            if (DateUtils.daysBetweenDate(new Date(), new Date(firstLaunchTime)) >= adSetting.getNoAdDays()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Parses the stored menu-ad response on each call and returns its data object, or null if
     * nothing is stored or it does not parse; it never saves.
     */
    public static JSONObject getMenuAd() {
        return parseMenuAd(SharedPreferencesUtils.getString("app_menu_ad_key", ""), false);
    }

    /**
     * Saved copies load first so readers have data while the fetches run; the fetches are skipped
     * when needUpdateConfig returns false.
     */
    private static void loadConfig() {
        loadLocalConfig();
        if (needUpdateConfig()) {
            fetchConfig();
            fetchMenuAd();
        }
    }

    /**
     * True unless the time stored under the config-time key falls on today's date.
     */
    public static boolean needUpdateConfig() {
        long time = SharedPreferencesUtils.getLong("app_config_time_key");
        return !DateUtils.isSameDay(new Date(time), new Date());
    }


    /**
     * Orders two ad tags by eCPM: 1 when the first is higher, -1 when it is lower, and 0 when they
     * are equal or no map is loaded. A missing tag counts as 0, so with a map of {a: 2.5},
     * compareAdEcpm("a", "b") returns 1.
     */
    public static int compareAdEcpm(String adTag1, String adTag2) {
        int result = 0;
        if (ecpmMap != null) {
            Float ecpm1 = ecpmMap.get(adTag1);
            if (ecpm1 == null) {
                ecpm1 = 0.0f;
            }
            Float ecpm2 = ecpmMap.get(adTag2);
            if (ecpm2 == null) {
                ecpm2 = 0.0f;
            }
            if (ecpm1.floatValue() != ecpm2.floatValue()) {
                result = ecpm1 > ecpm2 ? 1 : -1;
            }
        }
        return result;
    }

    /**
     * Parses each saved string with save set to false, so startup does not rewrite what it just
     * read; empty strings are skipped and leave their field untouched.
     */
    private static void loadLocalConfig() {
        String savedSettingString = SharedPreferencesUtils.getString("app_carousel_config_key", "");
        if (Utils.isNotEmpty(savedSettingString)) {
            parseCarouselSetting(savedSettingString, false);
        }
        String savedAdSettingString = SharedPreferencesUtils.getString("app_ad_config_key", "");
        if (Utils.isNotEmpty(savedAdSettingString)) {
            parseAdSetting(savedAdSettingString, false);
        }
        String savedAdEcpmString = SharedPreferencesUtils.getString("app_ad_ecpm_key", "");
        if (Utils.isNotEmpty(savedAdEcpmString)) {
            parseEcpm(savedAdEcpmString, false);
        }
    }

    /**
     * Starts three independent requests. Each success parses and saves its own response, and each
     * failure is ignored, so the saved or earlier data stays in use.
     */
    private static void fetchConfig() {
        URLRequest request = new URLRequest("api/get_ads_config");
        request.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest request) {
                parseAdSetting(request.getString(), true);
            }

            @Override
            public void requestFailed(URLRequest request, int ret_code) {

            }
        }).start();

        URLRequest carouselRequest = new URLRequest("api/get_carousel_config");
        carouselRequest.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest request) {
                parseCarouselSetting(request.getString(), true);
            }

            @Override
            public void requestFailed(URLRequest request, int ret_code) {

            }
        }).start();

        URLRequest ecpmRequest = new URLRequest("api/get_ecpm");
        ecpmRequest.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest request) {
                parseEcpm(request.getString(), true);
            }

            @Override
            public void requestFailed(URLRequest request, int ret_code) {

            }
        }).start();
    }

    /**
     * Replaces the list only when source parses as a JSON array. Entries that
     * CarouselSetting.fromJson rejects are dropped, and an empty array yields an empty list. The
     * raw source is saved only when save is true.
     */
    private static void parseCarouselSetting(String source, boolean save) {
        JSONArray array = Utils.parseJsonArray(source);
        if (array != null) {
            List<CarouselSetting> carouselSettingList = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject dataObject = Utils.getJsonObject(array, i);
                CarouselSetting carouselSetting = CarouselSetting.fromJson(dataObject);
                if (carouselSetting != null) {
                    carouselSettingList.add(carouselSetting);
                }
            }
            carouselSettings = carouselSettingList;
            if (save) {
                SharedPreferencesUtils.saveString("app_carousel_config_key", source);
            }
        }
    }

    /**
     * Follows the same steps as parseCarouselSetting for ad settings: the list is swapped only on
     * a parseable array.
     */
    private static void parseAdSetting(String source, boolean save) {
        JSONArray array = Utils.parseJsonArray(source);
        if (array != null) {
            List<AdSetting> adSettingList = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject dataObject = Utils.getJsonObject(array, i);
                AdSetting adSetting = AdSetting.fromJson(dataObject);
                if (adSetting != null) {
                    adSettingList.add(adSetting);
                }
            }
            adSettings = adSettingList;
            if (save) {
                SharedPreferencesUtils.saveString("app_ad_config_key", source);
            }
        }
    }

    /**
     * Reads the response's data object and maps each non-empty key to its float, with 0 as
     * jsonFloat's fallback. A response without a data object leaves the old map in place and saves
     * nothing.
     */
    private static void parseEcpm(String source, boolean save) {
        JSONObject json = Utils.parseJsonObject(source);
        if (json != null) {
            JSONObject dataObject = Utils.getJson(json, "data");
            if (dataObject != null) {
                HashMap<String, Float> map = new HashMap<>();
                Iterator<?> it = dataObject.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Float value = Utils.jsonFloat(dataObject, key, 0.0f);
                    if (Utils.isNotEmpty(key)) {
                        map.put(key, value);
                    }
                }
                ecpmMap = map;
                if (save) {
                    SharedPreferencesUtils.saveString("app_ad_ecpm_key", source);
                }
            }
        }
    }

    /**
     * Posts the device language and SysUtils.OPERATOR_NUMBER; the response is saved through
     * parseMenuAd for getMenuAd to read later.
     */
    private static void fetchMenuAd() {
        URLRequest request = new URLRequest("api/get_offer");
        request.addPostParam("language", SysUtils.LANGUAGE);
        request.addPostParam("imsi", SysUtils.OPERATOR_NUMBER);
        request.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest request) {
                parseMenuAd(request.getString(), true);
            }

            @Override
            public void requestFailed(URLRequest request, int ret_code) {

            }
        }).start();
    }

    /**
     * Saves the raw source whenever it parses as an object, even without a data object; in that
     * case the returned value is null.
     */
    private static JSONObject parseMenuAd(String source, boolean save) {
        JSONObject result = null;
        if (!Utils.isEmpty(source)) {
            JSONObject jsonObject = Utils.parseJsonObject(source);
            if (jsonObject != null) {
                result = Utils.getJson(jsonObject, "data");
                if (save) {
                    SharedPreferencesUtils.saveString("app_menu_ad_key", source);
                }
            }
        }
        return result;
    }
}
