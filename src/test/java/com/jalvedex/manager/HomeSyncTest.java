/*
 * Starts the home activity against the test data server and checks that its update check shows no
 * update dialog in two cases: when the served version equals the app's own, and when the newer
 * version served is the one stored as ignored. Each test grants storage before the activity
 * starts. It then waits until the check saves its time in preferences, waits a further fixed half
 * second, and scans every shown dialog for a CustomDialog. The ignored-version test swaps
 * version.json only inside its block and sets the network mode back to online afterwards.
 */
package com.jalvedex.manager;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.jalvedex.AppTestBase;
import com.jalvedex.DataTestServer;
import com.jalvedex.dialog.CustomDialog;
import com.jalvedex.main.MainActivity;
import com.jalvedex.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The home page's update check prompts only for a newer version the user has not ignored. */
public class HomeSyncTest extends AppTestBase {

    @Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void startHomeAndWaitForTheUpdateCheck() {
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        waitFor("the update check", () -> SharedPreferencesUtils.getLong("app_config_time_key") > 0);
        // the answer is read after that time is saved; give it half a second to post a dialog
        long end = System.currentTimeMillis() + 500;
        // end is fixed before the call, so this condition depends only on the clock and turns true
        // 500 ms after end was computed.
        waitFor("the answer handled", () -> System.currentTimeMillis() > end);
    }

    /**
     * Only CustomDialog instances count as the update prompt; other dialogs are passed over, and
     * with no dialog shown the result is false.
     */
    private static boolean updateDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noUpdateDialogForTheAppsOwnVersion() {
        // version.json holds 1, the app's versionCode
        startHomeAndWaitForTheUpdateCheck();
        assertFalse(updateDialogShown());
    }

    @Test
    public void noUpdateDialogForAnIgnoredVersion() throws Exception {
        // The ignored id 2 equals new_version_id in the swapped version.json, which is what must
        // keep the prompt away.
        SharedPreferencesUtils.saveInt("upgrade_ignore_code", 2);
        String version = "{\"new_version_id\": 2, \"version_name\": \"2.0\", \"message\": \"Version 2 is out.\"}";
        DataTestServer.withChangedData(server, Collections.singletonMap("version.json", version), () -> {
            startHomeAndWaitForTheUpdateCheck();
            assertFalse(updateDialogShown());
        });
        // Set back after the block so the following tests start in online mode.
        NetWorkManager.setNetWorkMode(NetWorkManager.NetWorkMode.NET_WORK_MODE_ONLINE);
    }
}
