package com.daltano.app.senior.callback;

/**
 * Holder of a picked date or date range, shared between a report screen and its date pickers
 * (DateRangePicker, DateSelectionFragment, DateRangeSelection).
 */
public interface Recorder {
    /**
     * Receives the picked range: its display text and its start and end in epoch milliseconds.
     */
    void save(String text, long from, long to);

    /**
     * The time the picker should start from, in epoch milliseconds; null or 0 means none.
     */
    Long read();

    /**
     * Receives a message or label from the picker.
     */
    void write(String text);
}
