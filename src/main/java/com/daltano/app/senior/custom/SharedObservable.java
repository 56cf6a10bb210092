/*
 * Observable shared across the process and created on first use; getInstance locks the class so
 * callers get one instance.
 */
package com.daltano.app.senior.custom;

import java.util.Observable;

public final class SharedObservable extends Observable {
    private static SharedObservable instance = null;

    public static synchronized SharedObservable getInstance() {
        if (instance == null) {
            instance = new SharedObservable();
        }
        return instance;
    }
}
