/*
 * Holds the display rules for one ad placement, parsed from a JSON object. It also translates
 * between the AdPlaceType enum, the text keys used in that JSON and NativeAdKey constants. The
 * JSON constructor reads the flags and numbers, then resolves the "ad_unit" text through
 * getAdPlaceTypeByKey, so the key strings there must match the ones produced by
 * getKeyByAdPlaceType. fromJson is the entry point that accepts null. Each of the three mapping
 * methods keeps its own switch or if chain, so a new AdPlaceType value has to be added to all of
 * them.
 */
package com.jalvedex.model;

import com.jalvedex.utils.Utils;

import org.json.JSONObject;

public class AdSetting {
    /**
     * Every value has its own NativeAdKey case in getNativeAdKey, but AD_PLACE_TYPE_HOME_NEWS_TWO
     * has no text key, so getKeyByAdPlaceType returns null for it.
     */
    public enum AdPlaceType {
        AD_PLACE_TYPE_HOME_MENU,
        AD_PLACE_TYPE_HOME_CAROUSEL,
        AD_PLACE_TYPE_HOME_CAROUSEL_TWO,
        AD_PLACE_TYPE_HOME_NEWS_FEED,
        AD_PLACE_TYPE_HOME_NEWS_TWO,
        AD_PLACE_TYPE_HOME_PAGE_INTER,
        AD_PLACE_TYPE_HOME_PAGE_POP_UP,
        AD_PLACE_TYPE_PHOE_PICKER,
        AD_PLACE_TYPE_PHOTO_SELECT_EFFECT,
        AD_PLACE_TYPE_PHOTO_SAVE_LOADING,
        AD_PLACE_TYPE_FILTER_CAROUSEL,
        AD_PLACE_TYPE_STICKER_CAROUSEL,
        AD_PLACE_TYPE_STORE_BANNER,
        AD_PLACE_TYPE_FILTER_STORE,
        AD_PLACE_TYPE_STICKER_STORE,
        AD_PLACE_TYPE_VIDEO,
        AD_PLACE_TYPE_PHOTO_TAKE,
        AD_PLACE_TYPE_DOWNLOADING_POP_UP,
        AD_PLACE_TYPE_SHOW_CALLER,
        AD_PLACE_TYPE_SMART_CHARGE,
        AD_PLACE_TYPE_EFFECT_DETAILS_BANNER
    }

    private boolean showSelfProduct;
    private int noAdDays;
    private int delayTime;
    private boolean isShow;
    private AdPlaceType adPlaceType;

    public AdSetting() {
    }

    /**
     * The JSON names differ from the field names: noAdDays comes from "start_day" and delayTime
     * from "frequency_rate", both with 0 passed as the fallback, so a rename on either side must
     * be made here.
     */
    public AdSetting(JSONObject jsonObject) {
        setShowSelfProduct(Utils.jsonBoolean(jsonObject, "show_self_product"));
        setShow(Utils.jsonBoolean(jsonObject, "is_show"));
        setNoAdDays(Utils.jsonInt(jsonObject, "start_day", 0));
        setDelayTime(Utils.jsonInt(jsonObject, "frequency_rate", 0));
        // An "ad_unit" text that matches no known key leaves adPlaceType null, so callers of
        // getAdPlaceType must handle null; for example "Newsfeed" gives
        // AD_PLACE_TYPE_HOME_NEWS_FEED, while "newsfeed" gives null.
        AdPlaceType type = AdSetting.getAdPlaceTypeByKey(Utils
                .jsonString(jsonObject, "ad_unit", ""));
        setAdPlaceType(type);
    }

    /**
     * Returns null for a null object instead of passing it to the constructor.
     */
    public static AdSetting fromJson(JSONObject jsonObject) {
        return jsonObject == null ? null : new AdSetting(jsonObject);
    }

    public boolean isShowSelfProduct() {
        return showSelfProduct;
    }

    public void setShowSelfProduct(boolean showSelfProduct) {
        this.showSelfProduct = showSelfProduct;
    }

