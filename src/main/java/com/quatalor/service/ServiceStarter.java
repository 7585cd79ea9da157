/*
 * Runnable that AlarmReceiver starts on a background thread to restart CashTimer with the given
 * context; the receiver argument is not stored.
 */
package com.quatalor.service;

import android.content.Context;

final class ServiceStarter implements Runnable{
    private Context context;

    ServiceStarter(AlarmReceiver alarmReceiver, Context context) {
        this.context = context;
    }

    public final void run() {
        CashTimer.getInstance().start(context,0,null);
    }
}
