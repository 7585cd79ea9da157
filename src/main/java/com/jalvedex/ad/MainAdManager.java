/*
 * Builds one ad view per ad place type and caches it in static maps, so screens fetch a ready view
 * instead of creating one. initAds walks every AdPlaceType: indices 0 to 8 are built at once, and
 * the rest plus the banner views follow on the handler thread two seconds later. initSpecialAds
 * adds the charge and caller views on demand. initSectionAd decides per type whether to skip it,
 * whether to flag it single-key, and which setAdKeys overload to call. getMainAd and getBannerAd
 * read the maps and can detach a view from its parent so it can be placed in a new layout.
 */
package com.jalvedex.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.BannerAdView;
import com.jalvedex.view.MainAdView;

import java.util.HashMap;
import java.util.Map;

public class MainAdManager {

    /**
     * Device identifiers that setTestDevices registers on every AdRequest.Builder passed to it.
     */
    public static String TEST_DEVICES[] = {
            "134C676D141DD0057CECC99B61D99E2F",
            "A1B2747117B5A66F5724CB512EB80962",
            "0EE1C380FE5B60699C16F4A4DDE5AF1A",
            "D2B0F592E016B34701D3B298442DA02A",
            "E93FBE87BDF97BBB416E614E0F128FF6"};

    //广告的列表
    private static Map<AdSetting.AdPlaceType, MainAdView> mainAdViewMap = new HashMap<AdSetting.AdPlaceType, MainAdView>(20);
    /**
     * Banner views keyed by place type. Only the delayed part of initAds fills this map, so
     * getBannerAd returns null for a type until that part has run.
     */
    private static Map<AdSetting.AdPlaceType, BannerAdView> bannerAdViewMap = new HashMap<AdSetting.AdPlaceType, BannerAdView>(4);
    /**
     * Types that initSectionAd skips in every call, whether or not main is set.
     */
    private static AdSetting.AdPlaceType[] ignoreTypes = new AdSetting.AdPlaceType[]{AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_NEWS_TWO};
    //只在initSpecialAds中单独初始化的广告
    private static AdSetting.AdPlaceType[] ignoreMainTypes = new AdSetting.AdPlaceType[]{AdSetting.AdPlaceType.AD_PLACE_TYPE_SMART_CHARGE, AdSetting.AdPlaceType.AD_PLACE_TYPE_SHOW_CALLER};

    //只加载一个Id的广告
    private static AdSetting.AdPlaceType[] singleKeyAdPlaceTypes = new AdSetting.AdPlaceType[]{AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_MENU,
            AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_SELECT_EFFECT, AdSetting.AdPlaceType.AD_PLACE_TYPE_STICKER_CAROUSEL, AdSetting.AdPlaceType.AD_PLACE_TYPE_FILTER_CAROUSEL
            , AdSetting.AdPlaceType.AD_PLACE_TYPE_STICKER_STORE, AdSetting.AdPlaceType.AD_PLACE_TYPE_FILTER_STORE, AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_NEWS_FEED
            , AdSetting.AdPlaceType.AD_PLACE_TYPE_DOWNLOADING_POP_UP};

    /**
     * Types served as banners: initSectionAd never builds a MainAdView for them, and initAds
     * builds a BannerAdView for each instead.
     */
    private static AdSetting.AdPlaceType[] bannerPlaceTypes = new AdSetting.AdPlaceType[]{AdSetting.AdPlaceType.AD_PLACE_TYPE_STORE_BANNER, AdSetting.AdPlaceType.AD_PLACE_TYPE_EFFECT_DETAILS_BANNER};


