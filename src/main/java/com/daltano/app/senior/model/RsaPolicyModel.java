/*
 * Builds a policy record from a JSON object in parseJson and exposes the result through getters,
 * with a few setters for contact and vehicle details. Each scalar key is copied only when it is
 * present and not JSON null. A missing key leaves its field at its earlier value: null for the
 * boxed Long fields, and 0 or false for amount and active. The nested rsaRequests array is turned
 * into RsaRequestModel objects, which are appended to the policy's request list.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request list holds RsaRequestModel objects, which are themselves Serializable.
 */
public final class RsaPolicyModel implements Serializable {

    /**
     * This field is boxed, so an id absent from the JSON stays null instead of reading as 0.
     */
    private Long rsaId;
    private Long groupId;
    private String firstName;
    private String email;
    private Long mobileNo;

    private String vehicleNo;
    private String vehicleYear;
    private String make;
    private String model;

    private String service;
    private String policyNo;
    private String caseNo;
    private String providerStatus;

    /**
     * The dates are stored as the raw long values from the JSON, and stay null until parseJson
     * finds their keys.
     */
    private Long activationDate;
    private Long expiryDate;
    private Long requestedDate;
    private int amount;
    private boolean active;

    /**
     * The list starts empty, and parseJson appends to it.
     */
    private List<RsaRequestModel> rsaRequests = new ArrayList<>();

    public RsaPolicyModel() {
    }

