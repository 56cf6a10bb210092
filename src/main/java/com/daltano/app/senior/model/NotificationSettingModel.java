/*
 * Serializable record of one notification setting with public fields. settingValue is a boxed
 * Double, so it can be null, while the type, status and the in-app, email and SMS fields are plain
 * ints that default to 0.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;

public final class NotificationSettingModel implements Serializable {
    public long id;
    public String settingName;
    public Double settingValue;
    public int settingType;
    public int settingStatus;
    public int inApp;
    public int email;
    public int sms;

    /**
     * Builds its text from every field, placing id last.
     */
    @Override
    public String toString() {
        return "NotificationSettingModel{" +
                "settingName='" + settingName + '\'' +
                ", settingValue=" + settingValue +
                ", settingType=" + settingType +
                ", settingStatus=" + settingStatus +
                ", inApp=" + inApp +
                ", email=" + email +
                ", sms=" + sms +
                ", id=" + id +
                '}';
    }
}
