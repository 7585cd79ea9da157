// Part of a small replacement for the LiteOrm library (not served here).
package com.litesuits.orm.db.enums;

public enum AssignType {
    AUTO_INCREMENT
}
