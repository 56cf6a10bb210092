package com.daltano.app.junior.models;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A tracking time window of a group, stored by Sugar ORM and passed between screens as a
 * Serializable. days names the days it covers ("MON_FRI", "SATURDAY", "SUNDAY" or a comma list of
 * day names); startTime and endTime are minutes after midnight, so 540 is 9:00 and 1140 is 19:00.
 */
public class GroupTimeSettingModel extends SugarRecord implements Serializable {

    private long configId;
    private String days;
    private long startTime;
    private long endTime;
    /**
     * Text shown for the window, built by AppUtils.formatTimeSettingText.
     */
    private String displayString;

    public GroupTimeSettingModel() {
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDisplayString() {
        return displayString;
    }

    public void setDisplayString(String displayString) {
        this.displayString = displayString;
    }

    @Override
    public String toString() {
        return "GroupTimeSettingModel{" +
                "configId=" + configId +
                ", days='" + days + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", displayString='" + displayString + '\'' +
                '}';
    }
}
