package com.daltano.app.senior.custom.members;

/**
 * Final Member type of drivers and attenders (DRIVER, ATTENDER); isDeleteVisible reflects
 * setDeleteVisible, default false.
 */
public final class StaffMember extends Member {
    @Override
    public final boolean isDeleteVisible() {
        return isDeleteVisible;
    }
}
