/*
 * Prompts the user about two things: a newer app build and rating the app. checkUpgrade asks the
 * server for the latest version id only when CameraConfig.needUpdateConfig() allows it. It
 * compares the reply with the installed versionCode and with the version the user last chose to
 * ignore, then shows a dialog on the handler thread through the two showUpgradeDialog overloads.
 * checkRate decides from stored timestamps and a rated flag whether to show a rating dialog, and
 * notifies the listener when the prompt is skipped or when the dialog is dismissed. All state
 * lives in shared preferences, so these decisions carry over between launches.
 */
package com.jalvedex.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalvedex.R;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.dialog.CustomDialog;
import com.jalvedex.utils.DateUtils;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.URLRequest;

import java.util.Date;

import org.json.JSONObject;

public class UpgradeManager {

    /**
     * Starts an asynchronous request and returns at once; when needUpdateConfig() is false no
     * request is made and nothing is shown.
     */
    public static void checkUpgrade(final Activity activity, final boolean auto) {
        if (CameraConfig.needUpdateConfig()) {
            URLRequest urlRequest = new URLRequest("/api/check_version_update");
            urlRequest.setDelegate(new URLRequest.RequestDelegate() {
                @Override
                public void requestFinished(URLRequest request) {
                    // Recorded as soon as any reply arrives and before the body is parsed, so a
                    // reply that is not JSON still stamps the check time under this key.
                    SharedPreferencesUtils.saveLong("app_config_time_key", System.currentTimeMillis());
                    JSONObject jsonObject = Utils.parseJsonObject(request.getString());
                    if (jsonObject != null) {
                        // A missing id defaults to 0, which the test below treats as no update; an
                        // empty message later falls back to the upgrade_message string resource.
                        final int versionCode = Utils.jsonInt(jsonObject, "new_version_id", 0);
                        final String message = Utils.jsonString(jsonObject, "message", "");
                        // Holds the version id saved by the Ignore button in showUpgradeDialog; a
                        // reply carrying that same id shows no dialog, while any other newer id
                        // still does.
                        int ignoreCode = SharedPreferencesUtils.getInt("upgrade_ignore_code");

                        // The reply arrives later than the call, so the activity may already be
                        // finishing; in that case no dialog is built.
                        if (versionCode > 0 && versionCode != ignoreCode && activity != null && !activity.isFinishing()) {
                            int localVersionCode = 0;
                            PackageManager pm = activity.getPackageManager();
                            // If the package lookup fails, localVersionCode stays 0, so any
                            // positive server id counts as newer.
                            try {
                                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
                                localVersionCode = pi.versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Example: installed 12 and server 13 shows the dialog; server 12 or
                            // 11 does not.
                            if (localVersionCode < versionCode) {
                                // Dialog creation is handed to UIUtils.runInHandlerThread rather
                                // than done inside the network callback.
                                UIUtils.runInHandlerThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Utils.isEmpty(message)) {
                                            showUpgradeDialog(activity, R.string.upgrade_message, versionCode);
                                        } else {
                                            showUpgradeDialog(activity, message, versionCode);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void requestFailed(URLRequest request, int reason) {

                }
            });
            urlRequest.start();
        }
    }

    /**
     * Shows the rating prompt at most once per calendar day, only after the first-launch day has
     * passed, and only until the user accepts it.
     */
    public static void checkRate(final Activity activity, final OnResultListener listener) {
        boolean rated = SharedPreferencesUtils.getBoolean("rate_us_rated", false);
        if (rated) {
            if (listener != null) {
                listener.onFinish(true);
            }
        } else {
            // Compares now with the first-launch timestamp stored under app_first_lauch; the key
            // must match the spelling used wherever it is written.
            boolean dayAfterFirstLaunch = DateUtils.daysBetweenDate(new Date(), new Date(SharedPreferencesUtils.getLong("app_first_lauch"))) >= 1;
            // Either too soon after first launch or already shown today: skip the dialog and
            // report completion straight away.
            if (!dayAfterFirstLaunch || DateUtils.isSameDay(new Date(), new Date(SharedPreferencesUtils.getLong("rate_us_last_ignore")))) {
                if (listener != null) {
                    listener.onFinish(true);
                }
            } else if (activity != null && !activity.isFinishing()) {
                CustomDialog dialog = new CustomDialog(activity);
                dialog.setTitle(R.string.app_title);
                dialog.setMessage(activity.getString(R.string.rate_us_message));
                dialog.setPositiveButton(activity.getString(R.string.rate_us_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.jalvedex.camera"));
                        activity.startActivity(intent);
                        // The rated flag is set only by the positive button, so Cancel or any
                        // other dismissal leaves the prompt eligible again on a later day.
                        SharedPreferencesUtils.saveBoolean("rate_us_rated", true);
                    }
                });
                // Cancel does nothing itself; the caller is notified from the dismiss listener
                // instead.
                dialog.setNegativeButton(activity.getString(R.string.rate_us_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onFinish(true);
                        }
                    }
                });
                // Stamped when the dialog is shown, not when it is declined, so the same-day check
                // above suppresses a second prompt today whatever the user picks.
                SharedPreferencesUtils.saveLong("rate_us_last_ignore", System.currentTimeMillis());
                dialog.show();
            } else if (listener != null) {
                listener.onFinish(true);
            }
        }
    }

    /**
     * Resolves the string resource and delegates, so both message sources end in the same dialog
     * code.
     */
    private static void showUpgradeDialog(Activity activity, int resid, int code) {
        UpgradeManager.showUpgradeDialog(activity, activity.getString(resid), code);
    }

    private static void showUpgradeDialog(final Activity activity, String message, final int code) {
        // Checked again because this runs later on the handler thread, after the network reply.
        if (activity != null && !activity.isFinishing()) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(R.string.app_title);
            dialog.setMessage(message);
            dialog.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.jalvedex.camera"));
                    // OK only opens the store listing and stores nothing, so the prompt returns on
                    // a later check while the installed version is still older.
                    activity.startActivity(intent);
                }
            });
            dialog.setNegativeButton(activity.getString(R.string.ignore), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the offered version id so checkUpgrade skips it; a later server
                    // version is still offered.
                    SharedPreferencesUtils.saveInt("upgrade_ignore_code", code);
                }
            });
            dialog.show();
        }
    }

}
