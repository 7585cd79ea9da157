package com.quatalor.service;

import android.content.Context;

import java.util.Date;

/**
 * Works out when the cash service runs next and arms the alarm for that time (AlarmScheduler);
 * AlarmReceiver calls start again when it goes off.
 */
public final class CashTimer {

    private static final long INTERVAL = 60 * 60 * 1000L;

    private static CashTimer instance;

    long nextTime;

    private CashTimer() {
    }

    public static synchronized CashTimer getInstance() {
        if (instance == null) {
            instance = new CashTimer();
        }
        return instance;
    }

    public void init(Context context) {
        start(context, 0, null);
    }

    /**
     * @param delaySeconds delay before the next run; 0 or less means the default interval
     * @param when         a fixed time for the next run, or null to count from now
     */
    public synchronized void start(Context context, int delaySeconds, Date when) {
        long now = System.currentTimeMillis();
        if (when != null) {
            nextTime = when.getTime();
        } else {
            nextTime = now + (delaySeconds > 0 ? delaySeconds * 1000L : INTERVAL);
        }
        new AlarmScheduler(this, context.getApplicationContext(), now).run();
    }
}
