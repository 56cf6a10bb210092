/*
 * Holds one meeting or visit record that is filled from a server JSON object and then read back
 * through getters. populate copies each known key into a field. Where a value can arrive under two
 * or three key names, it falls back to the alternates in a fixed order. It also builds the image
 * path list, derives meetingMediaType from which of images, callSid and audioFilePath are present,
 * and turns nested check-ins into UserCheckInModel objects. populate adds to images without
 * clearing it, so one call per instance keeps the list free of repeats.
 */
package com.daltano.app.senior.model;

import android.net.Uri;
import android.text.TextUtils;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.junior.models.UserCheckInModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusinessModel implements Serializable {
    /**
     * Path parts of the image URIs read from the "images" object; starts empty and is never null,
     * unlike checkIns.
     */
    private ArrayList<String> images = new ArrayList<>();
    private long attendanceId;
    private long meetingId;
    /**
     * Times are stored exactly as the JSON numbers; 0 means the key was absent or null.
     */
    private long checkInTime;
    private long checkOutTime;
    private long parentId;
    private long reportTime;
    /**
     * Check-in coordinates come from checkInLatitude/checkInLongitude or their short forms
     * checkInLat/checkInLong, and stay 0.0 when neither form is present.
     */
    private double checkInLatitude;
    private double checkInLongitude;
    // Employee member Id
    private long memberId;
    private boolean present;
    private String audioFilePath;
    /**
     * Check-out coordinates fall back to the plain latitude and longitude keys.
     */
    private double checkOutLatitude;
    private double checkOutLongitude;
    private boolean notPresent = true;
    private boolean downloading;
    private String summary;
    private String employeeDetail;
    private String companyName;
    private String address;
    private String vehicleNo;
    private String personName;
    private String customerMobile;
    private String comment;
    private String subject;
    private String product;
    private String type;
    /**
     * Filled from status, else type, else reportType, so it can hold the same text as type.
     */
    private String status;
    /**
     * approvalStatus is the label derived from approvalStatusOrdinal; the two stay in step only
     * through setApprovalStatusOrdinal.
     */
    private String approvalStatus;
    private int approvalStatusOrdinal;
    /**
     * Derived in populate from which media are present; stays 0 when there are no image entries
     * and no audio path.
     */
    private int meetingMediaType;
    private String callSid;
    /**
     * Not read from JSON; only setOpenMediaType assigns it.
     */
    private int openMediaType;
    private boolean orderPlaced;
    /**
     * Null unless the JSON had a non-empty checkIns array.
     */
    private ArrayList<UserCheckInModel> checkIns;
    private long routeId;

    /**
     * Copies values from jsonObject into this model. Each key is tested with isNull, which is true
     * both for a missing key and for a JSON null, so absent keys leave the field at its current
     * value instead of throwing. It throws JSONException when a value has the wrong shape, for
     * example images not being an object or a checkIns element not being an object.
     */
    public final void populate(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("companyName")) {
            companyName = jsonObject.getString("companyName");
        }
        // message is used only when comment is missing or null.
        if (!jsonObject.isNull("comment")) {
            comment = jsonObject.getString("comment");
        } else if (!jsonObject.isNull("message")) {
            comment = jsonObject.getString("message");
        }
        if (!jsonObject.isNull("subject")) {
            subject = jsonObject.getString("subject");
        }
        if (!jsonObject.isNull("product")) {
            product = jsonObject.getString("product");
        }
        if (!jsonObject.isNull("type")) {
            type = jsonObject.getString("type");
        }
        if (!jsonObject.isNull("summary")) {
            summary = jsonObject.getString("summary");
        }

        // optInt yields 0 for a value that is not a number, and the setter maps 0 to PENDING.
        if (!jsonObject.isNull("approvalStatus")) {
            setApprovalStatusOrdinal(jsonObject.optInt("approvalStatus"));
        }
        // If status is missing but type is present, status gets the same string as type;
        // reportType is used only when both are missing.
        if (!jsonObject.isNull("status")) {
            status = jsonObject.getString("status");
        } else if (!jsonObject.isNull("type")) {
            status = jsonObject.getString("type");
        } else if (!jsonObject.isNull("reportType")) {
            status = jsonObject.getString("reportType");
        }
        // firstName is used only when personName is missing or null.
        if (!jsonObject.isNull("personName")) {
            personName = jsonObject.getString("personName");
        } else if (!jsonObject.isNull("firstName")) {
            personName = jsonObject.getString("firstName");
        }
        if (!jsonObject.isNull("employeeDetail")) {
            employeeDetail = jsonObject.getString("employeeDetail");
        }
        if (!jsonObject.isNull("attendanceId")) {
            attendanceId = jsonObject.optLong("attendanceId");
        }
        // routeParentId is the fallback when parentId is missing or null.
        if (!jsonObject.isNull("parentId")) {
            parentId = jsonObject.optLong("parentId");
        } else if (!jsonObject.isNull("routeParentId")) {
            parentId = jsonObject.optLong("routeParentId");
        }
        if (!jsonObject.isNull("memberId")) {
            memberId = jsonObject.optLong("memberId");
        }
        // optBoolean accepts true/false or the strings "true"/"false"; any other value gives
        // false.
        if (!jsonObject.isNull("hasOrder")) {
            orderPlaced = jsonObject.optBoolean("hasOrder");
        }
        if (!jsonObject.isNull("routeId")) {
            routeId = jsonObject.optLong("routeId");
        }

        if (!jsonObject.isNull("isPresent")) {
            present = jsonObject.optBoolean("isPresent");
        }

        if (!jsonObject.isNull("meetingId")) {
            meetingId = jsonObject.optLong("meetingId");
        }
        if (!jsonObject.isNull("checkInTime")) {
            checkInTime = jsonObject.optLong("checkInTime");
        }
        if (!jsonObject.isNull("checkOutTime")) {
            checkOutTime = jsonObject.optLong("checkOutTime");
        }
        if (!jsonObject.isNull("reportTime")) {
            reportTime = jsonObject.optLong("reportTime");
        }
        if (!jsonObject.isNull("checkInLatitude")) {
            checkInLatitude = jsonObject.optDouble("checkInLatitude");
        } else if (!jsonObject.isNull("checkInLat")) {
            checkInLatitude = jsonObject.optDouble("checkInLat");
        }
        if (!jsonObject.isNull("checkInLongitude")) {
            checkInLongitude = jsonObject.optDouble("checkInLongitude");
        } else if (!jsonObject.isNull("checkInLong")) {
            checkInLongitude = jsonObject.optDouble("checkInLong");
        }

        if (!jsonObject.isNull("checkOutLatitude")) {
            checkOutLatitude = jsonObject.optDouble("checkOutLatitude");
        } else if (!jsonObject.isNull("latitude")) {
            checkOutLatitude = jsonObject.optDouble("latitude");
        }

        if (!jsonObject.isNull("checkOutLongitude")) {
            checkOutLongitude = jsonObject.optDouble("checkOutLongitude");
        } else if (!jsonObject.isNull("longitude")) {
            checkOutLongitude = jsonObject.optDouble("longitude");
        }
        //check in images
        if (!jsonObject.isNull("images")) {
            // The images value must be a JSON object. Its keys are ignored, and only the values
            // are used, in the order names() returns them.
            JSONObject jsonImages = jsonObject.getJSONObject("images");

            if (jsonImages.length() > 0) {
                JSONArray jsonArrayImages = jsonImages.names();
                for (int i = 0; i < jsonArrayImages.length(); i++) {
                    // Empty values are skipped. Each other value is parsed as a URI, and only its
                    // path is kept, so the scheme, host and query are dropped; a plain path such
                    // as /media/a.jpg is kept unchanged.
                    String imagePath = jsonImages.getString(jsonArrayImages.getString(i));
                    if (!TextUtils.isEmpty(imagePath)) {
                        Uri uri = Uri.parse(imagePath);
                        String url = uri.getPath();
                        images.add(url);
                    }
                }
                // Set whenever the images object has at least one key, even if every value was
                // empty and nothing was added; the audio branches below may overwrite it.
                meetingMediaType = AppConstants.SensorIdConstants.ID_THREE - 1;
            }
        }

        // The audio checks run after the images step so that images.isEmpty() can tell audio alone
        // from audio with images. With a callSid, audio alone gives ID_FOUR - 1 and audio with
        // images gives ID_SIX - 1; a callSid without audioFilePath leaves the earlier value.
        if (!jsonObject.isNull("callSid")) {
            callSid = jsonObject.getString("callSid");
            // call recording
            if (!jsonObject.isNull("audioFilePath")) {
                String filePath = jsonObject.getString("audioFilePath");
                audioFilePath = filePath;
                if (images.isEmpty()) {
                    meetingMediaType = AppConstants.SensorIdConstants.ID_FOUR - 1;
                } else {
                    meetingMediaType = AppConstants.SensorIdConstants.ID_SIX - 1;
                }

            }

        } else {
            // Without a callSid, audio alone gives ID_TWO - 1 and audio with images gives ID_FIVE
            // - 1.
            if (!jsonObject.isNull("audioFilePath")) {
                String filePath = jsonObject.getString("audioFilePath");
                audioFilePath = filePath;
                if (images.isEmpty()) {
                    meetingMediaType = AppConstants.SensorIdConstants.ID_TWO - 1;
                } else {
                    meetingMediaType = AppConstants.SensorIdConstants.ID_FIVE - 1;
                }

            }
        }


        // flatNo takes priority over address when both are present.
        if (!jsonObject.isNull("flatNo")) {
            address = jsonObject.getString("flatNo");
        } else if (!jsonObject.isNull("address")) {
            address = jsonObject.getString("address");
        }

        if (!jsonObject.isNull("customerName")) {
            String customerName = jsonObject.getString("customerName");
        }

        if (!jsonObject.isNull("vehicleNo")) {
            vehicleNo = jsonObject.getString("vehicleNo");
        }

        // Read from the key customerMob.
        if (!jsonObject.isNull("customerMob")) {
            customerMobile = jsonObject.getString("customerMob");
        }

        // Built only for a non-empty array, so an empty array leaves checkIns null. Each element
        // becomes a new UserCheckInModel filled by UserCheckInModel.init.
        if (!jsonObject.isNull("checkIns")) {
            JSONArray array = jsonObject.getJSONArray("checkIns");
            if (array.length() > 0) {
                checkIns = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject checkInJson = array.getJSONObject(i);
                    UserCheckInModel model = new UserCheckInModel();
                    UserCheckInModel.init(checkInJson, model);
                    checkIns.add(model);
                }
            }
        }
    }

    public final String getAddress() {
        return address;
    }

    public final String getCustomerMobile() {
        return customerMobile;
    }

    public final String getVehicleNo() {
        return vehicleNo;
    }

    /**
     * Comes from the isPresent key; false when that key was absent.
     */
    public final boolean isPresent() {
        return present;
    }

    public final boolean isDownloading() {
        return downloading;
    }

    public final void markDownloaded(boolean downloaded) {
        this.downloading = true;
    }

    /**
     * Returns the live list held by this model, not a copy, so changes made by the caller show up
     * here.
     */
    public final List<String> getImages() {
        return images;
    }

    /**
     * 0 unless populate found image entries or an audio path.
     */
    public final int getMeetingMediaType() {
        return meetingMediaType;
    }

    public final int getOpenMediaType() {
        return openMediaType;
    }

    public final void setOpenMediaType(int openMediaType) {
        this.openMediaType = openMediaType;
    }

    public final boolean isNotPresent() {
        return notPresent;
    }

    public final boolean hasOrder() {
        return orderPlaced;
    }

    public final long getParentId() {
        return parentId;
    }

    public final long getMeetingId() {
        return meetingId;
    }

    public final String getEmployeeDetail() {
        return employeeDetail;
    }

    public final long getCheckInTime() {
        return checkInTime;
    }

    public final long getRouteId() {
        return routeId;
    }

    public final long getCheckOutTime() {
        return checkOutTime;
    }

    public final long getReportTime() {
        return reportTime;
    }

    public final double getCheckInLatitude() {
        return checkInLatitude;
    }

    public final double getCheckInLongitude() {
        return checkInLongitude;
    }

    public final double getCheckOutLatitude() {
        return checkOutLatitude;
    }

    public final double getCheckOutLongitude() {
        return checkOutLongitude;
    }

    public final String getSummary() {
        return summary;
    }

    public final String getSubject() {
        return subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The product discussed at the meeting, from "product"; null when not given.
     */
    public final String getProduct() {
        return product;
    }

    public final String getCompanyName() {
        return companyName;
    }

    public final void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public final String getPersonName() {
        return personName;
    }

    public final String getComment() {
        return comment;
    }

    public final long getMemberId() {
        return memberId;
    }

    /**
     * Id of the recorded call of the meeting, from "callSid"; null when there was none.
     */
    public final String getCallSid() {
        return callSid;
    }

    public final String getAudioFilePath() {
        return audioFilePath;
    }

    public final String getStatus() {
        return status;
    }

    public final String getApprovalStatus() {
        return approvalStatus;
    }

    /**
     * Stores the ordinal and maps it to a label: 0 and 3 both give PENDING's text, 1 gives
     * APPROVED and 2 gives DISAPPROVED. Any other number, such as 4, is stored but leaves
     * approvalStatus as it was, which is null if it was never set.
     */
    public final void setApprovalStatusOrdinal(int approvalStatusOrdinal) {
        this.approvalStatusOrdinal = approvalStatusOrdinal;
        if (approvalStatusOrdinal == 0) {
            approvalStatus = AppConstants.CheckInStatus.PENDING.toString();
        } else if (approvalStatusOrdinal == 1) {
            approvalStatus = "APPROVED";
        } else if (approvalStatusOrdinal == 2) {
            approvalStatus = "DISAPPROVED";
        } else if (approvalStatusOrdinal == 3) {
            approvalStatus = AppConstants.CheckInStatus.PENDING.toString();
        }
    }


    /**
     * Null when populate saw no non-empty checkIns array.
     */
    public final ArrayList<UserCheckInModel> getCheckIns() {
        return checkIns;
    }

    /**
     * Leaves out address, vehicleNo, customerMobile, product, routeId, present and checkIns, and
     * prints memberId under the label empMemId.
     */
    @Override
    public final String toString() {
        return "BusinessModel{" +
                "attendanceId=" + attendanceId +
                ", meetingId=" + meetingId +
                ", checkInTime=" + checkInTime +
                ", checkOutTime=" + checkOutTime +
                ", parentId=" + parentId +
                ", reportTime=" + reportTime +
                ", checkInLatitude=" + checkInLatitude +
                ", empMemId=" + memberId +
                ", audioFilePath='" + audioFilePath + '\'' +
                ", checkInLongitude=" + checkInLongitude +
                ", checkOutLatitude=" + checkOutLatitude +
                ", checkOutLongitude=" + checkOutLongitude +
                ", isNotPresent=" + notPresent +
                ", isDownloading=" + downloading +
                ", summary='" + summary + '\'' +
                ", employeeDetail='" + employeeDetail + '\'' +
                ", companyName='" + companyName + '\'' +
                ", personName='" + personName + '\'' +
                ", comment='" + comment + '\'' +
                ", subject='" + subject + '\'' +
                ", type='" + type + '\'' +
                ", images=" + images +
                ", status='" + status + '\'' +
                ", approvalStatus='" + approvalStatus + '\'' +
                ", approvalStatusOrdinal=" + approvalStatusOrdinal +
                ", meetingMediaType=" + meetingMediaType +
                ", callSid='" + callSid + '\'' +
                ", openMediaType=" + openMediaType +
                ", hasOrder=" + orderPlaced +
                '}';
    }
}