    /**
     * 初始化所有广告位
     */
    public static void initAds(final Context context) {
        // Ad-free users get no views at all, so the getters find nothing for them.
        if (VIPAdManager.getVipAdManager().isNoAd()) {
            return;
        }

        // The synchronous pass below stores at most nine views, so this count passes ten only
        // after the delayed pass has also run.
        if (mainAdViewMap.size() > 10) {
            LogUtils.d("Ad Manager is initialized!");
            return;
        }

        final AdSetting.AdPlaceType[] values = AdSetting.AdPlaceType.values();
        final int length = values.length;

        // Runs on the calling thread with main set, so SMART_CHARGE and SHOW_CALLER are skipped
        // here and left to initSpecialAds.
        initSectionAd(context, values, 0, 9, true);

        // Deferring the remaining indices and the banners by 2000 ms means only the first pass is
        // built before initAds returns.
        UIUtils.postInHandlerThread(new Runnable() {
            @Override
            public void run() {
                //初始化下面的广告
                initSectionAd(context, values, 9, length, true);
                //初始化banner广告
                for (int i = 0; i < bannerPlaceTypes.length; i++) {
                    BannerAdView bannerAdView = new BannerAdView(context);
                    AdSetting.AdPlaceType placeType = bannerPlaceTypes[i];
                    bannerAdView.setAdKey(placeType);
                    bannerAdViewMap.put(placeType, bannerAdView);
                }
            }
        }, 2000);
    }


