package com.daltano.app.senior.custom.members;

/**
 * Final Member type of places (PLACE); isDeleteVisible reflects setDeleteVisible, default false.
 */
public final class PlaceMember extends Member {
    @Override
    public final boolean isDeleteVisible() {
        return isDeleteVisible;
    }
}
