/*
 * Stands in for the app's server: the two ways into the app besides the login, answered from Store.
 *   /mobile/register     (app.tracker.example) creates a parent account (OldRegisterActivity)
 *   /mobile/child-login  (app.tracker.example) adds this phone to a group as a child member by the
 *                        group's invite code (ChildLoginActivity)
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public final class RegisterRoutes {

    private RegisterRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/mobile/register", new BackendServer.Handler() {
            @Override
            public Response handle(Request request) {
                return registerParent(store, request);
            }
        });
        server.route("/mobile/child-login", new BackendServer.Handler() {
            @Override
            public Response handle(Request request) {
                return childLogin(store, request);
            }
        });
    }

    /**
     * Request {parentName, emailId, mobileNo, password, offsetTime, deviceId, inviteCode?, appType}.
     * A new email gets a parent account (and joins the invite code's group); the payLoad names it.
     */
    static Response registerParent(Store store, Request request) {
        String name = trimmed(request.string("parentName"));
        String email = trimmed(request.string("emailId"));
        String password = request.string("password");
        if (name == null || email == null || email.indexOf('@') < 1) {
            return Response.failure("INVALID_REQUEST", "Please enter your name and a valid email");
        }
        if (password == null || password.trim().length() < AccountRoutes.MIN_PASSWORD_LENGTH) {
            return Response.failure("INVALID_PASSWORD",
                    "The password must have at least " + AccountRoutes.MIN_PASSWORD_LENGTH + " characters");
        }
        if (AccountRoutes.parentByEmail(store, email) != null) {
            return Response.failure("USER_EXISTS", "An account is already registered with " + email);
        }
        long now = System.currentTimeMillis();
        long parentId = store.nextId();
        JsonObject parent = new JsonObject();
        parent.addProperty("parentId", parentId);
        parent.addProperty("emailId", email);
        parent.addProperty("password", password);
        parent.addProperty("parentName", name);
        String mobileNo = trimmed(request.string("mobileNo"));
        if (mobileNo != null) {
            parent.addProperty("mobileNo", mobileNo);
        }
        parent.addProperty("language", "en");
        parent.addProperty("pubnubChannel", "vd-loc-" + parentId);
        parent.addProperty("batterySetting", 1);
        parent.addProperty("locationInterval", Store.lng(store.settings(), "locationInterval", 60));
        parent.addProperty("createdTime", now);
        store.insert("parents", parent, null);

        String inviteCode = trimmed(request.string("inviteCode"));
        if (inviteCode != null) {
            AccountRoutes.joinByInviteCode(store, parentId, inviteCode, now);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("parentId", parentId);
        payLoad.addProperty("emailId", email);
        payLoad.addProperty("parentName", name);
        return Response.success(payLoad);
    }

    /**
     * Request {inviteCode, kidName, deviceId, appType}. The group with that unexpired invite code
     * gets a MEMBER with kidName (the same phone and name again gets the same member); the payLoad
     * is {childId, childKey, groupId, groupName}.
     */
    static Response childLogin(Store store, Request request) {
        String inviteCode = trimmed(request.string("inviteCode"));
        String kidName = trimmed(request.string("kidName"));
        if (inviteCode == null || kidName == null) {
            return Response.failure("INVALID_REQUEST", "Please enter the invite code and your name");
        }
        long now = System.currentTimeMillis();
        JsonObject group = null;
        for (JsonObject candidate : store.list("groups")) {
            String code = Store.str(candidate, "inviteCode");
            if (code != null && code.equalsIgnoreCase(inviteCode)
                    && Store.lng(candidate, "inviteCodeExpiry", Long.MAX_VALUE) >= now) {
                group = candidate;
            }
        }
        if (group == null) {
            return Response.failure("INVALID_INVITE_CODE", "The invite code " + inviteCode + " is not valid");
        }
        if (!group.has("members") || !group.get("members").isJsonArray()) {
            group.add("members", new JsonArray());
        }
        String deviceId = request.string("deviceId");
        JsonObject child = null;
        for (JsonElement element : group.getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            if (kidName.equalsIgnoreCase(Store.str(member, "kidName")) && member.has("childKey")
                    && (deviceId == null || deviceId.equals(Store.str(member, "deviceId")))) {
                child = member;
            }
        }
        if (child == null) {
            child = new JsonObject();
            child.addProperty("memberId", store.nextId());
            child.addProperty("memberType", "MEMBER");
            child.addProperty("kidName", kidName);
            child.addProperty("childKey", UUID.randomUUID().toString());
            if (deviceId != null) {
                child.addProperty("deviceId", deviceId);
            }
            child.addProperty("joinedDate", now);
            group.getAsJsonArray("members").add(child);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("childId", Store.lng(child, "memberId", 0));
        payLoad.addProperty("childKey", Store.str(child, "childKey"));
        payLoad.addProperty("groupId", Store.lng(group, "groupId", 0));
        payLoad.addProperty("groupName", Store.str(group, "groupName"));
        return Response.success(payLoad);
    }

    private static String trimmed(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}