    /**
     * Builds only the SHOW_CALLER view when showCaller is true, and otherwise only the
     * SMART_CHARGE view. It does nothing if that view is already in the map or the user is
     * ad-free.
     */
    public static void initSpecialAds(final Context context, boolean showCaller) {
        if (VIPAdManager.getVipAdManager().isNoAd()) {
            return;
        }
        LogUtils.w("initSpecialAds caller %s", showCaller);
        // Trace: true for showCaller makes the first clause true, so the test reduces to
        // SHOW_CALLER being absent. False makes the second clause true, so only SMART_CHARGE must
        // be absent. The lookups pass false so that a view already on screen stays attached.
        if ((showCaller || getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_SMART_CHARGE, false) == null)
                && (!showCaller || getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_SHOW_CALLER, false) == null)) {
            LogUtils.w("initSpecialAds caller init start %s", showCaller);
            AdSetting.AdPlaceType[] values = null;
            if (showCaller) {
                values = new AdSetting.AdPlaceType[]{AdSetting.AdPlaceType.AD_PLACE_TYPE_SHOW_CALLER};
            } else {
                values = new AdSetting.AdPlaceType[]{AdSetting.AdPlaceType.AD_PLACE_TYPE_SMART_CHARGE};
            }

            int length = values.length;
            // main is false here because both types are in ignoreMainTypes and would otherwise be
            // skipped.
            initSectionAd(context, values, 0, length, false);
        }
    }

    public static void setTestDevices(AdRequest.Builder builder) {
        if (builder == null) {
            return;
        }

        for (int i = 0; i < TEST_DEVICES.length; i++) {
            builder.addTestDevice(TEST_DEVICES[i]);
        }
    }

    /**
     * @param values 待初始化的广告位
     * @param start  初始化开始index
     * @param end    初始化结束index
     * @param main   是否跳过ignoreMainTypes中的广告位
     */
    private static void initSectionAd(final Context context, final AdSetting.AdPlaceType[] values, int start, int end, boolean main) {
        // Covers indices start through end − 1 of values, so end must not exceed values.length.
        for (int i = start; i < end; i++) {
            AdSetting.AdPlaceType placeType = values[i];
            // No MainAdView is built for null types, always-ignored types, main-only types when
            // main is set, or banner types.
            if (ignorePlaceType(placeType, main) || bannerPlaceType(placeType)) {
                continue;
            }

            MainAdView mainAdView = new MainAdView(context);
            if (singleKeyPlaceType(placeType)) {
                mainAdView.setFromAdManager(true);
            }

            // A type built twice replaces its earlier view in the map, and getMainAd then returns
            // only the new one.
            mainAdViewMap.put(placeType, mainAdView);
            // Some types pass one or two extra integer arguments to setAdKeys; every other type
            // uses the one-argument form.
            switch (placeType) {
                case AD_PLACE_TYPE_HOME_CAROUSEL:
                case AD_PLACE_TYPE_HOME_CAROUSEL_TWO:
                    mainAdView.setAdKeys(placeType, 280, 200);
                    break;
                case AD_PLACE_TYPE_HOME_NEWS_FEED:
                case AD_PLACE_TYPE_HOME_NEWS_TWO:
                    mainAdView.setAdKeys(placeType, 220);
                    break;
                case AD_PLACE_TYPE_FILTER_CAROUSEL:
                    mainAdView.setAdKeys(placeType, 320);
                    break;
                case AD_PLACE_TYPE_STICKER_CAROUSEL:
                case AD_PLACE_TYPE_PHOTO_TAKE:
                    mainAdView.setAdKeys(placeType, 190);
                    break;
                case AD_PLACE_TYPE_FILTER_STORE:
                    mainAdView.setAdKeys(placeType, 200);
                    break;
                case AD_PLACE_TYPE_STICKER_STORE:
                    mainAdView.setAdKeys(placeType, 250);
                    break;
                default:
                    mainAdView.setAdKeys(placeType);
                    break;
            }
        }
    }

    /**
     * Looks the view up without detaching it, and reports false when the type has no view.
     */
    public static boolean isLoadSuccess(AdSetting.AdPlaceType adPlaceType) {
        MainAdView mainAdView = getMainAd(adPlaceType, false);
        if (mainAdView != null) {
            return mainAdView.canShowAd();
        }
        return false;
    }

    public static MainAdView getMainAd(AdSetting.AdPlaceType adPlaceType) {
        return getMainAd(adPlaceType, true);
    }

    public static MainAdView getMainAd(AdSetting.AdPlaceType adPlaceType, boolean removeParent) {
        if (adPlaceType == null) {
            return null;
        }

        MainAdView mainAdView = mainAdViewMap.get(adPlaceType);
        // An Android view may have only one parent, so it is removed from its current ViewGroup
        // before being handed out for re-adding. The cast assumes that parent is a ViewGroup.
        if (removeParent && mainAdView != null && mainAdView.getParent() != null) {
            ((ViewGroup) mainAdView.getParent()).removeView(mainAdView);
        }
        return mainAdView;
    }

    public static BannerAdView getBannerAd(AdSetting.AdPlaceType adPlaceType) {
        if (adPlaceType == null) {
            return null;
        }

        BannerAdView bannerAdView = bannerAdViewMap.get(adPlaceType);
        // Banners are always detached, unlike getMainAd, which lets the caller choose.
        if (bannerAdView != null && bannerAdView.getParent() != null) {
            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
        }
        return bannerAdView;
    }

    /**
     * Returns true for null so that initSectionAd skips it. ignoreTypes applies always and
     * ignoreMainTypes only when main is true; for example, SMART_CHARGE gives true with main set
     * and false without.
     */
    private static boolean ignorePlaceType(AdSetting.AdPlaceType adPlaceType, boolean main) {
        if (adPlaceType == null) {
            return true;
        }

        for (int i = 0; i < ignoreTypes.length; i++) {
            if (ignoreTypes[i] == adPlaceType) {
                return true;
            }
        }

        if (main) {
            for (int i = 0; i < ignoreMainTypes.length; i++) {
                if (ignoreMainTypes[i] == adPlaceType) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Linear search in which null counts as single-key, though initSectionAd has already skipped
     * null before calling this.
     */
    private static boolean singleKeyPlaceType(AdSetting.AdPlaceType adPlaceType) {
        if (adPlaceType == null) {
            return true;
        }

        for (int i = 0; i < singleKeyAdPlaceTypes.length; i++) {
            if (singleKeyAdPlaceTypes[i] == adPlaceType) {
                return true;
            }
        }

        return false;
    }

    private static boolean bannerPlaceType(AdSetting.AdPlaceType adPlaceType) {
        if (adPlaceType == null) {
            return true;
        }

        for (int i = 0; i < bannerPlaceTypes.length; i++) {
            if (bannerPlaceTypes[i] == adPlaceType) {
                return true;
            }
        }

        return false;
    }
}
