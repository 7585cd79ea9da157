/*
 * Checks the update dialog that the home page shows when the test server's version data names a
 * newer version. The test swaps in that data and starts MainActivity, then polls Robolectric's
 * shown dialogs until a CustomDialog appears. It then checks the dialog's four texts, and checks
 * that the ignore button closes the dialog and stores the ignored version code.
 */
package com.jalvedex.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalvedex.AppTestBase;
import com.jalvedex.DataTestServer;
import com.jalvedex.R;
import com.jalvedex.main.MainActivity;
import com.jalvedex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DataCustomDialogTest extends AppTestBase {

    /**
     * The home page's update check answers on a network thread; the dialog is made on the main
     * thread and shows its title, message and buttons.
     */
    @Test
    public void updateDialogShowsTitleMessageAndButtons() throws Exception {
        // The new_version_id of 2 in this data is the value the ignore button is expected to
        // store, and the message is the text the dialog must show.
        String version = "{\"new_version_id\": 2, \"version_name\": \"2.0\", \"message\": \"Version 2 is out.\"}";
        DataTestServer.withChangedData(server, Collections.singletonMap("version.json", version), () -> {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            AtomicReference<Dialog> shown = new AtomicReference<>();
            // The loop keeps the last CustomDialog among all dialogs shown so far, and waitFor
            // polls it until one appears, since the answer comes from a network thread.
            waitFor("the update dialog", () -> {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof CustomDialog) {
                        shown.set(dialog);
                    }
                }
                return shown.get() != null;
            });
            Dialog dialog = shown.get();
            assertEquals(home.getString(R.string.app_title), text(dialog, R.id.custom_dialog_title));
            assertEquals("Version 2 is out.", text(dialog, R.id.custom_dialog_message));
            assertEquals(home.getString(R.string.ok), text(dialog, R.id.custom_dialog_positive));
            assertEquals(home.getString(R.string.ignore), text(dialog, R.id.custom_dialog_negative));

            // Tapping ignore must dismiss the dialog and store 2, the new_version_id from the data
            // above, under upgrade_ignore_code.
            dialog.findViewById(R.id.custom_dialog_negative).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(2, SharedPreferencesUtils.getInt("upgrade_ignore_code"));
        });
    }

    /**
     * Asserts the view is visible before reading it, so a hidden field that still holds text fails
     * the test.
     */
    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
