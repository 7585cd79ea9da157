package com.jalvedex.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class BroadCastUtils {

    public static final String ACTION_EFFECTED_IMAGE_PATH = "effected_image_path";

    public static void sendBroadCast(Context context, String action, Bundle bundle) {
        if (context != null) {
            Intent intent = new Intent(action);
            intent.putExtras(bundle);
            // Restricting the intent to this app's package keeps the broadcast from reaching other
            // apps; it goes to the receivers this process registered locally.
            intent.setPackage(context.getPackageName());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
