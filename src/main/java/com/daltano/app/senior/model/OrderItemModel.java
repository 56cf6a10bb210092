/*
 * Holds one order line (barcode, product name, price and quantity) with every value kept as a
 * String, filled from JSON by parseFromJson and written back by toJson.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderItemModel implements Serializable {
    /**
     * barCode has no getter or setter, so it is read only from JSON and comes back out only
     * through toJson and toString.
     */
    private String barCode;
    private String productName;
    private String price;
    private String quantity;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * isNull is true for both a missing key and an explicit JSON null, and either case leaves the
     * current field value as it was. getString turns numbers into text, so "price":12.5 is stored
     * as "12.5". A value that cannot be read as a string throws JSONException, leaving fields
     * already set in place.
     */
    public void parseFromJson(JSONObject jsonObject) throws JSONException {

        if (!jsonObject.isNull("barCode")) this.barCode = jsonObject.getString("barCode");
        if (!jsonObject.isNull("productName"))
            this.productName = jsonObject.getString("productName");
        if (!jsonObject.isNull("price")) this.price = jsonObject.getString("price");
        if (!jsonObject.isNull("quantity")) this.quantity = jsonObject.getString("quantity");
    }

    /**
     * JSONObject.put with a null value removes the key, so fields that were never set are left out
     * of the output instead of being written as JSON null.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("barCode", this.barCode);
        jsonObject.put("productName", this.productName);
        jsonObject.put("price", this.price);
        jsonObject.put("quantity", this.quantity);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "OrderItemModel{" +
                "barCode='" + barCode + '\'' +
                ", productName='" + productName + '\'' +
                ", price='" + price + '\'' +
                ", quantity='" + quantity + '\'' +
                '}';
    }
}
