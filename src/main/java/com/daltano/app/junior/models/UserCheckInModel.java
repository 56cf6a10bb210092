/*
 * Holds one check-in as a Sugar ORM record: its type, coordinates, time and who made it. init
 * fills a model from a JSON object, and GroupMember treats a model with a non-empty chkType as
 * present.
 */
package com.daltano.app.junior.models;

import com.daltano.app.familyhawkutil.AppUtils;
import com.orm.SugarRecord;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCheckInModel extends SugarRecord implements Serializable {

    private String chkType;
    private double chkLat;
    private double chkLong;

    private long chkTime;
    private String chkInBy;


    /**
     * chkType is read first with getString, which throws JSONException when the key is missing, so
     * in that case nothing is changed. Every other key is skipped when it is missing or JSON null,
     * which leaves the earlier value in place. Coordinates pass through AppUtils.roundTo4Places,
     * and optLong turns a chkTime that cannot be read as a number into 0.
     */
    public static void init(JSONObject jsonObject, UserCheckInModel model) throws JSONException {
        model.setChkType(jsonObject.getString("chkType"));
        if(!jsonObject.isNull("chkTime"))
            model.setChkTime(jsonObject.optLong("chkTime"));
        if(!jsonObject.isNull("chkLat"))
            model.setChkLat(AppUtils.roundTo4Places(jsonObject.optDouble("chkLat")));
        if(!jsonObject.isNull("chkLong"))
            model.setChkLong(AppUtils.roundTo4Places(jsonObject.optDouble("chkLong")));
        if(!jsonObject.isNull("chkInBy"))
            model.setChkInBy(jsonObject.getString("chkInBy"));

    }

    public String getChkType() {
        return chkType;
    }

    public void setChkType(String chkType) {
        this.chkType = chkType;
    }

    public double getChkLat() {
        return chkLat;
    }

    public void setChkLat(double chkLat) {
        this.chkLat = chkLat;
    }

    public double getChkLong() {
        return chkLong;
    }

    public void setChkLong(double chkLong) {
        this.chkLong = chkLong;
    }

    public long getChkTime() {
        return chkTime;
    }

    public void setChkTime(long chkTime) {
        this.chkTime = chkTime;
    }

    public String getChkInBy() {
        return chkInBy;
    }

    public void setChkInBy(String chkInBy) {
        this.chkInBy = chkInBy;
    }

    /**
     * Follows the same 0,0 rule as LocationLogParent.hasLocation; GroupMember.hasCheckInModel
     * ignores this method and checks only chkType.
     */
    public boolean hasLocation(){
        if(chkLat==0&&chkLong==0)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "UserCheckInModel{" +
                "chkType='" + chkType + '\'' +
                ", chkLat=" + chkLat +
                ", chkLong=" + chkLong +
                ", chkTime=" + chkTime +
                ", chkInBy='" + chkInBy + '\'' +
                '}';
    }
}
