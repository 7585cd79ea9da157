/*
 * Keeps four sets of positive ids (shared stickers, shared filters, purchased stickers, purchased
 * filters) in one lazily created instance. Each set is stored in preferences as a JSON array under
 * its own key. All four are loaded when the instance is built, and each add writes its whole list
 * back. Lookups search the in-memory lists.
 */
package com.jalvedex.manager;

import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class EffectActiveDownloadManager {
    private static EffectActiveDownloadManager effectActiveDownloadManager;

    private List<Long> mPurchasedStickers;
    private List<Long> mPurchasedFitlers;
    private List<Long> mSharedStickers;
    private List<Long> mSharedFilters;

    private EffectActiveDownloadManager() {
        loadLocalData();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and load preferences
     * only once.
     */
    public static synchronized EffectActiveDownloadManager getManager() {
        if (effectActiveDownloadManager == null) {
            effectActiveDownloadManager = new EffectActiveDownloadManager();
        }
        return effectActiveDownloadManager;
    }

    /**
     * Ids of 0 or below are ignored, and duplicates are skipped, so the list and its stored copy
     * change only for new ids.
     */
    public void addSharedSticker(long stickerId) {
        if (stickerId <= 0) {
            return;
        }
        if (!mSharedStickers.contains(stickerId)) {
            mSharedStickers.add(stickerId);
            saveLocalData(1);
        }
    }

    public void addSharedFilter(long filterId) {
        if (filterId <= 0 ) {
            return;
        }
        if (!mSharedFilters.contains(filterId)) {
            mSharedFilters.add(filterId);
            saveLocalData(0);
        }
    }

    public void addPurchasedSticker(long stickerId) {
        if (stickerId <= 0 ) {
            return;
        }
        if (!mPurchasedStickers.contains(stickerId)) {
            mPurchasedStickers.add(stickerId);
            saveLocalData(3);
        }
    }

    /**
     * Unlike the other adders, this one writes the list back even when the id was already present.
     */
    public void addPurchasedFilter(long filterId) {
        if (filterId <= 0) {
            return;
        }
        if (!mPurchasedFitlers.contains(filterId)) {
            mPurchasedFitlers.add(filterId);
        }
        saveLocalData(2);
    }

    /**
     * Non-positive ids always return false without searching, matching the adders, which never
     * store them.
     */
    public boolean isSharedSticker(long stickerId) {
        if (stickerId > 0) {
            return mSharedStickers.contains(stickerId);
        }
        return false;
    }

    public boolean isSharedFilter(long filterId) {
        if (filterId > 0) {
            return mSharedFilters.contains(filterId);
        }
        return false;
    }

    public boolean isPurchasedSticker(long stickerId) {
        if (stickerId > 0) {
            return mPurchasedStickers.contains(stickerId);
        }
        return false;
    }

    public boolean isPurchasedFilter(long filterId) {
        if (filterId > 0) {
            return mPurchasedFitlers.contains(filterId);
        }
        return false;
    }

    /**
     * jsonToList never returns null, so each list is usable right after this runs, even when
     * nothing was saved.
     */
    private void loadLocalData() {
        String savedIds = SharedPreferencesUtils.getString("shared_filter_list", "");
        mSharedFilters = jsonToList(savedIds);

        savedIds = SharedPreferencesUtils.getString("shared_sticker_list", "");
        mSharedStickers = jsonToList(savedIds);

        savedIds = SharedPreferencesUtils.getString("purchased_filter_list", "");
        mPurchasedFitlers = jsonToList(savedIds);

        savedIds = SharedPreferencesUtils.getString("purchased_sticker_list", "");
        mPurchasedStickers = jsonToList(savedIds);
    }

    /**
     * Type codes: 0 shared filters, 1 shared stickers, 2 purchased filters, 3 purchased stickers.
     * Any other code matches no case and nothing is saved.
     */
    private void saveLocalData(int type) {
        List<Long> data = null;
        String key = null;
        switch (type) {
            case 0:
                data = mSharedFilters;
                key = "shared_filter_list";
                break;
            case 1:
                data = mSharedStickers;
                key = "shared_sticker_list";
                break;
            case 2:
                data = mPurchasedFitlers;
                key = "purchased_filter_list";
                break;
            case 3:
                data = mPurchasedStickers;
                key = "purchased_sticker_list";
                break;
        }
        if (data == null || Utils.isEmpty(key)) {
            return;
        }
        JSONArray dataJson = listToJson(data);
        if (dataJson != null) {
            SharedPreferencesUtils.saveString(key, dataJson.toString());
        }
    }

    /**
     * An empty or unparsable string gives an empty list. Entries read as 0 or below are dropped,
     * so a saved [5,0,-2] loads as [5].
     */
    private List<Long> jsonToList(String jsonStr) {
        List<Long> result = null;
        if (Utils.isNotEmpty(jsonStr)) {
            JSONArray array = Utils.parseJsonArray(jsonStr);
            if (array != null) {
                result = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    long id = Utils.getJsonArrayLong(array, i, 0);
                    if (id > 0) {
                        result.add(id);
                    }
                }
            }
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Stores each id as a JSON number, so the array round-trips through jsonToList.
     */
    private JSONArray listToJson(List<Long> data) {
        JSONArray array = new JSONArray();
        for (long id : data) {
            array.put(id);
        }
        return array;
    }
}
