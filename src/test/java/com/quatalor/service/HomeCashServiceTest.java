package com.quatalor.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.jalvedex.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeCashServiceTest extends AppTestBase {

    private static ShadowAlarmManager alarms() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void loginTokenIsStoredAndTheAlarmIsArmed() throws Exception {
        // CameraApplication started the service: the login posts this device to api.example/login
        waitFor("the login token", () -> CashUtil.isNotEmpty(CashUtil.getPreference("token")));
        Map<String, Object> device = server.getDevices().get(DeviceInfo.uuid);
        assertNotNull(device);
        assertEquals(device.get("token"), CashUtil.getPreference("token"));
        assertEquals("com.jalvedex.camera", device.get("pkg"));

        // the alarm for the next run is armed and names that time
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long nextTime = shadowOf(alarm.operation).getSavedIntent().getLongExtra("next_time", 0);
        assertEquals(alarm.getTriggerAtMs(), nextTime);
        assertEquals(CashTimer.getInstance().nextTime, nextTime);

        // when it goes off, AlarmReceiver re-arms it
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarm.operation);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        alarm.operation.send();
        waitFor("the alarm re-armed", () -> alarms().peekNextScheduledAlarm() != null);
        assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() >= nextTime);
    }

    @Test
    public void readersFallBackToTheCallersDefault() throws Exception {
        JSONObject object = new JSONObject("{\"n\":5}");
        assertEquals(5, CashUtil.optInt(object, "n", 7));
        assertEquals(7, CashUtil.optInt(object, "missing", 7));
        assertEquals(7L, CashUtil.optLong(null, "n", 7L));
        assertEquals(2.5, CashUtil.optDouble(object, "missing", 2.5), 0);
        assertEquals("none", CashUtil.optString(object, "missing", "none"));
        assertEquals(9, CashUtil.parseInt("x", 9));
        assertEquals(9L, CashUtil.parseLong(null, 9L));
    }

    @Test
    public void cipherUsesItsIterationsAndNeverPassesPlainTextOff() {
        byte[] salt = new byte[8];
        PbeCipher cipher = new PbeCipher("key", salt, 20);
        String sealed = cipher.encrypt("hello");
        assertEquals("hello", cipher.decrypt(sealed));
        assertNotEquals(new PbeCipher("key", salt, 1).encrypt("hello"), sealed);
        // a salt the cipher refuses: encryption fails, and the text is not handed back as if sealed
        assertEquals("", new PbeCipher("key", new byte[3], 20).encrypt("hello"));
    }
}
