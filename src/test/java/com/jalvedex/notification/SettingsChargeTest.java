/*
 * Exercises the charging lock screen, its smart-charge switch and the after-call prompt. Each test
 * sends the system broadcasts the app's receivers react to and advances the main looper by fixed
 * amounts. plugIn and unplug post a sticky battery state before the power broadcast. screenOff and
 * prompt wait past the receivers' one-second delay, take the next started activity, and the tests
 * build that activity from the captured intent. Contacts answers the prompt's number lookup from
 * the static NAMES map, and DeviceWallpaper gives WallpaperManager a solid green wallpaper. After
 * each test, ads are turned back on and a screen-on broadcast is sent, so one test's state does
 * not carry into the next.
 */
package com.jalvedex.notification;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.jalvedex.AppTestBase;
import com.jalvedex.R;
import com.jalvedex.main.CallPromptActivity;
import com.jalvedex.main.ChargingLockActivity;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.setting.SmartChargeActivity;
import com.jalvedex.utils.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsChargeTest extends AppTestBase {

    /**
     * Every helper sends its broadcasts through this application and reads started activities from
     * its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void screenOnWithAds() {
        // Undoes the setNoAd(true, true) of the no-ads test; the screen-on broadcast and the 100
        // ms idle let the receivers handle the screen coming back on before the next test.
        VIPAdManager.getVipAdManager().setNoAd(false, false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Plugs the charger in at the given level, as the system announces it. */
    private void plugIn(int level, int plugged, int status) {
        // The sticky battery state is sent before the connect broadcast, so a receiver reacting to
        // it can read level, plug type and status; with scale 100 the level is already a
        // percentage, e.g. 57 is drawn as 57%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // 100 ms of looper time lets the handling posted for both broadcasts run before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void unplug() {
        // Same order as plugIn, here with an unplugged, discharging state at 90%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The activity the screen going off starts, if any, after the receiver's 1 s delay. */
    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 1100 ms covers the 1 s delay with 100 ms to spare; a null result means no activity was
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Collects the strings the view draws through a Canvas subclass whose drawText only records
     * them. Only the drawText(String, float, float, Paint) overload is captured, so text drawn
     * through other overloads is missed. The view must already have a positive size, because
     * Bitmap.createBitmap rejects zero sizes, which is why callers wait for layout first.
     */
    private static List<String> drawnText(View view) {
        final List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        view.draw(canvas);
        return texts;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the final 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the MotionEvent pool after dispatch, as events from obtain
        // should be.
        event.recycle();
    }

    @Test
    public void screenOffWhileChargingOpensLockScreenThatSlidesAway() {
        // AC charging at 57% must give a lock intent carrying battery 57 and the time string 1h
        // 42m.
        plugIn(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        Intent lock = screenOff();
        assertEquals(ChargingLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(57, lock.getIntExtra("battery", 0));
        assertEquals("1h 42m", lock.getStringExtra("time"));

        ChargingLockActivity activity = Robolectric.buildActivity(ChargingLockActivity.class, lock).setup().get();
        View sliding = activity.findViewById(R.id.sliding_layout);
        // Layout is awaited so the sliding view has a size for the touch coordinates and for the
        // bitmap in drawnText.
        waitFor("a laid-out frame", () -> sliding.getWidth() > 0);
        assertEquals("1h 42m", ((TextView) activity.findViewById(R.id.text_time)).getText().toString());
        assertEquals(DateUtils.getWeekdayAndDate(), ((TextView) activity.findViewById(R.id.text_date)).getText().toString());
        // The progress view must draw exactly one string: the level followed by a percent sign.
        assertEquals(List.of("57%"), drawnText(activity.findViewById(R.id.progress_view)));

        // Swipe traced: down at x 50, then ten moves of 60 px each to x 110, 170 … 650, with 16 ms
        // of looper time after each move, then up at 650. That is a 600 px drag along the vertical
        // centre.
        float y = sliding.getHeight() / 2f;
        touch(sliding, MotionEvent.ACTION_DOWN, 50, y);
        for (int i = 1; i <= 10; i++) {
            touch(sliding, MotionEvent.ACTION_MOVE, 50 + 60 * i, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        touch(sliding, MotionEvent.ACTION_UP, 650, y);
        // The activity may finish some time after the gesture ends, so the test polls instead of
        // asserting at once.
        waitFor("slid away", activity::isFinishing);
    }

    @Test
    public void smartChargeSwitchOffKeepsLockScreenAway() {
        SmartChargeActivity settings = Robolectric.buildActivity(SmartChargeActivity.class).setup().get();
        View button = settings.findViewById(R.id.switch_btn);
        // The switch starts on, so one click turns it off; reopening the activity shows the off
        // state was stored, not only held by the view.
        assertTrue(((Checkable) button).isChecked());
        button.performClick();
        SmartChargeActivity reopened = Robolectric.buildActivity(SmartChargeActivity.class).setup().get();
        assertFalse(((Checkable) reopened.findViewById(R.id.switch_btn)).isChecked());

        plugIn(80, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        // With the switch off, USB charging at 80% followed by screen off must start no activity.
        assertNull(screenOff());
    }

    @Test
    public void lockScreenStaysAwayUnpluggedOrWithoutAds() {
        plugIn(40, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        // Unplugging before the screen goes off must keep the lock screen away, even though the
        // charger had been connected.
        unplug();
        assertNull(screenOff());

        plugIn(40, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        // Plugged in again, but with no-ads set the lock screen still stays away; the @After
        // method turns ads back on.
        VIPAdManager.getVipAdManager().setNoAd(true, true);
        assertNull(screenOff());
    }

    /** The device's contacts: name by phone number, answering the exact-number query the prompt makes. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the test can fill it directly while the provider instance that Robolectric
         * builds reads the same map.
         */
        static final Map<String, String> NAMES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.NUMBER, Phone.DISPLAY_NAME});
            // A row is returned only when the selection is exactly NUMBER = ? and the first
            // argument is a known number; any other query gets an empty cursor with the two
            // columns.
            if ((Phone.NUMBER + " = ?").equals(selection) && NAMES.containsKey(args[0])) {
                cursor.addRow(new Object[] {args[0], NAMES.get(args[0])});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The device's wallpaper. Robolectric 4.18.1's own WallpaperManager shadow names a class that
     * its SDK 35 jar lacks (android.app.wallpaper.WallpaperDescription), so WallpaperManager cannot
     * load under it; this one stands in for it.
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper {
        @Implementation
        protected Drawable getDrawable() {
            // 1440 × 1280 solid green, so every pixel of a background made from it reads as
            // Color.GREEN.
            Bitmap wallpaper = Bitmap.createBitmap(1440, 1280, Bitmap.Config.ARGB_8888);
            wallpaper.eraseColor(Color.GREEN);
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
        }
    }

    /** The telephony state changes to state and the system announces it. */
    private void callState(int state, String number) {
        // Set before the broadcast, so a receiver that queries TelephonyManager when the broadcast
        // arrives sees the new state.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // A null number leaves out EXTRA_INCOMING_NUMBER, as the outgoing-call test does, where
        // the number comes from the outgoing-call broadcast instead.
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The caller prompt the receiver opens 1 s after the line goes idle, shown. */
    private CallPromptActivity prompt() {
        // 1100 ms gets past the 1 s delay; the started intent must name CallPromptActivity before
        // the activity is built from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallPromptActivity.class.getName(), intent.getComponent().getClassName());
        CallPromptActivity activity = Robolectric.buildActivity(CallPromptActivity.class, intent).setup().get();
        // Layout is awaited so the root view has a size before the visibility, text and background
        // checks.
        waitFor("a laid-out frame", () -> activity.findViewById(R.id.relative_root).getWidth() > 0);
        return activity;
    }

    private static String text(CallPromptActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void afterCallPromptShowsContactOrUnknownCard() {
        // Registers Contacts under the contacts authority so the prompt's lookup reaches it; the
        // us SIM country supplies the "us " prefix checked on the unknown card.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Contacts.NAMES.put("5550001", "Alice");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");

        // an answered call from an unknown number: the unknown card with its marking buttons
        callState(TelephonyManager.CALL_STATE_RINGING, "5559999");
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "5559999");
        callState(TelephonyManager.CALL_STATE_IDLE, "5559999");
        CallPromptActivity unknown = prompt();
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.relative_unknown).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.relative_call).getVisibility());
        assertEquals("5559999", text(unknown, R.id.tv_unknown_phone));
        Bitmap background = ((BitmapDrawable) unknown.getWindow().getDecorView().getBackground()).getBitmap();
        // Pixel (0, 0) being green shows that the window background was taken from the
        // DeviceWallpaper drawable.
        assertEquals(Color.GREEN, background.getPixel(0, 0));
        assertEquals("us " + unknown.getString(R.string.prompt_mobile), text(unknown, R.id.tv_unknown_mobile));
        unknown.findViewById(R.id.tv_spam).performClick();
        assertEquals(unknown.getString(R.string.prompt_marking), ShadowToast.getTextOfLatestToast());
        // This closes the first prompt, so the second call below opens a new one.
        unknown.findViewById(R.id.iv_finish).performClick();
        assertTrue(unknown.isFinishing());

        // a missed call from a contact: the contact card, which calls back
        callState(TelephonyManager.CALL_STATE_RINGING, "5550001");
        callState(TelephonyManager.CALL_STATE_IDLE, "5550001");
        CallPromptActivity missed = prompt();
        assertEquals(View.VISIBLE, missed.findViewById(R.id.relative_call).getVisibility());
        assertEquals(View.GONE, missed.findViewById(R.id.relative_unknown).getVisibility());
        assertEquals(missed.getString(R.string.prompt_missed_call), text(missed, R.id.tv_no_answer));
        assertEquals("Alice", text(missed, R.id.tv_person_name));
        assertEquals("5550001", text(missed, R.id.tv_phone_number));
        assertEquals(missed.getString(R.string.prompt_call), text(missed, R.id.btn_call));
        missed.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(missed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Calling back uses the caller's own number as a tel: URI.
        assertEquals("tel:5550001", call.getDataString());
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void afterOutgoingCallToUnknownNumberPromptOffersAddContact() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        // The dialled number is passed as the ordered broadcast's initial result data; the state
        // changes that follow carry no number.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null,
                Activity.RESULT_OK, "5557777", null);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        CallPromptActivity outgoing = prompt();
        assertEquals(View.VISIBLE, outgoing.findViewById(R.id.relative_call).getVisibility());
        // For an outgoing call the missed-call label is empty and the number is shown where a name
        // would be. The button offers to add a contact, and tapping it starts ACTION_INSERT with
        // the number as PHONE.
        assertEquals("", text(outgoing, R.id.tv_no_answer));
        assertEquals("5557777", text(outgoing, R.id.tv_person_name));
        assertEquals(outgoing.getString(R.string.prompt_add_contact), text(outgoing, R.id.btn_call));
        outgoing.findViewById(R.id.btn_call).performClick();
        Intent insert = shadowOf(outgoing).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("5557777", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
