/*
 * Tests the settings page's remove-ads purchase against the billing helper's static testPurchase.
 * Each test sets testPurchase or leaves it null, and the @After method resets it along with the
 * no-ads flag. buyRemoveAds opens settings, checks that the pay row is visible, taps it, and waits
 * for the first toast as the billing answer. With no purchase the failure toast shows and nothing
 * changes. With the ads item bought, the pay row hides, a dialog shows, and ads go off, including
 * the home pop-up. The server then records the advertiser id as paid and buy_ads_config_key
 * becomes 1, so a reopened page keeps the row hidden.
 */
package com.jalvedex.pay;

import android.view.View;

import com.jalvedex.AppTestBase;
import com.jalvedex.R;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.setting.SettingActivity;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.SysUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingsPayTest extends AppTestBase {

    /**
     * The home pop-up ad place, used to check that the purchase turns a configured ad off.
     */
    private static final AdSetting.AdPlaceType POP_UP = AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_PAGE_POP_UP;

    @After
    public void unpaid() {
        IabHelper.testPurchase = null;
        VIPAdManager.getVipAdManager().setNoAd(false, false);
    }

    private static SettingActivity buyRemoveAds() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_pay).getVisibility());
        activity.findViewById(R.id.setting_pay_view).performClick();
        // Any toast counts as the answer; the caller then checks which text it was.
        waitFor("billing answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void removeAdsAnswersUnpaid() {
        SettingActivity activity = buyRemoveAds();
        assertEquals(activity.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_pay).getVisibility());
        assertFalse(VIPAdManager.getVipAdManager().isNoAd());
        assertEquals(0, SharedPreferencesUtils.getInt("buy_ads_config_key"));
    }

    @Test
    public void paidRemoveAdsHidesAdsAndIsReported() {
        // The pop-up's ad setting is loaded asynchronously, so the test waits for it before
        // asserting that it shows.
        waitFor("ad config", () -> CameraConfig.getAdSetting(POP_UP) != null);
        assertTrue(CameraConfig.getAdSettingShow(POP_UP));
        // Set before the tap, so the billing helper reports the ads item as bought.
        IabHelper.testPurchase = new Purchase(PayGoods.ADS_ID.getGoodsName(), 0);

        SettingActivity activity = buyRemoveAds();
        assertEquals(activity.getString(R.string.pay_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_pay).getVisibility());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(VIPAdManager.getVipAdManager().isNoAd());
        assertFalse(CameraConfig.getAdSettingShow(POP_UP));

        waitFor("purchase reported", () -> server.getPaidUsers().contains(SysUtils.ADVERTISER_ID));
        // Polled, because the stored flag changes asynchronously.
        waitFor("report kept", () -> SharedPreferencesUtils.getInt("buy_ads_config_key") == 1);
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, reopened.findViewById(R.id.linear_pay).getVisibility());
    }
}
