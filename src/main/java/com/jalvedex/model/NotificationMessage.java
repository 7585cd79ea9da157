package com.jalvedex.model;

import com.jalvedex.utils.Utils;

import org.json.JSONObject;

/**
 * A pushed message from /api/get_message. target is the notification_type MainActivity routes on
 * (1 open only, 2 filter store, 3 sticker store, 4 open link as a message).
 */
public class NotificationMessage {
    private long id;
    private int target;
    private String title;
    private String content;
    private String link;

    public NotificationMessage() {
    }

    /**
     * JSON keys: id, target, title, content, link. Returns null for null.
     */
    public static NotificationMessage fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        NotificationMessage message = new NotificationMessage();
        message.setId(Utils.jsonLong(jsonObject, "id", 0L));
        message.setTarget(Utils.jsonInt(jsonObject, "target", 0));
        message.setTitle(Utils.jsonString(jsonObject, "title", ""));
        message.setContent(Utils.jsonString(jsonObject, "content", ""));
        message.link = Utils.jsonString(jsonObject, "link", "");
        return message;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }
}
