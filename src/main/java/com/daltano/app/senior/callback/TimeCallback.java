package com.daltano.app.senior.callback;

/**
 * Receives a time picked in a date or date-and-time dialog, in epoch milliseconds.
 */
public interface TimeCallback {
    void onTimeout(long millis);
}
