/*
 * Stands in for the Estimote Cloud (cloud.estimote.com), which the cloud plugin under com/estimote
 * calls: BackendServer answers its REST paths under /estimote/ from the store. Point the plugin's
 * CloudManagerConfiguration at endpoint(server). The data (apps and their tokens, session cookies,
 * meshes with their message buffers, devices with their mesh, settings version, commands and tags,
 * stored scan reports) comes from stubs/backend/estimote-seed.json and changes with every write.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public final class EstimoteCloudRoutes {

    /** Path of the Estimote Cloud API on this server. */
    public static final String PREFIX = "/estimote/";
    public static final String SEED_RESOURCE = "/backend/estimote-seed.json";
    public static final String SEED_FILE = "stubs/backend/estimote-seed.json";

    private static final String APPS = "estimoteApps";
    private static final String SESSIONS = "estimoteSessions";
    private static final String MESHES = "estimoteMeshes";
    private static final String DEVICES = "estimoteDevices";
    private static final String SCAN_REPORTS = "estimoteScanReports";

    private final Store store;

    private EstimoteCloudRoutes(Store store) {
        this.store = store;
    }

    /** The base URL of the Estimote Cloud API on server, for CloudManagerConfiguration. */
    public static String endpoint(BackendServer server) {
        return server.baseUrl() + PREFIX;
    }

    public static void register(BackendServer server) {
        seed(server.store());
        EstimoteCloudRoutes routes = new EstimoteCloudRoutes(server.store());
        server.route(PREFIX + "v2/mesh", routes::meshes);
        server.route(PREFIX + "v2/mesh/confirm", routes::confirmMeshSettings);
        server.route(PREFIX + "v2/devices", routes::devicesWithTags);
        server.route(PREFIX + "v3/mesh/*", routes::messageBuffer);
        server.route(PREFIX + "v3/devices/*", routes::device);
        server.route(PREFIX + "v3/asset_tracking/reports", routes::scanReports);
    }

    /** Adds the Estimote collections of the seed file to a store that has none yet. */
    static void seed(Store store) {
        if (store.all(DEVICES).size() > 0 || store.all(APPS).size() > 0) {
            return;
        }
        JsonObject seed = new JsonParser().parse(readSeed()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            store.all(entry.getKey()).addAll(entry.getValue().getAsJsonArray());
        }
    }

    private static String readSeed() {
        InputStream in = EstimoteCloudRoutes.class.getResourceAsStream(SEED_RESOURCE);
        try {
            if (in == null) {
                in = new FileInputStream(new File(SEED_FILE));
            }
            return Store.readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the Estimote seed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---- routes -----------------------------------------------------------------------------

    /** GET v2/mesh: every mesh with the ids of its devices. */
    private Response meshes(Request request) {
        Response refused = refuse(request, "GET");
        if (refused != null) {
            return refused;
        }
        JsonArray result = new JsonArray();
        for (JsonObject mesh : store.list(MESHES)) {
            long meshId = Store.lng(mesh, "meshId", 0);
            JsonArray devices = new JsonArray();
            for (JsonObject device : store.where(DEVICES, "meshId", meshId)) {
                devices.add(Store.str(device, "identifier"));
            }
            JsonObject config = new JsonObject();
            config.addProperty("mesh_identifier", meshId);
            config.add("devices", devices);
            result.add(config);
        }
        return Response.json(200, result);
    }

    /**
     * POST v2/mesh/confirm [{identifier, settings_version}]: each known device keeps the settings
     * version it says it applied; unknown identifiers come back as errors.
     */
    private Response confirmMeshSettings(Request request) {
        Response refused = refuse(request, "POST");
        if (refused != null) {
            return refused;
        }
        JsonElement body = parse(request.bodyText());
        if (body == null || !body.isJsonArray()) {
            return error(400, "a list of confirmations is required");
        }
        JsonArray successes = new JsonArray();
        JsonArray errors = new JsonArray();
        for (JsonElement element : body.getAsJsonArray()) {
            JsonObject confirmation = element.getAsJsonObject();
            String identifier = Store.str(confirmation, "identifier");
            JsonObject device = identifier == null ? null : store.first(DEVICES, "identifier", identifier);
            if (device == null || !confirmation.has("settings_version")) {
                errors.add(identifier);
            } else {
                device.addProperty("confirmedSettingsVersion", Store.lng(confirmation, "settings_version", 0));
                successes.add(identifier);
            }
        }
        JsonObject result = new JsonObject();
        result.add("successes", successes);
        result.add("errors", errors);
        return Response.json(200, result);
    }

    /** GET v2/devices/: every device with its tags (an attachment is a tag holding JSON). */
    private Response devicesWithTags(Request request) {
        Response refused = refuse(request, "GET");
        if (refused != null) {
            return refused;
        }
        JsonArray result = new JsonArray();
        for (JsonObject device : store.list(DEVICES)) {
            JsonObject shadow = new JsonObject();
            shadow.add("tags", Store.array(device, "tags"));
            JsonObject view = new JsonObject();
            view.addProperty("identifier", Store.str(device, "identifier"));
            view.add("shadow", shadow);
            result.add(view);
        }
        return Response.json(200, result);
    }

    /**
     * v3/mesh/{mesh_id}/message_buffer. GET: the mesh's message buffer (Base64) and settings
     * version. PUT {message_buffer: hex}: the buffer was downloaded; when the hex is the buffer's,
     * the buffer is emptied.
     */
    private Response messageBuffer(Request request) {
        String[] parts = tail(request, "v3/mesh/");
        if (parts.length != 2 || !parts[1].equals("message_buffer")) {
            return error(404, "no such path: " + request.path);
        }
        Response refused = refuse(request, "GET", "PUT");
        if (refused != null) {
            return refused;
        }
        JsonObject mesh = store.first(MESHES, "meshId", number(parts[0]));
        if (mesh == null) {
            return error(404, "no mesh " + parts[0]);
        }
        String buffer = Store.str(mesh, "messageBuffer") == null ? "" : Store.str(mesh, "messageBuffer");
        if (request.method.equals("PUT")) {
            String confirmed = request.string("message_buffer");
            if (confirmed == null) {
                return error(400, "message_buffer is required");
            }
            if (!confirmed.equalsIgnoreCase(toHex(Base64.getDecoder().decode(buffer)))) {
                return error(409, "message_buffer is not the mesh's current buffer");
            }
            mesh.addProperty("messageBuffer", "");
            buffer = "";
        }
        JsonObject data = new JsonObject();
        data.addProperty("message_buffer", buffer);
        data.addProperty("settings_version", String.valueOf(Store.lng(mesh, "settingsVersion", 0)));
        return data(data);
    }

    /**
     * v3/devices/{id}: GET the device's mesh settings; POST {identifier, settings: {advertisers:
     * {mesh: [{settings_version}]}}} sets its settings version. v3/devices/{id}/commands: GET the
     * pending commands, DELETE them all. POST v3/devices/{id}/commands/confirm {commands}: the
     * listed commands were carried out and leave the pending list.
     */
    private Response device(Request request) {
        String[] parts = tail(request, "v3/devices/");
        JsonObject device = parts.length == 0 ? null : store.first(DEVICES, "identifier", parts[0]);
        String rest = parts.length == 1 ? "" : parts.length == 2 ? parts[1] : parts.length == 3 ? parts[1] + "/" + parts[2] : null;
        if (rest == null || !(rest.isEmpty() || rest.equals("commands") || rest.equals("commands/confirm"))) {
            return error(404, "no such path: " + request.path);
        }
        Response refused = rest.isEmpty() ? refuse(request, "GET", "POST")
                : rest.equals("commands") ? refuse(request, "GET", "DELETE") : refuse(request, "POST");
        if (refused != null) {
            return refused;
        }
        if (device == null) {
            return error(404, "no device " + parts[0]);
        }
        if (rest.isEmpty()) {
            if (request.method.equals("POST")) {
                JsonElement version = meshSettingsVersion(request.body);
                if (version == null) {
                    return error(400, "settings.advertisers.mesh[0].settings_version is required");
                }
                device.addProperty("settingsVersion", version.getAsLong());
            }
            return data(deviceView(device));
        }
        JsonArray pending = Store.array(device, "commands");
        if (rest.equals("commands") && request.method.equals("DELETE")) {
            device.add("commands", new JsonArray());
            return data(new JsonArray());
        }
        if (rest.equals("commands/confirm")) {
            JsonElement commands = request.body.get("commands");
            if (commands == null || !commands.isJsonArray()) {
                return error(400, "commands is required");
            }
            JsonArray confirmed = Store.array(device, "confirmedCommands");
            for (JsonElement command : commands.getAsJsonArray()) {
                if (pending.remove(command)) {
                    confirmed.add(command);
                }
            }
            device.add("commands", pending);
            device.add("confirmedCommands", confirmed);
        }
        return data(pending);
    }

    /** POST v3/asset_tracking/reports {settings_version, collected_at, report}: stores the report. */
    private Response scanReports(Request request) {
        Response refused = refuse(request, "POST");
        if (refused != null) {
            return refused;
        }
        JsonElement report = request.body.get("report");
        if (report == null || !report.isJsonArray() || !request.has("collected_at")) {
            return error(400, "collected_at and report are required");
        }
        JsonObject record = new JsonObject();
        record.addProperty("settingsVersion", request.longValue("settings_version", 0));
        record.addProperty("collectedAt", request.longValue("collected_at", 0));
        record.add("report", report);
        record.addProperty("receivedAt", System.currentTimeMillis());
        store.insert(SCAN_REPORTS, record, "id");
        JsonObject result = new JsonObject();
        result.addProperty("id", Store.lng(record, "id", 0));
        result.addProperty("lines_stored", report.getAsJsonArray().size());
        return Response.json(200, result);
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The device as v3/devices/{id} shows it; a device outside any mesh has no mesh advertiser. */
    private static JsonObject deviceView(JsonObject device) {
        JsonObject advertisers = new JsonObject();
        if (device.has("meshId") && !device.get("meshId").isJsonNull()) {
            JsonObject mesh = new JsonObject();
            mesh.addProperty("index", 1);
            mesh.addProperty("mesh_identifier", Store.lng(device, "meshId", 0));
            mesh.addProperty("settings_version", Store.lng(device, "settingsVersion", 0));
            JsonArray meshes = new JsonArray();
            meshes.add(mesh);
            advertisers.add("mesh", meshes);
        }
        JsonObject settings = new JsonObject();
        settings.add("advertisers", advertisers);
        JsonObject view = new JsonObject();
        view.addProperty("identifier", Store.str(device, "identifier"));
        view.add("settings", settings);
        return view;
    }

    private static JsonElement meshSettingsVersion(JsonObject body) {
        try {
            JsonArray mesh = body.getAsJsonObject("settings").getAsJsonObject("advertisers").getAsJsonArray("mesh");
            JsonElement version = mesh.get(0).getAsJsonObject().get("settings_version");
            return version != null && version.isJsonPrimitive() ? version : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Null when the request may go on; else the answer: 401 without valid credentials (Basic
     * appId:appToken of a known app, or a known session cookie), 405 for another method.
     */
    private Response refuse(Request request, String... methods) {
        if (!authorized(request)) {
            return error(401, "unauthorized");
        }
        for (String method : methods) {
            if (method.equals(request.method)) {
                return null;
            }
        }
        return error(405, request.method + " is not allowed on " + request.path);
    }

    private boolean authorized(Request request) {
        String cookie = request.header("Cookie");
        if (cookie != null) {
            return store.first(SESSIONS, "cookie", cookie) != null;
        }
        String authorization = request.header("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return false;
        }
        JsonObject app = store.first(APPS, "appId", credentials.substring(0, colon));
        return app != null && credentials.substring(colon + 1).equals(Store.str(app, "appToken"));
    }

    /** The path segments after PREFIX + head. */
    private static String[] tail(Request request, String head) {
        String path = request.path.substring(Math.min(request.path.length(), (PREFIX + head).length()));
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Object number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    private static JsonElement parse(String text) {
        try {
            return new JsonParser().parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Response data(JsonElement data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return Response.json(200, body);
    }

    private static Response error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return Response.json(status, body);
    }
}
