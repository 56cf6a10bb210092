package com.daltano.app.senior.callback;

/**
 * Receives one text result, such as the file path of an image picked by ImagePickerHelper.
 */
public interface MessageSink {
    void send(String message);
}
