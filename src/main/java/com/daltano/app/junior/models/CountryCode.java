package com.daltano.app.junior.models;

import com.orm.SugarRecord;

/**
 * A country of the profile form's country list, stored by Sugar ORM from the settings sync:
 * countryName ("India"), countryId, its ISO code ("IN"), and countryCode, its calling code ("+91").
 */
public class CountryCode extends SugarRecord {

    private String countryName;
    private String countryId;
    private String countryCode;

    public CountryCode() {
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return "CountryCode{" +
                "countryName='" + countryName + '\'' +
                ", countryId='" + countryId + '\'' +
                ", countryCode='" + countryCode + '\'' +
                '}';
    }
}
