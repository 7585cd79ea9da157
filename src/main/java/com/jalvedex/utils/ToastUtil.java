package com.jalvedex.utils;

/**
 * Short toasts on the application context, from any thread.
 */
public class ToastUtil {

    public static void showShort(String text) {
        UIUtils.showToast(SysUtils.sContext, text);
    }
}
