package com.daltano.app.senior.custom.members;

/**
 * Final Member type of customers (CUSTOMER); isDeleteVisible reflects setDeleteVisible, default
 * false.
 */
public final class CustomerMember extends Member {
    @Override
    public final boolean isDeleteVisible() {
        return isDeleteVisible;
    }
}
