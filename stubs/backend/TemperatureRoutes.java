/*
 * Stands in for the app's server: temperature and door sensors of vehicles and their reports,
 * answered from Store (registered by VehicleRoutes). A vehicle's sensors are its tempDeviceList and
 * doorStatusList; their readings are the "temperature" and "door" fields of its vehicleRecords.
 *   /temp/device-list              the account's temperature sensors with their latest reading
 *   /temp/report                   readings of the given sensors (position, time, temperature)
 *   /temperature/report/view       a vehicle's readings per sensor as intervals
 *   /temperature/devices/view      a vehicle's temperature sensors
 *   /temperature/devices/edit      renames a sensor
 *   /vehicle/door/report/view      a vehicle's door states per sensor as intervals
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class TemperatureRoutes {

    private TemperatureRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/temp/device-list", r -> deviceList(store, r));
        server.route("/temp/report", r -> sensorReport(store, r));
        server.route("/temperature/report/view", r -> temperatureReport(store, r));
        server.route("/temperature/devices/view", r -> devices(store, r));
        server.route("/temperature/devices/edit", r -> editDevice(store, r));
        server.route("/vehicle/door/report/view", r -> doorReport(store, r));
    }

    /**
     * Request {parentId}: the temperature sensors of the vehicles the account owns (or is the
     * device account of): [{id, deviceId, name, minTemp, maxTemp, vehicleNo, tempTime, temp}].
     */
    static Response deviceList(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonObject vehicle : store.list("vehicles")) {
            if (Store.lng(vehicle, "ownerId", -1) != parentId && Store.lng(vehicle, "parentId", -1) != parentId) {
                continue;
            }
            JsonObject last = VehicleRoutes.latestWith(VehicleRoutes.records(store, Store.lng(vehicle, "id", -1), Long.MIN_VALUE, now),
                    "temperature");
            for (JsonElement element : Store.array(vehicle, "tempDeviceList")) {
                JsonObject item = Store.copy(element.getAsJsonObject());
                item.add("vehicleNo", vehicle.get("vehicleNo"));
                if (last != null) {
                    item.add("tempTime", last.get("time"));
                    item.add("temp", last.get("temperature"));
                }
                list.add(item);
            }
        }
        return Response.success(list);
    }

    /** Request {parentId, deviceIdList: [sensor ids], startTime, endTime}: [{latitude, longitude, tempTime, temp}], oldest first. */
    static Response sensorReport(Store store, Request request) {
        long from = request.longValue("startTime", 0);
        long to = request.longValue("endTime", System.currentTimeMillis());
        JsonArray list = new JsonArray();
        for (long sensorId : VehicleRoutes.longs(request, "deviceIdList")) {
            JsonObject vehicle = vehicleOfSensor(store, "tempDeviceList", sensorId);
            if (vehicle == null) {
                continue;
            }
            for (JsonObject record : VehicleRoutes.records(store, Store.lng(vehicle, "id", -1), from, to)) {
                if (record.has("temperature")) {
                    JsonObject item = new JsonObject();
                    item.add("latitude", record.get("latitude"));
                    item.add("longitude", record.get("longitude"));
                    item.add("tempTime", record.get("time"));
                    item.add("temp", record.get("temperature"));
                    list.add(item);
                }
            }
        }
        return Response.success(list);
    }

    /**
     * Request {vehicleNo, parentId, startTime, endTime}: per temperature sensor {id, name,
     * dataList: [{temperature, startTime, endTime}]}, each reading lasting until the next one.
     */
    static Response temperatureReport(Store store, Request request) {
        JsonObject vehicle = VehicleRoutes.vehicleByNo(store, request.string("vehicleNo"));
        if (vehicle == null) {
            return Response.failure("VEHICLE_NOT_FOUND", "No vehicle found with number " + request.string("vehicleNo"));
        }
        List<JsonObject> readings = new ArrayList<>();
        for (JsonObject record : VehicleRoutes.records(store, Store.lng(vehicle, "id", -1),
                request.longValue("startTime", 0), request.longValue("endTime", System.currentTimeMillis()))) {
            if (record.has("temperature")) {
                readings.add(record);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : Store.array(vehicle, "tempDeviceList")) {
            JsonObject sensor = element.getAsJsonObject();
            JsonArray dataList = new JsonArray();
            for (int i = 0; i < readings.size(); i++) {
                JsonObject data = new JsonObject();
                data.add("temperature", readings.get(i).get("temperature"));
                data.add("startTime", readings.get(i).get("time"));
                data.add("endTime", readings.get(i + 1 < readings.size() ? i + 1 : i).get("time"));
                dataList.add(data);
            }
            JsonObject item = new JsonObject();
            item.add("id", sensor.get("id"));
            item.add("name", sensor.get("name"));
            item.add("dataList", dataList);
            list.add(item);
        }
        return Response.success(list);
    }

    /** Request {vehicleNo}: [{id, name}] of its temperature sensors. */
    static Response devices(Store store, Request request) {
        JsonObject vehicle = VehicleRoutes.vehicleByNo(store, request.string("vehicleNo"));
        if (vehicle == null) {
            return Response.failure("VEHICLE_NOT_FOUND", "No vehicle found with number " + request.string("vehicleNo"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : Store.array(vehicle, "tempDeviceList")) {
            JsonObject item = new JsonObject();
            item.add("id", element.getAsJsonObject().get("id"));
            item.add("name", element.getAsJsonObject().get("name"));
            list.add(item);
        }
        return Response.success(list);
    }

    /** Request {id, name}: renames the temperature sensor. */
    static Response editDevice(Store store, Request request) {
        long id = request.longValue("id", -1);
        String name = request.string("name", "").trim();
        if (name.isEmpty()) {
            return Response.failure("NAME_MISSING", "Please enter a name");
        }
        JsonObject vehicle = vehicleOfSensor(store, "tempDeviceList", id);
        if (vehicle == null) {
            return Response.failure("DEVICE_NOT_FOUND", "No temperature device " + id);
        }
        sensor(vehicle, "tempDeviceList", id).addProperty("name", name);
        return Response.successMessage("Saved");
    }

    /**
     * Request {vehicleNo, startTime, endTime}: per door sensor {id, name, dataList: [{status (1
     * closed, 0 open), startTime, endTime}]}, one entry per run of the same state.
     */
    static Response doorReport(Store store, Request request) {
        JsonObject vehicle = VehicleRoutes.vehicleByNo(store, request.string("vehicleNo"));
        if (vehicle == null) {
            return Response.failure("VEHICLE_NOT_FOUND", "No vehicle found with number " + request.string("vehicleNo"));
        }
        JsonArray runs = new JsonArray();
        JsonObject run = null;
        for (JsonObject record : VehicleRoutes.records(store, Store.lng(vehicle, "id", -1),
                request.longValue("startTime", 0), request.longValue("endTime", System.currentTimeMillis()))) {
            if (!record.has("door")) {
                continue;
            }
            int status = VehicleRoutes.doorStatus(Store.str(record, "door"));
            if (run != null) {
                run.add("endTime", record.get("time"));
            }
            if (run == null || Store.lng(run, "status", -1) != status) {
                run = new JsonObject();
                run.addProperty("status", status);
                run.add("startTime", record.get("time"));
                run.add("endTime", record.get("time"));
                runs.add(run);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : Store.array(vehicle, "doorStatusList")) {
            JsonObject item = new JsonObject();
            item.add("id", element.getAsJsonObject().get("id"));
            item.add("name", element.getAsJsonObject().get("name"));
            item.add("dataList", runs.deepCopy());
            list.add(item);
        }
        return Response.success(list);
    }

    static JsonObject vehicleOfSensor(Store store, String listKey, long sensorId) {
        for (JsonObject vehicle : store.list("vehicles")) {
            if (sensor(vehicle, listKey, sensorId) != null) {
                return vehicle;
            }
        }
        return null;
    }

    static JsonObject sensor(JsonObject vehicle, String listKey, long sensorId) {
        for (JsonElement element : Store.array(vehicle, listKey)) {
            if (Store.lng(element.getAsJsonObject(), "id", -1) == sensorId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
