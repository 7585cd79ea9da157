/*
 * Parses a JSON array of catalog groups, each with a "catelog" name and an "effects" value that is
 * turned into StickerEffect objects by the inherited parseJsonArray.
 */
package com.jalvedex.model;

import com.jalvedex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerEffectResponse extends StickerEffect implements Serializable{

    public String catelog;
    public List<StickerEffect> effects;

    /**
     * Uses the no-argument super constructor, so the inherited effect fields keep their defaults
     * and only catelog and effects are filled.
     */
    private StickerEffectResponse(JSONObject obj) {
        super();
        catelog = Utils.jsonString(obj, "catelog", "");
        // "effects" is read as a string and parsed again as a JSON array; effects is null when
        // that second parse fails.
        String resource = Utils.jsonString(obj, "effects", "");
        if (resource != null) {
            effects = parseJsonArray(resource);

        }
    }

    public static List<StickerEffectResponse> parseParentJsonArray(String str) {
        JSONArray arr = Utils.parseJsonArray(str);
        List<StickerEffectResponse> effectList = null;
        if (arr != null) {
            effectList = new ArrayList<StickerEffectResponse>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObj = Utils.getJsonObject(arr, i);
                StickerEffectResponse effect = new StickerEffectResponse(jsonObj);
                if (effect != null) {
                    effectList.add(effect);
                }
            }
        }

        return effectList;
    }
}
