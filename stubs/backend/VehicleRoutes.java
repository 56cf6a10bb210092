/*
 * Stands in for the app's server: the fleet endpoints (vehicles, their devices and the reports
 * computed from their records), answered from Store. The seed's vehicles carry an owner (ownerId,
 * the admin), a device account (parentId) and temperature/door sensors; vehicleRecords hold their
 * positions with speed in km/h, ignition, fuel (litres), temperature (deg C) and door state.
 * Speeds go out in m/s where the app multiplies by 3.6, distances in metres unless noted.
 *   /vehicle/count-dashboard/mobile          fleet counters (BizDashboardFragment)
 *   /vehicle/view/all                        the owner's vehicles with their sensors
 *   /vehicle/location/all                    latest position per vehicle ({list: [...]})
 *   /vehicle/filter/data/mobile              the same, limited to idle / running / switchedOff / unavailable
 *   /vehicle/status/location-and-devices     vehicles with latest temperature and door readings
 *   /business/vehicles-distance-travelled/filter   distance per vehicle id over a time window (km)
 *   /car-group                               check an OBD serial / register the device as a vehicle or asset
 *   /vehicle/pin-config[/save | /{id}]       pin calibrations of a vehicle: list (GET), save, delete (DELETE)
 *   /vehicle/analytical-data                 day-wise running / idle / stop analytics per vehicle
 *   /group/get-location-history              trips of a member (vehicle records, or a person's positions)
 *   /alert/report/view                       over-speed or temperature alerts of a vehicle
 *   /car-report                              ignition ON/OFF events of a vehicle
 *   /asset-tracker-report                    check-in reports of a tracked asset
 *   /eway/mob-dashboard                      e-way / courier deliveries of the admin's groups
 * Fuel, maintenance and reminders are in FuelRoutes, temperature and door in TemperatureRoutes;
 * register() registers those too.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class VehicleRoutes {

    /** Seed speeds are km/h; the app's "speed" fields are m/s. */
    static final double KMH_PER_MS = 3.6;
    /** Consecutive records further apart than this count as time without data. */
    static final long MAX_GAP_MS = 3L * 3600 * 1000;
    /** A position within this distance of a named place takes its address. */
    static final double PLACE_RADIUS_M = 500;

    private VehicleRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/vehicle/count-dashboard/mobile", r -> countDashboard(store, r));
        server.route("/vehicle/view/all", r -> viewAll(store, r));
        server.route("/vehicle/location/all", r -> locationAll(store, r, null));
        server.route("/vehicle/filter/data/mobile", r -> locationAll(store, r, r.string("filter")));
        server.route("/vehicle/status/location-and-devices", r -> locationAndDevices(store, r));
        server.route("/business/vehicles-distance-travelled/filter", r -> distanceTravelled(store, r));
        server.route("/car-group", r -> carGroup(store, r));
        server.route("/vehicle/pin-config", r -> pinConfigs(store, r));
        server.route("/vehicle/pin-config/save", r -> savePinConfig(store, r));
        server.route("/vehicle/pin-config/*", r -> deletePinConfig(store, r));
        server.route("/vehicle/analytical-data", r -> analytics(store, r));
        server.route("/group/get-location-history", r -> locationHistory(store, r));
        server.route("/alert/report/view", r -> alerts(store, r));
        server.route("/car-report", r -> ignitionReport(store, r));
        server.route("/asset-tracker-report", r -> assetReport(store, r));
        server.route("/eway/mob-dashboard", r -> ewayDashboard(store, r));
        FuelRoutes.register(server);
        TemperatureRoutes.register(server);
    }

    // ---- endpoints --------------------------------------------------------------------------

    /** Request {parentId, day, ...}: the vehicle counters of GroupRoutes' dashboard. */
    static Response countDashboard(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        if (store.first("parents", "parentId", parentId) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + parentId);
        }
        long now = System.currentTimeMillis();
        JsonObject payLoad = new JsonObject();
        GroupRoutes.addDashboardCounts(store, parentId, request.string("day", GroupRoutes.dayName(now)), now, payLoad);
        return Response.success(payLoad);
    }

    /** Request {parentId[, type]}: the vehicles the parent owns. */
    static Response viewAll(Store store, Request request) {
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonObject vehicle : ownedVehicles(store, request.longValue("parentId", -1))) {
            list.add(vehicleJson(store, vehicle, now, now));
        }
        return Response.success(list);
    }

    /**
     * Request {parentId, startTime?, endTime?[, filter]}: each owned vehicle's latest position up
     * to endTime (or now), as a group member; with filter only the vehicles in that state.
     */
    static Response locationAll(Store store, Request request, String filter) {
        long now = System.currentTimeMillis();
        long until = Math.min(request.longValue("endTime", now), now);
        JsonArray list = new JsonArray();
        for (JsonObject vehicle : ownedVehicles(store, request.longValue("parentId", -1))) {
            if (filter == null || filter.equalsIgnoreCase(state(store, vehicle, until))) {
                list.add(vehicleJson(store, vehicle, until, now));
            }
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("list", list);
        return Response.success(payLoad);
    }

    /** Request {parentId[, filter]}: vehicles with their sensors' latest readings. */
    static Response locationAndDevices(Store store, Request request) {
        long now = System.currentTimeMillis();
        String filter = request.string("filter");
        JsonArray list = new JsonArray();
        for (JsonObject vehicle : ownedVehicles(store, request.longValue("parentId", -1))) {
            if (filter == null || filter.equalsIgnoreCase(state(store, vehicle, now))) {
                list.add(vehicleJson(store, vehicle, now, now));
            }
        }
        return Response.success(list);
    }

    /** Request {vehicleList: [vehicle ids], startTime, endTime}: [{id, firstName, distance (km)}]. */
    static Response distanceTravelled(Store store, Request request) {
        long from = request.longValue("startTime", 0);
        long to = request.longValue("endTime", System.currentTimeMillis());
        JsonArray list = new JsonArray();
        for (long id : longs(request, "vehicleList")) {
            JsonObject vehicle = store.first("vehicles", "id", id);
            if (vehicle == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("firstName", Store.str(vehicle, "vehicleNo"));
            item.addProperty("distance", round(distanceMeters(records(store, id, from, to)) / 1000.0, 2));
            list.add(item);
        }
        return Response.success(list);
    }

    /**
     * Request {parentId, serialId, isValidation, ...}. With isValidation the serial is checked:
     * payLoad {obdId, mobileNo} when it names a free device. Without, the device becomes a vehicle
     * (or hardware asset) of the parent's vehicle group: payLoad {groupId}.
     */
    static Response carGroup(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        if (store.first("parents", "parentId", parentId) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + parentId);
        }
        String serialId = request.string("serialId", "").trim();
        JsonObject device = null;
        for (JsonObject candidate : store.list("obdDevices")) {
            if (serialId.equalsIgnoreCase(Store.str(candidate, "serialId"))) {
                device = candidate;
            }
        }
        if (device == null) {
            return Response.failure("INVALID_SERIAL", "No device found with serial number " + serialId);
        }
        if (device.has("vehicleId") && !device.get("vehicleId").isJsonNull()) {
            return Response.failure("DEVICE_IN_USE", "This device is already registered");
        }
        if (request.bool("isValidation", false)) {
            JsonObject payLoad = new JsonObject();
            payLoad.add("obdId", device.get("obdId"));
            payLoad.add("mobileNo", device.get("mobileNo"));
            return Response.success(payLoad);
        }
        String vehicleNo = request.string("vehicleNo", "").trim();
        if (vehicleNo.isEmpty()) {
            return Response.failure("VEHICLE_NO_MISSING", "Please enter the vehicle number");
        }
        if (request.longValue("obdId", 0) != Store.lng(device, "obdId", -1)) {
            return Response.failure("INVALID_SERIAL", "The device does not match serial number " + serialId);
        }
        JsonObject group = vehicleGroupOf(store, parentId);
        if (group == null) {
            group = new JsonObject();
            group.addProperty("groupName", "My Vehicles");
            group.addProperty("groupType", "VEHICLE");
            group.addProperty("groupAdminId", parentId);
            group.addProperty("createdTime", System.currentTimeMillis());
            group.add("configList", new JsonArray());
            JsonArray members = new JsonArray();
            JsonObject admin = new JsonObject();
            admin.addProperty("memberId", store.nextId());
            admin.addProperty("parentId", parentId);
            admin.addProperty("memberType", "GROUP_ADMIN");
            admin.addProperty("joinedDate", System.currentTimeMillis());
            members.add(admin);
            group.add("members", members);
            store.insert("groups", group, "groupId");
        }
        long vehicleId = store.nextId();
        long deviceParentId = store.nextId();
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("id", vehicleId);
        vehicle.addProperty("vehicleNo", vehicleNo);
        vehicle.addProperty("name", request.string("carMakeModel", ""));
        vehicle.addProperty("parentId", deviceParentId);
        vehicle.addProperty("ownerId", parentId);
        vehicle.add("groupId", group.get("groupId"));
        vehicle.addProperty("deviceType", "OBD");
        vehicle.addProperty("deviceId", serialId);
        vehicle.addProperty("mobileNo", request.string("mobileNumber", Store.str(device, "mobileNo")));
        vehicle.addProperty("memberType", request.string("memberType", "VEHICLE"));
        vehicle.addProperty("carMakeModel", request.string("carMakeModel", ""));
        vehicle.addProperty("manufactureYear", request.string("manufactureYear", ""));
        vehicle.addProperty("manufactureMonth", request.string("manufactureMonth", ""));
        vehicle.addProperty("overSpeedLimit", 80);
        vehicle.add("tempDeviceList", new JsonArray());
        vehicle.add("doorStatusList", new JsonArray());
        store.insert("vehicles", vehicle, null);
        JsonObject member = new JsonObject();
        member.addProperty("memberId", store.nextId());
        member.addProperty("parentId", deviceParentId);
        member.addProperty("memberType", request.string("memberType", "VEHICLE"));
        member.addProperty("joinedDate", System.currentTimeMillis());
        member.addProperty("vehicleId", vehicleId);
        Store.array(group, "members").add(member);
        device.addProperty("vehicleId", vehicleId);
        JsonObject payLoad = new JsonObject();
        payLoad.add("groupId", group.get("groupId"));
        return Response.success(payLoad);
    }

    /** GET ?obdUserId=vehicle id: the vehicle's pin calibrations. */
    static Response pinConfigs(Store store, Request request) {
        long vehicleId = request.longValue("obdUserId", -1);
        if (store.first("vehicles", "id", vehicleId) == null) {
            return Response.failure("VEHICLE_NOT_FOUND", "No vehicle found for id " + vehicleId);
        }
        JsonArray list = new JsonArray();
        for (JsonObject pin : store.where("pinConfigs", "obdUserId", vehicleId)) {
            list.add(Store.copy(pin));
        }
        return Response.success(list);
    }

    /** Request {obdUserId, pinNo, pinType (PinType ordinal)}: stores the calibration. */
    static Response savePinConfig(Store store, Request request) {
        long vehicleId = request.longValue("obdUserId", -1);
        if (store.first("vehicles", "id", vehicleId) == null) {
            return Response.failure("VEHICLE_NOT_FOUND", "Please select a vehicle");
        }
        long pinNo = request.longValue("pinNo", -1);
        if (pinNo < 0) {
            return Response.failure("INVALID_PIN", "Please enter a valid pin number");
        }
        JsonObject pin = new JsonObject();
        pin.addProperty("obdUserId", vehicleId);
        pin.addProperty("pinNo", pinNo);
        pin.addProperty("pinType", request.intValue("pinType", 0));
        return Response.success(store.insert("pinConfigs", pin, "id"));
    }

    /** DELETE /vehicle/pin-config/{id}. */
    static Response deletePinConfig(Store store, Request request) {
        String idText = request.path.substring(request.path.lastIndexOf('/') + 1);
        long id;
        try {
            id = Long.parseLong(idText);
        } catch (NumberFormatException e) {
            return Response.failure("INVALID_ID", "No pin calibration " + idText);
        }
        if (store.delete("pinConfigs", "id", id) == 0) {
            return Response.failure("NOT_FOUND", "No pin calibration " + id);
        }
        return Response.successMessage("Deleted");
    }

    /**
     * Request {parentId (a vehicle's device account) | adminId (all the admin's vehicles), startTime,
     * endTime, splitDayWise}: per vehicle {vehicleNo, mobileNo, deviceId, data: [per day (or one
     * span) {startTime, endTime, startAddress, endAddress, totalDistance, maxSpeed, travellingTime,
     * stopTime, maxStoppageTime, idleRunningTime, noDataTime}]}.
     */
    static Response analytics(Store store, Request request) {
        List<JsonObject> vehicles = new ArrayList<>();
        if (request.has("adminId")) {
            vehicles.addAll(ownedVehicles(store, request.longValue("adminId", -1)));
        } else {
            JsonObject vehicle = store.first("vehicles", "parentId", request.longValue("parentId", -1));
            if (vehicle == null) {
                return Response.failure("VEHICLE_NOT_FOUND", "No vehicle found for parentId " + request.string("parentId"));
            }
            vehicles.add(vehicle);
        }
        long now = System.currentTimeMillis();
        long from = request.longValue("startTime", Store.dayStart(now));
        long to = Math.min(request.longValue("endTime", now), now);
        boolean split = request.bool("splitDayWise", false);
        JsonArray list = new JsonArray();
        for (JsonObject vehicle : vehicles) {
            JsonObject item = new JsonObject();
            item.addProperty("vehicleNo", Store.str(vehicle, "vehicleNo"));
            item.addProperty("mobileNo", digits(Store.str(vehicle, "mobileNo")));
            item.addProperty("deviceId", digits(Store.str(vehicle, "deviceId")));
            JsonArray data = new JsonArray();
            long id = Store.lng(vehicle, "id", -1);
            for (long start = from; start < to; ) {
                long end = split ? Math.min(nextDay(start), to) : to;
                List<JsonObject> records = records(store, id, start, end);
                if (!records.isEmpty()) {
                    data.add(spanAnalytics(store, records, start, end));
                }
                start = end;
            }
            item.add("data", data);
            list.add(item);
        }
        return Response.success(list);
    }

    /**
     * Request {parentId, memberId, startTime, endTime, ...}: the member's trips. A vehicle member's
     * trip runs from an ignition ON to the next OFF; a person's from one stop to the next.
     * Each {latitude, longitude, startTime, endTime, maxSpeed (m/s), distance ("x.xx km"),
     * distanceValue (m), locationType, locationProvider, polyLine}.
     */
    static Response locationHistory(Store store, Request request) {
        long memberId = request.longValue("memberId", -1);
        JsonObject member = null;
        for (JsonObject group : store.list("groups")) {
            for (JsonElement element : Store.array(group, "members")) {
                if (Store.lng(element.getAsJsonObject(), "memberId", -2) == memberId) {
                    member = element.getAsJsonObject();
                }
            }
        }
        if (member == null) {
            return Response.failure("MEMBER_NOT_FOUND", "No member found for memberId " + memberId);
        }
        long now = System.currentTimeMillis();
        long from = request.longValue("startTime", Store.dayStart(now));
        long to = Math.min(request.longValue("endTime", now), now);
        boolean vehicle = member.has("vehicleId");
        List<JsonObject> points = vehicle ? records(store, Store.lng(member, "vehicleId", -1), from, to)
                : sorted(store.where("positions", "parentId", Store.lng(member, "parentId", -1)), from, to);
        JsonArray list = new JsonArray();
        for (List<JsonObject> trip : trips(points, vehicle)) {
            JsonObject first = trip.get(0);
            JsonObject last = trip.get(trip.size() - 1);
            double meters = distanceMeters(trip);
            double maxKmh = 0;
            List<double[]> line = new ArrayList<>();
            for (JsonObject point : trip) {
                maxKmh = Math.max(maxKmh, Store.dbl(point, "speed", 0));
                line.add(new double[]{Store.dbl(point, "latitude", 0), Store.dbl(point, "longitude", 0)});
            }
            JsonObject item = new JsonObject();
            item.add("latitude", first.get("latitude"));
            item.add("longitude", first.get("longitude"));
            item.addProperty("startTime", Store.lng(first, "time", 0));
            item.addProperty("endTime", Store.lng(last, "time", 0));
            item.addProperty("maxSpeed", round(maxKmh / KMH_PER_MS, 2));
            item.addProperty("distance", String.format(Locale.US, "%.2f km", meters / 1000));
            item.addProperty("distanceValue", (int) Math.round(meters));
            item.addProperty("locationType", trip.size() > 1 ? "TRIP" : "STOP");
            item.addProperty("locationProvider", vehicle ? "GPS" : "FUSED");
            item.addProperty("polyLine", MapsRoutes.encodePolyline(line));
            list.add(item);
        }
        return Response.success(list);
    }

    /**
     * Request {parentId (device account), startTime, endTime, alertType}: alertType 0 (OVER_SPEED)
     * gives the records above the vehicle's speed limit, 1 (TEMPERATURE) the readings outside a
     * sensor's range. Each {latitude, longitude, time, message, eventValue}.
     */
    static Response alerts(Store store, Request request) {
        JsonObject vehicle = store.first("vehicles", "parentId", request.longValue("parentId", -1));
        if (vehicle == null) {
            return Response.failure("VEHICLE_NOT_FOUND", "No vehicle found for parentId " + request.string("parentId"));
        }
        int alertType = request.intValue("alertType", 0);
        double limit = Store.dbl(vehicle, "overSpeedLimit", 80);
        JsonArray sensors = Store.array(vehicle, "tempDeviceList");
        JsonObject sensor = sensors.size() > 0 ? sensors.get(0).getAsJsonObject() : null;
        JsonArray list = new JsonArray();
        for (JsonObject record : records(store, Store.lng(vehicle, "id", -1),
                request.longValue("startTime", 0), request.longValue("endTime", System.currentTimeMillis()))) {
            String message = null;
            int value = 0;
            if (alertType == 0 && Store.dbl(record, "speed", 0) > limit) {
                value = (int) Math.round(Store.dbl(record, "speed", 0));
                message = String.format(Locale.US, "Speed %d km/h over the limit of %.0f km/h", value, limit);
            } else if (alertType == 1 && sensor != null && record.has("temperature")) {
                double temperature = Store.dbl(record, "temperature", 0);
                double min = Store.dbl(sensor, "minTemp", -1000);
                double max = Store.dbl(sensor, "maxTemp", 1000);
                if (temperature < min || temperature > max) {
                    value = (int) Math.round(temperature);
                    message = String.format(Locale.US, "%s at %.1f \u00B0C, outside %.0f to %.0f \u00B0C",
                            Store.str(sensor, "name"), temperature, min, max);
                }
            }
            if (message != null) {
                JsonObject item = new JsonObject();
                item.add("latitude", record.get("latitude"));
                item.add("longitude", record.get("longitude"));
                item.add("time", record.get("time"));
                item.addProperty("message", message);
                item.addProperty("eventValue", value);
                list.add(item);
            }
        }
        return Response.success(list);
    }

    /** Request {parentId (device account), startTime, endTime}: each ignition change {latitude, longitude, status, time}. */
    static Response ignitionReport(Store store, Request request) {
        JsonObject vehicle = store.first("vehicles", "parentId", request.longValue("parentId", -1));
        if (vehicle == null) {
            return Response.failure("VEHICLE_NOT_FOUND", "No vehicle found for parentId " + request.string("parentId"));
        }
        long id = Store.lng(vehicle, "id", -1);
        long from = request.longValue("startTime", 0);
        String previous = null;
        JsonObject before = latestRecord(store, id, from - 1);
        if (before != null) {
            previous = Store.str(before, "ignition");
        }
        JsonArray list = new JsonArray();
        for (JsonObject record : records(store, id, from, request.longValue("endTime", System.currentTimeMillis()))) {
            String ignition = Store.str(record, "ignition");
            if (ignition != null && !ignition.equalsIgnoreCase(previous)) {
                JsonObject item = new JsonObject();
                item.add("latitude", record.get("latitude"));
                item.add("longitude", record.get("longitude"));
                item.addProperty("status", ignition.toUpperCase(Locale.ENGLISH));
                item.add("time", record.get("time"));
                list.add(item);
            }
            previous = ignition;
        }
        return Response.success(list);
    }

    /** Request {adminId, parentId (the asset's account), startTime, endTime}: the asset's reports in the window. */
    static Response assetReport(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        long from = request.longValue("startTime", 0);
        long to = request.longValue("endTime", System.currentTimeMillis());
        List<JsonObject> reports = new ArrayList<>();
        for (JsonObject report : store.where("assetReports", "parentId", parentId)) {
            if (GroupRoutes.between(Store.lng(report, "checkInTime", -1), from, to)) {
                reports.add(report);
            }
        }
        Collections.sort(reports, byField("checkInTime"));
        JsonArray list = new JsonArray();
        for (JsonObject report : reports) {
            list.add(Store.copy(report));
        }
        return Response.success(list);
    }

    /**
     * Request {parentId, startTime, endTime, type (EWAY / COURIER, both when absent),
     * companyName?, personName?, employeeDetail?}: payLoad.list of the deliveries (check-ins on
     * customers) in the admin's groups, filtered by customer name, driver name and product.
     */
    static Response ewayDashboard(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        long from = request.longValue("startTime", 0);
        long to = request.longValue("endTime", System.currentTimeMillis());
        String type = request.string("type");
        String company = lower(request.string("companyName"));
        String person = lower(request.string("personName"));
        String product = lower(request.string("employeeDetail"));
        JsonArray list = new JsonArray();
        for (JsonObject group : GroupRoutes.adminGroups(store, parentId)) {
            String groupType = Store.str(group, "groupType");
            boolean wanted = type == null || type.isEmpty() ? "EWAY".equals(groupType) || "COURIER".equals(groupType)
                    : type.equalsIgnoreCase(groupType);
            if (!wanted) {
                continue;
            }
            for (JsonObject checkIn : store.where("checkIns", "groupId", Store.lng(group, "groupId", -1))) {
                long time = Store.lng(checkIn, "time", -1);
                JsonObject customer = memberById(group, Store.lng(checkIn, "memberId", -1));
                if (!GroupRoutes.between(time, from, to) || customer == null
                        || !"CUSTOMER".equals(Store.str(customer, "memberType"))) {
                    continue;
                }
                JsonObject driver = store.first("parents", "parentId", Store.lng(checkIn, "byParentId", -1));
                String driverName = Store.str(driver, "parentName");
                if (!contains(Store.str(customer, "customerName"), company) || !contains(driverName, person)
                        || !contains(Store.str(customer, "product"), product)) {
                    continue;
                }
                double lat = Store.dbl(checkIn, "latitude", 0);
                double lng = Store.dbl(checkIn, "longitude", 0);
                double deliveryLat = Store.dbl(customer, "latitude", 0);
                double deliveryLng = Store.dbl(customer, "longitude", 0);
                JsonObject item = new JsonObject();
                item.addProperty("status", metersBetween(lat, lng, deliveryLat, deliveryLng) <= 200);
                item.addProperty("message", Store.str(checkIn, "status"));
                item.addProperty("userName", Store.str(customer, "firstName"));
                item.addProperty("driverName", driverName);
                item.addProperty("supplierEmail", Store.str(driver, "emailId"));
                item.addProperty("supplierMobile", Store.str(customer, "customerMob"));
                item.addProperty("deliveryAddress", Store.str(customer, "address"));
                item.addProperty("checkinLatitude", lat);
                item.addProperty("checkinLongitude", lng);
                item.addProperty("deliveryLatitude", deliveryLat);
                item.addProperty("deliveryLongitude", deliveryLng);
                item.addProperty("timeInMillis", time);
                item.add("creationTime", customer.get("joinedDate"));
                if (checkIn.has("fileKey")) {
                    item.add("fileKey", checkIn.get("fileKey"));
                    item.add("fileName", checkIn.get("fileName"));
                }
                list.add(item);
            }
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("list", list);
        return Response.success(payLoad);
    }

    // ---- vehicles ---------------------------------------------------------------------------

    static List<JsonObject> ownedVehicles(Store store, long ownerId) {
        return store.where("vehicles", "ownerId", ownerId);
    }

    /** The vehicle whose device account is parentId, or null. */
    static JsonObject vehicleOfParent(Store store, long parentId) {
        return store.first("vehicles", "parentId", parentId);
    }

    static JsonObject vehicleByNo(Store store, String vehicleNo) {
        for (JsonObject vehicle : store.list("vehicles")) {
            String number = Store.str(vehicle, "vehicleNo");
            if (number != null && number.equalsIgnoreCase(vehicleNo == null ? "" : vehicleNo.trim())) {
                return vehicle;
            }
        }
        return null;
    }

    /** The first VEHICLE group the parent runs, or null. */
    static JsonObject vehicleGroupOf(Store store, long parentId) {
        for (JsonObject group : GroupRoutes.adminGroups(store, parentId)) {
            if ("VEHICLE".equals(Store.str(group, "groupType"))) {
                return group;
            }
        }
        return null;
    }

    /** The group membership holding the vehicle, or null. */
    static JsonObject memberOfVehicle(Store store, long vehicleId) {
        for (JsonObject group : store.list("groups")) {
            for (JsonElement element : Store.array(group, "members")) {
                if (Store.lng(element.getAsJsonObject(), "vehicleId", -1) == vehicleId) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static JsonObject memberById(JsonObject group, long memberId) {
        for (JsonElement element : Store.array(group, "members")) {
            if (Store.lng(element.getAsJsonObject(), "memberId", -1) == memberId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * idle (ignition on, standing), running, switchedOff, or unavailable (no record for a day), as
     * at time.
     */
    static String state(Store store, JsonObject vehicle, long time) {
        JsonObject last = latestRecord(store, Store.lng(vehicle, "id", -1), time);
        if (last == null || time - Store.lng(last, "time", 0) > GroupRoutes.UNAVAILABLE_AFTER_MS) {
            return "unavailable";
        }
        if (!"ON".equalsIgnoreCase(Store.str(last, "ignition"))) {
            return "switchedOff";
        }
        return Store.dbl(last, "speed", 0) > 0 ? "running" : "idle";
    }

    /**
     * A vehicle as the screens read it (VehicleModel.fromJson and VehicleMember.init): ids, its
     * group membership, device, latest position at time (speed in m/s, ignition and since when),
     * and its temperature and door sensors with their latest readings.
     */
    static JsonObject vehicleJson(Store store, JsonObject vehicle, long time, long now) {
        long id = Store.lng(vehicle, "id", -1);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.add("vehicleNo", vehicle.get("vehicleNo"));
        json.add("firstName", vehicle.get("vehicleNo"));
        json.add("name", vehicle.get("name"));
        json.add("parentId", vehicle.get("parentId"));
        json.add("groupId", vehicle.get("groupId"));
        json.add("deviceType", vehicle.get("deviceType"));
        json.add("deviceId", vehicle.get("deviceId"));
        json.add("mobileNo", vehicle.get("mobileNo"));
        json.addProperty("memberType", Store.str(vehicle, "memberType") != null ? Store.str(vehicle, "memberType") : "VEHICLE");
        JsonObject member = memberOfVehicle(store, id);
        if (member != null) {
            json.add("memberId", member.get("memberId"));
        }
        List<JsonObject> history = records(store, id, Long.MIN_VALUE, time);
        JsonObject last = history.isEmpty() ? null : history.get(history.size() - 1);
        if (last != null) {
            double lat = Store.dbl(last, "latitude", 0);
            double lng = Store.dbl(last, "longitude", 0);
            json.addProperty("latitude", lat);
            json.addProperty("longitude", lng);
            json.add("startTime", last.get("time"));
            json.add("endTime", last.get("time"));
            json.addProperty("speed", round(Store.dbl(last, "speed", 0) / KMH_PER_MS, 2));
            String ignition = Store.str(last, "ignition");
            json.addProperty("ignitionEvent", ignition);
            json.addProperty("ignitionStatus", ignition);
            long since = Store.lng(last, "time", 0);
            for (int i = history.size() - 1; i >= 0 && ignition != null
                    && ignition.equalsIgnoreCase(Store.str(history.get(i), "ignition")); i--) {
                since = Store.lng(history.get(i), "time", since);
            }
            json.addProperty("ignitionTime", since);
            String address = placeName(store, lat, lng);
            if (address != null) {
                json.addProperty("address", address);
            }
        }
        JsonArray temps = new JsonArray();
        for (JsonElement element : Store.array(vehicle, "tempDeviceList")) {
            JsonObject sensor = element.getAsJsonObject();
            JsonObject item = sensorJson(sensor);
            item.add("minTemp", sensor.get("minTemp"));
            item.add("maxTemp", sensor.get("maxTemp"));
            JsonObject reading = latestWith(history, "temperature");
            if (reading != null) {
                item.add("time", reading.get("time"));
                JsonObject data = new JsonObject();
                data.add("temperature", reading.get("temperature"));
                data.add("startTime", reading.get("time"));
                data.add("endTime", reading.get("time"));
                JsonArray dataList = new JsonArray();
                dataList.add(data);
                item.add("dataList", dataList);
            }
            temps.add(item);
        }
        json.add("tempDeviceList", temps);
        JsonArray doors = new JsonArray();
        for (JsonElement element : Store.array(vehicle, "doorStatusList")) {
            JsonObject item = sensorJson(element.getAsJsonObject());
            JsonObject reading = latestWith(history, "door");
            if (reading != null) {
                item.add("time", reading.get("time"));
                item.addProperty("status", doorStatus(Store.str(reading, "door")));
            }
            doors.add(item);
        }
        json.add("doorStatusList", doors);
        return json;
    }

    private static JsonObject sensorJson(JsonObject sensor) {
        JsonObject item = new JsonObject();
        item.add("id", sensor.get("id"));
        item.add("name", sensor.get("name"));
        item.add("tempDeviceId", sensor.get("deviceId"));
        return item;
    }

    /** The app's door status: 1 closed, 0 open. */
    static int doorStatus(String door) {
        return "CLOSED".equalsIgnoreCase(door) ? 1 : 0;
    }

    static JsonObject latestWith(List<JsonObject> history, String key) {
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).has(key)) {
                return history.get(i);
            }
        }
        return null;
    }

    // ---- records ----------------------------------------------------------------------------

    /** The vehicle's records with from <= time <= to, oldest first. */
    static List<JsonObject> records(Store store, long vehicleId, long from, long to) {
        return sorted(store.where("vehicleRecords", "vehicleId", vehicleId), from, to);
    }

    static List<JsonObject> sorted(List<JsonObject> records, long from, long to) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : records) {
            if (GroupRoutes.between(Store.lng(record, "time", Long.MIN_VALUE), from, to)) {
                result.add(record);
            }
        }
        Collections.sort(result, byField("time"));
        return result;
    }

    static JsonObject latestRecord(Store store, long vehicleId, long time) {
        List<JsonObject> records = records(store, vehicleId, Long.MIN_VALUE, time);
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    static Comparator<JsonObject> byField(final String key) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Store.lng(a, key, 0), Store.lng(b, key, 0));
            }
        };
    }

    /**
     * Splits points into trips: for a vehicle each run from an ignition ON to the next OFF
     * (inclusive); for a person each run of moving points between stops (a point with speed 0
     * ends a run and starts the next one).
     */
    static List<List<JsonObject>> trips(List<JsonObject> points, boolean vehicle) {
        List<List<JsonObject>> trips = new ArrayList<>();
        List<JsonObject> current = null;
        for (JsonObject point : points) {
            boolean moving = vehicle ? "ON".equalsIgnoreCase(Store.str(point, "ignition")) : true;
            if (current == null) {
                if (moving) {
                    current = new ArrayList<>();
                    current.add(point);
                }
                continue;
            }
            current.add(point);
            boolean ends = vehicle ? !moving : Store.dbl(point, "speed", 0) <= 0;
            if (ends) {
                trips.add(current);
                current = vehicle ? null : new ArrayList<JsonObject>();
                if (!vehicle) {
                    current.add(point);
                }
            }
        }
        if (current != null && (current.size() > 1 || trips.isEmpty() && !current.isEmpty())) {
            trips.add(current);
        }
        return trips;
    }

    /** One span's analytics (times in ms, distance in m, speed in m/s). */
    static JsonObject spanAnalytics(Store store, List<JsonObject> records, long from, long to) {
        long travelling = 0, idle = 0, stopped = 0, longestStop = 0, covered = 0, stopRun = 0;
        double maxKmh = 0;
        for (int i = 0; i < records.size(); i++) {
            JsonObject record = records.get(i);
            maxKmh = Math.max(maxKmh, Store.dbl(record, "speed", 0));
            if (i + 1 == records.size()) {
                break;
            }
            long dt = Store.lng(records.get(i + 1), "time", 0) - Store.lng(record, "time", 0);
            if (dt > MAX_GAP_MS) {
                stopRun = 0;
                continue;
            }
            covered += dt;
            if (!"ON".equalsIgnoreCase(Store.str(record, "ignition"))) {
                stopped += dt;
                stopRun += dt;
                longestStop = Math.max(longestStop, stopRun);
            } else {
                stopRun = 0;
                if (Store.dbl(record, "speed", 0) > 0) {
                    travelling += dt;
                } else {
                    idle += dt;
                }
            }
        }
        JsonObject first = records.get(0);
        JsonObject last = records.get(records.size() - 1);
        JsonObject data = new JsonObject();
        data.add("startTime", first.get("time"));
        data.add("endTime", last.get("time"));
        String startAddress = placeName(store, Store.dbl(first, "latitude", 0), Store.dbl(first, "longitude", 0));
        String endAddress = placeName(store, Store.dbl(last, "latitude", 0), Store.dbl(last, "longitude", 0));
        if (startAddress != null) {
            data.addProperty("startAddress", startAddress);
        }
        if (endAddress != null) {
            data.addProperty("endAddress", endAddress);
        }
        data.addProperty("totalDistance", Math.round(distanceMeters(records)));
        data.addProperty("maxSpeed", maxKmh / KMH_PER_MS);
        data.addProperty("travellingTime", travelling);
        data.addProperty("idleRunningTime", idle);
        data.addProperty("stopTime", stopped);
        data.addProperty("maxStoppageTime", longestStop);
        long span = Math.min(to, System.currentTimeMillis()) - from;
        data.addProperty("noDataTime", Math.max(0, span - covered));
        return data;
    }

    // ---- geometry ---------------------------------------------------------------------------

    static double distanceMeters(List<JsonObject> points) {
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            total += metersBetween(Store.dbl(points.get(i - 1), "latitude", 0), Store.dbl(points.get(i - 1), "longitude", 0),
                    Store.dbl(points.get(i), "latitude", 0), Store.dbl(points.get(i), "longitude", 0));
        }
        return total;
    }

    /** Great-circle distance (haversine). */
    static double metersBetween(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The address of the nearest stored place (positions, check-ins, meetings) within 500 m, or null. */
    static String placeName(Store store, double lat, double lng) {
        String best = null;
        double bestDistance = PLACE_RADIUS_M;
        for (String collection : new String[]{"positions", "checkIns", "meetings"}) {
            for (JsonObject place : store.list(collection)) {
                String address = Store.str(place, "address");
                if (address == null || !place.has("latitude")) {
                    continue;
                }
                double d = metersBetween(lat, lng, Store.dbl(place, "latitude", 0), Store.dbl(place, "longitude", 0));
                if (d <= bestDistance) {
                    bestDistance = d;
                    best = address;
                }
            }
        }
        return best;
    }

    // ---- small helpers ----------------------------------------------------------------------

    /** The numbers in a JSON array field of the request (absent: none). */
    static List<Long> longs(Request request, String key) {
        List<Long> result = new ArrayList<>();
        JsonElement element = request.get(key);
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                try {
                    result.add(item.getAsLong());
                } catch (RuntimeException e) {
                    // not a number: skipped
                }
            }
        }
        return result;
    }

    static long nextDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Store.dayStart(time));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /** The digits of text as a number (0 when it has none), for ids the app reads with getLong. */
    static long digits(String text) {
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        return Long.parseLong(digits.length() > 18 ? digits.substring(digits.length() - 18) : digits);
    }

    private static String lower(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim().toLowerCase(Locale.ENGLISH);
    }

    private static boolean contains(String text, String part) {
        return part == null || text != null && text.toLowerCase(Locale.ENGLISH).contains(part);
    }
}
