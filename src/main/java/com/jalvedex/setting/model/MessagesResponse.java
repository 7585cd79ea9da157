package com.jalvedex.setting.model;

import com.jalvedex.utils.Utils;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;

import org.json.JSONObject;

/**
 * A message of the settings message list, kept in the "messages" table. max_id is the server's id
 * of the message (the list asks for messages after the largest one stored), so it is unique.
 * _form true means the message was read.
 */
@Table("messages")
public class MessagesResponse extends BaseResponse {
    @Column("max_id")
    @Unique
    private int max_id;
    @Column("status")
    private int status;
    @Column("title")
    private String title;
    @Column("content")
    private String content;
    @Column("link")
    private String link;
    @Column("message_type")
    private String message_type;
    @Column("_form")
    @Default("false")
    @NotNull
    private boolean _form;

    public MessagesResponse() {
    }

    /**
     * Each JSON key sets the field of the same name; a missing key gives the field its default,
     * and the server's "id" never sets the database primary key.
     */
    public static MessagesResponse fromJson(JSONObject jsonObject) {
        MessagesResponse response = new MessagesResponse();
        response.max_id = Utils.jsonInt(jsonObject, "max_id", 0);
        response.status = Utils.jsonInt(jsonObject, "status", 0);
        response.title = Utils.jsonString(jsonObject, "title", null);
        response.content = Utils.jsonString(jsonObject, "content", null);
        response.link = Utils.jsonString(jsonObject, "link", null);
        response.message_type = Utils.jsonString(jsonObject, "message_type", null);
        response._form = Utils.jsonBoolean(jsonObject, "_form");
        return response;
    }

    public int getMax_id() {
        return max_id;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public void setLink(String link) {
        this.link = link;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public boolean get_form() {
        return _form;
    }

    public void set_form(boolean _form) {
        this._form = _form;
    }
}
