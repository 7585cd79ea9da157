package com.beltelix.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

public final class DeviceInfo {

    /**
     * True when shared storage is mounted and the app may write to it; DiskCache then keeps its
     * files there instead of in the app's private directory.
     */
    public static boolean useExternalStorage;

    public static void init(Context context) {
        useExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
