/*
 * Stands in for the app's server: the tracking endpoint of the device's background location
 * service, answered from Store.
 *   /save-location-logs   the fixes the device recorded (ServerSyncHelper's upload), stored as
 *                         the parent's positions, which the group home, live tracking and the
 *                         location history read
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class TrackingRoutes {

    private TrackingRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/save-location-logs", r -> saveLocations(store, r));
    }

    /**
     * Request {parentId, deviceId, appVersion, locations: [{latitude, longitude, time, speed,
     * accuracy, locationProvider, batteryLevel}]}; answers payLoad {saved: n}. A fix without
     * coordinates or time refuses the whole upload, so the device keeps it all.
     */
    static Response saveLocations(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        if (store.first("parents", "parentId", parentId) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + parentId);
        }
        JsonElement locations = request.get("locations");
        if (locations == null || !locations.isJsonArray()) {
            return Response.failure("INVALID_REQUEST", "The locations are missing");
        }
        JsonArray positions = new JsonArray();
        for (JsonElement element : locations.getAsJsonArray()) {
            JsonObject fix = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            if (!fix.has("latitude") || !fix.has("longitude") || !fix.has("time")) {
                return Response.failure("INVALID_REQUEST", "A location lacks its coordinates or time");
            }
            JsonObject position = new JsonObject();
            position.addProperty("parentId", parentId);
            position.addProperty("time", Store.lng(fix, "time", 0));
            position.addProperty("latitude", Store.dbl(fix, "latitude", 0));
            position.addProperty("longitude", Store.dbl(fix, "longitude", 0));
            position.addProperty("speed", Store.dbl(fix, "speed", 0));
            if (fix.has("accuracy")) {
                position.addProperty("accuracy", Store.dbl(fix, "accuracy", 0));
            }
            if (fix.has("locationProvider")) {
                position.addProperty("locationProvider", Store.str(fix, "locationProvider"));
            }
            if (fix.has("batteryLevel")) {
                position.addProperty("batteryLevel", Store.lng(fix, "batteryLevel", 0));
            }
            if (request.has("deviceId")) {
                position.addProperty("deviceId", request.string("deviceId"));
            }
            positions.add(position);
        }
        for (JsonElement position : positions) {
            store.insert("positions", position.getAsJsonObject(), null);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("saved", positions.size());
        return Response.success(payLoad);
    }
}
