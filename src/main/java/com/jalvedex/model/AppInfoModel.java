/*
 * Holds one app that can receive a share, keeping its package name and launcher activity to be
 * read back through getters. Its app name and icon can be set but have no getters here.
 */
package com.jalvedex.model;

import android.graphics.drawable.Drawable;

/**
 * An app that can receive a share: its package and launcher activity.
 */
public class AppInfoModel {
    private String packageName;
    private String launcherName;
    private String appName;
    private Drawable icon;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLauncherName() {
        return launcherName;
    }

    public void setLauncherName(String launcherName) {
        this.launcherName = launcherName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
