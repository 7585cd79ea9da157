/*
 * Keeps the catalog for one kind of effect: filters when the instance is a FilterManager,
 * otherwise stickers. It holds three in-memory lists: downloaded ("Default"), "First" and
 * "Recommend". The constructor's background thread loads downloaded effects from the database,
 * then use counts and user-deleted ids from shared preferences. It then posts the downloaded ids
 * to the recommend endpoint and rebuilds the lists from the response. Adding or deleting an effect
 * updates the database and the persisted deleted-id list, and adding also drops the effect from
 * the other two lists. Callers must allow for null lists until that thread has loaded them.
 */
package com.jalvedex.manager;

import android.text.TextUtils;

import com.jalvedex.base.OnResultListener;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.EffectUseCount;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.URLRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectBaseManager<T extends BaseEffect> {

    /**
     * Values of the "catelog" field in the server response; each one selects which list the parsed
     * effects replace.
     */
    public static final String CATELOG_DEFAULT = "Default";
    public static final String CATELOG_FIRST = "First";
    public static final String CATELOG_RECOMMEND = "Recommend";

    /**
     * Held only while recommendEffectList is still null; fired once, with the outcome, by the
     * server request's handler and then cleared.
     */
    private OnResultListener mRecommendResultListener;
    protected List<T> defaultEffects;
    protected List<T> recommendEffectList;
    protected List<T> firstEffectList;
    /**
     * Ids the user removed; effects with these ids are skipped when the server sends a Default
     * list. The list is persisted per effect type.
     */
    protected List<Long> deleteEffects;
    /**
     * Per-effect use counts, persisted as a JSON array in shared preferences; entries with a zero
     * count are dropped.
     */
    protected List<EffectUseCount> useCountList;

    /**
     * Every list stays null until this thread has run loadDBData (the use counts also load on the
     * first addUseEffect). The order matters: the server request sends the ids of defaultEffects,
     * and its response handler needs deleteEffects to be loaded already.
     */
    public EffectBaseManager() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDBData();
                // don't use recommended filter deleted by user
                loadDeleteEffects();
                fetchResFromServer();
            }
        }).start();
    }

    /**
     * Does nothing until defaultEffects has been loaded, and does nothing for an effect that is
     * already present. Otherwise it marks the effect downloaded, stores it, removes equal entries
     * from both server lists, clears its id from the deleted list and logs one download.
     */
    public void addEffect(T effect) {
        if (effect != null && defaultEffects != null && !defaultEffects.contains(effect)) {
            effect.isDownloaded = true;
            defaultEffects.add(effect);
            DataManager.getDatabaseManager().insertOrReplace(effect);
            if (Utils.isNotEmpty(recommendEffectList)) {
                // Walks backwards so that a removal cannot shift entries that have not been
                // visited yet.
                for (int i = recommendEffectList.size() - 1; i >= 0; i--) {
                    T e = recommendEffectList.get(i);
                    if (e.equals(effect)) {
                        recommendEffectList.remove(i);
                        i--;
                    }
                }
            }

            if (Utils.isNotEmpty(firstEffectList)) {
                for (int i = firstEffectList.size() - 1; i >= 0; i--) {
                    T e = firstEffectList.get(i);
                    if (e.equals(effect)) {
                        firstEffectList.remove(i);
                        i--;
                    }
                }
            }

            addOrRemoveDeleteEffect(effect, false);

            // 0 means sticker and 1 means filter, the same convention EffectLogManager uses for
            // its effect types.
            int type = 0;
            if (effect instanceof FilterEffect) {
                type = 1;
            }
            EffectLogManager.addDownloadEffectCount(type, effect.effectId, true);
        }
    }

    public void delEffect(T effect) {
        if (effect != null && !defaultEffects.contains(effect)) {
            defaultEffects.remove(effect);
            DataManager.getDatabaseManager().delete(effect);
            addOrRemoveDeleteEffect(effect, true);
        }
    }

    /**
     * Searches the combined list in getAllEffects order (first, downloaded, recommend, plus any
     * subclass additions) and returns the first id match, or null.
     */
    public T getEffect(long effectId) {
        List<T> effectList = getAllEffects();
        for (T effect : effectList) {
            if (effectId == effect.effectId) {
                return effect;
            }
        }
        return null;
    }

    /**
     * Only the downloaded list counts here; ids of 0 or below always give false.
     */
    public boolean isDownloaded(long effectId) {
        boolean isDownloaded = false;
        if (effectId > 0 && !Utils.isEmpty(defaultEffects)) {
            for (T effect : defaultEffects) {
                if (effectId == effect.effectId) {
                    isDownloaded = true;
                    break;
                }
            }
        }
        return isDownloaded;
    }

    /**
     * Called from minusUseEffect when a count reaches zero. It removes the effect from memory and
     * from the database, and records its id so later server Default lists skip it.
     */
    public void delUseEffect(T effect) {
        if (effect != null && defaultEffects.contains(effect)) {
            defaultEffects.remove(effect);
            DataManager.getDatabaseManager().delete(effect);
            addOrRemoveDeleteEffect(effect, true);
        }
    }

    /**
     * Loads the stored counts on first use, then either increments the existing entry or appends a
     * new one whose count is its initial value plus one. Each change is saved to preferences
     * immediately.
     */
    public void addUseEffect(long effectId) {
        if (useCountList == null) {
            getUseData();
        }
        if (useCountList != null) {
            for (EffectUseCount effect : useCountList) {
                if (effectId == effect.effectId) {
                    effect.useCount ++;
                    saveUseCount();
                    return;
                }
            }
        }

        // No entry existed for this id; getUseData guarantees the list is non-null by this point.
        EffectUseCount useCount = new EffectUseCount();
        useCount.effectId = effectId;
        useCount.useCount = useCount.useCount + 1;
        useCountList.add(useCount);
        saveUseCount();
    }

    /**
     * Decrements the count but never below zero. When the count reaches zero, the entry is dropped
     * and every downloaded effect with that id is deleted through delUseEffect. Example: a count
     * of 1 becomes 0, so the entry is removed and the effect uninstalled. Ids of 0 or below, and
     * unknown ids, are ignored.
     */
    public void minusUseEffect(long effectId) {
        if (effectId > 0 && !Utils.isEmpty(useCountList)) {
            for (int i = 0; i < useCountList.size(); i++) {
                EffectUseCount effectUse = useCountList.get(i);
                if (effectUse.effectId == effectId) {
                    if (effectUse.useCount > 0) {
                        effectUse.useCount = effectUse.useCount - 1;
                    }
                    if (effectUse.useCount <= 0) {
                        useCountList.remove(effectUse);
                        for (int j = 0; j < defaultEffects.size(); j++) {
                            if (defaultEffects.get(j).effectId == effectId) {
                                delUseEffect(defaultEffects.get(j));
                            }
                        }
                    }
                    saveUseCount();
                    return;
                }
            }
        }
    }

    /**
     * Unknown ids and ids of 0 or below give 0.
     */
    public int getUseCount(long effectId) {
        int useCount = 0;
        if (effectId > 0 && !Utils.isEmpty(useCountList)) {
            for (EffectUseCount effect : useCountList) {
                if (effectId == effect.effectId) {
                    useCount = effect.useCount;
                    break;
                }
            }
        }
        return useCount;
    }

    /**
     * True only if an entry exists with a positive count.
     */
    public boolean isUseEffect(long effectId) {
        boolean isUse = false;
        if (!Utils.isEmpty(useCountList)) {
            for (EffectUseCount useEffect : useCountList) {
                if (effectId == useEffect.effectId) {
                    if (useEffect.useCount > 0) {
                        isUse = true;
                    }
                    break;
                }
            }
        }
        return isUse;
    }

    public List getDefaultEffects() {
        return defaultEffects;
    }

    /**
     * Builds a fresh list on each call, in the order first, downloaded, recommend, and skips lists
     * that are null or empty. Callers can change the returned list without touching the stored
     * lists.
     */
    public List getAllEffects() {
        List<T> effectList = new ArrayList<T>();
        if (Utils.isNotEmpty(firstEffectList)) {
            effectList.addAll(firstEffectList);
        }
        if (Utils.isNotEmpty(defaultEffects)) {
            effectList.addAll(defaultEffects);
        }
        if (Utils.isNotEmpty(recommendEffectList)) {
            effectList.addAll(recommendEffectList);
        }
        return effectList;
    }

    /**
     * If the recommend list is already set, the callback fires at once with true. Otherwise the
     * listener replaces any earlier one and fires when the server request finishes or fails.
     */
    public void queryRecommendEffectList(OnResultListener resultListener) {
        if (recommendEffectList == null) {
            mRecommendResultListener = resultListener;
        } else {
            if (resultListener != null) {
                resultListener.onFinish(true);
            }
        }
    }

    public List<T> getRecommendEffectList() {
        return recommendEffectList;
    }

    /**
     * Position in getAllEffects order of the first downloaded effect, or -1 if there is none. In
     * FilterManager the prepended none filter is downloaded, so the result there is 0.
     */
    public int getFirstDownloadIndex() {
        int index = -1;
        List<T> list = getAllEffects();
        int i = 0;
        for (T effect : list) {
            if (effect.isDownloaded) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }

    /**
     * Linear search by id; returns -1 for a null or empty list and when no id matches.
     */
    public static int getIndexById(long id, List<BaseEffect> effects) {
        if (!Utils.isEmpty(effects)) {
            for (int i = 0; i < effects.size(); i++) {
                BaseEffect effect = effects.get(i);
                if (effect.effectId == id) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * The ids of downloaded effects, sent as res_list so the server knows what the user already
     * has.
     */
    public JSONArray getIdArray() {
        JSONArray array = new JSONArray();
        if (Utils.isNotEmpty(defaultEffects)) {
            for (T effect : defaultEffects) {
                array.put(effect.effectId);
            }
        }
        return array;
    }

    /**
     * Replaces defaultEffects with the database rows for this manager's effect class, then reloads
     * the use counts.
     */
    private void loadDBData() {
        defaultEffects = DataManager.getDatabaseManager().getQueryAll(this instanceof FilterManager ? FilterEffect.class : StickerEffect.class);
        getUseData();
    }

    /**
     * Posts the effect kind and the downloaded ids. The response is expected to be a JSON array of
     * objects, each with a catelog name and an effects array.
     */
    private void fetchResFromServer() {
        URLRequest request = new URLRequest("api/get_recommend_resource");
        request.addPostParam("key", this instanceof FilterManager ? "filter" : "sticker");
        request.addPostParam("res_list", String.valueOf(getIdArray()));
        request.setDelegate(new URLRequest.RequestDelegate() {

            @Override
            public void requestFinished(URLRequest request) {
                String body = request.getString();
                JSONArray catelogArray = Utils.parseJsonArray(body);
                if (catelogArray != null) {
                    for (int i = 0; i < catelogArray.length(); i++) {
                        JSONObject catelogJson = Utils.getJsonObject(catelogArray, i);
                        String catelog = Utils.jsonString(catelogJson, "catelog", "");
                        JSONArray responseArray = Utils.getJsonArray(catelogJson, "effects");
                        if (responseArray != null) {
                            List<T> list = new ArrayList<T>(catelogArray.length());
                            for (int k = 0; k < responseArray.length(); k++) {
                                JSONObject jsonObject = Utils.getJsonObject(responseArray, k);
                                BaseEffect effect;
                                if (EffectBaseManager.this instanceof FilterManager) {
                                    effect = FilterEffect.parseJsonObject(jsonObject);
                                } else {
                                    effect = StickerEffect.parseJsonObject(jsonObject);
                                }
                                if (effect != null) {
                                    // Server-suggested effects are forced to not-downloaded.
                                    // Effects in any other catelog are dropped if the user deleted
                                    // them before.
                                    if (CATELOG_FIRST.equals(catelog) || CATELOG_RECOMMEND.equals(catelog)) {
                                        effect.isDownloaded = false;
                                    } else {
                                        if (Utils.isNotEmpty(deleteEffects)
                                                && deleteEffects.contains(effect.effectId)) {
                                            continue;
                                        }
                                    }
                                    effect.loadImageRes();
                                    effect.catelog = catelog;
                                    // Duplicates within one catelog are removed using the effect's
                                    // equals.
                                    if (!list.contains(effect)) {
                                        list.add((T) effect);
                                    }
                                }
                            }
                            // A catelog other than the three constants is parsed but its list is
                            // discarded.
                            if (CATELOG_DEFAULT.equals(catelog)) {
                                defaultEffects = list;
                            } else if (CATELOG_FIRST.equals(catelog)) {
                                firstEffectList = list;
                            } else if (CATELOG_RECOMMEND.equals(catelog)) {
                                recommendEffectList = list;
                            }
                        }
                    }
                    // Stores the server's Default list and then reloads from the database, so
                    // defaultEffects ends up as every stored row. removeLocalEffect then strips
                    // already-downloaded effects from the suggestion lists.
                    DataManager.getDatabaseManager().insertOrReplaceAll(defaultEffects);
                    loadDBData();
                    removeLocalEffect();
                }

                // Reports success even when the body did not parse as a JSON array.
                if (mRecommendResultListener != null) {
                    mRecommendResultListener.onFinish(true);
                    mRecommendResultListener = null;
                }
            }

            @Override
            public void requestFailed(URLRequest request, int code) {
                if (mRecommendResultListener != null) {
                    mRecommendResultListener.onFinish(false);
                    mRecommendResultListener = null;
                }
            }

        });
        request.start();
    }

    /**
     * Entries that are 0 or below, or unreadable (read as the default 0), are dropped. The list is
     * never null afterwards, even when nothing is stored.
     */
    private void loadDeleteEffects() {
        String key = this instanceof FilterManager ? "deleted_filters_key" : "deleted_stickers_key";
        String value = SharedPreferencesUtils.getString(key, "");
        if (Utils.isNotEmpty(value)) {
            JSONArray array = Utils.parseJsonArray(value);
            if (array != null) {
                deleteEffects = new ArrayList<Long>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    long id = Utils.getJsonArrayLong(array, i, 0);
                    if (id > 0) {
                        deleteEffects.add(id);
                    }
                }
            }
        }
        if (deleteEffects == null) {
            deleteEffects = new ArrayList<Long>();
        }
    }

    /**
     * Writes to preferences only when membership actually changes. remove receives a boxed Long
     * here, so it removes by value and not by index.
     */
    private void addOrRemoveDeleteEffect(BaseEffect effect, boolean isDelete) {
        if (effect != null) {
            long effectId = effect.effectId;
            if (isDelete && !deleteEffects.contains(effectId)) {
                deleteEffects.add(effectId);
                saveDeleteEffects();
            } else if (!isDelete && deleteEffects.contains(effectId)) {
                deleteEffects.remove(effectId);
                saveDeleteEffects();
            }
        }
    }

    private void saveDeleteEffects() {
        JSONArray array = new JSONArray();
        for (long id : deleteEffects) {
            array.put(id);
        }

        String key = this instanceof FilterManager ? "deleted_filters_key" : "deleted_stickers_key";
        SharedPreferencesUtils.saveString(key, array.toString());
    }

    /**
     * Expects objects with effect_id and use_count; entries that are malformed or not positive are
     * skipped. useCountList is replaced only when stored data parses, and it is never null
     * afterwards.
     */
    private void getUseData() {
        String key = this instanceof FilterManager ? "use_filters_key" : "use_stickers_key";
        String value = SharedPreferencesUtils.getString(key, "");
        if (!TextUtils.isEmpty(value)) {
            JSONArray array = Utils.parseJsonArray(value);
            if (array != null) {
                useCountList = new ArrayList<EffectUseCount>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = Utils.getJsonObject(array, i);
                    try {
                        EffectUseCount effect = new EffectUseCount();
                        effect.effectId = jsonObject.getLong("effect_id");
                        effect.useCount = jsonObject.getInt("use_count");
                        if (effect.useCount > 0) {
                            useCountList.add(effect);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (useCountList == null) {
            useCountList = new ArrayList<EffectUseCount>();
        }
    }

    /**
     * Writes every entry with a count of 0 or more; an empty or null list stores "[]".
     */
    private void saveUseCount() {
        JSONArray array = new JSONArray();
        if (useCountList != null) {
            for (EffectUseCount effect : useCountList) {
                JSONObject object = new JSONObject();
                try {
                    int count = effect.useCount;
                    if (count >= 0) {
                        object.put("effect_id", effect.effectId);
                        object.put("use_count", count);
                        array.put(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String key = this instanceof FilterManager ? "use_filters_key" : "use_stickers_key";
        SharedPreferencesUtils.saveString(key, array.toString());
    }

    /**
     * Removes from the First and Recommend lists any effect equal to one in defaultEffects,
     * walking backwards so indexes stay valid.
     */
    private void removeLocalEffect() {
        if (Utils.isNotEmpty(recommendEffectList)) {
            for (int i = recommendEffectList.size() - 1; i >= 0; i--) {
                T e = recommendEffectList.get(i);
                if (defaultEffects.contains(e)) {
                    recommendEffectList.remove(i);
                }
            }
        }

        if (Utils.isNotEmpty(firstEffectList)) {
            for (int i = firstEffectList.size() - 1; i >= 0; i--) {
                T e = firstEffectList.get(i);
                if (defaultEffects.contains(e)) {
                    firstEffectList.remove(i);
                }
            }
        }
    }
}
