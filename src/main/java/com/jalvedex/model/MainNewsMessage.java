/*
 * Plain data holder for one home feed entry, with a getter and a setter for each field and no
 * checks. Nothing here ties type to whether effect is set, so readers have to check effect for
 * null themselves.
 */
package com.jalvedex.model;

/**
 * One home page feed item. type: 0 message, 1 filter, 2 sticker; id is the message id or the
 * effectId, and effect is set for types 1 and 2.
 */
public class MainNewsMessage {
    private int type;
    private long id;
    private String title;
    private String desc;
    private String imageUrl;
    /**
     * imageUrl and clickUrl are kept as plain strings, with no parsing or checking here.
     */
    private String clickUrl;
    private BaseEffect effect;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public BaseEffect getEffect() {
        return effect;
    }

    public void setEffect(BaseEffect effect) {
        this.effect = effect;
    }
}
