/*
 * Runs AppNotificationManager.checkMessages on every broadcast received, and on connectivity
 * changes brings NetWorkManager's mode in line with current network availability.
 */
package com.jalvedex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalvedex.manager.NetWorkManager;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SysUtils;

public class NotiUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppNotificationManager.checkMessages(context);
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            boolean isNetworkConnected = SysUtils.isNetworkAvaliable();
            LogUtils.w("isNetworkConnected %s", isNetworkConnected);
            // The mode changes only when it disagrees with the network: connected while marked
            // offline, or disconnected while marked online.
            if (isNetworkConnected == NetWorkManager.isOffLine()) {
                NetWorkManager.setNetWorkMode(isNetworkConnected ? NetWorkManager.NetWorkMode.NET_WORK_MODE_ONLINE
                        : NetWorkManager.NetWorkMode.NET_WORK_MODE_OFFLINE);
            }
        }
    }
}
