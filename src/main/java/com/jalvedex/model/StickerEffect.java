/*
 * Builds sticker effects from JSON and starts downloads of their files. The JSON constructor lets
 * BaseEffect read the shared fields and then collects the "resource" array. parseJsonArray turns a
 * JSON array string into a list by passing each element to parseJsonObject. loadImageRes fetches
 * the tab file whenever it is non-empty, and the resource files only for effects marked as
 * downloaded.
 */
package com.jalvedex.model;

import com.litesuits.orm.db.annotation.Table;
import com.jalvedex.bitmap.DownloadManager;
import com.jalvedex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Table("sticker_effect")
public class StickerEffect extends BaseEffect implements Serializable {

    /**
     * Stays null when the JSON has no "resource" array, and always when the no-argument
     * constructor is used.
     */
    public ArrayList<String> resource;

    public StickerEffect(JSONObject jsonObject) {
        super(jsonObject);
        JSONArray arr = Utils.getJsonArray(jsonObject, "resource");

        if (arr != null) {
            resource = new ArrayList<String>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                String t = Utils.jsonArrayString(arr, i, "");
                // Empty entries are dropped, so the list can be shorter than the JSON array.
                if (Utils.isNotEmpty(t)) {
                    resource.add(t);
                }
            }

        }
    }

    public StickerEffect() {
        super();
    }

    @Override
    public void loadImageRes() {
        if(Utils.isNotEmpty(tab)) {
            DownloadManager.downloadFile(tab, null);
        }

        if (isDownloaded) {
            if (Utils.isNotEmpty(resource)) {
                for (String url : resource) {
                    DownloadManager.downloadFile(url, null);
                }
            }
        }
    }

    public static StickerEffect parseJsonObject(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        } else {
            return new StickerEffect(jsonObj);
        }
    }

    /**
     * Returns null, not an empty list, when the string does not parse as an array; null elements
     * are skipped.
     */
    public static List<StickerEffect> parseJsonArray(String str) {
        JSONArray arr = Utils.parseJsonArray(str);
        List<StickerEffect> effectList = null;
        if (arr != null) {
            effectList = new ArrayList<StickerEffect>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObj = Utils.getJsonObject(arr, i);
                StickerEffect effect = parseJsonObject(jsonObj);
                if (effect != null) {
                    effectList.add(effect);
                }
            }
        }

        return effectList;
    }

    @Override
    public boolean equals(Object o) {
        // Two effects are equal when their effectId matches, whatever their other fields hold.
        return o instanceof StickerEffect && effectId == ((StickerEffect)o).effectId;
    }
}
