/*
 * Stands in for the app's server: the temperature beacons (Estimote devices) an account registers,
 * answered from Store. A registration is a record of "tempDeviceMaps" {id, parentId, groupId,
 * deviceId, name, minTemp, maxTemp, createdTime}, and the account's tempBeaconId / tempDeviceId
 * (sent back by login and the settings sync) become that beacon. Names of Estimote devices that
 * are not registered come from the seed's "beacons" [{deviceId, name, type}].
 *   /temp/device-map    registers (or updates) a beacon for the account
 *   /temp/device-info   the name of a device id
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class BeaconRoutes {

    private BeaconRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/temp/device-map", r -> mapDevice(store, r));
        server.route("/temp/device-info", r -> deviceInfo(store, r));
    }

    /**
     * Request {parentId, groupId, deviceId, name, rangeFrom, rangeTo} (the range as text): payLoad
     * the map id. The same beacon registered again by the account keeps its id and takes the new
     * name and range; a beacon registered by another account is refused.
     */
    static Response mapDevice(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        JsonObject parent = store.first("parents", "parentId", parentId);
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        String deviceId = trimmed(request.string("deviceId"));
        String name = trimmed(request.string("name"));
        if (deviceId.isEmpty()) {
            return Response.failure("INVALID_REQUEST", "Please enter the device id");
        }
        if (name.isEmpty()) {
            return Response.failure("INVALID_REQUEST", "Please enter the device name");
        }
        double min = request.doubleValue("rangeFrom", Double.NaN);
        double max = request.doubleValue("rangeTo", Double.NaN);
        if (Double.isNaN(min) || Double.isNaN(max)) {
            return Response.failure("INVALID_REQUEST", "Please enter the minimum and maximum temperature");
        }
        if (min > max) {
            return Response.failure("INVALID_REQUEST", "The minimum temperature is above the maximum");
        }
        JsonObject map = null;
        for (JsonObject candidate : store.list("tempDeviceMaps")) {
            if (deviceId.equalsIgnoreCase(Store.str(candidate, "deviceId"))) {
                if (Store.lng(candidate, "parentId", -1) != parentId) {
                    return Response.failure("DEVICE_REGISTERED", "This beacon is registered to another account");
                }
                map = candidate;
            }
        }
        if (map == null) {
            map = new JsonObject();
            map.addProperty("parentId", parentId);
            map.addProperty("deviceId", deviceId);
            map.addProperty("createdTime", System.currentTimeMillis());
            store.insert("tempDeviceMaps", map, "id");
        }
        map.add("groupId", request.has("groupId") ? new JsonPrimitive(request.longValue("groupId", 0)) : null);
        map.addProperty("name", name);
        map.addProperty("minTemp", min);
        map.addProperty("maxTemp", max);
        long mapId = Store.lng(map, "id", 0);
        parent.addProperty("tempBeaconId", deviceId);
        parent.addProperty("tempDeviceId", mapId);
        return Response.success(new JsonPrimitive(mapId));
    }

    /**
     * Request {parentId, deviceId}: payLoad {deviceId, name}, the name the account registered the
     * beacon under, else the name a vehicle's temperature sensor of the account has, else the
     * Estimote device's name; FAILURE DEVICE_NOT_FOUND when none knows the id.
     */
    static Response deviceInfo(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        String deviceId = trimmed(request.string("deviceId"));
        if (deviceId.isEmpty()) {
            return Response.failure("INVALID_REQUEST", "deviceId is required");
        }
        String name = null;
        for (JsonObject map : store.where("tempDeviceMaps", "parentId", parentId)) {
            if (deviceId.equalsIgnoreCase(Store.str(map, "deviceId"))) {
                name = Store.str(map, "name");
            }
        }
        if (name == null) {
            for (JsonObject vehicle : store.where("vehicles", "ownerId", parentId)) {
                for (JsonElement sensor : Store.array(vehicle, "tempDeviceList")) {
                    if (deviceId.equalsIgnoreCase(Store.str(sensor.getAsJsonObject(), "deviceId"))) {
                        name = Store.str(sensor.getAsJsonObject(), "name");
                    }
                }
            }
        }
        if (name == null) {
            for (JsonObject beacon : store.list("beacons")) {
                if (deviceId.equalsIgnoreCase(Store.str(beacon, "deviceId"))) {
                    name = Store.str(beacon, "name");
                }
            }
        }
        if (name == null) {
            return Response.failure("DEVICE_NOT_FOUND", "No device found for " + deviceId);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("deviceId", deviceId);
        payLoad.addProperty("name", name);
        return Response.success(payLoad);
    }

    private static String trimmed(String text) {
        return text == null ? "" : text.trim();
    }
}
