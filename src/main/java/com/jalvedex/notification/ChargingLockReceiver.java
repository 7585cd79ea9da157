/*
 * Follows screen and power broadcasts. When the screen turns off and charging was last recorded,
 * it opens the charge screen with the battery percentage and an estimated time to full. Power
 * broadcasts recompute the "charge_record" preference from the sticky battery intent, and the
 * screen-off handler only reads that flag, so it reflects the last such broadcast.
 * SysUtils.SCREEN_OFF follows the screen-off and screen-on broadcasts.
 */
package com.jalvedex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.jalvedex.ad.MainAdManager;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;

public class ChargingLockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d("ChargingLockReceiver %s", action);
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            SysUtils.SCREEN_OFF = true;
            boolean isCharge = SharedPreferencesUtils.getBoolean("charge_record",
                    false);
            if(isCharge){
                UIUtils.postInHandlerThread(new Runnable(){

                    @Override
                    public void run() {

                        IntentFilter ifilter = new IntentFilter(
                                Intent.ACTION_BATTERY_CHANGED);
                        // Registering a null receiver just returns the current sticky battery
                        // intent without subscribing to anything.
                        Intent batteryStatus = context.registerReceiver(null, ifilter);
                        // 获取电池剩余电量
                        int battery = getBattery(batteryStatus);
                        //获取充满电时间
                        String chargingTime = getChargingTime(batteryStatus);
                        JumpUtils.jumpToChargeActivity(context,chargingTime,battery);
                    }
                }, 1000);

            }

        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            SysUtils.SCREEN_OFF = false;
        } else {
            // Every action other than the three screen ones lands in this branch and refreshes
            // charge_record; only power-connected also initialises the special ads.
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                MainAdManager.initSpecialAds(context.getApplicationContext(), false);
            }

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, ifilter);

            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isUsbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
            // Counts as charging when the status is charging or full, or when a USB or AC plug is
            // reported; any other plug type counts only through the status.
            SharedPreferencesUtils.saveBoolean("charge_record",
                    status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL
                            || isUsbCharge
                            || acCharge);
        }
    }

    // 获取电池剩余电量
    private int getBattery(Intent intent) {

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Converts the level to a percentage, for example level 45 on scale 100 gives 45; the
        // float cast keeps the division from truncating to 0.
        return (int) ((float) level / scale * 100);
    }

    // 获取充满电时间
    private String getChargingTime(Intent intent) {

        // Estimates time to full from a fixed 1900 capacity, divided by a charge rate of 610 for
        // AC or 450 otherwise. Charge_factor weights the part up to 90% and mCharge_factor the
        // last 10%. USB below 90% and every other non-AC plug state fall into the final else.
        int Charge_Mode_Volume;
        double Charge_factor = 1.3;
        int Battery_Capacity = 1900;

        int b_Level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int b_Plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

        double mCharge_factor = 1.5;

        if (b_Plugged == BatteryManager.BATTERY_PLUGGED_AC && b_Level < 90) {
            Charge_factor = 1.2;
            Charge_Mode_Volume = 610;

        } else if (b_Plugged == BatteryManager.BATTERY_PLUGGED_AC && b_Level >= 90) {

            mCharge_factor = 1.4;
            Charge_Mode_Volume = 610;

        } else if (b_Plugged == BatteryManager.BATTERY_PLUGGED_USB && b_Level >= 90) {
            Charge_Mode_Volume = 450;
            mCharge_factor = 1.7;
        } else {
            Charge_Mode_Volume = 450;
            Charge_factor = 1.4;

        }

        int hour = 0;
        int minute = 0;

        double Battery_Level = b_Level;

        // Example, AC at 50%: factors 1.2 and 1.5, rate 610. t = 1900*1.2*0.4/610 +
        // 1900*1.5*0.1/610 = 1.495 + 0.467 = 1.962, which formats as "1h 57m".
        if (b_Level < 90) {
            // Estimated charging time of the battery
            double t = Battery_Capacity * Charge_factor * (0.9 - Battery_Level / 100.0)
                    / Charge_Mode_Volume + Battery_Capacity * mCharge_factor
                    * 0.1 / Charge_Mode_Volume;

            hour = (int) t;
            minute = (int) ((t - hour) * 60);

        } else if (b_Level >= 90) {

            // Example, USB at 95%: mCharge_factor 1.7, rate 450. t = 1900*1.7*0.05/450 = 0.359,
            // which formats as "0h 21m".
            double t = Battery_Capacity * mCharge_factor * (1.0 - Battery_Level / 100.0)
                    / Charge_Mode_Volume;
            hour = (int) t;
            minute = (int) ((t - hour) * 60);
        }

        return hour + "h " + minute + "m";

    }

}
