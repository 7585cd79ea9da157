/*
 * Parses carousel settings from JSON and converts the carousel place between its enum and the text
 * keys "home_page", "filter_page" and "sticker_page". Field initialisers give the defaults: the
 * home place, ad index 2 and delay 4. The no-argument constructor keeps these, and the JSON
 * constructor reuses 2 and 4 as its fallbacks.
 */
package com.jalvedex.model;

import com.jalvedex.utils.Utils;

import org.json.JSONObject;

public class CarouselSetting {
    public enum CarouselPlaceType {
        CAROUSEL_PLACE_TYPE_HOME,
        CAROUSEL_PLACE_TYPE_FILTER,
        CAROUSEL_PLACE_TYPE_STICKER
    }

    private CarouselPlaceType carouselPlaceType = CarouselPlaceType.CAROUSEL_PLACE_TYPE_HOME;
    private int adIndex = 2;
    private int delayDurarion = 4;

    public CarouselSetting() {
    }
    /**
     * The place is resolved through getCarouselPlaceTypeByKey, so a "carousel_place" text that
     * matches none of the three keys sets the place to null instead of keeping the home default.
     */
    public CarouselSetting(JSONObject jsonObject) {
        setCarouselPlaceType(getCarouselPlaceTypeByKey(Utils.jsonString(jsonObject, "carousel_place", "")));
        setAdIndex(Utils.jsonInt(jsonObject, "ad_index", 2));
        setDelayDurarion(Utils.jsonInt(jsonObject, "carousel_rate", 4));
    }

    public static CarouselSetting fromJson(JSONObject jsonObject) {
        return jsonObject == null ? null : new CarouselSetting(jsonObject);
    }

    public CarouselPlaceType getCarouselPlaceType() {
        return carouselPlaceType;
    }

    public void setCarouselPlaceType(CarouselPlaceType carouselPlaceType) {
        this.carouselPlaceType = carouselPlaceType;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    public int getDelayDurarion() {
        return delayDurarion;
    }

    public void setDelayDurarion(int delayDurarion) {
        this.delayDurarion = delayDurarion;
    }

    /**
     * A null argument throws NullPointerException at the switch; each of the three values has a
     * case, so a non-null argument always gets a key.
     */
    public static String getKeyByCarouselPlaceType(CarouselPlaceType carouselPlaceType) {
        String result = null;
        switch (carouselPlaceType) {
            case CAROUSEL_PLACE_TYPE_HOME:
                result = "home_page";
                break;
            case CAROUSEL_PLACE_TYPE_FILTER:
                result = "filter_page";
                break;
            case CAROUSEL_PLACE_TYPE_STICKER:
                result = "sticker_page";
                break;
        }
        return result;
    }

    /**
     * The match is exact and case-sensitive, so "Home_Page" returns null just like an unknown key.
     */
    public static CarouselPlaceType getCarouselPlaceTypeByKey(String key) {
        if (Utils.isEmpty(key)) {
            return null;
        }
        CarouselPlaceType result = null;
        if ("home_page".equals(key)) {
            result = CarouselPlaceType.CAROUSEL_PLACE_TYPE_HOME;
        } else if ("filter_page".equals(key)) {
            result = CarouselPlaceType.CAROUSEL_PLACE_TYPE_FILTER;
        } else if ("sticker_page".equals(key)) {
            result = CarouselPlaceType.CAROUSEL_PLACE_TYPE_STICKER;
        }
        return  result;
    }
}
