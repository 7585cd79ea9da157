/*
 * Holds a process-wide online or offline flag set by other code. The offline check with an
 * Activity doubles as a guard: when the flag says offline, it also shows an error dialog with an
 * OK button, but only if the activity exists and is not finishing.
 */
package com.jalvedex.manager;

import android.app.Activity;

import com.jalvedex.R;
import com.jalvedex.dialog.NetworkErrorDialog;

public class NetWorkManager {

    private static NetWorkMode netWorkMode = NetWorkMode.NET_WORK_MODE_ONLINE;

    public enum NetWorkMode {
        NET_WORK_MODE_ONLINE,
        NET_WORK_MODE_OFFLINE
    }

    public static void setNetWorkMode(NetWorkMode netWorkMode) {
        NetWorkManager.netWorkMode = netWorkMode;
    }

    public static NetWorkMode getNetWorkMode() {
        return netWorkMode;
    }

    /**
     * Checks the flag only; passing null means no dialog is shown.
     */
    public static boolean isOffLine() {
        return isOffLine(null);
    }

    public static boolean isOffLine(Activity activity) {
        boolean isOffLine = (netWorkMode == NetWorkMode.NET_WORK_MODE_OFFLINE);
        if (isOffLine) {
            showNetworkErrorDialog(activity);
        }
        return isOffLine;
    }

    public static void showNetworkErrorDialog(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            NetworkErrorDialog dialog = new NetworkErrorDialog(activity);
            dialog.setPositiveButton(activity.getString(R.string.ok), null);
            dialog.show();
        }
    }
}
