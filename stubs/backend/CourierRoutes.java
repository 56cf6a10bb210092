/*
 * Stands in for the app's server: the packages of courier and e-way groups, answered from Store.
 * A group's CUSTOMER members are its delivery stops (consignees); their packages are the records of
 * ewayPackages (ewayId, groupId, memberId, billNumber, barcodeNumber, productName, purchaseId,
 * supplyId, supplierEmail, supplierMobile). A package is delivered when a TRANSACTION_COMPLETED
 * check-in of its stop names its ewayId (/process-checkin, HomeRoutes).
 *   /eway/member-ewaybill-info   a driver's stops (or one stop) with their packages and a
 *                                directions link from the driver's last position
 *   /eway/member-bill-details    one stop with its packages and their delivery state
 *   /eway/add-member             a driver or the admin adds a stop with its package
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CourierRoutes {

    static final String DELIVERED = "TRANSACTION_COMPLETED";

    private CourierRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/eway/member-ewaybill-info", r -> stopsOfMember(store, r));
        server.route("/eway/member-bill-details", r -> stopDetails(store, r));
        server.route("/eway/add-member", r -> addStop(store, r));
    }

    static boolean isCourierGroup(JsonObject group) {
        String type = Store.str(group, "groupType");
        return "EWAY".equals(type) || "COURIER".equals(type);
    }

    static List<JsonObject> membersOfType(JsonObject group, String type) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement element : Store.array(group, "members")) {
            if (type.equals(Store.str(element.getAsJsonObject(), "memberType"))) {
                members.add(element.getAsJsonObject());
            }
        }
        return members;
    }

    /** Request {memberId}: a driver's (or the admin's) stops, or the stop itself for a customer. */
    static Response stopsOfMember(Store store, Request request) {
        long memberId = request.longValue("memberId", -1);
        JsonObject group = FuelRoutes.groupOfMember(store, memberId);
        if (group == null || !isCourierGroup(group)) {
            return Response.failure("MEMBER_NOT_FOUND", "No courier member " + memberId);
        }
        JsonObject member = VehicleRoutes.memberById(group, memberId);
        List<JsonObject> stops = "CUSTOMER".equals(Store.str(member, "memberType"))
                ? java.util.Collections.singletonList(member) : membersOfType(group, "CUSTOMER");
        JsonObject driver = "DRIVER".equals(Store.str(member, "memberType")) ? member : first(membersOfType(group, "DRIVER"));
        JsonArray list = new JsonArray();
        for (JsonObject stop : stops) {
            list.add(stopJson(store, group, stop, driver));
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("list", list);
        return Response.success(payLoad);
    }

    /** Request {memberId} of a stop: the stop with its packages. */
    static Response stopDetails(Store store, Request request) {
        long memberId = request.longValue("memberId", -1);
        JsonObject group = FuelRoutes.groupOfMember(store, memberId);
        JsonObject stop = group == null ? null : VehicleRoutes.memberById(group, memberId);
        if (stop == null || !isCourierGroup(group) || !"CUSTOMER".equals(Store.str(stop, "memberType"))) {
            return Response.failure("MEMBER_NOT_FOUND", "No delivery stop " + memberId);
        }
        return Response.success(stopJson(store, group, stop, first(membersOfType(group, "DRIVER"))));
    }

    static JsonObject stopJson(Store store, JsonObject group, JsonObject stop, JsonObject driver) {
        long stopId = Store.lng(stop, "memberId", -1);
        JsonObject json = new JsonObject();
        json.addProperty("memberId", stopId);
        json.addProperty("firstName", Store.str(stop, stop.has("customerName") ? "customerName" : "firstName"));
        json.add("mobileNo", stop.get("customerMob"));
        json.add("address", stop.get("address"));
        json.add("latitude", stop.get("latitude"));
        json.add("longitude", stop.get("longitude"));

        List<JsonObject> checkIns = store.where("checkIns", "memberId", stopId);
        JsonObject last = null;
        for (JsonObject checkIn : checkIns) {
            if (last == null || Store.lng(checkIn, "time", 0) > Store.lng(last, "time", 0)) {
                last = checkIn;
            }
        }
        json.addProperty("checkedInInfo", last == null ? "Pending"
                : Store.str(last, "status") + " at " + new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH)
                        .format(new Date(Store.lng(last, "time", 0))));

        JsonObject from = driver == null || !driver.has("parentId") ? null
                : GroupRoutes.latestPosition(store, Store.lng(driver, "parentId", -1), System.currentTimeMillis());
        if (from != null && stop.has("latitude") && stop.has("longitude")) {
            json.addProperty("polyLine", "https://maps.googleapis.com/maps/api/directions/json?origin="
                    + Store.dbl(from, "latitude", 0) + "," + Store.dbl(from, "longitude", 0)
                    + "&destination=" + Store.dbl(stop, "latitude", 0) + "," + Store.dbl(stop, "longitude", 0));
        }

        JsonArray packages = new JsonArray();
        for (JsonObject item : store.where("ewayPackages", "memberId", stopId)) {
            JsonObject row = Store.copy(item);
            row.add("firstName", json.get("firstName"));
            row.add("mobileNo", json.get("mobileNo"));
            row.addProperty("checkInType", "PENDING");
            for (JsonObject checkIn : checkIns) {
                if (DELIVERED.equals(Store.str(checkIn, "status"))
                        && Store.lng(checkIn, "ewayId", -1) == Store.lng(item, "ewayId", -2)) {
                    row.addProperty("checkInType", DELIVERED);
                }
            }
            packages.add(row);
        }
        json.add("ewayInfoList", packages);
        return json;
    }

    /**
     * Request {parentId, groupId, mobile, name, billNumber, address, latitude, longitude,
     * officeAddress?, officeLatitude?, officeLongitude?, supEmail, supMob, product}: a new stop of the
     * group, with its package when a bill number or product is given; payLoad {memberId, ewayId}.
     */
    static Response addStop(Store store, Request request) {
        JsonObject group = store.first("groups", "groupId", request.longValue("groupId", -1));
        if (group == null || !isCourierGroup(group)) {
            return Response.failure("GROUP_NOT_FOUND", "This courier group no longer exists");
        }
        JsonObject adder = GroupRoutes.memberOf(group, request.longValue("parentId", -1));
        String role = Store.str(adder, "memberType");
        if (!"GROUP_ADMIN".equals(role) && !"DRIVER".equals(role)) {
            return Response.failure("NOT_ALLOWED", "Only the group's drivers and admin can add packages");
        }
        String mobile = request.string("mobile");
        if (mobile == null || mobile.trim().isEmpty()) {
            return Response.failure("INVALID_REQUEST", "Please enter a mobile number");
        }
        if (request.doubleValue("latitude", 0) == 0 && request.doubleValue("longitude", 0) == 0) {
            return Response.failure("INVALID_REQUEST", "Please select a location");
        }
        String billNumber = request.string("billNumber");
        if (billNumber != null && !billNumber.isEmpty()) {
            for (JsonObject item : store.where("ewayPackages", "groupId", Store.lng(group, "groupId", 0))) {
                if (billNumber.equals(Store.str(item, "billNumber"))) {
                    return Response.failure("DUPLICATE_BILL", "E-way bill " + billNumber + " is already in this group");
                }
            }
        }
        long now = System.currentTimeMillis();
        JsonObject stop = new JsonObject();
        stop.addProperty("memberId", store.nextId());
        stop.addProperty("memberType", "CUSTOMER");
        stop.addProperty("joinedDate", now);
        stop.addProperty("addedBy", Store.lng(adder, "parentId", 0));
        stop.add("firstName", request.get("name"));
        stop.add("customerName", request.get("name"));
        stop.addProperty("customerMob", mobile.trim());
        for (String key : new String[]{"address", "latitude", "longitude", "officeAddress", "officeLatitude", "officeLongitude"}) {
            if (request.has(key)) {
                stop.add(key, request.get(key));
            }
        }
        if (!group.has("members") || !group.get("members").isJsonArray()) {
            group.add("members", new JsonArray());
        }
        group.getAsJsonArray("members").add(stop);

        JsonObject payLoad = new JsonObject();
        payLoad.add("memberId", stop.get("memberId"));
        String product = request.string("product");
        if ((billNumber != null && !billNumber.isEmpty()) || (product != null && !product.isEmpty())) {
            JsonObject item = new JsonObject();
            item.add("groupId", group.get("groupId"));
            item.add("memberId", stop.get("memberId"));
            item.addProperty("billNumber", billNumber);
            item.addProperty("productName", product);
            item.addProperty("supplierEmail", request.string("supEmail"));
            item.addProperty("supplierMobile", request.string("supMob"));
            store.insert("ewayPackages", item, "ewayId");
            payLoad.add("ewayId", item.get("ewayId"));
        }
        return Response.success(payLoad);
    }

    private static JsonObject first(List<JsonObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
