/*
 * Fetches push messages from the server and shows them as system notifications that open
 * MainActivity. checkMessages is the entry point: it first checks whether to post a reuse
 * reminder. Then, at most once every ten minutes and only while no fetch is running, it requests
 * messages newer than the stored max ID and passes each one to showNotification. Notification IDs
 * come from nextNotificationId, which keeps a per-day JSON list of used IDs in shared preferences.
 * The static isFetching flag and the preference keys for the last fetch time, max ID and reuse
 * times carry state between calls.
 */
package com.jalvedex.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalvedex.R;
import com.jalvedex.main.MainActivity;
import com.jalvedex.manager.CameraManager;
import com.jalvedex.manager.EffectLogManager;
import com.jalvedex.model.NotificationMessage;
import com.jalvedex.utils.DateUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.URLRequest;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppNotificationManager {

    /**
     * Prevents overlapping requests: set before start() and cleared in both delegate callbacks.
     */
    private static boolean isFetching = false;
    /**
     * 7*24*3600*1000 = 604,800,000 ms, which still fits in int arithmetic before it is widened to
     * long.
     */
    private static long REUSE_DELAY = 7 * 24 * 3600 * 1000;//距上次启动超过7天后开始推送
    /**
     * 86,400,000 ms, the minimum gap between two reuse reminders.
     */
    private static long REUSE_MORE_DELAY = 24 * 3600 * 1000;//之后每天最多一次


    public static void showNotification(Context context, NotificationMessage message) {
        if (message != null) {
            // A fresh ID per call keeps earlier notifications on screen and gives each
            // PendingIntent its own request code, so each one carries its own extras.
            int nextid = nextNotificationId();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("notification_type",message.getTarget());
            intent.putExtra("notification_data",message.getLink());
            intent.putExtra("notification_id", message.getId());

            PendingIntent contentIntent = PendingIntent.getActivity(context, nextid,
                    intent, 0);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(message.getTitle())
                    .setContentText(message.getContent()).setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

            // Auto-cancel removes the notification from the shade once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(nextid, notification);

            //缓存显示成功次数
            EffectLogManager.addDownloadEffectCount(2, message.getId(), true);

        }
    }

    /**
     * Returns the next ID in today's sequence. The list restarts when isSameDay reports a
     * different day, so the first ID of a day is 1, and each later one is the last stored entry
     * plus 1. Example: with [1,2] stored today, this returns 3 and saves [1,2,3].
     */
    private static int nextNotificationId() {
        long lastIdTime = SharedPreferencesUtils.getLong("notification_ids_time");
        Date lastDate = null;
        if (lastIdTime > 0) {
            lastDate = new Date(lastIdTime);
        }

        Date currentDate = new Date();

        JSONArray idsArray;
        if (DateUtils.isSameDay(lastDate, currentDate)) {
            String idsStr = SharedPreferencesUtils.getString("notification_ids", "");
            if (Utils.isEmpty(idsStr)) {
                idsArray = new JSONArray();
            } else {
                idsArray = Utils.parseJsonArray(idsStr);
            }
        } else {
            idsArray = new JSONArray();
            // The timestamp is rewritten only on a day change, so it marks when the current list
            // was started.
            SharedPreferencesUtils.saveLong("notification_ids_time", currentDate.getTime());
        }
        int index;
        if (idsArray.length() <= 0) {
            index = 1;
        } else {
            int lastId = Utils.getJsonArrayInt(idsArray, idsArray.length() - 1, 0);
            index = lastId + 1;
        }
        idsArray.put(index);


        SharedPreferencesUtils.saveString("notification_ids", idsArray.toString());
        LogUtils.w("nextid %s jsonarray %s", index, idsArray);
        return index;
    }

    public static void checkMessages(Context context) {
        if (!isFetching) {

            //提示重用
            showReuseNotification(context);


            final long lastFetchMessageTime = SharedPreferencesUtils
                    .getLong("notification_last_fetch_time");
            final long currentTime = System.currentTimeMillis();

            // Ten-minute throttle (600,000 ms). The reuse reminder above runs before this check,
            // so it is evaluated even when the fetch is skipped.
            if (currentTime - lastFetchMessageTime < 10 * 60 * 1000) {
                LogUtils.d("fetch message time not enough");
                return;
            }

            isFetching = true;

            URLRequest req = new URLRequest("/api/get_message");
            req.addPostParam("key", "push_event");
            // The server receives the highest message ID already seen, so it can leave out older
            // messages.
            final long maxId = SharedPreferencesUtils.getLong("notification_max_id");
            req.addPostParam("max_message_id", String.valueOf(maxId));
            req.setDelegate(new URLRequest.RequestDelegate() {

                @Override
                public void requestFinished(URLRequest request) {
                    final String msg = request.getString();
                    JSONArray jsonArr = Utils.parseJsonArray(msg);
                    if (jsonArr != null) {
                        // Tracks the largest ID in this batch, so the next request starts after
                        // the messages shown now.
                        long newMaxId = maxId;
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject data = Utils.getJsonObject(jsonArr, i);
                            final NotificationMessage notificationMessage = NotificationMessage
                                    .fromJson(data);
                            if (data != null) {
                                newMaxId = Math.max(newMaxId, notificationMessage.getId());
                                // Each message is shown on the handler thread with the application
                                // context rather than the caller's context.
                                UIUtils.runInHandlerThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        AppNotificationManager.showNotification(
                                                CameraManager.getApplicationContext(),
                                                notificationMessage);
                                    }
                                });
                            }
                        }

                        // Saved only when it grew, so an empty batch or one with only older IDs
                        // leaves the stored value alone.
                        if (newMaxId > maxId) {
                            SharedPreferencesUtils.saveLong("notification_max_id", newMaxId);
                        }
                    }

                    // The fetch time, taken when the request started, is saved only on success.
                    // requestFailed clears isFetching without saving it, so a failed fetch can be
                    // retried on the next call without waiting ten minutes.
                    isFetching = false;
                    SharedPreferencesUtils.saveLong("notification_last_fetch_time", currentTime);
                }

                @Override
                public void requestFailed(URLRequest request, int error) {
                    isFetching = false;
                }

            }).start();
        }
    }

    /**
     * Posts a reminder only when the last launch is more than 7 days old and the last reminder
     * more than a day old. The reminder time is saved before showing, and the message uses ID -1,
     * which showNotification also passes to the count log.
     */
    private static void showReuseNotification(Context context) {
        long lastLaunchTime = SharedPreferencesUtils.getLong("app_last_lauch");
        long reuseLaunchTime = SharedPreferencesUtils.getLong("app_last_reuse_noti_lauch");
        long currentTime = System.currentTimeMillis();
        // A non-positive stored launch time means no reminder is shown.
        if (lastLaunchTime > 0 && currentTime - lastLaunchTime > REUSE_DELAY) {
            //距上次提醒超过一天才再次通知
            if (currentTime - reuseLaunchTime > REUSE_MORE_DELAY) {
                SharedPreferencesUtils.saveLong("app_last_reuse_noti_lauch", currentTime);
                NotificationMessage notificationMessage = new NotificationMessage();
                notificationMessage.setId(-1);
                notificationMessage.setTitle(context.getString(R.string.photo_save_share_red_title));
                notificationMessage.setContent(context.getString(R.string.notification_reuse_desc));
                notificationMessage.setTarget(1);
                showNotification(context, notificationMessage);
            }
        }

    }

}