    public int getNoAdDays() {
        return noAdDays;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setNoAdDays(int noAdDays) {
        this.noAdDays = noAdDays;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public AdPlaceType getAdPlaceType() {
        return adPlaceType;
    }

    public void setAdPlaceType(AdPlaceType adPlaceType) {
        this.adPlaceType = adPlaceType;
    }

    /**
     * Maps a placement to the text key used in the settings JSON, the reverse of
     * getAdPlaceTypeByKey. A null argument throws NullPointerException at the switch, and a value
     * with no case keeps result at null.
     */
    public static String getKeyByAdPlaceType(AdPlaceType adPlaceType) {
        String result = null;
        switch (adPlaceType) {
            // Both carousel placements produce the same text "Home page - carousel".
            case AD_PLACE_TYPE_HOME_CAROUSEL:
                result = "Home page - carousel";
                break;
            case AD_PLACE_TYPE_HOME_CAROUSEL_TWO:
                result = "Home page - carousel";
                break;
            case AD_PLACE_TYPE_HOME_PAGE_POP_UP:
                result = "Home page - pop up";
                break;
            case AD_PLACE_TYPE_HOME_NEWS_FEED:
                result = "Newsfeed";
                break;
            case AD_PLACE_TYPE_HOME_MENU:
                result = "Home page - banner";
                break;
            case AD_PLACE_TYPE_HOME_PAGE_INTER:
                result = "Home page - inter";
                break;
            case AD_PLACE_TYPE_FILTER_CAROUSEL:
                result = "Filter store - carousel";
                break;
            case AD_PLACE_TYPE_STICKER_CAROUSEL:
                result = "Sticker store - carousel";
                break;
            case AD_PLACE_TYPE_VIDEO:
                result = "video";
                break;
            case AD_PLACE_TYPE_PHOTO_TAKE:
                result = "PhotoSave";
                break;
            case AD_PLACE_TYPE_DOWNLOADING_POP_UP:
                result = "Downloading - pop up";
                break;
            case AD_PLACE_TYPE_PHOE_PICKER:
                result = "Album";
                break;
            case AD_PLACE_TYPE_PHOTO_SELECT_EFFECT:
                result = "Effect";
                break;
            case AD_PLACE_TYPE_PHOTO_SAVE_LOADING:
                result = "PhotoSave - loading";
                break;
            case AD_PLACE_TYPE_STORE_BANNER:
                result = "Enlarging&EffectsDetails - banner";
                break;
            case AD_PLACE_TYPE_FILTER_STORE:
                result = "Filter store";
                break;
            case AD_PLACE_TYPE_STICKER_STORE:
                result = "Sticker store";
                break;
            case AD_PLACE_TYPE_SHOW_CALLER:
                result = "Show caller";
                break;
            case AD_PLACE_TYPE_SMART_CHARGE:
                result = "Smart charge";
                break;
            case AD_PLACE_TYPE_EFFECT_DETAILS_BANNER:
                result = "EffectDetails";
                break;
        }
        return result;
    }

    /**
     * Looks up the placement for a settings key by exact, case-sensitive comparison, and the first
     * matching branch wins. When Utils.isEmpty reports the key empty, null is returned before any
     * comparison. Each test calls equals on the literal, so a null key that reaches the chain
     * cannot throw, and a key matching no branch also yields null.
     */
    public static AdPlaceType getAdPlaceTypeByKey(String key) {
        if (Utils.isEmpty(key)) {
            return null;
        }

        AdPlaceType result = null;
        if ("Home page - carousel".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_HOME_CAROUSEL;
        } else if ("Home page - carousel".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_HOME_CAROUSEL_TWO;
        } else if ("Home page - pop up".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_HOME_PAGE_POP_UP;
        } else if ("Newsfeed".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_HOME_NEWS_FEED;
        } else if ("Home page - inter".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_HOME_PAGE_INTER;
        } else if ("Home page - banner".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_HOME_MENU;
        } else if ("Filter store - carousel".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_FILTER_CAROUSEL;
        } else if ("Sticker store - carousel".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_STICKER_CAROUSEL;
        } else if ("video".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_VIDEO;
        } else if ("PhotoSave".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_PHOTO_TAKE;
        } else if ("Album".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_PHOE_PICKER;
        } else if ("Effect".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_PHOTO_SELECT_EFFECT;
        } else if ("PhotoSave - loading".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_PHOTO_SAVE_LOADING;
        } else if ("Downloading - pop up".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_DOWNLOADING_POP_UP;
        } else if ("Enlarging&EffectsDetails - banner".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_STORE_BANNER;
        } else if ("Filter store".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_FILTER_STORE;
        } else if ("Sticker store".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_STICKER_STORE;
        } else if ("Show caller".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_SHOW_CALLER;
        } else if ("Smart charge".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_SMART_CHARGE;
        } else if ("EffectDetails".equals(key)) {
            result = AdPlaceType.AD_PLACE_TYPE_EFFECT_DETAILS_BANNER;
        }
        return result;
    }

    /**
     * The null check must come first because switching on a null enum throws NullPointerException.
     * Every current AdPlaceType value has its own case here, so only null input returns null; a
     * value added to the enum without a case here would also return null.
     */
    public static NativeAdKey getNativeAdKey(AdPlaceType adPlaceType) {
        if (adPlaceType == null) {
            return null;
        }

        NativeAdKey result = null;
        switch (adPlaceType) {
            case AD_PLACE_TYPE_HOME_CAROUSEL:
                result = NativeAdKey.AD_HOME_CAROUSEL_KEY;
                break;
            case AD_PLACE_TYPE_HOME_CAROUSEL_TWO:
                result = NativeAdKey.AD_HOME_CAROUSEL_TWO_KEY;
                break;
            case AD_PLACE_TYPE_HOME_PAGE_POP_UP:
                result = NativeAdKey.AD_HOME_HOME_PAGE_POP_UP_KEY;
                break;
            case AD_PLACE_TYPE_HOME_NEWS_FEED:
                result = NativeAdKey.AD_HOME_NEWS_FEED_KEY;
                break;
            // This placement is handled only by this method and has no text key in either
            // direction.
            case AD_PLACE_TYPE_HOME_NEWS_TWO:
                result = NativeAdKey.AD_HOME_NEWS_FEED_TWO_KEY;
                break;
            case AD_PLACE_TYPE_HOME_PAGE_INTER:
                result = NativeAdKey.AD_HOME_INSERT_KEY;
                break;
            case AD_PLACE_TYPE_HOME_MENU:
                result = NativeAdKey.AD_HOME_MENU_KEY;
                break;
            case AD_PLACE_TYPE_FILTER_CAROUSEL:
                result = NativeAdKey.AD_FILTER_CAROUSEL_KEY;
                break;
            case AD_PLACE_TYPE_STICKER_CAROUSEL:
                result = NativeAdKey.AD_STICKER_CAROUSEL_KEY;
                break;
            case AD_PLACE_TYPE_VIDEO:
                result = NativeAdKey.AD_VIDEO_KEY;
                break;
            case AD_PLACE_TYPE_PHOTO_TAKE:
                result = NativeAdKey.AD_PHOTO_TAKE_KEY;
                break;
            case AD_PLACE_TYPE_DOWNLOADING_POP_UP:
                result = NativeAdKey.AD_DOWNLOADING_POP_UP_KEY;
                break;
            // The picker placement maps to AD_PHOTO_FRIST_KEY; the constant names do not line up,
            // so follow this case rather than matching by name.
            case AD_PLACE_TYPE_PHOE_PICKER:
                result = NativeAdKey.AD_PHOTO_FRIST_KEY;
                break;
            case AD_PLACE_TYPE_PHOTO_SELECT_EFFECT:
                result = NativeAdKey.AD_SELECT_EFFECT_KEY;
                break;
            case AD_PLACE_TYPE_PHOTO_SAVE_LOADING:
                result = NativeAdKey.AD_PHOTO_SAVE_LOADING_KEY;
                break;
            case AD_PLACE_TYPE_STORE_BANNER:
                result = NativeAdKey.AD_STORE_BANNER_KEY;
                break;
            case AD_PLACE_TYPE_FILTER_STORE:
                result = NativeAdKey.AD_FILTER_STORE_KEY;
                break;
            case AD_PLACE_TYPE_STICKER_STORE:
                result = NativeAdKey.AD_STICKER_STORE_KEY;
                break;
            case AD_PLACE_TYPE_SHOW_CALLER:
                result = NativeAdKey.AD_SHOW_CALLER_KEY;
                break;
            case AD_PLACE_TYPE_SMART_CHARGE:
                result = NativeAdKey.AD_SMART_CHARGE_KEY;
                break;
            case AD_PLACE_TYPE_EFFECT_DETAILS_BANNER:
                result = NativeAdKey.AD_EFFECT_DETAILS_BANNER_KEY;
                break;
        }

        return result;
    }

}
