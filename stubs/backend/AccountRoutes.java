/*
 * Stands in for the app's server: the account endpoints, answered from Store.
 *   /mobile/login        (app.tracker.example) checks emailId/password, opens a session
 *   /mobile/logout       (app.service.example) ends the parent's sessions
 *   /reset/generate      (api.example, PUT ?emailId=) issues a password-reset token
 *   /changepassword      (api.example) stores the new password
 *   /save-setting-sync   (api.tracker.example) stores the device's settings, answers the parent's
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public final class AccountRoutes {

    /** ChangePasswordActivity asks for at least 5 characters too. */
    static final int MIN_PASSWORD_LENGTH = 5;

    private AccountRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/mobile/login", new BackendServer.Handler() {
            @Override
            public Response handle(Request request) {
                return login(store, request);
            }
        });
        server.route("/mobile/logout", new BackendServer.Handler() {
            @Override
            public Response handle(Request request) {
                return logout(store, request);
            }
        });
        server.route("/reset/generate", new BackendServer.Handler() {
            @Override
            public Response handle(Request request) {
                return resetPassword(store, request);
            }
        });
        server.route("/changepassword", new BackendServer.Handler() {
            @Override
            public Response handle(Request request) {
                return changePassword(store, request);
            }
        });
        server.route("/save-setting-sync", new BackendServer.Handler() {
            @Override
            public Response handle(Request request) {
                return settingsSync(store, request);
            }
        });
    }

    // ---- lookups ----------------------------------------------------------------------------

    static JsonObject parentByEmail(Store store, String email) {
        if (email == null) {
            return null;
        }
        for (JsonObject parent : store.list("parents")) {
            String stored = Store.str(parent, "emailId");
            if (stored != null && stored.equalsIgnoreCase(email.trim())) {
                return parent;
            }
        }
        return null;
    }

    /** The parent named by the request's parentId, else by its emailId. */
    static JsonObject parentOf(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        if (parentId >= 0) {
            JsonObject parent = store.first("parents", "parentId", parentId);
            if (parent != null) {
                return parent;
            }
        }
        return parentByEmail(store, request.string("emailId"));
    }

    // ---- endpoints --------------------------------------------------------------------------

    /**
     * Request {emailId, password, offsetTime, deviceId, simSerialNumber, IMEI, inviteCode?, appType}.
     * Success: status SUCCESS and payLoad with what LoginActivity stores (parentId, authToken,
     * language, parentName, mobileNo, pubnubChannel, batterySetting, serverTime, version codes,
     * locationInterval, tempBeaconId, tempDeviceId) plus what HomeActivity.applyLoginPayload reads
     * (isAdmin, groupList, notificationCount, dashboard counters). Refusal: status FAILURE with
     * err.errorMessage.
     */
    static Response login(Store store, Request request) {
        String email = request.string("emailId");
        String password = request.string("password");
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return Response.failure("INVALID_REQUEST", "Please enter your email and password");
        }
        JsonObject parent = parentByEmail(store, email);
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account is registered with " + email.trim());
        }
        if (!password.equals(Store.str(parent, "password"))) {
            return Response.failure("INVALID_CREDENTIALS", "The email or password is incorrect");
        }
        long now = System.currentTimeMillis();
        long parentId = Store.lng(parent, "parentId", 0);

        String inviteCode = request.string("inviteCode");
        if (inviteCode != null && !inviteCode.trim().isEmpty()) {
            joinByInviteCode(store, parentId, inviteCode.trim(), now);
        }

        JsonObject session = new JsonObject();
        session.addProperty("authToken", UUID.randomUUID().toString());
        session.addProperty("parentId", parentId);
        session.addProperty("loginTime", now);
        for (String key : new String[]{"deviceId", "simSerialNumber", "IMEI", "offsetTime", "appType"}) {
            if (request.has(key)) {
                session.add(key, request.get(key));
            }
        }
        store.insert("sessions", session, null);
        parent.addProperty("lastLoginTime", now);

        JsonObject settings = store.settings();
        JsonObject payLoad = GroupRoutes.homePayload(store, parent, true, GroupRoutes.dayName(now), now);
        payLoad.addProperty("parentId", parentId);
        payLoad.addProperty("emailId", Store.str(parent, "emailId"));
        payLoad.addProperty("authToken", Store.str(session, "authToken"));
        copy(parent, payLoad, "parentName", "mobileNo", "language", "pubnubChannel", "parentImageUrl", "tempBeaconId");
        payLoad.addProperty("batterySetting", (int) Store.lng(parent, "batterySetting", 1));
        payLoad.addProperty("locationInterval", (int) Store.lng(parent, "locationInterval",
                Store.lng(settings, "locationInterval", 60)));
        if (parent.has("tempDeviceId")) {
            payLoad.addProperty("tempDeviceId", Store.lng(parent, "tempDeviceId", 0));
        }
        payLoad.addProperty("serverTime", now);
        payLoad.addProperty("androidMinimumVersionCode", (int) Store.lng(settings, "androidMinimumVersionCode", 1));
        payLoad.addProperty("androidCurrentVersionCode", (int) Store.lng(settings, "androidCurrentVersionCode", 19));
        return Response.success(payLoad);
    }

    /** Adds the parent to the group whose unexpired invite code this is (as MEMBER). */
    static JsonObject joinByInviteCode(Store store, long parentId, String inviteCode, long now) {
        for (JsonObject group : store.list("groups")) {
            String code = Store.str(group, "inviteCode");
            if (code == null || !code.equalsIgnoreCase(inviteCode)
                    || Store.lng(group, "inviteCodeExpiry", Long.MAX_VALUE) < now) {
                continue;
            }
            if (GroupRoutes.memberOf(group, parentId) == null) {
                JsonObject member = new JsonObject();
                member.addProperty("memberId", store.nextId());
                member.addProperty("parentId", parentId);
                member.addProperty("memberType", "MEMBER");
                member.addProperty("joinedDate", now);
                if (!group.has("members") || !group.get("members").isJsonArray()) {
                    group.add("members", new JsonArray());
                }
                group.getAsJsonArray("members").add(member);
            }
            return group;
        }
        return null;
    }

    /** Request {parentId}: ends every session of the parent (and the one named by authToken). */
    static Response logout(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        int ended = 0;
        if (parentId >= 0) {
            ended += store.delete("sessions", "parentId", parentId);
        }
        String token = request.string("authToken", request.header("authToken"));
        if (token != null) {
            ended += store.delete("sessions", "authToken", token);
        }
        if (parentId < 0 && token == null) {
            return Response.failure("INVALID_REQUEST", "parentId is required");
        }
        return Response.successMessage(ended > 0 ? "Logged out" : "No open session");
    }

    /**
     * PUT ?emailId=...: a known email gets a reset token (kept in passwordResets, as the mail the
     * real server sends would carry it); an unknown one gets HTTP 404 with the message.
     */
    static Response resetPassword(Store store, Request request) {
        String email = request.string("emailId");
        JsonObject parent = parentByEmail(store, email);
        if (parent == null) {
            return Response.error(404, "USER_NOT_FOUND",
                    "No account is registered with " + (email == null ? "this email" : email.trim()));
        }
        long now = System.currentTimeMillis();
        JsonObject reset = new JsonObject();
        reset.addProperty("parentId", Store.lng(parent, "parentId", 0));
        reset.addProperty("emailId", Store.str(parent, "emailId"));
        reset.addProperty("token", UUID.randomUUID().toString());
        reset.addProperty("createdTime", now);
        reset.addProperty("expiryTime", now + Store.lng(store.settings(), "resetTokenHours", 24) * 3600000L);
        store.delete("passwordResets", "emailId", Store.str(parent, "emailId"));
        store.insert("passwordResets", reset, null);
        return Response.successMessage("A password reset mail has been sent to " + Store.str(parent, "emailId"));
    }

    /** Request {emailId, newPassword}: stores the new password; later logins need it. */
    static Response changePassword(Store store, Request request) {
        JsonObject parent = parentByEmail(store, request.string("emailId"));
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account is registered with " + request.string("emailId"));
        }
        String newPassword = request.string("newPassword", request.string("password"));
        if (newPassword == null || newPassword.trim().length() < MIN_PASSWORD_LENGTH) {
            return Response.failure("INVALID_PASSWORD",
                    "The password must have at least " + MIN_PASSWORD_LENGTH + " characters");
        }
        parent.addProperty("password", newPassword);
        parent.addProperty("passwordChangedTime", System.currentTimeMillis());
        store.delete("passwordResets", "emailId", Store.str(parent, "emailId"));
        return Response.successMessage("Password changed");
    }

    /**
     * Request {emailId, parentId, currentVersion, deviceId, childId?, time, type, appVersion,
     * language, deviceDetails, fcmToken?, appType, buildType}: the device's row in "devices" is
     * created or updated, the parent's language kept; the answer is what SettingsSyncHelper
     * stores (battery, groups, versions, pubnub, isoCode, hostName, temperature beacon, countries,
     * advertiseData and the parent's assigned polygon).
     */
    static Response settingsSync(Store store, Request request) {
        JsonObject parent = parentOf(store, request);
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for this device");
        }
        long parentId = Store.lng(parent, "parentId", 0);
        long now = System.currentTimeMillis();

        String deviceId = request.string("deviceId");
        JsonObject device = null;
        for (JsonObject candidate : store.where("devices", "parentId", parentId)) {
            if (deviceId == null ? Store.str(candidate, "deviceId") == null : deviceId.equals(Store.str(candidate, "deviceId"))) {
                device = candidate;
            }
        }
        if (device == null) {
            device = new JsonObject();
            device.addProperty("parentId", parentId);
            store.insert("devices", device, "id");
        }
        for (String key : new String[]{"deviceId", "childId", "type", "appVersion", "currentVersion", "language",
                "deviceDetails", "fcmToken", "appType", "buildType"}) {
            if (request.has(key)) {
                device.add(key, request.get(key));
            }
        }
        device.addProperty("lastSyncTime", request.longValue("time", now));
        String language = request.string("language");
        if (language != null && !language.trim().isEmpty() && !language.equalsIgnoreCase("null")) {
            parent.addProperty("language", language.trim());
        }

        JsonObject settings = store.settings();
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("batterySetting", (int) Store.lng(parent, "batterySetting", 1));
        copy(settings, payLoad, "familyGroup", "flashGroup", "familySupportGroup");
        payLoad.addProperty("enableGroupType", Store.bool(settings, "enableGroupType", true));
        payLoad.addProperty("currentVersion", (int) Store.lng(settings, "currentVersion", 19));
        payLoad.addProperty("displayGroup", parent.has("displayGroup") ? Store.str(parent, "displayGroup")
                : Store.str(settings, "displayGroup"));
        copy(parent, payLoad, "pubnubChannel", "tempBeaconId");
        if (parent.has("countryCode")) {
            payLoad.addProperty("isoCode", Store.str(parent, "countryCode"));
        }
        copy(settings, payLoad, "hostName");
        if (parent.has("tempDeviceId")) {
            payLoad.addProperty("tempDeviceId", Store.lng(parent, "tempDeviceId", 0));
        }
        payLoad.addProperty("minimumVersionCode", (int) Store.lng(settings, "minimumVersionCode", 1));
        payLoad.addProperty("locationInterval", (int) Store.lng(parent, "locationInterval",
                Store.lng(settings, "locationInterval", 60)));
        payLoad.add("countries", Store.array(settings, "countries"));
        payLoad.add("advertiseData", advertiseData(settings, request));
        JsonObject polygon = assignedPolygon(store, parentId);
        if (polygon != null) {
            payLoad.add("polygon", polygon);
        }
        return Response.success(payLoad);
    }

    /** The banners, with server-relative image links made absolute to this server. */
    static JsonArray advertiseData(JsonObject settings, Request request) {
        JsonArray result = new JsonArray();
        String host = request.header("Host");
        for (JsonElement element : Store.array(settings, "advertiseData")) {
            JsonObject banner = Store.copy(element.getAsJsonObject());
            String link = Store.str(banner, "imageLink");
            if (link != null && link.startsWith("/") && host != null) {
                banner.addProperty("imageLink", "http://" + host + link);
            }
            result.add(banner);
        }
        return result;
    }

    /** The first polygon assigned to the parent, as {parentId, polygonId, name, points[]}. */
    static JsonObject assignedPolygon(Store store, long parentId) {
        for (JsonObject polygon : store.list("polygons")) {
            for (JsonElement assigned : Store.array(polygon, "assignedTo")) {
                if (assigned.isJsonPrimitive() && assigned.getAsLong() == parentId) {
                    JsonObject json = new JsonObject();
                    json.add("parentId", polygon.get("parentId"));
                    json.add("polygonId", polygon.get("polygonId"));
                    json.add("name", polygon.get("name"));
                    json.add("points", Store.array(polygon, "points"));
                    return json;
                }
            }
        }
        return null;
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key));
            }
        }
    }
}
