/*
 * Builds an order from JSON: parseFromJson reads the header fields and turns every element of
 * "orderList" into an OrderItemModel through that class's own parseFromJson. Only the order
 * number, mobile number, name and item list have getters, and the ids, time and company name show
 * up only in toString.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderModel implements Serializable {
    private long dbId;
    private String orderNo;
    private String mobileNo;
    private String name;
    private long time;
    /**
     * Created empty at construction, so getOrderList never returns null even when the JSON has no
     * "orderList".
     */
    private ArrayList<OrderItemModel> orderList = new ArrayList<>();
    private String companyName;
    private long routeId;
    private long meetingId;
    private long memberId;

    public String getOrderNo() {
        return orderNo;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list and not a copy, so callers that change it change this order.
     */
    public ArrayList<OrderItemModel> getOrderList() {
        return orderList;
    }

    /**
     * Each key is applied only if it is present and not JSON null, so absent values keep their
     * defaults (0 or null). Parsing appends to orderList without clearing it, so a second call on
     * the same object adds the items again. For example, two calls on an object with 3 items leave
     * 6 entries.
     */
    public void parseFromJson(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("id")) this.dbId = jsonObject.optLong("id");
        if (!jsonObject.isNull("memberId")) this.memberId = jsonObject.optLong("memberId");
        if (!jsonObject.isNull("routeId")) this.routeId = jsonObject.optLong("routeId");
        if (!jsonObject.isNull("meetingId")) this.meetingId = jsonObject.optLong("meetingId");
        if (!jsonObject.isNull("time")) this.time = jsonObject.optLong("time");
        if (!jsonObject.isNull("name")) this.name = jsonObject.getString("name");
        if (!jsonObject.isNull("mobileNo")) this.mobileNo = jsonObject.getString("mobileNo");
        if (!jsonObject.isNull("companyName"))
            this.companyName = jsonObject.getString("companyName");
        if (!jsonObject.isNull("orderNo")) this.orderNo = jsonObject.getString("orderNo");
        // getJSONArray and getJSONObject throw JSONException when "orderList" is not an array or
        // one of its elements is not an object, and items added before that point stay in the
        // list.
        if (!jsonObject.isNull("orderList")) {
            JSONArray jsonArray = jsonObject.getJSONArray("orderList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tempObject = jsonArray.getJSONObject(i);
                OrderItemModel tempModel = new OrderItemModel();
                tempModel.parseFromJson(tempObject);
                this.orderList.add(tempModel);
            }
        }
    }

    @Override
    public String toString() {
        return "OrderModel{" +
                "dbId=" + dbId +
                ", routeId=" + routeId +
                ", meetingId=" + meetingId +
                ", memberId=" + memberId +
                ", time=" + time +
                ", orderNo='" + orderNo + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", name='" + name + '\'' +
                ", companyName='" + companyName + '\'' +
                ", orderList=" + orderList +
                '}';
    }
}
