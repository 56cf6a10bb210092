/*
 * Holds one roadside request, filled one field at a time through setters, as
 * RsaPolicyModel.parseJson does for each element of its rsaRequests array. Only the case number,
 * service, solved flag and requested date can be read back through getters.
 */
package com.daltano.app.senior.model;

public final class RsaRequestModel implements java.io.Serializable {
    /**
     * These fields are boxed, so any value never set stays null; solved is a primitive and
     * defaults to false.
     */
    private Long requestId;
    private String caseNo;
    private String address;
    private String service;
    private Double latitude;
    private Double longitude;
    private String policyNo;
    private boolean solved;
    private Long requestedDate;

    public RsaRequestModel() {
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getCaseNo() {
        return caseNo;
    }

    public void setCaseNo(String caseNo) {
        this.caseNo = caseNo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Takes a boxed Double, so a null coordinate can be stored.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public boolean isSolved() {
        return solved;
    }

    public void setSolved(boolean solved) {
        this.solved = solved;
    }

    /**
     * Null when the JSON entry had no requestedDate.
     */
    public Long getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(Long requestedDate) {
        this.requestedDate = requestedDate;
    }

    @Override
    public String toString() {
        // The output includes requestId, address, the coordinates and policyNo, which have setters
        // but no getters.
        return "RSARequestModel{" +
                "requestId=" + requestId +
                ", caseNo='" + caseNo + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", policyNo='" + policyNo + '\'' +
                ", service='" + service + '\'' +
                ", isSolved=" + solved +
                ", requestedDate=" + requestedDate +
                '}';
    }
}
