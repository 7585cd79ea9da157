/*
 * Filter effect stored in the LiteOrm table "filter_effect", adding a resource and a filter mode
 * to the BaseEffect fields. parseJsonArray builds lists from JSON text by calling parseJsonObject
 * for each element and skipping null results. getFilterTypeByMode turns mode text into a
 * MagicFilterType.
 */
package com.jalvedex.model;

import com.litesuits.orm.db.annotation.Table;
import com.jalvedex.bitmap.DownloadManager;
import com.jalvedex.utils.Utils;
import com.seu.magicfilter.filter.helper.MagicFilterType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(value = "filter_effect")
public class FilterEffect extends BaseEffect implements Serializable {

    public String resource;
    public String filterMode;

    public FilterEffect(JSONObject jsonObject) {
        super(jsonObject);
        resource = Utils.jsonString(jsonObject, "resource", "");
        filterMode = Utils.jsonString(jsonObject, "filter_mod", "");
    }

    public FilterEffect() {
        super();

    }

    public static FilterEffect parseJsonObject(JSONObject jsonObject) {
        return jsonObject == null ? null : new FilterEffect(jsonObject);
    }

    /**
     * Passes the tab value to DownloadManager.downloadFile with a null second argument, and only
     * when tab is not empty.
     */
    @Override
    public void loadImageRes() {
        if (Utils.isNotEmpty(tab)) {
            DownloadManager.downloadFile(tab, null);
        }
    }


    /**
     * Returns null rather than an empty list when Utils cannot parse the text as an array, so
     * callers must check for null.
     */
    public static List<FilterEffect> parseJsonArray(String jsonData) {
        JSONArray jsonArray = Utils.parseJsonArray(jsonData);
        List<FilterEffect> list = null;
        if (jsonArray != null) {
            list = new ArrayList<FilterEffect>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                FilterEffect effects = FilterEffect.parseJsonObject(Utils
                        .getJsonObject(jsonArray, i));
                if (effects != null) {
                    list.add(effects);
                }
            }
        }
        return list;
    }

    /**
     * Two filter effects are equal when their effectId values match, whatever their other fields
     * hold; any argument that is not a FilterEffect gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof FilterEffect) {
            result = this.effectId == ((FilterEffect) o).effectId;
        }
        return result;
    }

    /**
     * Enum.valueOf needs the exact constant name, so an unknown or differently cased mode throws
     * IllegalArgumentException, which is caught here so that null is returned.
     */
    public static MagicFilterType getFilterTypeByMode(String type) {
        MagicFilterType result = null;
        if (type != null) {
            try {
                result = MagicFilterType.valueOf(type);
            } catch (Exception e) {
            }
        }
        return result;
    }
}
