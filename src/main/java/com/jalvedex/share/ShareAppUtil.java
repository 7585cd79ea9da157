/*
 * Builds and launches ACTION_SEND intents that share a local image or video file, either aimed at
 * one named activity or through the system chooser, and lists the activities able to receive such
 * a share. createInstagramIntent opens the store page for instagramPackageName when that package
 * has no launch intent. Otherwise it fills an AppInfoModel with the package and activity names and
 * passes it to createAppIntent. createSystemShare calls createAppIntent with a null model.
 * getShareApps queries PackageManager with the same image/video intent shape to describe each
 * matching activity.
 */
package com.jalvedex.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jalvedex.R;
import com.jalvedex.model.AppInfoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareAppUtil {

    /**
     * Package and activity class used together as the explicit ComponentName when the package is
     * installed.
     */
    private static String instagramPackageName = "com.instagram.android";
    private static String instagramLauncherName = "com.instagram.android.activity.ShareHandlerActivity";

    public static final int INSTAGRAM_SHARE_IMAGE_TYPE = 1;
    public static final int INSTAGRAM_SHARE_VIDEO_TYPE = 2;

    public static void createInstagramIntent(Activity activity, int type, String filePath) {
        // A null launch intent is treated as not installed; when it is non-null it serves only as
        // that check and is never started.
        Intent intent = activity.getPackageManager()
                .getLaunchIntentForPackage(instagramPackageName);
        if (intent == null) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=" + instagramPackageName)); //Instagram包名
            activity.startActivity(marketIntent);
        } else {
            AppInfoModel appInfoModel = new AppInfoModel();
            appInfoModel.setPackageName(instagramPackageName);
            appInfoModel.setLauncherName(instagramLauncherName);
            createAppIntent(activity, appInfoModel, type, filePath);
        }
    }

    public static void createSystemShare(Activity activity, int type, String filePath) {
        createAppIntent(activity, null, type, filePath);
    }

    /**
     * Both paths end in createChooser titled with R.string.Share; a null appInfoModel leaves the
     * intent implicit so any matching app is offered.
     */
    public static void createAppIntent(Activity activity, AppInfoModel appInfoModel, int type,
            String file) {
        Intent share = new Intent(Intent.ACTION_SEND);
        //System share passes no appInfoModel
        if (appInfoModel != null) {
            share.setComponent(new ComponentName(appInfoModel.getPackageName(),
                    appInfoModel.getLauncherName()));
        }

        if (type == INSTAGRAM_SHARE_IMAGE_TYPE) {
            share.setType("image/*");
        } else {
            share.setType("video/*");
        }

        File media = new File(file);
        Uri uri = Uri.fromFile(media);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(
                Intent.createChooser(share, activity.getResources().getString(R.string.Share)));
    }

    /**
     * Returns one AppInfoModel per resolved activity, in PackageManager's order, possibly empty;
     * label and icon are loaded for every entry up front.
     */
    public static List<AppInfoModel> getShareApps(Context context, int shareType) {
        PackageManager pManager = context.getPackageManager();
        List<AppInfoModel> appList = new ArrayList<>();

        // Mirrors createAppIntent's intent without the stream extra, so the listed activities are
        // those that would accept that share.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (shareType == INSTAGRAM_SHARE_IMAGE_TYPE) {
            intent.setType("image/*");
        } else {
            intent.setType("video/*");
        }

        List<ResolveInfo> allApps = pManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < allApps.size(); i++) {
            AppInfoModel appInfo = new AppInfoModel();
            ResolveInfo info = allApps.get(i);
            appInfo.setAppName(info.loadLabel(pManager).toString());
            appInfo.setIcon(info.loadIcon(pManager));
            appInfo.setPackageName(info.activityInfo.packageName);
            // activityInfo.name is the activity class, the same value createAppIntent expects as
            // the launcher name.
            appInfo.setLauncherName(info.activityInfo.name);
            appList.add(appInfo);
        }
        return appList;
    }
}
