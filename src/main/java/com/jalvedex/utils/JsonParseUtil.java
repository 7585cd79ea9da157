package com.jalvedex.utils;

import com.jalvedex.setting.model.MessagesResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps server JSON onto model objects.
 */
public class JsonParseUtil {

    public static JsonParseUtil newJsonUtil() {
        return new JsonParseUtil();
    }

    /**
     * One MessagesResponse per object of the JSON array; null when the text is not an array.
     */
    public List<MessagesResponse> parseArrayJsonObject(String json) {
        JSONArray array = Utils.parseJsonArray(json);
        if (array == null) {
            return null;
        }
        List<MessagesResponse> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = Utils.getJsonObject(array, i);
            if (jsonObject != null) {
                list.add(MessagesResponse.fromJson(jsonObject));
            }
        }
        return list;
    }
}