    /**
     * Call this after construction to fill the model. It never clears earlier state, so calling it
     * twice on one instance keeps old values for absent keys and adds the nested requests a second
     * time. It throws JSONException when a nested value has the wrong type, such as rsaRequests
     * not being an array.
     */
    public void parseJson(JSONObject jsonObject) throws JSONException {
        // The policy id may arrive under any of these keys
        if (!jsonObject.isNull("rsaId")) {
            // The first key found wins: if rsaId is 7 and id is 9, rsaId becomes 7. optLong
            // returns 0 rather than throwing when the value cannot be read as a number.
            rsaId = jsonObject.optLong("rsaId");
        } else if (!jsonObject.isNull("pfuId")) {
            rsaId = jsonObject.optLong("pfuId");
        } else if (!jsonObject.isNull("id")) {
            rsaId = jsonObject.optLong("id");
        } else if (!jsonObject.isNull("requestId")) {
            rsaId = jsonObject.optLong("requestId");
        }

        if (!jsonObject.isNull("parentId")) {
            Long parentId = jsonObject.optLong("parentId");
        }
        if (!jsonObject.isNull("groupId")) {
            groupId = jsonObject.optLong("groupId");
        }
        if (!jsonObject.isNull("licenseId")) {
            Long licenseId = jsonObject.optLong("licenseId");
        }
        if (!jsonObject.isNull("firstName")) {
            firstName = jsonObject.getString("firstName");
        }
        if (!jsonObject.isNull("lastName")) {
            String lastName = jsonObject.getString("lastName");
        }
        if (!jsonObject.isNull("mobileNo")) {
            mobileNo = jsonObject.optLong("mobileNo");
        }
        if (!jsonObject.isNull("email")) {
            email = jsonObject.getString("email");
        }
        if (!jsonObject.isNull("city")) {
            String city = jsonObject.getString("city");
        }
        if (!jsonObject.isNull("state")) {
            String state = jsonObject.getString("state");
        }
        if (!jsonObject.isNull("address")) {
            String address = jsonObject.getString("address");
        }

        if (!jsonObject.isNull("vehicleNo")) {
            // The value is upper-cased using the default locale, so "ab12cd" is stored as
            // "AB12CD".
            vehicleNo = jsonObject.getString("vehicleNo").toUpperCase();
        }
        if (!jsonObject.isNull("vehicleMonth")) {
            String vehicleMonth = jsonObject.getString("vehicleMonth");
        }
        if (!jsonObject.isNull("vehicleYear")) {
            vehicleYear = jsonObject.getString("vehicleYear");
        }
        if (!jsonObject.isNull("make")) {
            make = jsonObject.getString("make");
        }
        if (!jsonObject.isNull("model")) {
            model = jsonObject.getString("model");
        }
        if (!jsonObject.isNull("service")) {
            service = jsonObject.getString("service");
        }
        if (!jsonObject.isNull("latitude")) {
            Double mLatitude = jsonObject.optDouble("latitude");
        }
        if (!jsonObject.isNull("longitude")) {
            Double mLongitude = jsonObject.optDouble("longitude");
        }

        if (!jsonObject.isNull("policyNo")) {
            policyNo = jsonObject.getString("policyNo");
        }
        if (!jsonObject.isNull("caseNo")) {
            caseNo = jsonObject.getString("caseNo");
        }
        if (!jsonObject.isNull("providerStatus")) {
            providerStatus = jsonObject.getString("providerStatus");
        }
        if (!jsonObject.isNull("noOfServices")) {
            Integer noOfServices = jsonObject.optInt("noOfServices");
        }
        if (!jsonObject.isNull("purchasedDate")) {
            Long purchasedDate = jsonObject.optLong("purchasedDate");
        }
        // The three dates are kept as the raw numbers from the JSON, with no conversion.
        if (!jsonObject.isNull("activationDate")) {
            activationDate = jsonObject.optLong("activationDate");
        }
        if (!jsonObject.isNull("requestedDate")) {
            requestedDate = jsonObject.optLong("requestedDate");
        }
        if (!jsonObject.isNull("expiryDate")) {
            expiryDate = jsonObject.optLong("expiryDate");
        }

        // optInt returns 0 when the value is not numeric, so amount then reads as 0.
        if (!jsonObject.isNull("amount")) {
            amount = jsonObject.optInt("amount");
        }
        if (!jsonObject.isNull("isPaid")) {
            boolean isPaid = jsonObject.optBoolean("isPaid");
        }
        // The JSON key is isActive, while the field is named active.
        if (!jsonObject.isNull("isActive")) {
            active = jsonObject.optBoolean("isActive");
        }

        if (!jsonObject.isNull("rsaRequests")) {
            RsaRequestModel rsaRequest;
            JSONObject reqObj = null;
            // getJSONArray throws JSONException if the value under rsaRequests is not an array.
            JSONArray reqArr = jsonObject.getJSONArray("rsaRequests");
            // An empty array leaves the request list unchanged.
            if (reqArr.length() > 0) {
                for (int i = 0; i < reqArr.length(); i++) {
                    // A fresh request object is made for each element. Each of its keys is copied
                    // only when present and non-null, so absent keys leave that request's field
                    // null, or false for solved.
                    rsaRequest = new RsaRequestModel();
                    // getJSONObject throws JSONException if an element is not an object, which
                    // stops parsing part way, with the earlier requests already appended.
                    reqObj = reqArr.getJSONObject(i);
                    if (!reqObj.isNull("address")) {
                        rsaRequest.setAddress(reqObj.getString("address"));
                    }
                    if (!reqObj.isNull("service")) {
                        rsaRequest.setService(reqObj.getString("service"));
                    }
                    if (!reqObj.isNull("latitude")) {
                        rsaRequest.setLatitude(reqObj.optDouble("latitude"));
                    }
                    if (!reqObj.isNull("longitude")) {
                        rsaRequest.setLongitude(reqObj.optDouble("longitude"));
                    }
                    if (!reqObj.isNull("policyNo")) {
                        rsaRequest.setPolicyNo(reqObj.getString("policyNo"));
                    }
                    if (!reqObj.isNull("requestId")) {
                        rsaRequest.setRequestId(reqObj.optLong("requestId"));
                    }
                    if (!reqObj.isNull("caseNo")) {
                        rsaRequest.setCaseNo(reqObj.getString("caseNo"));
                    }
                    if (!reqObj.isNull("isSolved")) {
                        rsaRequest.setSolved(reqObj.optBoolean("isSolved"));
                    }
                    if (!reqObj.isNull("requestedDate")) {
                        rsaRequest.setRequestedDate(reqObj.optLong("requestedDate"));
                    }
                    // Requests are appended in array order, after any requests added by earlier
                    // calls.
                    rsaRequests.add(rsaRequest);
                }
            }
        }
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Null if none of rsaId, pfuId, id or requestId was present.
     */
    public Long getRsaId() {
        return rsaId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(Long mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getProviderStatus() {
        return providerStatus;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getService() {
        return service;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public Long getActivationDate() {
        return activationDate;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    /**
     * Returns the live list, so callers share it and see later appends.
     */
    public List<RsaRequestModel> getRsaRequests() {
        return rsaRequests;
    }

    public String getCaseNo() {
        return caseNo;
    }

    /**
     * False unless parseJson read isActive as true.
     */
    public boolean isActive() {
        return active;
    }

    public Long getRequestedDate() {
        return requestedDate;
    }
}
