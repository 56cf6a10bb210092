package com.daltano.app.junior.models;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * One point of a geofence polygon or route, stored by Sugar ORM. polygonId (column POLYGON_ID)
 * ties the point to PolygonModel.dbId, and wayPointId (WAY_POINT_ID) orders the points of a route.
 */
public class LocationLog extends SugarRecord implements Serializable {

    private long polygonId;
    private int wayPointId;
    private double latitude;
    private double longitude;
    private String address;
    private String stopName;

    public LocationLog() {
    }

    public long getPolygonId() {
        return polygonId;
    }

    public void setPolygonId(long polygonId) {
        this.polygonId = polygonId;
    }

    public int getWayPointId() {
        return wayPointId;
    }

    public void setWayPointId(int wayPointId) {
        this.wayPointId = wayPointId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    @Override
    public String toString() {
        return "LocationLog{" +
                "id=" + getId() +
                ", polygonId=" + polygonId +
                ", wayPointId=" + wayPointId +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", address='" + address + '\'' +
                ", stopName='" + stopName + '\'' +
                '}';
    }
}
