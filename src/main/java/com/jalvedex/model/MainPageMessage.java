/*
 * Builds a main-page message from JSON by filling the inherited MessagesResponse fields through
 * their setters, and adds its own id and image URL.
 */
package com.jalvedex.model;

import com.jalvedex.setting.model.MessagesResponse;
import com.jalvedex.utils.Utils;

import org.json.JSONObject;

public class MainPageMessage extends MessagesResponse {
    private long id;
    private String imageUrl;

    /**
     * Returns null for a null object. Otherwise each text field falls back to an empty string and
     * status and id fall back to 0, set_form is always false, and the image URL comes from the
     * JSON name "image_link".
     */
    public static MainPageMessage fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        MainPageMessage message = new MainPageMessage();
        message.setStatus(Utils.jsonInt(jsonObject, "status", 0));
        message.setTitle(Utils.jsonString(jsonObject, "title", ""));
        message.setContent(Utils.jsonString(jsonObject, "content", ""));
        message.setLink(Utils.jsonString(jsonObject, "link", ""));
        message.setMessage_type(Utils.jsonString(jsonObject, "message_type", ""));
        // The id is read with jsonInt, so it stays within int range before being widened to long.
        message.setId(Utils.jsonInt(jsonObject, "id", 0));
        message.set_form(false);
        message.setImageUrl(Utils.jsonString(jsonObject, "image_link", ""));
        return message;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
