/*
 * Describes a named point with coordinates, device and mobile identifiers, a list of
 * AnalyticsReportModel entries and a colour combination; both the list and the colour are created
 * on first access and then cached in the instance.
 */
package com.daltano.app.senior.model;

import com.daltano.app.familyhawkutil.ColorComboManager;
import com.daltano.app.familyhawkutil.MyApplication;

import java.util.ArrayList;

public final class PointOfInterestModel {
    public String name;
    public double latitude;
    public double longitude;
    public long deviceId;
    public long mobileNo;

    private ArrayList<AnalyticsReportModel> analyticsReportModelList;

    private IntPair colorCombo;

    public PointOfInterestModel() {
    }

    public ArrayList<AnalyticsReportModel> getAnalyticsReportModelList() {
        // The list is created on the first call, so callers can add to the returned list directly;
        // later calls return that same list.
        if (analyticsReportModelList == null) {
            analyticsReportModelList = new ArrayList<>();
        }
        return analyticsReportModelList;
    }

    public IntPair getColorCombo() {
        // The colour is fetched once from the ColorComboManager singleton, built on the
        // application instance, so the point keeps one colour combination for its lifetime.
        if (colorCombo == null) {
            colorCombo = ColorComboManager.getInstance(MyApplication.getInstance()).getColorCombo();
        }
        return colorCombo;
    }

    @Override
    public String toString() {
        // The list and colour fields are printed as stored, so they show null until their getters
        // have run.
        return "PointOfIntrestModel{" +
                "name='" + name + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", deviceId=" + deviceId +
                ", mobileNo=" + mobileNo +
                ", analyticsReportModelArrayList=" + analyticsReportModelList +
                ", colorCombo=" + colorCombo +
                '}';
    }
}
