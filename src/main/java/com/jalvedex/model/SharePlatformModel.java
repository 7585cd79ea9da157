/*
 * Holds one share target as a display name and an int drawable resource ID, read and written
 * through plain getters and setters with no validation.
 */
package com.jalvedex.model;

public class SharePlatformModel {
    private String appName;
    private int drawableRes;

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
