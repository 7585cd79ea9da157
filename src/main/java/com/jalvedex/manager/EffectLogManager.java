/*
 * Counts per-effect events in EffectLog database rows keyed by type and id: 0 for sticker, 1 for
 * filter, and 2 and 3 for the notification kinds named in the branches below. For stickers and
 * filters, a use event also decrements that effect's use count in its manager, which can uninstall
 * the effect once the count reaches zero. uploadAllEffectCount posts all rows grouped by type, at
 * most once per five-hour window, and deletes them only after a successful request.
 */
package com.jalvedex.manager;

import com.jalvedex.model.EffectLog;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.URLRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectLogManager {

    /**
     * 5 × 60 × 60 × 1000 = 18,000,000 ms.
     */
    private static final long UPLOAD_DURATION = 5 * 60 * 60 * 1000;//5hours

    /**
     *
     * @param effectType:filter:1;sticker:0
     */
    public static void addDownloadEffectCount(int effectType, long effectId, boolean isDownload) {
        // Only stickers and filters touch a manager, and only for use events (isDownload false). A
        // use consumes one of the effect's stored use counts when one is left.
        if (effectType < 2) {
            if (!isDownload) {//点击使用，减一
                boolean isUse;
                if (effectType == 0) {
                    isUse = StickerManager.getManager().isUseEffect(effectId);
                } else {
                    isUse = FilterManager.getManager().isUseEffect(effectId);
                }
                LogUtils.d("addDownloadEffectCount isUse %s id %s", isUse, effectId);
                if (isUse) {
                    if (effectType == 0) {
                        StickerManager.getManager().minusUseEffect(effectId);
                    } else {
                        FilterManager.getManager().minusUseEffect(effectId);
                    }
                }
            }
        }

        // Reuses the first row matching this type and id, or starts a new one, then bumps the
        // download or use counter and writes the row.
        List<EffectLog> effectLogs = DataManager.getDatabaseManager().getQueryByWhereFeilds(EffectLog.class, "effectType = ? AND effectId  = ?", new String[] {String.valueOf(effectType), String.valueOf(effectId)});
        LogUtils.d("addDownloadEffectCount %s %s isDownload %s effectLogs %s", effectType, effectId, isDownload, effectLogs);
        EffectLog effectLog;
        if (Utils.isEmpty(effectLogs)) {
            effectLog = new EffectLog();
            effectLog.setEffectId(effectId);
            effectLog.setEffectType(effectType);
        } else {
            effectLog = effectLogs.get(0);
        }
        if (isDownload) {
            effectLog.addDownloadCount();
        } else {
            effectLog.addUseCount();
        }
        DataManager.getDatabaseManager().insert(effectLog);
    }

    /**
     * Batch form for sticker use events. tempList caches the rows already touched, so repeated ids
     * add to one row. Example: [5, 5, 7] gives row 5 two uses and row 7 one use, saved in a single
     * insertAll. Each occurrence still decrements the manager's count separately.
     */
    public static void addStickerEffectCounts(List<Long> effectIds) {
        if (!Utils.isEmpty(effectIds)) {
            LogUtils.w("addStickerEffectCounts effectIds %s", effectIds);
            List<EffectLog> tempList = new ArrayList<EffectLog>(effectIds.size());
            for (long id : effectIds) {
                boolean isUse = StickerManager.getManager().isUseEffect(id);
                if (isUse) {
                    StickerManager.getManager().minusUseEffect(id);
                }
                EffectLog effectLog = findStickerEffectLog(tempList, id);
                if (effectLog == null) {
                    List<EffectLog> effectLogs = DataManager.getDatabaseManager().getQueryByWhereFeilds(EffectLog.class, "effectType = ? AND effectId  = ?", new String[] {String.valueOf(0), String.valueOf(id)});
                    if (Utils.isEmpty(effectLogs)) {
                        effectLog = new EffectLog();
                        effectLog.setEffectId(id);
                        effectLog.setEffectType(0);
                    } else {
                        effectLog = effectLogs.get(0);
                    }
                    tempList.add(effectLog);
                }
                effectLog.addUseCount();
            }
            DataManager.getDatabaseManager().insertAll(tempList);
        }
    }

    /**
     * Looks only at sticker rows (type 0) in the given batch and returns null when none matches.
     */
    private static EffectLog findStickerEffectLog(List<EffectLog> list, long id) {
        if (Utils.isNotEmpty(list)) {
            for (EffectLog effectLog : list) {
                if (effectLog.getEffectType() == 0 && effectLog.getEffectId() == id) {
                    return effectLog;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Example: after an upload at time T, a call at T plus 4 hours does nothing and a call at T
     * plus 5 hours uploads. A missing array is posted as an empty string. On failure nothing
     * changes, so the same rows are sent on the next eligible call.
     */
    public static void uploadAllEffectCount() {
        long preTime = SharedPreferencesUtils.getLong("effect_log_upload_time");
        long curTime = System.currentTimeMillis();
        if (curTime - preTime >= UPLOAD_DURATION) {
            JSONObject jsonObject = getAllEffectCount();
            LogUtils.w("uploadAllEffectCount %s", jsonObject);
            if (jsonObject != null) {
                URLRequest request = new URLRequest("api/resource_stat");
                JSONArray filterArray = Utils.getJsonArray(jsonObject, "filter");
                JSONArray stickerArray = Utils.getJsonArray(jsonObject, "sticker");
                JSONArray notiArray = Utils.getJsonArray(jsonObject, "notification");
                JSONArray newsfeedNotiArray = Utils.getJsonArray(jsonObject, "newsfeed");

                request.addPostParam("filter", filterArray == null ? "" : String.valueOf(filterArray));
                request.addPostParam("sticker", stickerArray == null ? "" : String.valueOf(stickerArray));
                request.addPostParam("notification", notiArray == null ? "" : String.valueOf(notiArray));
                request.addPostParam("newsfeed", newsfeedNotiArray == null ? "" : String.valueOf(newsfeedNotiArray));
                request.setDelegate(new URLRequest.RequestDelegate() {
                    @Override
                    public void requestFinished(URLRequest request) {
                        SharedPreferencesUtils.saveLong("effect_log_upload_time", System.currentTimeMillis());
                        DataManager.getDatabaseManager().deleteAll(EffectLog.class);
                    }

                    @Override
                    public void requestFailed(URLRequest request, int code) {
                    }

                }).start();
            }
        }
    }

    /**
     * Returns null when there are no rows. Types 0 and 1 report download_count and apply_count;
     * other types report the same two counters as show_count and click_count. A row whose type is
     * outside 0 to 3 is built but never added. A JSONException leaves the object partly filled.
     */
    private static JSONObject getAllEffectCount() {
        JSONObject jsonObject = null;
        List<EffectLog> effectLogs = DataManager.getDatabaseManager().getQueryAll(EffectLog.class);
        if (!Utils.isEmpty(effectLogs)) {
            jsonObject = new JSONObject();

            JSONArray filterArray = new JSONArray();
            JSONArray stickerArray = new JSONArray();
            JSONArray notificationArray = new JSONArray();
            JSONArray newsfeedNotificationArray = new JSONArray();
            try {
                for (EffectLog effectLog : effectLogs) {
                    JSONObject logJson = new JSONObject();
                    if (effectLog.getEffectType() < 2) {
                        logJson.put("id", effectLog.getEffectId());
                        logJson.put("download_count", effectLog.getDownloadCount());
                        logJson.put("apply_count", effectLog.getApplyCount());
                    } else {
                        logJson.put("id", effectLog.getEffectId());
                        logJson.put("show_count", effectLog.getDownloadCount());
                        logJson.put("click_count", effectLog.getApplyCount());
                    }
                    if (effectLog.getEffectType() == 1) {//filter
                        filterArray.put(logJson);
                    } else if (effectLog.getEffectType() == 0){//sticker
                        stickerArray.put(logJson);
                    } else if (effectLog.getEffectType() == 2) {//notification
                        notificationArray.put(logJson);
                    } else if (effectLog.getEffectType() == 3) {//newsfeed notification
                        newsfeedNotificationArray.put(logJson);
                    }
                }
                jsonObject.put("filter", filterArray);
                jsonObject.put("sticker", stickerArray);
                jsonObject.put("notification", notificationArray);
                jsonObject.put("newsfeed", newsfeedNotificationArray);
            } catch (JSONException e) {
            }
        }

        return jsonObject;
    }
}
