package com.jalvedex.utils;

import com.jalvedex.setting.model.MessagesResponse;
import com.litesuits.orm.db.annotation.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps server JSON onto model objects: each JSON key sets the model field of the same name (for
 * MessagesResponse e.g. "title", "content", "link", "max_id", "_form"). Keys without a field are
 * ignored, and the database primary key is never set from JSON.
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
                MessagesResponse response = new MessagesResponse();
                fillFields(response, jsonObject);
                list.add(response);
            }
        }
        return list;
    }

    private void fillFields(Object target, JSONObject jsonObject) {
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || field.isAnnotationPresent(PrimaryKey.class)
                        || !jsonObject.has(field.getName()) || jsonObject.isNull(field.getName())) {
                    continue;
                }
                Object value = convert(jsonObject.opt(field.getName()), field.getType());
                if (value != null) {
                    try {
                        field.setAccessible(true);
                        field.set(target, value);
                    } catch (IllegalAccessException e) {
                        LogUtils.w(e, "failed to set " + field.getName());
                    }
                }
            }
        }
    }

    /**
     * The JSON value as the field's type, or null when it does not fit.
     */
    private Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            return Boolean.parseBoolean(value.toString());
        }
        Number number;
        if (value instanceof Number) {
            number = (Number) value;
        } else {
            try {
                number = Double.valueOf(value.toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        return null;
    }
}
