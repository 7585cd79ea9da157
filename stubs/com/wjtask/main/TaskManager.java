// Stand-in for com.wjtask TaskManager (an outside library, not served here): starting a task only notes it in Logcat.
package com.wjtask.main;

import android.content.Context;
import android.util.Log;

public class TaskManager {
    private TaskManager() {
    }

    public static void startTask(Context context, boolean fromLaunch) {
        Log.i("TaskManager", "startTask fromLaunch=" + fromLaunch);
    }

    /**
     * No task runs here, so none waits for the network.
     */
    public static boolean isNeedRecheckNet() {
        return false;
    }
}
