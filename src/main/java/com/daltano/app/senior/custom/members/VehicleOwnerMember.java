/*
 * Final Member type whose getter returns the inherited delete-visibility flag.
 */
package com.daltano.app.senior.custom.members;

public final class VehicleOwnerMember extends Member {
    @Override
    public final boolean isDeleteVisible() {
        return isDeleteVisible;
    }
}
