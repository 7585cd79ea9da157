/*
 * Holds the fixed strings, and two int codes, that the app passes to LogEventUtils as analytics
 * event names, bundle keys and bundle values. Among the shown callers, LogEventUtils uses
 * EVENT_SHOW_ADS and EVENT_IN_APP_PURCHASE, CallPromptActivity logs EVENT_SHOW_CALLER and
 * ChargingLockActivity logs EVENT_SMART_CHARGE. Several constants hold identical strings under
 * different names, so analytics output cannot tell which constant produced a given event.
 */
package com.jalvedex.log;

/**
 * Every field is a static final constant set from a literal, so the Java compiler copies its value
 * into each calling class; after changing a value, recompile the callers too.
 */
public class LogEventConstants {

    public static final String EVENT_FIRST_OPEN = "first_open";      // 第一次打开
    /**
     * Analytics receives only the string value, new_feed_show, so renaming the field changes
     * nothing downstream, while editing the string logs under a new event name.
     */
    public static final String EVENT_NEWS_FEED_SHOW = "new_feed_show";

    public static final String EVENT_APP_LAUCH = "app_launch";
    /**
     * This is a bundle key, not an event name, so it belongs in the key argument of
     * LogEventUtils.logFirsebaseWithParam rather than its eventKey argument.
     */
    public static final String EVENT_KEY_TYPE = "type";
//    用户主动点击 share，进行分享的打点。

    public static final String EVENT_APP_SHARE = "app_share";

    /**
     * LogEventUtils.logFirsebaseAnalyticsAdShow logs every ad impression under this one name and
     * tells placements apart only by the bundle key and value it is given.
     */
    public static final String EVENT_SHOW_ADS = "Ad_impression";
//    从相机界面跳转到编辑界面的打点。
public static final String
EVENT_CAMERA_TO_EDIT = "saved_camera_to_edit";

    //    从相机跳转到 store 的打点
    public static final String EVENT_CAMERA_STORE_BUTTON = "carema_store_button";
    //    从相机界面跳转到相机界面的打点。
    public static final String EVENT_CAMERA_TO_CAMERA = "saved_camera_to_camera";
//    从编辑跳转到store的打点。
    public static final String EVENT_EDIT_STORE_BUTTON = "edit_store_button";

    //    相机添加滤镜数量
    public static final String EVENT_CAMERA_FILTER_BUTTON = "camera_filter_button";
//    相机添加贴纸数量
public static final String EVENT_CAMERA_STICKER_BUTTON = "camera_sticker_button";

//    添加贴纸的数量（编辑界面）
public static final String EVENT_EFFECT_STICKER_BUTTON = "edit_sticker_button";

    //    从编辑界面跳转到编辑界面的打点。
    public static final String EVENT_EDIT_TO_EDIT = "saved_edit_to_edit";
    public static final String EVENT_EDIT_TO_CAMERA = "saved_edit_to_camera";

//    开启的美颜效果数量（编辑界面）
public static final String EVENT_EFFECT_WHITE_BUTTON = "edit_whitening_button";
//    滤镜数量（编辑界面）
public static final String EVENT_EFFECT_FILTER_BUTTON = "edit_filter_button";
//    保存的滤镜数量（编辑界面）
public static final String EVENT_SAVE_FILTER_COUNT = "edit_saved_filter";

//    保存的贴纸数量（编辑界面）
public static final String EVENT_SAVE_STICKER_COUNT = "edit_saved_sticker";


//    保存的美白数量（编辑界面）
public static final String EVENT_SAVE_WHITE_COUNT = "edit_saved_whitening";

    public static final String EVENT_SAVE_CAMERA = "saved_carema";

    public static final String EVENT_SAVED_EDIT = "saved_edit";

    //    页面点击埋点。
    public static final String EVENT_HOME_EDIT_BUTTON = "home_edit_button";
    public static final String EVENT_HOME_EFFECTS_BUTTON = "home_effects_button";


    public static final String EVENT_HOME_AD_BUTTON = "home_ad_button";
    public static final String EVENT_HOME_CAMERA_BUTTON = "home_carema_button";
    public static final String EVENT_ONE_TIME_FREE_USE_BUTTON = "one_time_free_use_button";

//    分类信息
    public static final String EVENT_FILTER_DETAIL = "filter_detail";

    //    分类信息
    public static final String EVENT_STICKER_DETAIL = "sticker_detail";


    //    原生广告的参数。
    public static final String EVENT_ONCE_FREE_AD_NATIVE = "native";
    /**
     * The int codes 1 and 2 pair with the native and video strings. Because they are int, they
     * match the int overload of logFirsebaseWithParam, which stores them with Bundle.putInt.
     */
    public static final int EVENT_ONCE_FREE_AD_NATIVE_NUM = 1;
    public static final String EVENT_ONCE_FREE_AD_VIDEO = "video";
    public static final int EVENT_ONCE_FREE_AD_VIDEO_NUM = 2;
    public static final String EVENT_ONCE_FREE_AD_CLICK = "one_time_free_use_ad_click";
    public static final String EVENT_ONCE_FREE_AD = "one_time_free_use_ad_show";

    public static final String EVENT_HOME_PAGE_ADS_PARAM_AM = "am";

