/*
 * Stands in for the app's server: the map, place, geofence and route endpoints, answered from
 * Store. Polygons ("polygons": polygonId, parentId = creator, name, polygonType POLYGONAL with
 * points or CIRCULAR with latitude/longitude/alertDistance in metres, assignedTo = parentIds),
 * points of interest ("pois"), check-ins ("checkIns"), location masks ("locationMasks") and routes
 * ("routes": a member's route has memberParentId, a group's bus route only groupId; stops carry
 * position, stopName, latitude, longitude, routeInfoId and mappedMembers).
 *   /super-admin-dashboard              latest position of every vehicle and tracked member of the admin
 *   /group/get-static-map-route-urls    a member's day as STATIC stops and MOVING trips, with map URLs
 *   /group/check-in                     a check-in at a place, stored
 *   /polygon/points/save | /get/all     points of interest of a parent (type 0)
 *   /created-polygons, /members-and-polygon-new    polygons of an admin (and the members to assign)
 *   /assign-polygon, /assign-polygon-new, /polygon/un-assign, /polygon/assigned/view
 *   /create-polygon, /polygon/circular/save        a new point polygon / a circular geofence
 *   /polygon-report                     inside/outside events of a member's geofences in a window
 *   /vehicle/location-masking/save      the address shown for a vehicle instead of its position
 *   /add-member-route, /save-polygon-points        stops of a member's route / an asset's points
 *   /get-route-info, /save-route-info, /get-members-except-driver-and-admin   a group's bus route
 *   /school-checkin-report              a day's stops of a school route, both ways
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GeoRoutes {

    /** Points closer than this count as one place (a stop), farther ones as travel. */
    static final double STAY_METRES = 150;

    private GeoRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/super-admin-dashboard", r -> liveTrack(store, r));
        server.route("/group/get-static-map-route-urls", r -> dayHistory(store, r));
        server.route("/group/check-in", r -> checkIn(store, r));
        server.route("/polygon/points/save", r -> savePoi(store, r));
        server.route("/polygon/points/get/all", r -> pois(store, r));
        server.route("/created-polygons", r -> createdPolygons(store, r));
        server.route("/members-and-polygon-new", r -> membersAndPolygons(store, r));
        server.route("/assign-polygon", r -> assignPolygons(store, r));
        server.route("/assign-polygon-new", r -> assignPolygons(store, r));
        server.route("/polygon/un-assign", r -> unassignPolygons(store, r));
        server.route("/polygon/assigned/view", r -> assignedPolygons(store, r));
        server.route("/create-polygon", r -> createPolygon(store, r));
        server.route("/polygon/circular/save", r -> saveCircular(store, r));
        server.route("/polygon-report", r -> polygonReport(store, r));
        server.route("/vehicle/location-masking/save", r -> saveMask(store, r));
        server.route("/add-member-route", r -> addMemberRoute(store, r));
        server.route("/save-polygon-points", r -> savePolygonPoints(store, r));
        server.route("/get-route-info", r -> groupRoute(store, r));
        server.route("/save-route-info", r -> saveGroupRoute(store, r));
        server.route("/get-members-except-driver-and-admin", r -> routeMembers(store, r));
        server.route("/school-checkin-report", r -> schoolReport(store, r));
    }

    // ---- people, vehicles and their positions ------------------------------------------------

    /** {group, member} of the group member with this memberId, or null. */
    static JsonObject[] memberById(Store store, long memberId) {
        for (JsonObject group : store.list("groups")) {
            for (JsonElement element : Store.array(group, "members")) {
                JsonObject member = element.getAsJsonObject();
                if (Store.lng(member, "memberId", -1) == memberId) {
                    return new JsonObject[]{group, member};
                }
            }
        }
        return null;
    }

    /** {group, member} of the member (by parentId) in any group, or null. */
    static JsonObject[] memberByParentId(Store store, long parentId) {
        for (JsonObject group : store.list("groups")) {
            for (JsonElement element : Store.array(group, "members")) {
                JsonObject member = element.getAsJsonObject();
                if (Store.lng(member, "parentId", -1) == parentId) {
                    return new JsonObject[]{group, member};
                }
            }
        }
        return null;
    }

    static JsonObject vehicleOf(Store store, JsonObject member) {
        if (member.has("vehicleId")) {
            return store.first("vehicles", "id", Store.lng(member, "vehicleId", -1));
        }
        return store.first("vehicles", "parentId", Store.lng(member, "parentId", -1));
    }

    /** The display name: firstName, kid name, the account's name, or the vehicle number. */
    static String nameOf(Store store, JsonObject member) {
        if (Store.str(member, "firstName") != null) {
            return Store.str(member, "firstName");
        }
        if (Store.str(member, "kidName") != null) {
            return Store.str(member, "kidName");
        }
        JsonObject vehicle = "VEHICLE".equals(Store.str(member, "memberType")) ? vehicleOf(store, member) : null;
        if (vehicle != null) {
            return Store.str(vehicle, "vehicleNo");
        }
        JsonObject parent = store.first("parents", "parentId", Store.lng(member, "parentId", -1));
        return parent != null ? Store.str(parent, "parentName") : null;
    }

    /**
     * A member's points in [from, to], oldest first, as {latitude, longitude, time, speed (km/h),
     * batteryLevel?, address?, ignition?}: a vehicle's records, or a person's positions.
     */
    static List<JsonObject> track(Store store, JsonObject member, long from, long to) {
        JsonObject vehicle = "VEHICLE".equals(Store.str(member, "memberType")) || member.has("vehicleId") ? vehicleOf(store, member) : null;
        List<JsonObject> points = vehicle != null
                ? store.where("vehicleRecords", "vehicleId", Store.lng(vehicle, "id", -1))
                : store.where("positions", "parentId", Store.lng(member, "parentId", -1));
        return window(points, from, to);
    }

    static List<JsonObject> parentTrack(Store store, long parentId, long from, long to) {
        JsonObject vehicle = store.first("vehicles", "parentId", parentId);
        List<JsonObject> points = vehicle != null
                ? store.where("vehicleRecords", "vehicleId", Store.lng(vehicle, "id", -1))
                : store.where("positions", "parentId", parentId);
        return window(points, from, to);
    }

    static List<JsonObject> window(List<JsonObject> points, long from, long to) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject point : points) {
            long time = Store.lng(point, "time", 0);
            if (time >= from && time <= to) {
                result.add(point);
            }
        }
        Collections.sort(result, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Store.lng(a, "time", 0), Store.lng(b, "time", 0));
            }
        });
        return result;
    }

    static JsonObject latest(List<JsonObject> points) {
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }

    static double[] point(JsonObject record) {
        return MapsRoutes.pointOf(record);
    }

    static long parentIdOf(Request request) {
        return request.longValue("parentId", -1);
    }

    // ---- live tracking ------------------------------------------------------------------------

    /** Request {parentId (admin), startTime, endTime, type}: every owned vehicle and tracked member, latest position. */
    static Response liveTrack(Store store, Request request) {
        long adminId = parentIdOf(request);
        if (store.first("parents", "parentId", adminId) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        List<Long> seen = new ArrayList<>();
        for (JsonObject vehicle : store.where("vehicles", "ownerId", adminId)) {
            long vehicleParentId = Store.lng(vehicle, "parentId", -1);
            JsonObject[] found = memberByParentId(store, vehicleParentId);
            JsonObject member = found != null ? found[1] : null;
            JsonObject record = latest(window(store.where("vehicleRecords", "vehicleId", Store.lng(vehicle, "id", -1)), 0, now));
            JsonObject item = new JsonObject();
            item.addProperty("memberId", member != null ? Store.lng(member, "memberId", 0) : Store.lng(vehicle, "id", 0));
            item.addProperty("parentId", vehicleParentId);
            item.addProperty("memberType", "VEHICLE");
            item.addProperty("firstName", Store.str(vehicle, "vehicleNo"));
            item.addProperty("mobileNo", Store.str(vehicle, "mobileNo"));
            item.addProperty("groupType", "VEHICLE");
            if (member != null && member.has("joinedDate")) {
                item.add("joinedDate", member.get("joinedDate"));
            }
            if (record != null) {
                item.add("latitude", record.get("latitude"));
                item.add("longitude", record.get("longitude"));
                item.add("startTime", record.get("time"));
                item.add("endTime", record.get("time"));
                item.addProperty("speed", VehicleRoutes.round(Store.dbl(record, "speed", 0) / VehicleRoutes.KMH_PER_MS, 2));
                if (record.has("ignition")) {
                    item.add("ignitionEvent", record.get("ignition"));
                }
            }
            list.add(item);
            seen.add(vehicleParentId);
        }
        for (JsonObject group : store.where("groups", "groupAdminId", adminId)) {
            if ("VEHICLE".equals(Store.str(group, "groupType"))) {
                continue;
            }
            for (JsonElement element : Store.array(group, "members")) {
                JsonObject member = element.getAsJsonObject();
                long parentId = Store.lng(member, "parentId", -1);
                String type = Store.str(member, "memberType");
                if (parentId < 0 || parentId == adminId || seen.contains(parentId) || "GROUP_ADMIN".equals(type)) {
                    continue;
                }
                JsonObject position = latest(window(store.where("positions", "parentId", parentId), 0, now));
                if (position == null) {
                    continue;
                }
                JsonObject parent = store.first("parents", "parentId", parentId);
                JsonObject item = new JsonObject();
                item.add("memberId", member.get("memberId"));
                item.addProperty("parentId", parentId);
                item.addProperty("memberType", type);
                item.addProperty("firstName", nameOf(store, member));
                if (parent != null) {
                    item.add("emailId", parent.get("emailId"));
                    item.add("mobileNo", parent.get("mobileNo"));
                }
                if (member.has("kidName")) {
                    item.add("kidName", member.get("kidName"));
                }
                item.add("groupType", group.get("groupType"));
                item.add("joinedDate", member.get("joinedDate"));
                item.add("latitude", position.get("latitude"));
                item.add("longitude", position.get("longitude"));
                item.add("address", position.get("address"));
                item.add("startTime", position.get("time"));
                item.add("endTime", position.get("time"));
                item.addProperty("speed", VehicleRoutes.round(Store.dbl(position, "speed", 0) / VehicleRoutes.KMH_PER_MS, 2));
                item.add("batteryLevel", position.get("batteryLevel"));
                list.add(item);
                seen.add(parentId);
            }
        }
        return Response.success(list);
    }

    // ---- a member's day -----------------------------------------------------------------------

    /**
     * Request {parentId, memberId, startTime, endTime}: the member's points split into STATIC stops
     * (points within STAY_METRES of each other) and MOVING trips, newest first, each with a static
     * map URL; extraPayload totals the trips (metres, milliseconds).
     */
    static Response dayHistory(Store store, Request request) {
        JsonObject[] found = memberById(store, request.longValue("memberId", -1));
        if (found == null) {
            return Response.failure("MEMBER_NOT_FOUND", "No member found for memberId " + request.string("memberId"));
        }
        long now = System.currentTimeMillis();
        long from = request.longValue("startTime", Store.dayStart(now));
        long to = Math.min(request.longValue("endTime", now), now);
        JsonObject member = found[1];
        boolean vehicle = "VEHICLE".equals(Store.str(member, "memberType"));
        List<JsonObject> points = track(store, member, from, to);
        List<JsonObject> items = new ArrayList<>();
        long totalMetres = 0;
        long travelMillis = 0;
        for (List<JsonObject> segment : segments(points)) {
            JsonObject first = segment.get(0);
            JsonObject last = segment.get(segment.size() - 1);
            boolean moving = segment.size() > 1 && MapsRoutes.haversine(point(first), point(last)) > STAY_METRES
                    || movedAlong(segment);
            JsonObject item = new JsonObject();
            item.add("latitude", first.get("latitude"));
            item.add("longitude", first.get("longitude"));
            item.addProperty("locationProvider", vehicle ? "GPS" : "FUSED");
            item.add("startTime", first.get("time"));
            item.add("endTime", last.get("time"));
            if (moving) {
                List<double[]> line = new ArrayList<>();
                double metres = 0;
                double maxKmh = 0;
                for (int i = 0; i < segment.size(); i++) {
                    line.add(point(segment.get(i)));
                    maxKmh = Math.max(maxKmh, Store.dbl(segment.get(i), "speed", 0));
                    if (i > 0) {
                        metres += MapsRoutes.haversine(point(segment.get(i - 1)), point(segment.get(i)));
                    }
                }
                String polyLine = MapsRoutes.encodePolyline(line);
                item.addProperty("locationType", "MOVING");
                item.addProperty("polyLine", polyLine);
                item.addProperty("distance", String.format(Locale.US, "%.2f", metres / 1000));
                item.addProperty("distanceValue", Math.round(metres));
                item.addProperty("maxSpeed", VehicleRoutes.round(maxKmh / VehicleRoutes.KMH_PER_MS, 2));
                item.addProperty("urlString", "https://maps.googleapis.com/maps/api/staticmap?size=480x300&markers=color:green%7C"
                        + coordinates(first) + "&path=color:0x0000ff%7Cweight:4%7Cenc:" + polyLine + "&key=");
                totalMetres += Math.round(metres);
                travelMillis += Store.lng(last, "time", 0) - Store.lng(first, "time", 0);
            } else {
                item.addProperty("locationType", "STATIC");
                if (first.has("address")) {
                    item.add("address", first.get("address"));
                }
                item.addProperty("urlString", "https://maps.googleapis.com/maps/api/staticmap?center=" + coordinates(first)
                        + "&zoom=15&size=480x300&markers=size:mid%7Ccolor:0xFF0000%7C" + coordinates(first) + "&key=");
            }
            items.add(item);
        }
        Collections.reverse(items);
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "SUCCESS");
        body.addProperty("statusCode", 100);
        body.add("payLoad", list);
        JsonObject extra = new JsonObject();
        extra.addProperty("totalDistance", totalMetres);
        extra.addProperty("travellingTime", travelMillis);
        body.add("extraPayload", extra);
        return Response.json(200, body);
    }

    static String coordinates(JsonObject record) {
        return Store.dbl(record, "latitude", 0) + "," + Store.dbl(record, "longitude", 0);
    }

    static boolean movedAlong(List<JsonObject> segment) {
        for (int i = 1; i < segment.size(); i++) {
            if (MapsRoutes.haversine(point(segment.get(i - 1)), point(segment.get(i))) > STAY_METRES) {
                return true;
            }
        }
        return false;
    }

    /** Runs of staying and of travelling; a trip shares its first and last point with the stops around it. */
    static List<List<JsonObject>> segments(List<JsonObject> points) {
        List<List<JsonObject>> result = new ArrayList<>();
        if (points.isEmpty()) {
            return result;
        }
        List<JsonObject> current = new ArrayList<>();
        current.add(points.get(0));
        Boolean currentMoving = null;
        for (int i = 1; i < points.size(); i++) {
            boolean moving = MapsRoutes.haversine(point(points.get(i - 1)), point(points.get(i))) > STAY_METRES;
            if (currentMoving == null || currentMoving == moving) {
                current.add(points.get(i));
            } else {
                result.add(current);
                current = new ArrayList<>();
                if (moving) {
                    current.add(points.get(i - 1));
                }
                current.add(points.get(i));
            }
            currentMoving = moving;
        }
        result.add(current);
        return result;
    }

    // ---- check-in and points of interest ------------------------------------------------------

    /** Request {parentId, memberId?, groupId, latitude, longitude, addressType}: stored as a check-in. */
    static Response checkIn(Store store, Request request) {
        long parentId = parentIdOf(request);
        JsonObject group = store.first("groups", "groupId", request.longValue("groupId", -1));
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "No group found for groupId " + request.string("groupId"));
        }
        JsonObject self = GroupRoutes.memberOf(group, parentId);
        if (self == null) {
            return Response.failure("NOT_A_MEMBER", "You are not a member of this group");
        }
        if (!request.has("latitude") || !request.has("longitude")) {
            return Response.failure("LOCATION_REQUIRED", "The place has no location");
        }
        JsonObject record = new JsonObject();
        record.add("groupId", group.get("groupId"));
        record.addProperty("memberId", request.longValue("memberId", Store.lng(self, "memberId", 0)));
        record.addProperty("byParentId", parentId);
        record.addProperty("status", "CHECK_IN");
        record.addProperty("time", System.currentTimeMillis());
        record.addProperty("latitude", request.doubleValue("latitude", 0));
        record.addProperty("longitude", request.doubleValue("longitude", 0));
        record.addProperty("address", request.string("addressType"));
        store.insert("checkIns", record, "checkInId");
        return Response.success(record);
    }

    /** Request {parentId, location {latitude, longitude, address}, name, type}. */
    static Response savePoi(Store store, Request request) {
        String name = request.string("name");
        JsonElement location = request.get("location");
        if (name == null || name.trim().isEmpty()) {
            return Response.failure("NAME_REQUIRED", "The point of interest needs a name");
        }
        if (location == null || !location.isJsonObject()) {
            return Response.failure("LOCATION_REQUIRED", "The point of interest needs a location");
        }
        JsonObject place = location.getAsJsonObject();
        JsonObject poi = new JsonObject();
        poi.addProperty("parentId", parentIdOf(request));
        poi.addProperty("type", request.intValue("type", 0));
        poi.addProperty("name", name.trim());
        poi.addProperty("latitude", Store.dbl(place, "latitude", 0));
        poi.addProperty("longitude", Store.dbl(place, "longitude", 0));
        poi.addProperty("address", Store.str(place, "address"));
        poi.addProperty("createdTime", System.currentTimeMillis());
        store.insert("pois", poi, "poiId");
        return Response.success(poi);
    }

    /** Request {parentId, type}: the parent's points of that type. */
    static Response pois(Store store, Request request) {
        int type = request.intValue("type", 0);
        JsonArray list = new JsonArray();
        for (JsonObject poi : store.where("pois", "parentId", parentIdOf(request))) {
            if (Store.lng(poi, "type", 0) == type) {
                list.add(poi);
            }
        }
        return Response.success(list);
    }

    // ---- polygons -----------------------------------------------------------------------------

    static boolean isCircular(JsonObject polygon) {
        return "CIRCULAR".equalsIgnoreCase(Store.str(polygon, "polygonType"));
    }

    static JsonObject polygonJson(JsonObject polygon) {
        JsonObject json = new JsonObject();
        json.add("parentId", polygon.get("parentId"));
        json.add("polygonId", polygon.get("polygonId"));
        json.add("name", polygon.get("name"));
        json.addProperty("polygonType", isCircular(polygon) ? "CIRCULAR" : "POLYGONAL");
        if (isCircular(polygon)) {
            json.add("latitude", polygon.get("latitude"));
            json.add("longitude", polygon.get("longitude"));
            json.add("address", polygon.get("address"));
            json.add("alertDistance", polygon.get("alertDistance"));
        }
        json.add("points", Store.array(polygon, "points"));
        return json;
    }

    static boolean assigned(JsonObject polygon, long parentId) {
        for (JsonElement element : Store.array(polygon, "assignedTo")) {
            if (element.getAsLong() == parentId) {
                return true;
            }
        }
        return false;
    }

    /** Request {parentId}: payLoad.polygons, the polygons the parent created. */
    static Response createdPolygons(Store store, Request request) {
        JsonArray polygons = new JsonArray();
        for (JsonObject polygon : store.where("polygons", "parentId", parentIdOf(request))) {
            polygons.add(polygonJson(polygon));
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("polygons", polygons);
        return Response.success(payLoad);
    }

    /**
     * Request {parentId (admin)}: payLoad.members, the members of the admin's groups (vehicles
     * included) with the admin's polygons assigned to each, and payLoad.polygons.
     */
    static Response membersAndPolygons(Store store, Request request) {
        long adminId = parentIdOf(request);
        List<JsonObject> created = store.where("polygons", "parentId", adminId);
        JsonArray members = new JsonArray();
        List<Long> seen = new ArrayList<>();
        for (JsonObject group : store.where("groups", "groupAdminId", adminId)) {
            for (JsonElement element : Store.array(group, "members")) {
                JsonObject member = element.getAsJsonObject();
                long parentId = Store.lng(member, "parentId", -1);
                if (parentId < 0 || parentId == adminId || seen.contains(parentId)) {
                    continue;
                }
                seen.add(parentId);
                JsonObject parent = store.first("parents", "parentId", parentId);
                JsonObject json = new JsonObject();
                json.addProperty("parentId", parentId);
                json.addProperty("firstName", nameOf(store, member));
                if (parent != null) {
                    json.add("emailId", parent.get("emailId"));
                    json.add("mobileNo", parent.get("mobileNo"));
                }
                json.add("memberId", member.get("memberId"));
                JsonArray polygons = new JsonArray();
                for (JsonObject polygon : created) {
                    if (assigned(polygon, parentId)) {
                        JsonObject item = new JsonObject();
                        item.add("polygonId", polygon.get("polygonId"));
                        item.add("polygonName", polygon.get("name"));
                        polygons.add(item);
                    }
                }
                json.add("polygons", polygons);
                members.add(json);
            }
        }
        JsonArray polygons = new JsonArray();
        for (JsonObject polygon : created) {
            polygons.add(polygonJson(polygon));
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("members", members);
        payLoad.add("polygons", polygons);
        return Response.success(payLoad);
    }

    /** Request {parentId (admin), points [{parentId (member), polygonId}]}: each polygon assigned to its member. */
    static Response assignPolygons(Store store, Request request) {
        JsonArray points = Store.array(request.body, "points");
        if (points.size() == 0) {
            return Response.failure("NOTHING_SELECTED", "Select at least one member and one polygon");
        }
        List<Object[]> assignments = new ArrayList<>();
        for (JsonElement element : points) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject polygon = store.first("polygons", "polygonId", Store.lng(entry, "polygonId", -1));
            if (polygon == null) {
                return Response.failure("POLYGON_NOT_FOUND", "Select a polygon to assign");
            }
            assignments.add(new Object[]{polygon, Store.lng(entry, "parentId", -1)});
        }
        for (Object[] assignment : assignments) {
            JsonObject polygon = (JsonObject) assignment[0];
            long parentId = (Long) assignment[1];
            if (!assigned(polygon, parentId)) {
                if (!polygon.has("assignedTo") || !polygon.get("assignedTo").isJsonArray()) {
                    polygon.add("assignedTo", new JsonArray());
                }
                polygon.getAsJsonArray("assignedTo").add(parentId);
            }
        }
        return Response.successMessage(assignments.size() + " assigned");
    }

    /** Request {parentId, points [{parentId (member), polygonId}]}: each polygon taken off its member. */
    static Response unassignPolygons(Store store, Request request) {
        JsonArray points = Store.array(request.body, "points");
        if (points.size() == 0) {
            return Response.failure("NOTHING_SELECTED", "Select at least one polygon");
        }
        int removed = 0;
        for (JsonElement element : points) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject polygon = store.first("polygons", "polygonId", Store.lng(entry, "polygonId", -1));
            if (polygon == null) {
                continue;
            }
            JsonArray assignedTo = Store.array(polygon, "assignedTo");
            for (int i = assignedTo.size() - 1; i >= 0; i--) {
                if (assignedTo.get(i).getAsLong() == Store.lng(entry, "parentId", -1)) {
                    assignedTo.remove(i);
                    removed++;
                }
            }
        }
        return Response.successMessage(removed + " un-assigned");
    }

    /** Request {parentId (member)}: the polygons assigned to the member; ERR02 when there is none. */
    static Response assignedPolygons(Store store, Request request) {
        long parentId = parentIdOf(request);
        JsonArray list = new JsonArray();
        for (JsonObject polygon : store.list("polygons")) {
            if (assigned(polygon, parentId)) {
                list.add(polygonJson(polygon));
            }
        }
        if (list.size() == 0) {
            return Response.failure("ERR02", "No polygon assigned");
        }
        return Response.success(list);
    }

    /** Request {parentId, name, points [{latitude, longitude, wayPointId, name, address}]}: a new polygon of the parent. */
    static Response createPolygon(Store store, Request request) {
        String name = request.string("name");
        JsonArray points = Store.array(request.body, "points");
        if (name == null || name.trim().isEmpty()) {
            return Response.failure("NAME_REQUIRED", "The polygon needs a name");
        }
        if (points.size() < 3) {
            return Response.failure("POINTS_REQUIRED", "A polygon needs at least 3 points");
        }
        JsonArray stored = new JsonArray();
        for (JsonElement element : points) {
            JsonObject point = element.getAsJsonObject().deepCopy();
            point.addProperty("id", store.nextId());
            stored.add(point);
        }
        JsonObject polygon = new JsonObject();
        polygon.addProperty("parentId", parentIdOf(request));
        polygon.addProperty("name", name.trim());
        polygon.addProperty("polygonType", "POLYGONAL");
        polygon.add("assignedTo", new JsonArray());
        polygon.add("points", stored);
        store.insert("polygons", polygon, "polygonId");
        return Response.success(polygonJson(polygon));
    }

    /**
     * Request {adminId, polygonId? | parentId (member), name, latitude, longitude, address,
     * alertDistance}: updates that circular geofence, or creates one assigned to the member.
     */
    static Response saveCircular(Store store, Request request) {
        String name = request.string("name");
        long radius = request.longValue("alertDistance", 0);
        if (name == null || name.trim().isEmpty()) {
            return Response.failure("NAME_REQUIRED", "The geofence needs a name");
        }
        if (radius <= 0 || !request.has("latitude") || !request.has("longitude")) {
            return Response.failure("CIRCLE_REQUIRED", "The geofence needs a centre and a radius");
        }
        JsonObject polygon;
        if (request.has("polygonId")) {
            polygon = store.first("polygons", "polygonId", request.longValue("polygonId", -1));
            if (polygon == null) {
                return Response.failure("POLYGON_NOT_FOUND", "No geofence found for polygonId " + request.string("polygonId"));
            }
        } else {
            polygon = new JsonObject();
            polygon.addProperty("parentId", request.longValue("adminId", -1));
            JsonArray assignedTo = new JsonArray();
            if (request.has("parentId")) {
                assignedTo.add(request.longValue("parentId", -1));
            }
            polygon.add("assignedTo", assignedTo);
            polygon.add("points", new JsonArray());
            store.insert("polygons", polygon, "polygonId");
        }
        polygon.addProperty("name", name.trim());
        polygon.addProperty("polygonType", "CIRCULAR");
        polygon.addProperty("latitude", request.doubleValue("latitude", 0));
        polygon.addProperty("longitude", request.doubleValue("longitude", 0));
        polygon.addProperty("address", request.string("address"));
        polygon.addProperty("alertDistance", radius);
        return Response.success(polygonJson(polygon));
    }

    /** Ray casting over the polygon's points (lat/lng as plane coordinates). */
    static boolean inside(JsonObject polygon, double[] p) {
        if (isCircular(polygon)) {
            return MapsRoutes.haversine(point(polygon), p) <= Store.dbl(polygon, "alertDistance", 0);
        }
        JsonArray points = Store.array(polygon, "points");
        boolean in = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            double[] a = point(points.get(i).getAsJsonObject());
            double[] b = point(points.get(j).getAsJsonObject());
            if ((a[0] > p[0]) != (b[0] > p[0]) && p[1] < (b[1] - a[1]) * (p[0] - a[0]) / (b[0] - a[0]) + a[1]) {
                in = !in;
            }
        }
        return in;
    }

    /**
     * Request {parentId (member), type, polygonId?, startTime, endTime}: per geofence, the state at
     * the first point of each day and every entry or exit, oldest first: {polygonType, polygonName,
     * latitude, longitude, message, status (1 inside, 0 outside), time}.
     */
    static Response polygonReport(Store store, Request request) {
        long parentId = parentIdOf(request);
        List<JsonObject> polygons = new ArrayList<>();
        for (JsonObject polygon : store.list("polygons")) {
            if (assigned(polygon, parentId) && (!request.has("polygonId")
                    || Store.lng(polygon, "polygonId", -1) == request.longValue("polygonId", -2))) {
                polygons.add(polygon);
            }
        }
        if (polygons.isEmpty()) {
            return Response.failure("ERR02", "No polygon assigned");
        }
        long now = System.currentTimeMillis();
        List<JsonObject> points = parentTrack(store, parentId, request.longValue("startTime", 0), Math.min(request.longValue("endTime", now), now));
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject polygon : polygons) {
            Boolean was = null;
            long day = -1;
            String name = Store.str(polygon, "name");
            for (JsonObject p : points) {
                boolean in = inside(polygon, point(p));
                long time = Store.lng(p, "time", 0);
                boolean newDay = Store.dayStart(time) != day;
                if (was == null || was != in || newDay) {
                    JsonObject event = new JsonObject();
                    event.addProperty("polygonType", isCircular(polygon) ? "CIRCULAR" : "POLYGONAL");
                    event.addProperty("polygonName", name);
                    event.add("latitude", p.get("latitude"));
                    event.add("longitude", p.get("longitude"));
                    event.addProperty("message", was == null || was == in ? (in ? "Inside " : "Outside ") + name
                            : (in ? "Entered " : "Left ") + name);
                    event.addProperty("status", in ? 1 : 0);
                    event.addProperty("time", time);
                    events.add(event);
                }
                was = in;
                day = Store.dayStart(time);
            }
        }
        Collections.sort(events, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Store.lng(a, "time", 0), Store.lng(b, "time", 0));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject event : events) {
            list.add(event);
        }
        return Response.success(list);
    }

    // ---- location masking ---------------------------------------------------------------------

    /** Request {adminId, vehicleId (the vehicle's account), vehicleNo, serialId, address, latitude, longitude}. */
    static Response saveMask(Store store, Request request) {
        JsonObject vehicle = store.first("vehicles", "parentId", request.longValue("vehicleId", -1));
        if (vehicle == null || Store.lng(vehicle, "ownerId", -1) != request.longValue("adminId", -2)) {
            return Response.failure("VEHICLE_NOT_FOUND", "Select one of your vehicles");
        }
        if (request.string("address") == null || !request.has("latitude")) {
            return Response.failure("ADDRESS_REQUIRED", "No address selected for masking");
        }
        store.delete("locationMasks", "vehicleId", Store.lng(vehicle, "parentId", -1));
        JsonObject mask = new JsonObject();
        mask.add("vehicleId", vehicle.get("parentId"));
        mask.add("vehicleNo", vehicle.get("vehicleNo"));
        mask.addProperty("adminId", request.longValue("adminId", -1));
        mask.addProperty("serialId", request.longValue("serialId", 0));
        mask.addProperty("address", request.string("address"));
        mask.addProperty("latitude", request.doubleValue("latitude", 0));
        mask.addProperty("longitude", request.doubleValue("longitude", 0));
        mask.addProperty("time", System.currentTimeMillis());
        store.insert("locationMasks", mask, "maskId");
        return Response.success(mask);
    }

    // ---- routes -------------------------------------------------------------------------------

    static JsonArray stopsOf(JsonObject route) {
        if (!route.has("stops") || !route.get("stops").isJsonArray()) {
            route.add("stops", new JsonArray());
        }
        return route.getAsJsonArray("stops");
    }

    /**
     * Request {adminId, parentId, memberId, type, list [{id?, latitude, longitude, wayPointId, day,
     * meetingPlaceName, meetingPlaceAddr, customerMob, vehicleNo, customerName, flatNo, reportTime?}],
     * isTemporary}: entries with an id change that stop of the member's route, the others are added
     * after its stops (the screen sends only the stops it added or edited).
     */
    static Response addMemberRoute(Store store, Request request) {
        JsonObject[] found = memberById(store, request.longValue("memberId", -1));
        if (found == null) {
            return Response.failure("MEMBER_NOT_FOUND", "No member found for memberId " + request.string("memberId"));
        }
        JsonArray list = Store.array(request.body, "list");
        if (list.size() == 0) {
            return Response.failure("STOPS_REQUIRED", "Add at least one stop");
        }
        JsonObject group = found[0];
        JsonObject member = found[1];
        JsonObject route = null;
        for (JsonObject candidate : store.where("routes", "groupId", Store.lng(group, "groupId", -1))) {
            if (Store.lng(candidate, "memberId", -1) == Store.lng(member, "memberId", -2)
                    || (member.has("parentId") && Store.lng(candidate, "memberParentId", -1) == Store.lng(member, "parentId", -2))) {
                route = candidate;
                break;
            }
        }
        if (route == null) {
            route = new JsonObject();
            route.add("groupId", group.get("groupId"));
            route.addProperty("parentId", request.longValue("adminId", request.longValue("parentId", -1)));
            if (member.has("parentId")) {
                route.add("memberParentId", member.get("parentId"));
            }
            route.add("memberId", member.get("memberId"));
            route.addProperty("name", nameOf(store, member) + " - route");
            route.addProperty("status", "ACTIVE");
            store.insert("routes", route, "routeId");
        }
        JsonArray stops = stopsOf(route);
        boolean temporary = request.bool("isTemporary", false);
        for (JsonElement element : list) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject stop = null;
            if (entry.has("id")) {
                for (JsonElement existing : stops) {
                    if (Store.lng(existing.getAsJsonObject(), "stopId", -1) == Store.lng(entry, "id", -2)) {
                        stop = existing.getAsJsonObject();
                    }
                }
            }
            if (stop == null) {
                stop = new JsonObject();
                stop.addProperty("stopId", store.nextId());
                stop.addProperty("position", stops.size() + 1);
                stops.add(stop);
            }
            stop.addProperty("stopName", Store.str(entry, "meetingPlaceName"));
            stop.addProperty("address", Store.str(entry, "meetingPlaceAddr"));
            stop.addProperty("latitude", Store.dbl(entry, "latitude", 0));
            stop.addProperty("longitude", Store.dbl(entry, "longitude", 0));
            for (String key : new String[]{"day", "customerMob", "vehicleNo", "customerName", "flatNo", "reportTime"}) {
                if (entry.has(key) && !entry.get(key).isJsonNull()) {
                    stop.add(key, entry.get(key));
                }
            }
            stop.addProperty("temporary", temporary);
        }
        return Response.success(route);
    }

    /**
     * Request {adminId, parentId, assignedId, points [{id?, latitude, longitude, wayPointId, name,
     * address, alertDistance}]}: the points of a hardware asset's route, kept as its polygon.
     */
    static Response savePolygonPoints(Store store, Request request) {
        JsonArray points = Store.array(request.body, "points");
        if (points.size() == 0) {
            return Response.failure("STOPS_REQUIRED", "Add at least one stop");
        }
        long assignedId = request.longValue("assignedId", -1);
        JsonObject polygon = store.first("polygons", "routeOf", assignedId);
        if (polygon == null) {
            JsonObject[] found = memberByParentId(store, assignedId);
            polygon = new JsonObject();
            polygon.addProperty("parentId", request.longValue("adminId", request.longValue("parentId", -1)));
            polygon.addProperty("routeOf", assignedId);
            polygon.addProperty("name", (found != null ? nameOf(store, found[1]) : String.valueOf(assignedId)) + " - stops");
            polygon.addProperty("polygonType", "POLYGONAL");
            JsonArray assignedTo = new JsonArray();
            assignedTo.add(assignedId);
            polygon.add("assignedTo", assignedTo);
            store.insert("polygons", polygon, "polygonId");
        }
        JsonArray stored = new JsonArray();
        for (JsonElement element : points) {
            JsonObject point = element.getAsJsonObject().deepCopy();
            if (!point.has("id")) {
                point.addProperty("id", store.nextId());
            }
            stored.add(point);
        }
        polygon.add("points", stored);
        return Response.success(polygonJson(polygon));
    }

    /** The bus route of a group (the route without a member). */
    static JsonObject groupRouteOf(Store store, long groupId) {
        JsonObject fallback = null;
        for (JsonObject route : store.where("routes", "groupId", groupId)) {
            if (!route.has("memberId")) {
                return route;
            }
            if (fallback == null) {
                fallback = route;
            }
        }
        return fallback;
    }

    static List<JsonObject> orderedStops(JsonObject route) {
        List<JsonObject> stops = new ArrayList<>();
        if (route == null) {
            return stops;
        }
        for (JsonElement element : stopsOf(route)) {
            stops.add(element.getAsJsonObject());
        }
        Collections.sort(stops, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Store.lng(a, "position", 0), Store.lng(b, "position", 0));
            }
        });
        return stops;
    }

    /** Every stop gets a routeInfoId the first time it is read. */
    static long routeInfoId(Store store, JsonObject stop) {
        if (!stop.has("routeInfoId")) {
            stop.addProperty("routeInfoId", store.nextId());
        }
        return Store.lng(stop, "routeInfoId", 0);
    }

    /** Query groupId: the group's stops in order [{latitude, longitude, position, stopName, routeInfoId}]. */
    static Response groupRoute(Store store, Request request) {
        long groupId = request.longValue("groupId", -1);
        if (store.first("groups", "groupId", groupId) == null) {
            return Response.failure("GROUP_NOT_FOUND", "No group found for groupId " + request.string("groupId"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject stop : orderedStops(groupRouteOf(store, groupId))) {
            JsonObject json = new JsonObject();
            json.add("latitude", stop.get("latitude"));
            json.add("longitude", stop.get("longitude"));
            json.add("position", stop.get("position"));
            json.add("stopName", stop.get("stopName"));
            json.addProperty("routeInfoId", routeInfoId(store, stop));
            list.add(json);
        }
        return Response.success(list);
    }

    /**
     * serviceType NEW {route [{latitude, longitude, stopName, position}], groupId, parentId}: the
     * group's stops replaced. UPDATE {route [{routeInfoId, position, mappedMembers []}], groupId}:
     * the members mapped to each stop (a member to one stop at most).
     */
    static Response saveGroupRoute(Store store, Request request) {
        long groupId = request.longValue("groupId", -1);
        JsonObject group = store.first("groups", "groupId", groupId);
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "No group found for groupId " + request.string("groupId"));
        }
        JsonArray entries = Store.array(request.body, "route");
        JsonObject route = groupRouteOf(store, groupId);
        if ("UPDATE".equalsIgnoreCase(request.string("serviceType"))) {
            if (route == null) {
                return Response.failure("ROUTE_NOT_FOUND", "The group has no route yet");
            }
            Map<Long, JsonObject> byId = new LinkedHashMap<>();
            for (JsonObject stop : orderedStops(route)) {
                byId.put(routeInfoId(store, stop), stop);
            }
            for (JsonElement element : entries) {
                if (!byId.containsKey(Store.lng(element.getAsJsonObject(), "routeInfoId", -1))) {
                    return Response.failure("STOP_NOT_FOUND", "Unknown stop " + Store.str(element.getAsJsonObject(), "routeInfoId"));
                }
            }
            for (JsonObject stop : byId.values()) {
                stop.add("mappedMembers", new JsonArray());
            }
            List<Long> mapped = new ArrayList<>();
            for (JsonElement element : entries) {
                JsonObject entry = element.getAsJsonObject();
                JsonArray members = stopsMembers(byId.get(Store.lng(entry, "routeInfoId", -1)));
                for (JsonElement id : Store.array(entry, "mappedMembers")) {
                    if (!mapped.contains(id.getAsLong())) {
                        mapped.add(id.getAsLong());
                        members.add(id.getAsLong());
                    }
                }
            }
            return Response.successMessage(mapped.size() + " members mapped");
        }
        if (entries.size() < 2) {
            return Response.failure("STOPS_REQUIRED", "A route needs a start and an end");
        }
        if (route == null) {
            route = new JsonObject();
            route.addProperty("groupId", groupId);
            route.addProperty("parentId", request.longValue("parentId", Store.lng(group, "groupAdminId", -1)));
            route.addProperty("name", Store.str(group, "groupName") + " - route");
            route.addProperty("status", "ACTIVE");
            store.insert("routes", route, "routeId");
        }
        JsonArray stops = new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject stop = new JsonObject();
            stop.add("position", entry.get("position"));
            stop.add("stopName", entry.get("stopName"));
            stop.addProperty("latitude", Store.dbl(entry, "latitude", 0));
            stop.addProperty("longitude", Store.dbl(entry, "longitude", 0));
            stop.addProperty("routeInfoId", store.nextId());
            stop.add("mappedMembers", new JsonArray());
            stops.add(stop);
        }
        route.add("stops", stops);
        return Response.success(route);
    }

    static JsonArray stopsMembers(JsonObject stop) {
        if (!stop.has("mappedMembers") || !stop.get("mappedMembers").isJsonArray()) {
            stop.add("mappedMembers", new JsonArray());
        }
        return stop.getAsJsonArray("mappedMembers");
    }

    /**
     * Query groupId: payLoad {wayPoints [{position, routeInfoId, stopName}], membersList [{memberId,
     * firstName, wayPointId (the position of the member's stop, 0 for none)}], routeInfoIds}.
     */
    static Response routeMembers(Store store, Request request) {
        long groupId = request.longValue("groupId", -1);
        JsonObject group = store.first("groups", "groupId", groupId);
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "No group found for groupId " + request.string("groupId"));
        }
        List<JsonObject> stops = orderedStops(groupRouteOf(store, groupId));
        JsonArray wayPoints = new JsonArray();
        JsonArray ids = new JsonArray();
        for (JsonObject stop : stops) {
            JsonObject json = new JsonObject();
            json.add("position", stop.get("position"));
            json.addProperty("routeInfoId", routeInfoId(store, stop));
            json.add("stopName", stop.get("stopName"));
            wayPoints.add(json);
            ids.add(routeInfoId(store, stop));
        }
        JsonArray members = new JsonArray();
        for (JsonElement element : Store.array(group, "members")) {
            JsonObject member = element.getAsJsonObject();
            String type = Store.str(member, "memberType");
            if ("DRIVER".equals(type) || "GROUP_ADMIN".equals(type)) {
                continue;
            }
            long memberId = Store.lng(member, "memberId", 0);
            long position = 0;
            for (JsonObject stop : stops) {
                for (JsonElement id : stopsMembers(stop)) {
                    if (id.getAsLong() == memberId) {
                        position = Store.lng(stop, "position", 0);
                    }
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty("memberId", memberId);
            json.addProperty("firstName", nameOf(store, member));
            json.addProperty("wayPointId", position);
            members.add(json);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("wayPoints", wayPoints);
        payLoad.add("membersList", members);
        payLoad.add("routeInfoIds", ids);
        return Response.success(payLoad);
    }

    /** Check-ins of the way to school and of the way home. */
    static final List<String> TO_SCHOOL = java.util.Arrays.asList("PICKED_UP", "REACHED_SCHOOL", "START_JOURNEY");
    static final List<String> TO_HOME = java.util.Arrays.asList("STARTED_FROM_SCHOOL", "DROPPED", "FORCE_DROPPED", "COMPLETE_JOURNEY");

    /**
     * Request {groupId, startTime, endTime}: payLoad {downList (home to school, stops in route
     * order), upList (school to home, reverse order)}, each stop {childrenNames, timeInMillis (the
     * first check-in there that way, or the day's start), message, status (reached)}.
     */
    static Response schoolReport(Store store, Request request) {
        long groupId = request.longValue("groupId", -1);
        JsonObject group = store.first("groups", "groupId", groupId);
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "No group found for groupId " + request.string("groupId"));
        }
        List<JsonObject> stops = orderedStops(groupRouteOf(store, groupId));
        if (stops.isEmpty()) {
            return Response.failure("ROUTE_NOT_FOUND", "The group has no route yet");
        }
        List<JsonObject> checkIns = window(store.where("checkIns", "groupId", groupId),
                request.longValue("startTime", 0), request.longValue("endTime", System.currentTimeMillis()));
        JsonObject payLoad = new JsonObject();
        long from = request.longValue("startTime", 0);
        payLoad.add("downList", reportWay(store, stops, checkIns, TO_SCHOOL, from));
        List<JsonObject> reversed = new ArrayList<>(stops);
        Collections.reverse(reversed);
        payLoad.add("upList", reportWay(store, reversed, checkIns, TO_HOME, from));
        return Response.success(payLoad);
    }

    static JsonArray reportWay(Store store, List<JsonObject> stops, List<JsonObject> checkIns, List<String> statuses, long dayStart) {
        JsonArray list = new JsonArray();
        for (JsonObject stop : stops) {
            List<String> names = new ArrayList<>();
            for (JsonElement id : stopsMembers(stop)) {
                JsonObject[] found = memberById(store, id.getAsLong());
                if (found != null) {
                    names.add(nameOf(store, found[1]));
                }
            }
            JsonObject first = null;
            for (JsonObject checkIn : checkIns) {
                if (statuses.contains(Store.str(checkIn, "status"))
                        && MapsRoutes.haversine(point(checkIn), point(stop)) <= 300) {
                    first = checkIn;
                    JsonObject[] found = memberById(store, Store.lng(checkIn, "memberId", -1));
                    String name = found != null ? nameOf(store, found[1]) : null;
                    if (name != null && !names.contains(name) && !"DRIVER".equals(Store.str(found[1], "memberType"))) {
                        names.add(name);
                    }
                    break;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("childrenNames", String.join(", ", names));
            item.addProperty("stopName", Store.str(stop, "stopName"));
            if (first != null) {
                item.addProperty("timeInMillis", String.valueOf(Store.lng(first, "time", 0)));
                item.addProperty("message", statusText(Store.str(first, "status")) + " at " + Store.str(stop, "stopName"));
                item.addProperty("status", true);
            } else {
                item.addProperty("timeInMillis", String.valueOf(dayStart));
                item.addProperty("message", "Not reached " + Store.str(stop, "stopName"));
                item.addProperty("status", false);
            }
            list.add(item);
        }
        return list;
    }

    static String statusText(String status) {
        String text = status.replace('_', ' ').toLowerCase(Locale.ENGLISH);
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
