package com.daltano.app.senior.custom.members;

/**
 * Final Member type of the group admin (GROUP_ADMIN); isDeleteVisible reflects setDeleteVisible,
 * default false.
 */
public final class GroupAdminMember extends Member {
    @Override
    public final boolean isDeleteVisible() {
        return isDeleteVisible;
    }
}
