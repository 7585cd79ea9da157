/*
 * LiteOrm entity for the effect_log table: an auto-increment _id, the effect type and id, and two
 * counters. The counters have no setters, so they change only by addDownloadCount and addUseCount
 * adding one, or by loading a stored row.
 */
package com.jalvedex.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Download (or show) and use (or click) counts of one effect, stored until they are uploaded.
 * effectType: 0 sticker, 1 filter, 2 notification, 3 newsfeed notification.
 */
@Table("effect_log")
public class EffectLog {
    @Column("_id")
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;

    @Column("effectType")
    private int effectType;

    @Column("effectId")
    private long effectId;

    @Column("downloadCount")
    private int downloadCount;

    /**
     * The applyCount column is the counter that addUseCount raises.
     */
    @Column("applyCount")
    private int applyCount;

    public EffectLog() {
    }

    public long getEffectId() {
        return effectId;
    }

    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void addDownloadCount() {
        downloadCount++;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void addUseCount() {
        applyCount++;
    }
}
