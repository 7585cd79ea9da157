/*
 * Groups filter effects under a catalog name. parseParentJsonArray reads an array of JSON objects.
 * For each object, the "effects" value is read as text and parsed into a list by the inherited
 * parseJsonArray.
 */
package com.jalvedex.model;

import com.jalvedex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterEffectResponse  extends FilterEffect implements Serializable {
    public String catelog;
    public List<FilterEffect> effects;

    /**
     * Private, so instances come only from parseParentJsonArray; the implicit super() call leaves
     * the inherited FilterEffect fields at their defaults.
     */
    private FilterEffectResponse(JSONObject jsonObject) {
        catelog = Utils.jsonString(jsonObject, "catelog", "");
        String items = Utils.jsonString(jsonObject, "effects", "");
        if (items != null) {
            effects = parseJsonArray(items);
        }
    }

    /**
     * Returns null when Utils cannot parse the text as a JSON array.
     */
    public static List<FilterEffectResponse> parseParentJsonArray(String jsonData) {
        JSONArray jsonArray = Utils.parseJsonArray(jsonData);
        List<FilterEffectResponse> list = null;
        if (jsonArray != null) {
            list = new ArrayList<FilterEffectResponse>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                FilterEffectResponse resp = new FilterEffectResponse(Utils.getJsonObject(jsonArray, i));
                if (resp != null) {
                    list.add(resp);
                }
            }
        }
        return list;
    }
}