    /**
     * The carousel values add -1 or -2 to the am and fb prefixes, giving six distinct placement
     * strings together with the plain am and fb entries.
     */
    public static final String EVENT_HOME_PAGE_ADS_PARAM_AM_CAROUSEL_1 = "am-carousel-1";
    public static final String EVENT_HOME_PAGE_ADS_PARAM_AM_CAROUSEL_2 = "am-carousel-2";
    public static final String EVENT_HOME_PAGE_ADS_PARAM_FB = "fb";
    public static final String EVENT_HOME_PAGE_ADS_PARAM_FB_CAROUSEL_1 = "fb-carousel-1";
    public static final String EVENT_HOME_PAGE_ADS_PARAM_FB_CAROUSEL_2 = "fb-carousel-2";

    public static final String EVENT_HOME_PAGE_ADS_PARAM_BANNER = "fb-banner";
    /**
     * This value contains a space, and event parameters are compared as exact strings, so any
     * report filter must match it character for character.
     */
    public static final String EVENT_HOME_PAGE_ADS_PARAM_FB_POP = "fb-pop up";
    public static final String EVENT_HOME_PAGE_ADS_PARAM_NEWSFEED = "fb-fb-newsfeed";
    public static final String EVENT_HOME_PAGE_ADS_PARAM_INTER_AM = "am-inter";
    public static final String EVENT_HOME_PAGE_ADS_PARAM_INTER_FB = "fb-inter";

    public static final String EVENT_SHOW_ADS_KEY_HOME = "homepage_launch";


    /**
     * These four keys hold the same strings as EVENT_CAMERA_FILTER_BUTTON,
     * EVENT_EFFECT_FILTER_BUTTON, EVENT_CAMERA_STICKER_BUTTON and EVENT_EFFECT_STICKER_BUTTON, so
     * the same text can appear both as an event name and as a bundle key.
     */
    public static final String EVENT_SHOW_ADS_KEY_CAMERA_FILTER = "camera_filter_button";
    public static final String EVENT_SHOW_ADS_KEY_EDIT_FILTER = "edit_filter_button";
    public static final String EVENT_SHOW_ADS_KEY_CAMERA_STICKER = "camera_sticker_button";
    public static final String EVENT_SHOW_ADS_KEY_EDIT_STICKER = "edit_sticker_button";

    /**
     * These hold the same strings as EVENT_SHOW_ADS_KEY_SMART_CHARGE and
     * EVENT_SHOW_ADS_KEY_SHOW_CALLER below. The two activities log them as event names through
     * LogEventUtils.logFirebase.
     */
    public static final String EVENT_SMART_CHARGE = "smartcharge";
    public static final String EVENT_SHOW_CALLER = "showcaller";

    //    Log Key
    public static final String EVENT_SHOW_ADS_KEY_SHOW_CALLER = "showcaller";
    public static final String EVENT_SHOW_ADS_KEY_SMART_CHARGE = "smartcharge";
    public static final String EVENT_SHOW_ADS_KEY_STORE = "Store";
    public static final String EVENT_SHOW_ADS_KEY_ALBUM = "Album";
    /**
     * Unlike the lowercase snake_case names above, these values use capitals and spaces and reach
     * analytics exactly as written.
     */
    public static final String EVENT_SHOW_ADS_PARAM_FILTER_STORE_AM = "Filter store am";
    public static final String EVENT_SHOW_ADS_PARAM_FILTER_STORE_FB = "Filter store fb";
    public static final String EVENT_SHOW_ADS_PARAM_FILTER_CAROUSEL_AM = "Filter store - carousel am";
    public static final String EVENT_SHOW_ADS_PARAM_FILTER_CAROUSEL_FB = "Filter store - carousel fb";
    public static final String EVENT_SHOW_ADS_PARAM_STICKER_STORE_AM = "Sticker store am";
    public static final String EVENT_SHOW_ADS_PARAM_STICKER_STORE_FB = "Sticker store fb";
    public static final String EVENT_SHOW_ADS_PARAM_STICKER_CAROUSEL_AM = "Sticker store - carousel am";
    public static final String EVENT_SHOW_ADS_PARAM_STICKER_CAROUSEL_FB = "Sticker store - carousel fb";

    /**
     * LogEventUtils.logPurchaseEvent logs this as the Firebase event name, adding USD currency and
     * price parameters only when the amount is positive.
     */
    public static final String EVENT_IN_APP_PURCHASE = "in_app_purchase";

    public static final String EVENT_DOWNLOAD_FREE_FILTER = "download_free_filter";
    public static final String EVENT_DOWNLOAD_FREE_STICKER = "download_free_sticker";
    public static final String EVENT_DOWNLOAD_PAID_FILTER = "download_paid_filter";
    public static final String EVENT_DOWNLOAD_PAID_STICKER = "download_paid_sticker";
    //下载广告
    public static final String EVENT_DOWNLOAD_PAID_TYPE_AD_NUM = "1";
    /**
     * Unlike the int *_NUM codes above, these codes are Strings, so passing them to
     * logFirsebaseWithParam selects the String overload and stores them with putString.
     */
    public static final String EVENT_DOWNLOAD_PAID_TYPE_PURCHASE_NUM = "2";



}
