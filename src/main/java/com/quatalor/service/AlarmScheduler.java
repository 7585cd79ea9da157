/*
 * Registers a wake-up alarm with the system AlarmManager at the timer's nextTime. When it fires,
 * AlarmReceiver gets a broadcast carrying that same time as the "next_time" extra.
 */
package com.quatalor.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

final class AlarmScheduler implements Runnable {
	private CashTimer mTimerTask;
	private long mNow;
	private Context mContext;

	AlarmScheduler(CashTimer timerTask, Context context, long now) {
		this.mTimerTask = timerTask;
		this.mContext = context;
		this.mNow = now;
	}

	public final void run() {
		PendingIntent pi = null;
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.putExtra("next_time", mTimerTask.nextTime);
		pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		CashUtil.logDebug(
				"CashService mTimerTask schedule nextTime = %s delay = %s",
				new Date(mTimerTask.nextTime), mTimerTask.nextTime - mNow);
		// RTC_WAKEUP reads nextTime as wall-clock milliseconds and wakes the device if it is
		// asleep.
		am.setRepeating(AlarmManager.RTC_WAKEUP, mTimerTask.nextTime, 0, pi);
	}
}
