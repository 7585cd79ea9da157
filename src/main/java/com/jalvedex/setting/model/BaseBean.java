/*
 * Base for LiteOrm table rows: an auto-increment primary key stored in column _id.
 */
package com.jalvedex.setting.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class BaseBean {

    @Column("_id")
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    protected long id;

}
