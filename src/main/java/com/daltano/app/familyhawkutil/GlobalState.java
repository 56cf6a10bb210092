package com.daltano.app.familyhawkutil;

/**
 * The logged-in user as the current process knows it (set at login, changed by the profile and
 * admin screens). Not persisted: ChildPreferences keeps the stored copy.
 */
public final class GlobalState {
    private static final GlobalState INSTANCE = new GlobalState();

    public long parentId;
    public String emailId;

    private GlobalState() {
    }

    public static GlobalState getInstance() {
        return INSTANCE;
    }
}
