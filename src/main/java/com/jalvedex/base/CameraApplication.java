/*
 * Application entry point that, when the process starts, initializes CameraManager with the
 * application, activates app event logging and installs multidex support.
 */
package com.jalvedex.base;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.appevents.AppEventsLogger;
import com.jalvedex.manager.CameraManager;

public class CameraApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        CameraManager.initApplication(this);
        AppEventsLogger.activateApp(this);
        MultiDex.install(this);
    }
}
