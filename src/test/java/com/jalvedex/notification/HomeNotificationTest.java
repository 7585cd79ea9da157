/*
 * Drives the app's notification paths with a screen-on broadcast and follows each notification's
 * tap to the activities it opens. The first test expects two push notifications from the test
 * data. It checks the stored highest id and the show count logged for one message, and that
 * tapping that message reaches MainActivity, which in turn starts the store. The second test
 * backdates the last launch by eight days and the last push fetch by one minute, so only the
 * come-back notification appears. It then checks that a second screen-on posts nothing new and
 * that the home page the notification opens starts nothing further.
 */
package com.jalvedex.notification;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalvedex.AppTestBase;
import com.jalvedex.R;
import com.jalvedex.main.MainActivity;
import com.jalvedex.manager.DataManager;
import com.jalvedex.model.EffectLog;
import com.jalvedex.store.StoreMainActivity;
import com.jalvedex.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeNotificationTest extends AppTestBase {

    /** Storage is granted, so the home page asks for nothing. */
    @Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Looked up on every call, so each poll of waitFor reads the current set of posted
     * notifications.
     */
    private static ShadowNotificationManager notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps the notification: sends its PendingIntent and returns the activity intent it started. */
    private static Intent tap(Notification notification) throws Exception {
        // The started activity is recorded on the application shadow, and getNextStartedActivity
        // takes it off that queue.
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushMessagesArePostedAndOpenTheHomePage() throws Exception {
        // the screen coming on reaches NotiUpdateReceiver (registered by CameraApplication), which polls push_event
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor("the push notifications", () -> notifications().size() == 2);

        List<Notification> posted = notifications().getAllNotifications();
        // The notification is picked by its title, so the order in which the two are posted does
        // not matter; if no title matches, filters stays null and the next assertion fails.
        Notification filters = null;
        for (Notification n : posted) {
            if ("New filters".equals(shadowOf(n).getContentTitle().toString())) {
                filters = n;
            }
        }
        assertEquals("Romance and Antique are in the store.", shadowOf(filters).getContentText().toString());
        // The stored highest id must reach 12 after the poll, while the filters message itself
        // carries id 11, as the tap's extras show below.
        assertEquals(12, SharedPreferencesUtils.getLong("notification_max_id"));
        // each one posted counts a show of its message, for the stats upload
        List<EffectLog> shows = DataManager.getDatabaseManager().getQueryByWhereFeilds(EffectLog.class,
                "effectType = ? AND effectId = ?", new String[] {"2", "11"});
        assertEquals(1, shows.get(0).getDownloadCount());

        Intent home = tap(filters);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Type 3 and id 11 travel into MainActivity, which on setup must start StoreMainActivity
        // with storeType 0.
        assertEquals(3, home.getIntExtra("notification_type", 0));
        assertEquals(11, home.getLongExtra("notification_id", 0));
        MainActivity page = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(StoreMainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(0, store.getIntExtra("storeType", -1));
    }

    @Test
    public void comeBackNotificationAfterAWeekAway() throws Exception {
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, which puts the last launch just over a week back.
        long eightDays = 8L * 24 * 3600 * 1000;
        SharedPreferencesUtils.saveLong("app_last_lauch", System.currentTimeMillis() - eightDays);
        // the push poll stays quiet: it ran a minute ago
        SharedPreferencesUtils.saveLong("notification_last_fetch_time", System.currentTimeMillis() - 60000);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor("the come-back notification", () -> notifications().size() == 1);
        Notification comeBack = notifications().getAllNotifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.photo_save_share_red_title),
                shadowOf(comeBack).getContentTitle().toString());

        // at most once a day
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Runs all queued main-looper work, so a second notification, if one were posted, would be
        // counted by the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());

        // its tap opens the home page, which opens nothing more (target 1)
        Intent home = tap(comeBack);
        assertEquals(1, home.getIntExtra("notification_type", 0));
        MainActivity page = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Null means MainActivity started no further activity for type 1.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
