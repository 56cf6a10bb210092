/*
 * Plain holder for one report entry: a timestamp, a count, a duration, a label and a note, all
 * read and written through getters and setters with no checks.
 */
package com.daltano.app.senior.model;

public final class ReportItem {
    private long timestamp;
    private int count;
    private String note;
    private String label;
    /**
     * A long whose unit is not fixed by this class; it defaults to 0 until set.
     */
    private long duration;

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(String note) {
        this.note = note;
    }
}
