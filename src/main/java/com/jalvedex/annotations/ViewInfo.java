/*
 * Value pair of a view id and a parent id that is compared and hashed by both fields, so equal
 * pairs act as one hash key.
 */
package com.jalvedex.annotations;

final class ViewInfo {

    public int value;

    public int parentId;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return result;

        ViewInfo viewInfo = (ViewInfo) o;

        if (value != viewInfo.value) return result;
        if (parentId != viewInfo.parentId) return result;

        return true;
    }

    @Override
    public int hashCode() {
        // For example, value 5 and parentId 2 hash to 31 * 5 + 2 = 157.
        int result = value;
        result = 31 * result + parentId;
        return result;
    }
}
