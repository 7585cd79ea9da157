// Stand-in for the Facebook SDK app invite dialog (not served here): no Facebook app exists, so it cannot show and an invite answers onError later on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static FacebookCallback<Result> sCallback;

    public static final class Result {
        private Result() {
        }
    }

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        sCallback = callback;
    }

    /**
     * The answer goes to the callback registered last, as the static show has no dialog of its own.
     */
    public static void show(Activity activity, AppInviteContent content) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (sCallback != null) {
                    sCallback.onError(new FacebookException("No Facebook app here"));
                }
            }
        });
    }
}
