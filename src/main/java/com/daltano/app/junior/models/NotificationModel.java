package com.daltano.app.junior.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One notification of the user's list (get-notifications payLoad), passed to the detail screens as
 * a Serializable. notificationType is one of AppConstants.PushType (PANIC, ALERT, NEWS,
 * RSA_PFU_PAYMENT, ...); for PANIC and ALERT, imgUrl is a map image whose query carries
 * "latitude,longitude"; for RSA_PFU_PAYMENT, extraData is the policy JSON.
 */
public class NotificationModel implements Serializable {

    private long notificationId;
    private String notificationType;
    private String heading;
    private String title;
    private String desc;
    private String name;
    private String imgUrl;
    private String detailsUrl;
    private String extraData;
    private long time;
    /**
     * 1 once the user has opened the notification, 0 before.
     */
    private int isSeen;

    public NotificationModel() {
    }

    /**
     * Fills the model from one entry of the server's list. Missing or null keys leave the field at
     * its default. isSeen may come as a number or as a boolean; extraData may come as text or as a
     * JSON object, which is kept as its JSON text.
     */
    public void init(JSONObject object) {
        notificationId = object.optLong("notificationId");
        notificationType = optString(object, "notificationType");
        heading = optString(object, "heading");
        title = optString(object, "title");
        desc = optString(object, "desc");
        name = optString(object, "name");
        imgUrl = optString(object, "imgUrl");
        detailsUrl = optString(object, "detailsUrl");
        extraData = optString(object, "extraData");
        time = object.optLong("time");
        Object seen = object.opt("isSeen");
        if (seen instanceof Boolean) {
            isSeen = ((Boolean) seen) ? 1 : 0;
        } else {
            isSeen = object.optInt("isSeen");
        }
    }

    private static String optString(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(int isSeen) {
        this.isSeen = isSeen;
    }

    public boolean getIsSeenBoolean() {
        return isSeen == 1;
    }

    @Override
    public String toString() {
        return "NotificationModel{" +
                "notificationId=" + notificationId +
                ", notificationType='" + notificationType + '\'' +
                ", heading='" + heading + '\'' +
                ", title='" + title + '\'' +
                ", time=" + time +
                ", isSeen=" + isSeen +
                '}';
    }
}
