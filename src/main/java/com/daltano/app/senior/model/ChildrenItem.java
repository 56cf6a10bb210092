/*
 * Serializable item holding a single childName, which starts as null and has no setter or
 * constructor in this class.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;

public final class ChildrenItem implements Serializable {
    private String childName = null;

    /**
     * Only childName comes from the object's state. Every other entry is fixed text of false, 0 or
     * null, so every instance prints the same shape. StringBuilder.append writes the four
     * characters null for a null String or Object, so entries like voiceCallCount always read
     * null.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ChildrenItem{");
        sb.append("childName='").append(childName).append('\'');
        sb.append(", isMonitoring=false");
        sb.append(", isBlocking=false");
        sb.append(", isActive=false");
        sb.append(", voiceCallCount=").append((Object) null);
        sb.append(", applicationUsageTime='").append((String) null).append('\'');
        sb.append(", voiceCallDuration='").append((String) null).append('\'');
        sb.append(", webBrowsingDuration='").append((String) null).append('\'');
        sb.append(", webBrowsingCount='").append((String) null).append('\'');
        sb.append(", peopleSpokenWith=").append((Object) null);
        sb.append(", smsCount=").append((Object) null);
        sb.append(", locationCount=").append((Object) null);
        sb.append(", deviceShutCount=").append((Object) null);
        sb.append(", contactCount=").append((Object) null);
        sb.append(", appUsageCount=").append((Object) null);
        sb.append(", deviceShutDownDuration='").append((String) null).append('\'');
        sb.append(", locationAvailable=").append((Object) null);
        sb.append(", childKey='").append((String) null).append('\'');
        sb.append(", lastLat=").append((Object) null);
        sb.append(", lastLng=").append((Object) null);
        sb.append(", latitude=").append((Object) null);
        sb.append(", longitude=").append((Object) null);
        sb.append(", lastLocationTime=").append((Object) null);
        sb.append(", lastAddress='").append((String) null).append('\'');
        sb.append(", countryCode='").append((String) null).append('\'');
        sb.append(", orderId='").append((String) null).append('\'');
        sb.append(", licenseType='").append((String) null).append('\'');
        sb.append(", childId=0");
        sb.append(", licenseValidity='").append((String) null).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
