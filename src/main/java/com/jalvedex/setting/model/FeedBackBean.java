/*
 * LiteOrm row of table feed_back, holding one feedback text, up to three optional image paths and
 * the _form flag, with the _id key inherited from BaseBean. FeedBackRecyclerAdapter draws an entry
 * whose _form is true as the right bubble with its images, and any other entry as the left
 * text-only bubble.
 */
package com.jalvedex.setting.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.Table;

@Table("feed_back")
public class FeedBackBean extends BaseBean {
    @Column("feed")
    private String feedBack;
    @Column("strPath")
    private String strPath;
    @Column("strPath1")
    private String strPath1;
    @Column("strPath2")
    private String strPath2;
    /**
     * Stored as not null with a column default of true, but a bean built with new FeedBackBean()
     * starts as false, Java's default, until set_form is called.
     */
    @Column("_form")
    @Default("true")
    @NotNull
    public boolean _form;

    public FeedBackBean() {
    }

    public String getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(String feedBack) {
        this.feedBack = feedBack;
    }

    public String getStrPath() {
        return strPath;
    }

    public void setStrPath(String strPath) {
        this.strPath = strPath;
    }

    public String getStrPath1() {
        return strPath1;
    }

    public void setStrPath1(String strPath1) {
        this.strPath1 = strPath1;
    }

    public String getStrPath2() {
        return strPath2;
    }

    public void setStrPath2(String strPath2) {
        this.strPath2 = strPath2;
    }

    public boolean is_form() {
        return _form;
    }

    public void set_form(boolean _form) {
        this._form = _form;
    }
}
