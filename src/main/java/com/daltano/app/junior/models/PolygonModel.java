/*
 * Describes a geofence as a Sugar ORM record, either polygonal with points stored as LocationLog
 * rows or circular with a centre, address and alert distance. The points are linked by dbId rather
 * than by the record id: getLocationLogsFromDB queries LocationLog rows whose POLYGON_ID column
 * equals dbId and refreshes the in-memory list, and deleteAll uses the same lookup to remove them.
 * polygonType decides which shape applies, defaults to POLYGONAL and is tested by isCircular.
 * ShapeType and EventType hold integer constants.
 */
package com.daltano.app.junior.models;

import android.text.TextUtils;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PolygonModel extends SugarRecord implements Serializable{


    /**
     * Ties LocationLog rows to this polygon through their POLYGON_ID column and is separate from
     * the Sugar record id, so it must be set before logs are looked up; left at 0, the query
     * matches rows with POLYGON_ID 0.
     */
    long dbId;
    String name;
    /**
     * Stays empty until getLocationLogsFromDB fills it, and getLocationLogs hands out this same
     * list, so changes a caller makes to it alter the model.
     */
    ArrayList<LocationLog> locationLogs = new ArrayList<>();
    String polygonType = "POLYGONAL";

    /**
     * For each stored polygon, deletes the logs stored for it in the database (matched by dbId), then
     * the polygon itself. Always returns 1, not a count.
     */
    public static int deleteAll(){
        List<PolygonModel> polygonModels = PolygonModel.listAll(PolygonModel.class);
        for(PolygonModel polygonModel:polygonModels){
            // Loading through getLocationLogsFromDB also refills this polygon's in-memory list
            // before each row is deleted.
            Iterator<LocationLog> iterator = polygonModel.getLocationLogsFromDB().iterator();
            while(iterator.hasNext()){
                iterator.next().delete();
            }
            polygonModel.delete();
        }
        return 1;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<LocationLog> getLocationLogs() {
        return locationLogs;
    }

    public List<LocationLog> getLocationLogsFromDB() {
        // The id becomes a query argument by string concatenation, so dbId 42 is passed as "42".
        // The returned list is the query result, a different object from locationLogs, whose
        // contents are replaced by a copy of it.
        List<LocationLog> list = LocationLog.find(LocationLog.class,"POLYGON_ID=?",""+dbId);
        locationLogs.clear();
        locationLogs.addAll(list);
        return list;
    }

    public static final class ShapeType{

        public static final int VALUE_1 = 1;
        public static final int VALUE_2 = 2;
        public static final int VALUE_3 = 3;
        public static final int VALUE_4 = 4;
        public static final int VALUE_5 = 5;
        public static final int VALUE_6 = 6;
        public static final int VALUE_7 = 7;
        public static final int VALUE_8 = 8;
        public static final int VALUE_9 = 9;
        public static final int VALUE_10 = 10;
        /**
         * Holds the ten constants in ascending order and is readable only inside ShapeType.
         */
        private static final int[] VALUES = new int[]{VALUE_1,VALUE_2,VALUE_3,VALUE_4,
                                                    VALUE_5,VALUE_6,VALUE_7,VALUE_8,
                                                    VALUE_9,VALUE_10};

        protected ShapeType() {
        }
    }

    /**
     * Geofence presence as the geofencing reports carry it in "status": OUTSIDE (0) or INSIDE
     * (1). COUNT is the number of kinds, so COUNT - 1 is INSIDE.
     */
    public static final class EventType {
        public static final int OUTSIDE = 0;
        public static final int INSIDE = 1;
        public static final int COUNT = 2;

        private EventType() {
        }
    }

    /**
     * m must not be null. The match ignores case, so "circular" also counts, and the default
     * POLYGONAL type is not circular.
     */
    public static boolean isCircular(PolygonModel m) {
        if(TextUtils.isEmpty(m.getPolygonType()))
            return false;
        if(m.getPolygonType().equalsIgnoreCase("CIRCULAR"))
            return true;
        return false;
    }

    public String getPolygonType() {
        return polygonType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    int status = 0;

    long parentId;

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getParentId() {
        return parentId;
    }

    /** Centre, address and radius in metres of a CIRCULAR polygon. */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public int getAlertDistance() {
        return alertDistance;
    }

    public void setPolygonType(String polygonType) {
        this.polygonType = polygonType;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private double latitude;
    private double longitude;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlertDistance(int alertDistance) {
        this.alertDistance = alertDistance;
    }

    private String address;
    private int alertDistance;

    @Override
    public String toString() {
        return "PolygonModel{" +
                "dbId=" + dbId +
                ", name='" + name + '\'' +
                ", locationLogs=" + locationLogs +
                ", polygonType='" + polygonType + '\'' +
                ", parentId=" + parentId +
                ", status=" + status +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", address='" + address + '\'' +
                ", alertDistance=" + alertDistance +
                '}';
    }
}
