package com.jalvedex.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadCastUtils {

    public static final String ACTION_EFFECTED_IMAGE_PATH = "effected_image_path";

    public static void sendBroadCast(Context context, String action, Bundle bundle) {
        if (context != null) {
            Intent intent = new Intent(action);
            intent.putExtras(bundle);
            // Restricting the intent to this app's package keeps the broadcast from reaching other
            // apps.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

}
