/*
 * Holds one leave entry: an id, an approval flag, and start and end times both as longs and as
 * strings, all set through setters.
 */
package com.daltano.app.senior.model;

public final class LeaveModel {
    private boolean approved = false;


    private long id;
    /**
     * startTime and endTime have setters but no getters, so only toString reads them. startT and
     * endT are separate text forms, and nothing links them to the longs.
     */
    private long startTime;
    private long endTime;
    private String startT;
    private String endT;

    public final boolean isApproved() {
        return approved;
    }

    public final void setApproved(boolean approved) {
        this.approved = approved;
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final String getStartT() {
        return startT;
    }

    public final void setStartT(String startT) {
        this.startT = startT;
    }

    public final String getEndT() {
        return endT;
    }

    public final void setEndT(String endT) {
        this.endT = endT;
    }


    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LeaveModel{");
        sb.append("startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        sb.append(", startT='").append(startT).append('\'');
        sb.append(", endT='").append(endT).append('\'');
        sb.append(", reason='").append((String) null).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
