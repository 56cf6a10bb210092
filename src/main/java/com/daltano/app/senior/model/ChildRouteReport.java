/*
 * Plain holder for one route report line: child names, a stop time kept as text, a message and a
 * boolean status, all filled through setters.
 */
package com.daltano.app.senior.model;

public final class ChildRouteReport {

    /**
     * Has a setter but no getter; only toString reads it.
     */
    private String childNames;
    private String stopTime;
    private String message;
    private boolean status;

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final boolean isStatus() {
        return status;
    }

    public final void setStatus(boolean status) {
        this.status = status;
    }

    public final void setChildNames(String childNames) {
        this.childNames = childNames;
    }

    public final String getStopTime() {
        return stopTime;
    }

    public final void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * Create a string representation of this instance.
     *
     * @return string representation of this instance
     */
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ChildRouteReport{");
        sb.append("childNames='").append(childNames).append('\'');
        sb.append(", stopTime='").append(stopTime).append('\'');
        sb.append(", message='").append(message).append('\'');
        sb.append(", status=").append(status);
        sb.append('}');
        return sb.toString();
    }
}
