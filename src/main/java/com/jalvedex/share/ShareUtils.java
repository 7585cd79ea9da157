/*
 * Wraps the Facebook SDK's app invite, photo share and link share dialogs behind one static result
 * listener. Each share call first runs showNetworkError, then stores the caller's listener in
 * mOnShareFinishListener. shareFbApp shows the invite dialog directly; the photo and link shares
 * go through login, which creates a fresh CallbackManager and, once a valid token exists, has init
 * build the ShareDialog whose callbacks report the outcome. The hosting activity must forward
 * onActivityResult here so the current CallbackManager receives login and dialog results.
 * fireFinishListener maps 0, 1 and 2 to success, cancel and error, then clears the listener.
 */
package com.jalvedex.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.jalvedex.R;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.manager.CameraManager;
import com.jalvedex.manager.NetWorkManager;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareUtils {

    /**
     * Replaced by login and by shareFbApp on each run, so onActivityResult only feeds the most
     * recent one; null until the first share attempt.
     */
    private static CallbackManager callbackManager;
    /**
     * Built in init after a successful login; sharePhoto and sharePhotoLink call show on it only
     * inside the login callback, after init has run.
     */
    private static ShareDialog shareDialog;
    /**
     * A single pending listener: a new share call overwrites one that has not yet fired.
     */
    private static OnShareFinishListener mOnShareFinishListener;

    public interface OnShareFinishListener {
        void onSuccess();

        void onCancel();

        void onError();
    }

    /**
     * Returns without storing the listener when showNetworkError is true; unlike the photo and
     * link shares, no login step is taken.
     */
    public static void shareFbApp(Activity activity, OnShareFinishListener onShareFinishListener) {
        if (!showNetworkError(activity)) {
            mOnShareFinishListener = onShareFinishListener;
            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                        .setPreviewImageUrl(
                                "http://cdn.example"
                                        + "/camera/fb_preview.jpg")
                        .setDestination(AppInviteContent.Builder.Destination.FACEBOOK).build();
                final AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
                // A fresh CallbackManager replaces any earlier one; onActivityResult must reach it
                // for the callbacks below to fire.
                callbackManager = CallbackManager.Factory.create();

                appInviteDialog.registerCallback(callbackManager,
                        new FacebookCallback<AppInviteDialog.Result>() {
                            @Override
                            public void onSuccess(AppInviteDialog.Result result) {
                                fireFinishListener(0);
                            }

                            @Override
                            public void onCancel() {
                                fireFinishListener(1);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                fireFinishListener(2);
                            }
                        });
                AppInviteDialog.show(activity, content);
            } else {
                // Reported before the toast, so the listener is already cleared when the toast
                // shows.
                fireFinishListener(2);
                showSupportFbToast(activity);
            }
        }
    }


    /**
     * Call from the hosting activity's onActivityResult; before any share callbackManager is null
     * and this does nothing.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void sharePhoto(final Activity activity, final Bitmap bitmap,
            final OnShareFinishListener onShareFinishListener) {
        if (!showNetworkError(activity)) {
            // Stored before login, as in sharePhotoLink, so a failed login reaches this listener.
            mOnShareFinishListener = onShareFinishListener;
            // login calls back at once when a valid token exists, otherwise only after the login
            // result arrives through onActivityResult.
            login(activity, new OnResultListener() {
                @Override
                public void onFinish(boolean succ, Object... args) {
                    if (succ) {
                        SharePhoto photo = new SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .build();
                        List<SharePhoto> photos = new ArrayList<>(1);
                        photos.add(photo);
                        SharePhotoContent content = new SharePhotoContent.Builder()
                                .setPhotos(photos)
                                .build();
                        LogUtils.w("ShareDialog.canShow(ShareLinkContent.class) %s",
                                ShareDialog.canShow(SharePhotoContent.class));
                        // When canShow is false the share ends as error code 2 plus the update
                        // toast.
                        if (ShareDialog.canShow(SharePhotoContent.class)) {
                            shareDialog.show(content);
                        } else {
                            fireFinishListener(2);
                            showSupportFbToast(activity);
                        }
                    } else {
                        // Login cancel and login error both arrive as succ false and are reported
                        // as cancel (1), not error.
                        fireFinishListener(1);
                    }
                }
            });
        }
    }

    public static void shareDefaultEffect(Activity activity, String path,
            OnShareFinishListener onShareFinishListener) {
        // Shares a link to the app's store listing, with path as the preview image and the title
        // and description read from string resources through CameraManager's application context.
        sharePhotoLink(activity, "https://play.google.com/store/apps/details?id=com.jalvedex.camera",
                path,
                CameraManager.getApplicationContext().getString(R.string.app_name),
                CameraManager.getApplicationContext().getString(R.string.share_effect_desc),
                onShareFinishListener);
    }

    /**
     * path is parsed with Uri.parse and used as the image URL, so it is expected as a URL string;
     * link becomes the content URL.
     */
    public static void sharePhotoLink(final Activity activity, final String link, final String path,
            final String title, final String desc,
            final OnShareFinishListener onShareFinishListener) {
        if (!showNetworkError(activity)) {
            mOnShareFinishListener = onShareFinishListener;
            login(activity, new OnResultListener() {
                @Override
                public void onFinish(boolean succ, Object... args) {
                    if (succ) {
                        // Checked only after login, so shareDialog has been built by init before
                        // show is called.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentTitle(title)
                                    .setImageUrl(Uri.parse(path))
                                    .setContentUrl(Uri.parse(link))
                                    .setContentDescription(desc)
                                    .build();
                            shareDialog.show(linkContent);
                        } else {
                            fireFinishListener(2);
                            showSupportFbToast(activity);
                        }
                    } else {
                        fireFinishListener(1);
                    }
                }
            });
        }
    }

    /**
     * Synchronized on the class, like init. Always recreates callbackManager, so the LoginManager
     * callback and the ShareDialog that init registers share one manager.
     */
    private static synchronized void login(final Activity activity, final OnResultListener
            onResultListener) {
        callbackManager = CallbackManager.Factory.create();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        LogUtils.d("accessToken %s", accessToken);
        // A missing or expired token starts a publish-permission login; its result comes back
        // later through onActivityResult, so the callback registered right after still receives
        // it.
        if (accessToken == null || accessToken.isExpired()) {
            LoginManager.getInstance().
                    logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            LogUtils.d("LoginResult %s token %s", loginResult,
                                    loginResult.getAccessToken());
                            init(activity);
                            if (onResultListener != null) {
                                onResultListener.onFinish(true);
                            }
                        }

                        @Override
                        public void onCancel() {
                            LogUtils.w("onCancel login");
                            if (onResultListener != null) {
                                onResultListener.onFinish(false);
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            LogUtils.w("error ");
                            if (onResultListener != null) {
                                onResultListener.onFinish(false);
                            }
                        }
                    });
        } else {
            // With a usable token the dialog is built and onFinish(true) runs at once, on the
            // caller's thread.
            init(activity);
            if (onResultListener != null) {
                onResultListener.onFinish(true);
            }
        }
    }

    /**
     * Replaces any earlier ShareDialog and binds the new one to this activity and the current
     * callbackManager.
     */
    private static synchronized void init(final Activity activity) {
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        fireFinishListener(0);
                    }

                    @Override
                    public void onCancel() {
                        fireFinishListener(1);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        fireFinishListener(2);
                    }
                });
    }

    /**
     * Example: fireFinishListener(1) calls onCancel and then nulls the field, so a later callback
     * for the same share finds null and does nothing. A code other than 0 to 2 calls nothing but
     * still clears the listener.
     */
    private static void fireFinishListener(int type) {
        if (mOnShareFinishListener != null) {
            if (type == 0) {
                mOnShareFinishListener.onSuccess();
            } else if (type == 1) {
                mOnShareFinishListener.onCancel();
            } else if (type == 2) {
                mOnShareFinishListener.onError();
            }
            mOnShareFinishListener = null;
        }
    }

    private static void showSupportFbToast(Activity activity) {
        UIUtils.showToast(activity, activity.getString(R.string.fb_update_toast));
    }

    /**
     * True only when an activity is given, the checked package is not installed and NetWorkManager
     * reports offline; the error dialog is then already shown. When that package is installed,
     * network state is not checked.
     */
    private static boolean showNetworkError(Activity activity) {
        boolean offLine = false;
        if (activity != null) {
            boolean fbInstall = Utils.isAppInstalled(activity, "com.facebook.katana");
            LogUtils.d("isfbinstall %s", fbInstall);
            if (!fbInstall) {
                if (NetWorkManager.isOffLine()) {
                    NetWorkManager.showNetworkErrorDialog(activity);
                    offLine = true;
                }
            }
        }
        return offLine;
    }
}
