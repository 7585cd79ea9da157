/*
 * Checks that, with no ad network filling, every home-page ad slot falls back to its default
 * image, and that returning to the page opens no interstitial. The test builds MainActivity under
 * Robolectric and waits for the feed. It then checks the menu slot in the ad button and the pop-up
 * slot in the dialog opened from the gift icon. Each slot must be the same view object
 * MainAdManager hands out for that place. Finally it dismisses the dialog and pauses and resumes
 * the activity.
 */
package com.jalvedex.view;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvedex.AppTestBase;
import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.dialog.AdFragment;
import com.jalvedex.main.MainActivity;
import com.jalvedex.model.AdSetting;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeAdSlotTest extends AppTestBase {

    /** Storage is granted, so the home page asks for nothing. */
    @Before
    public void storageGranted() {
        // Robolectric's shadow application records the grant, so any check for this permission
        // passes for every test in the class.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Once the ad networks have had time to answer (none fills, the single-id pool waits 15 s),
     * the slot shows its default image and no ad.
     */
    private static void assertShowsDefault(MainAdView slot) {
        // Advances the main looper's clock by 20 s and runs every task that falls due, so the 15 s
        // pool wait has already expired before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(slot.isAttachedToWindow());
        assertEquals(View.VISIBLE, slot.findViewById(R.id.ad_default_image).getVisibility());
        // Empty native and placeholder containers mean no ad view was ever inserted.
        assertEquals(0, ((ViewGroup) slot.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(0, ((ViewGroup) slot.findViewById(R.id.fl_adplaceholder)).getChildCount());
    }

    @Test
    public void homeAdSlotsShowTheirDefaultImages() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity home = controller.get();
        RecyclerView feed = home.findViewById(R.id.main_recycler_view);
        // Waits until the feed has laid out at least one row, so the ad button lookups below run
        // against a built page.
        waitFor("the header on screen", () -> feed.getChildCount() > 0);

        ViewGroup menuButton = home.findViewById(R.id.main_ad_button);
        // Relies on the slot being the button's first child; any other view there throws
        // ClassCastException.
        MainAdView menuAd = (MainAdView) menuButton.getChildAt(0);
        // assertSame checks identity, so the slot on screen must be the very instance the manager
        // keeps for the menu place.
        assertSame(MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_MENU, false), menuAd);
        assertShowsDefault(menuAd);
        assertFalse(MainAdManager.isLoadSuccess(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_MENU));

        // the gift icon's ad dialog holds the pop-up slot
        home.findViewById(R.id.main_ad_noti_view).performClick();
        // The dialog is created after the fragment is added, so both must exist before the slot
        // can be looked up inside it.
        waitFor("the ad dialog", () -> adFragment(home) != null && adFragment(home).getDialog() != null);
        MainAdView popUp = adFragment(home).getDialog().findViewById(22034);
        assertSame(MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_PAGE_POP_UP, false), popUp);
        assertShowsDefault(popUp);

        // coming back to the page opens no interstitial, as none loaded
        adFragment(home).dismiss();
        // Runs the fragment removal posted by dismiss, so the fragment manager no longer lists the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // Drives onPause then onResume, the return-to-page path where a loaded interstitial would
        // show.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adFragment(home));
    }

    /**
     * Returns the first AdFragment the activity's support fragment manager holds, or null when
     * none is attached. It serves both as the wait condition and as the final check.
     */
    private static AdFragment adFragment(MainActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AdFragment) {
                return (AdFragment) f;
            }
        }
        return null;
    }
}
