package com.jalvedex.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about this app and the device user, read through the application context.
 */
public class DeviceUtil {

    public static PackageInfo getPackageInfo() {
        try {
            return SysUtils.sContext.getPackageManager().getPackageInfo(SysUtils.sContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The first Google account's name, or null when there is none or accounts may not be read.
     */
    public static String getGmail() {
        try {
            Account[] accounts = AccountManager.get(SysUtils.sContext).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
