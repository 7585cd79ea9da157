/*
 * Receives the alarm broadcast that AlarmScheduler registers, logs the fire time carried in the
 * intent, and restarts CashTimer through a ServiceStarter on a new background thread.
 */
package com.quatalor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields 0, which the log shows as null rather than as a date.
		long time = intent.getLongExtra("next_time", 0L);
		CashUtil.logDebug("CashService AlarmReceiver should implement "
				+ (time == 0 ? null : new Date(time)));
		// The restart runs on its own thread, so onReceive returns without waiting for it.
		new Thread(new ServiceStarter(this, context)).start();
	}
}
