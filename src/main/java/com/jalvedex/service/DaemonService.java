package com.jalvedex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that keeps the app's process alive; the system restarts it when it is
 * killed.
 */
public class DaemonService extends Service {

    public static void startService(Context context) {
        context.startService(new Intent(context, DaemonService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
