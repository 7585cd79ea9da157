package com.jalvedex.setting.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;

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
