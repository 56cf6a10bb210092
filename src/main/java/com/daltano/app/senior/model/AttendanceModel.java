/*
 * Mutable bean that pairs a category name with two flags, blocked and hasData, which are read and
 * written only through its accessors.
 */
package com.daltano.app.senior.model;

public final class AttendanceModel {
    private String categoryName;
    private boolean blocked, hasData;

    public AttendanceModel() {
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Accessor for hasData; the flag is false until setHasData is called.
     */
    public boolean hasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    @Override
    public String toString() {
        // The statusType entry is always printed as null, because the class has no such field.
        return "AttendanceModel{" +
                "statusType='" + null + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", isBlocked=" + blocked +
                ", hasData=" + hasData +
                '}';
    }
}
