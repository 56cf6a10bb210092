/*
 * Member type that keeps an NFC id and a kid name in its own fields, overriding the parent's
 * accessors for both. Both fields stay null until their setters run.
 */
package com.daltano.app.senior.custom.members;

public class ParentMember extends Member {
    private String nfcId;
    private String kidName;
    @Override
    public boolean isDeleteVisible() {
        return isDeleteVisible;
    }

    @Override
    public String getNfcId() {
        return nfcId;
    }

    @Override
    public void setNfcId(String nfcId) {
        this.nfcId = nfcId;
    }

    @Override
    public String getKidName() {
        return kidName;
    }

    @Override
    public void setKidName(String kidName) {
        this.kidName = kidName;
    }
}
