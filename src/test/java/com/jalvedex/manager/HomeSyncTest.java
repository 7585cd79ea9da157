package com.jalvedex.manager;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalvedex.AppTestBase;
import com.jalvedex.R;
import com.jalvedex.dialog.CustomDialog;
import com.jalvedex.main.MainActivity;
import com.jalvedex.model.EffectLog;
import com.jalvedex.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeSyncTest extends AppTestBase {

    /** The home page's feed header runs an endless animation: frames follow the clock (waitFor). */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static MainActivity startHome() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    private static boolean upgradeDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof CustomDialog && dialog.isShowing();
    }

    /** Runs the page's own update check and waits until the server has answered it. */
    private static void waitForUpgradeCheck() {
        waitFor("the update check", () -> SharedPreferencesUtils.getLong("app_config_time_key") > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The server's data with version.json saying version 2 (the app is version 1). */
    private static File dataWithNewerVersion() throws IOException {
        Path from = Paths.get("stubs/server/data");
        Path to = Files.createTempDirectory("home-server-data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
        Files.write(to.resolve("version.json"),
                "{\"new_version_id\": 2, \"version_name\": \"2.0\", \"message\": \"Version 2 is out.\"}"
                        .getBytes(StandardCharsets.UTF_8));
        return to.toFile();
    }

    @Test
    public void updateDialogWhenTheServersVersionIsNewer() throws Exception {
        server.stop();
        AppServer newer = new AppServer(AppServer.DEFAULT_PORT, dataWithNewerVersion(), new File("target/server"));
        newer.start();
        try {
            MainActivity home = startHome();
            waitFor("the update dialog", HomeSyncTest::upgradeDialogShown);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Version 2 is out.", ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());

            // ignoring it holds for that version: the next day's check stays quiet
            dialog.findViewById(R.id.custom_dialog_negative).performClick();
            assertFalse(dialog.isShowing());
            SharedPreferencesUtils.saveLong("app_config_time_key", 0);
            UpgradeManager.checkUpgrade(home, true);
            waitForUpgradeCheck();
            assertFalse(upgradeDialogShown());
        } finally {
            newer.stop();
            server.start();
            NetWorkManager.setNetWorkMode(NetWorkManager.NetWorkMode.NET_WORK_MODE_ONLINE);
        }
    }

    @Test
    public void noUpdateDialogForTheAppsOwnVersion() {
        startHome();
        waitForUpgradeCheck();
        assertFalse(upgradeDialogShown());
    }

    @Test
    public void countsAreUploadedAndCleared() {
        Map<Long, Map<String, Long>> before = server.getStats().get("notification");
        long shown = before == null || before.get(11L) == null ? 0 : before.get(11L).get("show_count");

        // each push notification posted counts a show of its message
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the push notifications", () -> shadowOf(nm).size() == 2);

        EffectLogManager.uploadAllEffectCount();
        waitFor("the upload", () -> server.getStats().get("notification") != null
                && server.getStats().get("notification").get(11L).get("show_count") == shown + 1);
        waitFor("the uploaded counts cleared",
                () -> DataManager.getDatabaseManager().getQueryAll(EffectLog.class).isEmpty());
        assertTrue(SharedPreferencesUtils.getLong("effect_log_upload_time") > 0);
    }
}
