/*
 * Same auto-increment _id primary key as BaseBean, for subclasses that must also be Serializable.
 */
package com.jalvedex.setting.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    @Column("_id")
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    protected long id;
}
