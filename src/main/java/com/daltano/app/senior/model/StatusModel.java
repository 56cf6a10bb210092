/*
 * Mutable pair of an integer status and an enabled flag, which default to 0 and false until set.
 */
package com.daltano.app.senior.model;

public final class StatusModel {

    private int status;
    private boolean enabled;

    public StatusModel() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
