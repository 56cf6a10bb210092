/*
 * Collects dashboard counters from a JSON object: parseFromJson copies each recognised key into
 * its field and returns how many keys it matched. Most counters are boxed Long and stay null until
 * their key appears, while the four status counts are primitive long and start at 0. Fields are
 * never reset, so calling parseFromJson on several objects merges them, with later values
 * overwriting earlier ones. Only five values have getters; the rest are visible only through
 * toString.
 */
package com.daltano.app.senior.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class DashboardModel {
    /**
     * Boxed counters read as null in toString until parseFromJson sees their key, which lets log
     * output tell an absent value apart from a real 0.
     */
    private Long attendanceValue;
    private Long overallMembersValue;
    private Long onTimeMemberValue;
    private Long meetingValue;
    private Long meetingRecordingValue;
    private Long meetingOverallValue;
    private Long ewayMembersCount;
    private Long ewayPendingCount;
    private Long ewayDeliveredCount;
    private Long ewayUnavailableCount;
    private Long tempDeviceLogCount;
    private Long carListSize;
    private Long tempDeviceSize;
    private Long carDeviceLocationCount;
    private Long totalDrivers;
    private Long startedJourney;
    private Long totalDropEmps;
    private Long pendingDropEmps;
    private Long totalPickUpEmps;
    private Long pendingPickUpEmps;
    private Long attendanceCheckInCount;
    private Long attendanceCheckoutCount;
    private Long pendingRouteCount;
    /**
     * These four are primitive, so a missing key leaves them at 0 and they can never be null.
     */
    private long idleCount;
    private long runningCount;
    private long switchedOffCount;
    private long unavailableCount;

    /**
     * Returns null when neither "carListSize" nor "totalCount" has been parsed.
     */
    public Long getCarListSize() {
        return carListSize;
    }

    /**
     * Autoboxes the primitive field, so this getter and the next three never return null, only 0
     * when the key was absent.
     */
    public Long getIdleCount() {
        return idleCount;
    }

    public Long getRunningCount() {
        return runningCount;
    }

    public Long getSwitchedOffCount() {
        return switchedOffCount;
    }

    public Long getUnavailableCount() {
        return unavailableCount;
    }

    /**
     * Each branch tests has() first, so a missing key leaves its field untouched. For a key that
     * is present, optLong converts numbers and numeric strings (3.9 becomes 3, "12" becomes 12)
     * and yields 0 for JSON null or text that is not a number, and that key still adds to the
     * count. The result counts matched keys, not distinct fields, with a range of 0 to 28: an
     * empty object returns 0.
     */
    public int parseFromJson(JSONObject jsonObject) throws JSONException {
        int count = 0;

        // Several keys load into fields with unrelated names: this one fills onTimeMemberValue,
        // and the next five fill meetingRecordingValue, overallMembersValue, attendanceValue,
        // meetingOverallValue and meetingValue.
        if (jsonObject.has("notPresentAtStartPointCount")) {
            onTimeMemberValue = jsonObject.optLong("notPresentAtStartPointCount");
            count++;
        }
        if (jsonObject.has("fileUploadedCount")) {
            meetingRecordingValue = jsonObject.optLong("fileUploadedCount");
            count++;
        }
        if (jsonObject.has("membersCount")) {
            overallMembersValue = jsonObject.optLong("membersCount");
            count++;
        }
        if (jsonObject.has("meetingCheckInCount")) {
            attendanceValue = jsonObject.optLong("meetingCheckInCount");
            count++;
        }
        if (jsonObject.has("routeCount")) {
            meetingOverallValue = jsonObject.optLong("routeCount");
            count++;
        }
        if (jsonObject.has("meetingCheckoutCount")) {
            meetingValue = jsonObject.optLong("meetingCheckoutCount");
            count++;
        }
        if (jsonObject.has("ewayMembersCount")) {
            ewayMembersCount = jsonObject.optLong("ewayMembersCount");
            count++;
        }
        if (jsonObject.has("ewayPendingCount")) {
            ewayPendingCount = jsonObject.optLong("ewayPendingCount");
            count++;
        }
        // These key spellings have to match the incoming JSON exactly, so they must not be changed
        // to match the field names.
        if (jsonObject.has("ewayDeliverdCount")) {
            ewayDeliveredCount = jsonObject.optLong("ewayDeliverdCount");
            count++;
        }
        if (jsonObject.has("ewayUnavilCount")) {
            ewayUnavailableCount = jsonObject.optLong("ewayUnavilCount");
            count++;
        }
        if (jsonObject.has("tempDeviceLogCount")) {
            tempDeviceLogCount = jsonObject.optLong("tempDeviceLogCount");
            count++;
        }
        if (jsonObject.has("tempDeviceSize")) {
            tempDeviceSize = jsonObject.optLong("tempDeviceSize");
            count++;
        }
        if (jsonObject.has("carDeviceLocationCount")) {
            carDeviceLocationCount = jsonObject.optLong("carDeviceLocationCount");
            count++;
        }
        // Two keys write carListSize, and "totalCount" is checked second, so it wins. For example,
        // {"carListSize":5,"totalCount":9,"idleCount":2} leaves carListSize at 9 and returns 3.
        if (jsonObject.has("carListSize")) {
            carListSize = jsonObject.optLong("carListSize");
            count++;
        }
        if (jsonObject.has("totalCount")) {
            carListSize = jsonObject.optLong("totalCount");
            count++;
        }
        if (jsonObject.has("totalDrivers")) {
            totalDrivers = jsonObject.optLong("totalDrivers");
            count++;
        }
        if (jsonObject.has("startedJourney")) {
            startedJourney = jsonObject.optLong("startedJourney");
            count++;
        }
        if (jsonObject.has("totalDropEmps")) {
            totalDropEmps = jsonObject.optLong("totalDropEmps");
            count++;
        }
        if (jsonObject.has("pendingDropEmps")) {
            pendingDropEmps = jsonObject.optLong("pendingDropEmps");
            count++;
        }
        if (jsonObject.has("totalPickUpEmps")) {
            totalPickUpEmps = jsonObject.optLong("totalPickUpEmps");
            count++;
        }
        if (jsonObject.has("pendingPickUpEmps")) {
            pendingPickUpEmps = jsonObject.optLong("pendingPickUpEmps");
            count++;
        }
        if (jsonObject.has("attendanceCheckInCount")) {
            attendanceCheckInCount = jsonObject.optLong("attendanceCheckInCount");
            count++;
        }
        if (jsonObject.has("attendanceCheckoutCount")) {
            attendanceCheckoutCount = jsonObject.optLong("attendanceCheckoutCount");
            count++;
        }
        if (jsonObject.has("pendingRouteCount")) {
            pendingRouteCount = jsonObject.optLong("pendingRouteCount");
            count++;
        }
        if (jsonObject.has("idleCount")) {
            idleCount = jsonObject.optLong("idleCount");
            count++;
        }
        if (jsonObject.has("runningCount")) {
            runningCount = jsonObject.optLong("runningCount");
            count++;
        }
        if (jsonObject.has("switchedOffCount")) {
            switchedOffCount = jsonObject.optLong("switchedOffCount");
            count++;
        }
        if (jsonObject.has("unavailableCount")) {
            unavailableCount = jsonObject.optLong("unavailableCount");
            count++;
        }

        return count;
    }

    /**
     * Boxed fields print "null" when unparsed, while primitive ones print 0.
     */
    @Override
    public String toString() {
        return "NewBizDashboardModel{" +
                "attendanceValue=" + attendanceValue +
                ", overallMembersValue=" + overallMembersValue +
                ", onTimeMemberValue=" + onTimeMemberValue +
                ", meetingValue=" + meetingValue +
                ", meetingRecordingValue=" + meetingRecordingValue +
                ", meetingOverallValue=" + meetingOverallValue +
                ", ewayMembersCount=" + ewayMembersCount +
                ", ewayPendingCount=" + ewayPendingCount +
                ", ewayDeliveredCount=" + ewayDeliveredCount +
                ", ewayUnavailableCount=" + ewayUnavailableCount +
                ", tempDeviceLogCount=" + tempDeviceLogCount +
                ", carListSize=" + carListSize +
                ", tempDeviceSize=" + tempDeviceSize +
                ", carDeviceLocationCount=" + carDeviceLocationCount +
                ", totalDrivers=" + totalDrivers +
                ", startedJourney=" + startedJourney +
                ", totalDropEmps=" + totalDropEmps +
                ", pendingDropEmps=" + pendingDropEmps +
                ", totalPickUpEmps=" + totalPickUpEmps +
                ", pendingPickUpEmps=" + pendingPickUpEmps +
                ", attendanceCheckInCount=" + attendanceCheckInCount +
                ", attendanceCheckoutCount=" + attendanceCheckoutCount +
                ", pendingRouteCount=" + pendingRouteCount +
                ", idleCount=" + idleCount +
                ", runningCount=" + runningCount +
                ", switchedOffCount=" + switchedOffCount +
                ", unavailableCount=" + unavailableCount +
                '}';
    }
}
