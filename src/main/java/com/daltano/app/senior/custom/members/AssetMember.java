package com.daltano.app.senior.custom.members;

/**
 * Final Member type of hardware assets (HW_ASSET); isDeleteVisible reflects setDeleteVisible,
 * default false.
 */
public final class AssetMember extends Member {
    @Override
    public final boolean isDeleteVisible() {
        return isDeleteVisible;
    }
}
