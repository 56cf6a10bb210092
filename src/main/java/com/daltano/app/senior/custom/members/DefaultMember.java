package com.daltano.app.senior.custom.members;

/**
 * Final Member type of plain members outside business groups, and the fallback for a missing or
 * unknown role; isDeleteVisible reflects setDeleteVisible, default false.
 */
public final class DefaultMember extends Member {
    @Override
    public final boolean isDeleteVisible() {
        return isDeleteVisible;
    }
}
