package com.daltano.app.senior.callback;

/**
 * A question put to the user in a confirm dialog (AppUtils.showConfirmDialog): getToken() is the
 * title, getUser() the message; open() runs when the user goes on, close() when the user declines.
 */
public interface Session {
    String getToken();

    String getUser();

    void open();

    void close();
}
