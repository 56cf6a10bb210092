package com.daltano.app.senior.callback;

/**
 * Answer to the "no internet" retry dialog (AppUtils3.showInternetRetry): start() when the user
 * asks to try again, stop() when the user gives up, after which callers usually close the screen.
 */
public interface Lifecycle {
    void start();

    void stop();
}
