/*
 * Stands in for the app's server: fuel sensor readings, the fuel and maintenance log, and the
 * vehicle task reminders, answered from Store (registered by VehicleRoutes).
 *   /fuel-sensor/current-level        latest fuel level per vehicle device account
 *   /fuel-sensor/events               refuelling and drainage events found in the fuel readings
 *   /fuel-sensor/statistics           fuel used, mileage, speeds and engine time per vehicle (or per day)
 *   /save-fuel-or-maintain-data       stores a fuel fill ("Fuel") or a maintenance entry ("Maintain")
 *   /fuel-or-maintain-report          the member's (an admin: the group's) entries of one type
 *   /task-reminder/view, /save        the reminders (insurance, service, oil, passing, PUC) of an account
 * Fuel readings are the "fuel" field (litres) of vehicleRecords.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class FuelRoutes {

    /** A change of fuel level between two readings of at least this many litres is an event. */
    static final double EVENT_LITRES = 5.0;
    /** drainage and refuelling, as FuelDrainageReportFrag reads eventType (1 refuelling). */
    static final int EVENT_DRAIN = 2;
    static final int EVENT_REFUEL = 1;

    private FuelRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/fuel-sensor/current-level", r -> currentLevel(store, r));
        server.route("/fuel-sensor/events", r -> events(store, r));
        server.route("/fuel-sensor/statistics", r -> statistics(store, r));
        server.route("/save-fuel-or-maintain-data", r -> saveEntry(store, r));
        server.route("/fuel-or-maintain-report", r -> entries(store, r));
        server.route("/task-reminder/view", r -> viewReminder(store, r));
        server.route("/task-reminder/save", r -> saveReminder(store, r));
    }

    /**
     * Request {vehicleList: [device parentIds]}: [{firstName, parentId, data: {lastDataDate
     * (seconds), maxFuel, currentFuel, currentSpeed (km/h)}}] for the vehicles with fuel readings;
     * error ERR01 when none has any.
     */
    static Response currentLevel(Store store, Request request) {
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (long parentId : VehicleRoutes.longs(request, "vehicleList")) {
            JsonObject vehicle = VehicleRoutes.vehicleOfParent(store, parentId);
            if (vehicle == null) {
                continue;
            }
            List<JsonObject> readings = fuelReadings(store, vehicle, Long.MIN_VALUE, now);
            if (readings.isEmpty()) {
                continue;
            }
            JsonObject last = readings.get(readings.size() - 1);
            JsonObject data = new JsonObject();
            data.addProperty("lastDataDate", Store.lng(last, "time", 0) / 1000);
            data.addProperty("maxFuel", Store.lng(vehicle, "fuelCapacity", 0));
            data.addProperty("currentFuel", Store.dbl(last, "fuel", 0));
            data.addProperty("currentSpeed", (int) Math.round(Store.dbl(last, "speed", 0)));
            JsonObject item = new JsonObject();
            item.add("firstName", vehicle.get("vehicleNo"));
            item.addProperty("parentId", parentId);
            item.add("data", data);
            list.add(item);
        }
        if (list.size() == 0) {
            return Response.failure("ERR01", "No fuel sensor data for these vehicles");
        }
        return Response.success(list);
    }

    /**
     * Request {startTime, endTime, vehicleList: [device parentIds]}: [{eventType (1 refuelling,
     * 2 drainage), vehicleName, volume, timeBegin, timeEnd (seconds)}], oldest first.
     */
    static Response events(Store store, Request request) {
        long from = request.longValue("startTime", 0);
        long to = request.longValue("endTime", System.currentTimeMillis());
        List<JsonObject> events = new ArrayList<>();
        for (long parentId : VehicleRoutes.longs(request, "vehicleList")) {
            JsonObject vehicle = VehicleRoutes.vehicleOfParent(store, parentId);
            if (vehicle == null) {
                continue;
            }
            List<JsonObject> readings = fuelReadings(store, vehicle, from, to);
            for (int i = 1; i < readings.size(); i++) {
                double change = Store.dbl(readings.get(i), "fuel", 0) - Store.dbl(readings.get(i - 1), "fuel", 0);
                if (Math.abs(change) >= EVENT_LITRES) {
                    JsonObject event = new JsonObject();
                    event.addProperty("eventType", change > 0 ? EVENT_REFUEL : EVENT_DRAIN);
                    event.add("vehicleName", vehicle.get("vehicleNo"));
                    event.addProperty("volume", String.format(Locale.US, "%.1f L", Math.abs(change)));
                    event.addProperty("timeBegin", Store.lng(readings.get(i - 1), "time", 0) / 1000);
                    event.addProperty("timeEnd", Store.lng(readings.get(i), "time", 0) / 1000);
                    events.add(event);
                }
            }
        }
        Collections.sort(events, VehicleRoutes.byField("timeBegin"));
        JsonArray list = new JsonArray();
        for (JsonObject event : events) {
            list.add(event);
        }
        return Response.success(list);
    }

    /**
     * Request {startTime, endTime, splitDayWise, vehicleList: [device parentIds]}: per vehicle
     * {tripId, firstName, data: [{startTime, fuelParams {fuelVolumeInitial, fuelVolumeFinal,
     * fuelConsumptionActual, drainingsVolume, fuellingsVolume}, movementAndWorkingParams {mileage
     * (km), speedAverage, speedMax (km/h), engineOperationTime, ...InMovement, ...WithoutMovement
     * (seconds)}}]} with one data entry per day or one for the whole span.
     */
    static Response statistics(Store store, Request request) {
        long now = System.currentTimeMillis();
        long from = request.longValue("startTime", Store.dayStart(now));
        long to = Math.min(request.longValue("endTime", now), now);
        boolean split = request.bool("splitDayWise", false);
        JsonArray list = new JsonArray();
        for (long parentId : VehicleRoutes.longs(request, "vehicleList")) {
            JsonObject vehicle = VehicleRoutes.vehicleOfParent(store, parentId);
            if (vehicle == null) {
                continue;
            }
            JsonArray data = new JsonArray();
            for (long start = from; start < to; ) {
                long end = split ? Math.min(VehicleRoutes.nextDay(start), to) : to;
                List<JsonObject> records = VehicleRoutes.records(store, Store.lng(vehicle, "id", -1), start, end);
                if (!records.isEmpty()) {
                    data.add(spanStatistics(records));
                }
                start = end;
            }
            JsonObject item = new JsonObject();
            item.add("tripId", vehicle.get("id"));
            item.add("firstName", vehicle.get("vehicleNo"));
            item.add("data", data);
            list.add(item);
        }
        return Response.success(list);
    }

    private static JsonObject spanStatistics(List<JsonObject> records) {
        double initial = -1, last = -1, fuelled = 0, drained = 0, speedSum = 0, speedMax = 0;
        int moving = 0;
        long engine = 0, engineMoving = 0;
        for (int i = 0; i < records.size(); i++) {
            JsonObject record = records.get(i);
            double speed = Store.dbl(record, "speed", 0);
            speedMax = Math.max(speedMax, speed);
            if (speed > 0) {
                speedSum += speed;
                moving++;
            }
            if (record.has("fuel")) {
                double fuel = Store.dbl(record, "fuel", 0);
                if (initial < 0) {
                    initial = fuel;
                } else if (fuel - last >= EVENT_LITRES) {
                    fuelled += fuel - last;
                } else if (last - fuel >= EVENT_LITRES) {
                    drained += last - fuel;
                }
                last = fuel;
            }
            if (i + 1 < records.size() && "ON".equalsIgnoreCase(Store.str(record, "ignition"))) {
                long dt = Store.lng(records.get(i + 1), "time", 0) - Store.lng(record, "time", 0);
                if (dt <= VehicleRoutes.MAX_GAP_MS) {
                    engine += dt;
                    if (speed > 0) {
                        engineMoving += dt;
                    }
                }
            }
        }
        JsonObject fuel = new JsonObject();
        if (initial >= 0) {
            fuel.addProperty("fuelVolumeInitial", VehicleRoutes.round(initial, 1));
            fuel.addProperty("fuelVolumeFinal", VehicleRoutes.round(last, 1));
            fuel.addProperty("fuelConsumptionActual", VehicleRoutes.round(initial + fuelled - drained - last, 1));
            fuel.addProperty("drainingsVolume", VehicleRoutes.round(drained, 1));
            fuel.addProperty("fuellingsVolume", VehicleRoutes.round(fuelled, 1));
        }
        JsonObject movement = new JsonObject();
        movement.addProperty("mileage", VehicleRoutes.round(VehicleRoutes.distanceMeters(records) / 1000, 2));
        movement.addProperty("speedAverage", String.valueOf(moving == 0 ? 0 : Math.round(speedSum / moving)));
        movement.addProperty("speedMax", String.valueOf(Math.round(speedMax)));
        movement.addProperty("engineOperationTime", engine / 1000);
        movement.addProperty("engineOperationTimeInMovement", engineMoving / 1000);
        movement.addProperty("engineOperationTimeWithoutMovement", (engine - engineMoving) / 1000);
        JsonObject data = new JsonObject();
        data.add("startTime", records.get(0).get("time"));
        if (initial >= 0) {
            data.add("fuelParams", fuel);
        }
        data.add("movementAndWorkingParams", movement);
        return data;
    }

    private static List<JsonObject> fuelReadings(Store store, JsonObject vehicle, long from, long to) {
        List<JsonObject> readings = new ArrayList<>();
        for (JsonObject record : VehicleRoutes.records(store, Store.lng(vehicle, "id", -1), from, to)) {
            if (record.has("fuel")) {
                readings.add(record);
            }
        }
        return readings;
    }

    /**
     * Request {memberId, vehicleNo, type "Fuel" (fuelQuantity) or "Maintain" (maintainenceComment),
     * odometerReading}: stores the entry, stamped now, in fuelLogs.
     */
    static Response saveEntry(Store store, Request request) {
        long memberId = request.longValue("memberId", -1);
        JsonObject group = groupOfMember(store, memberId);
        if (group == null) {
            return Response.failure("MEMBER_NOT_FOUND", "No member found for memberId " + memberId);
        }
        String type = request.string("type", "");
        String vehicleNo = request.string("vehicleNo", "").trim();
        if (vehicleNo.isEmpty()) {
            return Response.failure("VEHICLE_NO_MISSING", "Please enter the vehicle number");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("memberId", memberId);
        entry.add("groupId", group.get("groupId"));
        entry.addProperty("type", type);
        entry.addProperty("vehicleNo", vehicleNo);
        entry.addProperty("odometerReading", request.longValue("odometerReading", 0));
        if ("Fuel".equalsIgnoreCase(type)) {
            entry.addProperty("fuelQuantity", request.doubleValue("fuelQuantity", 0));
        } else if ("Maintain".equalsIgnoreCase(type)) {
            entry.addProperty("message", request.string("maintainenceComment", ""));
        } else {
            return Response.failure("INVALID_TYPE", "Unknown entry type " + type);
        }
        entry.addProperty("timeInMillis", System.currentTimeMillis());
        store.insert("fuelLogs", entry, "id");
        return Response.successMessage("Saved");
    }

    /**
     * Request {groupId, memberId, startTime, endTime, type}: the entries of that type in the window,
     * the member's own, or all of the group's when the member is its admin; newest first, each
     * with the entering member's name as driverName.
     */
    static Response entries(Store store, Request request) {
        long memberId = request.longValue("memberId", -1);
        long groupId = request.longValue("groupId", -1);
        JsonObject group = groupId > 0 ? store.first("groups", "groupId", groupId) : groupOfMember(store, memberId);
        JsonObject member = group == null ? null : VehicleRoutes.memberById(group, memberId);
        boolean admin = member != null && "GROUP_ADMIN".equals(Store.str(member, "memberType"));
        long from = request.longValue("startTime", 0);
        long to = request.longValue("endTime", System.currentTimeMillis());
        String type = request.string("type", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject entry : store.list("fuelLogs")) {
            boolean mine = admin ? Store.lng(entry, "groupId", -2) == Store.lng(group, "groupId", -1)
                    : Store.lng(entry, "memberId", -2) == memberId;
            if (mine && type.equalsIgnoreCase(Store.str(entry, "type"))
                    && GroupRoutes.between(Store.lng(entry, "timeInMillis", -1), from, to)) {
                found.add(entry);
            }
        }
        Collections.sort(found, Collections.reverseOrder(VehicleRoutes.byField("timeInMillis")));
        JsonArray list = new JsonArray();
        for (JsonObject entry : found) {
            JsonObject item = Store.copy(entry);
            JsonObject owner = groupOfMember(store, Store.lng(entry, "memberId", -1));
            JsonObject enteredBy = owner == null ? null : VehicleRoutes.memberById(owner, Store.lng(entry, "memberId", -1));
            JsonObject person = enteredBy == null ? null : store.first("parents", "parentId", Store.lng(enteredBy, "parentId", -1));
            item.addProperty("driverName", person != null ? Store.str(person, "parentName") : "");
            list.add(item);
        }
        return Response.success(list);
    }

    static JsonObject groupOfMember(Store store, long memberId) {
        for (JsonObject group : store.list("groups")) {
            if (VehicleRoutes.memberById(group, memberId) != null) {
                return group;
            }
        }
        return null;
    }

    /** Request {parentId}: the account's reminder record, or an empty payLoad when it has none. */
    static Response viewReminder(Store store, Request request) {
        JsonObject reminder = store.first("taskReminders", "parentId", request.longValue("parentId", -1));
        return Response.success(reminder == null ? new JsonObject() : Store.copy(reminder));
    }

    /**
     * Request {id (0 for a new record), parentId, insuranceDate, serviceDate, oilChangeDate,
     * passingDate, pucDate, serviceDistance, oilChangeDistance, notesOne, notesTwo}: stores the
     * record; the notes are given back as firstNote and secondNote.
     */
    static Response saveReminder(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        if (parentId <= 0) {
            return Response.failure("INVALID_PARENT", "No account given");
        }
        JsonObject reminder = store.first("taskReminders", "parentId", parentId);
        if (reminder == null) {
            reminder = new JsonObject();
            reminder.addProperty("parentId", parentId);
            store.insert("taskReminders", reminder, "id");
        }
        for (String key : new String[]{"insuranceDate", "serviceDate", "oilChangeDate", "passingDate", "pucDate"}) {
            long value = request.longValue(key, 0);
            if (value > 0) {
                reminder.addProperty(key, value);
            } else {
                reminder.remove(key);
            }
        }
        reminder.addProperty("serviceDistance", request.string("serviceDistance", ""));
        reminder.addProperty("oilChangeDistance", request.string("oilChangeDistance", ""));
        reminder.addProperty("firstNote", request.string("notesOne", ""));
        reminder.addProperty("secondNote", request.string("notesTwo", ""));
        JsonElement id = reminder.get("id");
        JsonObject payLoad = new JsonObject();
        payLoad.add("id", id);
        return Response.success(payLoad);
    }
}
