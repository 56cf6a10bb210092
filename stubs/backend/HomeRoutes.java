/*
 * Stands in for the app's server: the group home, group, account, notification and sharing
 * endpoints, answered from Store.
 *   /get/group-latest-locations        a group's members with their latest positions and check-ins,
 *                                      and its route (GeoRoutes' stops) as a Directions request
 *   /process-checkin, /jet/driver-checkin, /jet/member-checkin, /car/check-in
 *                                      check-ins of drivers and members (stored in checkIns)
 *   /parent/leave-group                leave a group, or (its admin) delete it
 *   /vehicle/command                   an ignition relay command for the parent's vehicle
 *   /panic-feature                     SOS: a PANIC notification to the other members
 *   /get-parent-license-info           business licence, limits and the home/work addresses
 *   /save-group, /eway/drivers, /eway/new-group          create a group (or a driver's e-way group)
 *   /parent/join-group, /join-group-as-customer          join by invite code
 *   /get/group-invite-code             the group's invite code, renewed when it has expired
 *   /eway/search                       e-way / courier groups by name, bill, purchase or invoice no.
 *   /update-group-info, /change-is-ad-enabled, /transfer-group-member
 *   /apply-leave, /edit-leave, /leave-list               a member's leaves
 *   /vehicle-details, /vehicle/analytical-data/total     a vehicle group's OBD, RSA and odometer
 *   /group/update-address, /profile/edit, /mobile/get-parent-profile, /set-sub-member
 *   /api/pincode/{pin}                 the postal lookup (postalpincode.in's answer form)
 *   /get-notifications, /change-status, /delete-notification, /alert/setting/view|save
 *   /live-location-link, /driver-live-location-link      a live-location share until an expiry;
 *   /live/{token}                      what such a link shows (latest position while unexpired)
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class HomeRoutes {

    /** A renewed invite code is valid this long. */
    static final long INVITE_CODE_VALID_MS = 7L * 24 * 3600 * 1000;
    static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /** Group types that need an active business licence of their admin. */
    static final Set<String> LICENSED_TYPES = new HashSet<>(java.util.Arrays.asList("BUSINESS", "NEW_BIZZ", "NEWBIZ1", "VEHICLE"));
    /** Check-in statuses in the order of the app's CheckInStatus, which a member's checkInTypeOrdinal indexes. */
    static final List<String> CHECK_IN_TYPES = java.util.Arrays.asList("PENDING", "ASSIGNED", "READY", "START", "START_JOURNEY",
            "REACHED", "REACHED_SCHOOL", "STARTED_FROM_SCHOOL", "PICKED_UP", "DROPPED", "FORCE_DROPPED", "ABSENT", "UNAVAILABLE",
            "COMPLETE", "COMPLETE_JOURNEY", "TRANSACTION_COMPLETED", "NFCTAG");

    private HomeRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/get/group-latest-locations", r -> latestLocations(store, r));
        server.route("/process-checkin", r -> processCheckIn(store, r));
        server.route("/jet/driver-checkin", r -> checkIn(store, r, r.longValue("driverMemberId", -1), r.string("type"), "D"));
        server.route("/jet/member-checkin", r -> checkIn(store, r, r.longValue("memberId", -1), r.string("type"), r.string("checkinBy", "M")));
        server.route("/car/check-in", r -> carCheckIn(store, r));
        server.route("/parent/leave-group", r -> leaveGroup(store, r));
        server.route("/vehicle/command", r -> vehicleCommand(store, r));
        server.route("/panic-feature", r -> panic(store, r));
        server.route("/get-parent-license-info", r -> licenseInfo(store, r));
        server.route("/save-group", r -> saveGroup(store, r));
        server.route("/eway/drivers", r -> drivers(store, r));
        server.route("/eway/new-group", r -> driverGroup(store, r));
        server.route("/parent/join-group", r -> joinGroup(store, r, false));
        server.route("/join-group-as-customer", r -> joinGroup(store, r, true));
        server.route("/get/group-invite-code", r -> inviteCode(store, r));
        server.route("/eway/search", r -> searchGroups(store, r));
        server.route("/update-group-info", r -> updateGroupInfo(store, r));
        server.route("/change-is-ad-enabled", r -> disableAds(store, r));
        server.route("/transfer-group-member", r -> transferMember(store, r));
        server.route("/apply-leave", r -> applyLeave(store, r));
        server.route("/edit-leave", r -> editLeave(store, r));
        server.route("/leave-list", r -> leaveList(store, r));
        server.route("/vehicle-details", r -> vehicleDetails(store, r));
        server.route("/vehicle/analytical-data/total", r -> totalDistance(store, r));
        server.route("/group/update-address", r -> updateAddress(store, r));
        server.route("/profile/edit", r -> editProfile(store, r));
        server.route("/mobile/get-parent-profile", r -> profile(store, r));
        server.route("/set-sub-member", r -> setSubMember(store, r));
        server.route("/api/pincode/*", r -> pincode(store, r));
        server.route("/get-notifications", r -> notifications(store, r));
        server.route("/change-status", r -> markSeen(store, r));
        server.route("/delete-notification", r -> deleteNotifications(store, r));
        server.route("/alert/setting/view", r -> alertSettings(store, r));
        server.route("/alert/setting/save", r -> saveAlertSettings(store, r));
        server.route("/live-location-link", r -> shareLink(store, r));
        server.route("/driver-live-location-link", r -> shareLink(store, r));
        server.route("/live/*", r -> sharedLocation(store, r));
    }

    // ---- group home -------------------------------------------------------------------------

    /** Request {groupId, parentId, appVersion, day}: what LocationHomeScreen's poll reads. */
    static Response latestLocations(Store store, Request request) {
        long now = System.currentTimeMillis();
        JsonObject group = store.first("groups", "groupId", request.longValue("groupId", -1));
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "This group no longer exists");
        }
        long adminId = Store.lng(group, "groupAdminId", -1);
        if (LICENSED_TYPES.contains(Store.str(group, "groupType")) && activeLicence(store, adminId, Store.str(group, "groupType"), now) == null) {
            return Response.failure("LICENSE_EXPIRED", "The licence of this group has expired");
        }
        JsonObject groupJson = GroupRoutes.groupJson(store, group, now);
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("parentId", adminId);
        for (String key : new String[]{"adminName", "adminEmailId", "adminMobile"}) {
            if (groupJson.has(key)) {
                payLoad.add(key, groupJson.get(key));
            }
        }
        JsonArray members = new JsonArray();
        for (JsonElement element : Store.array(group, "members")) {
            JsonObject member = element.getAsJsonObject();
            JsonObject json = GroupRoutes.memberJson(store, member, now);
            JsonObject last = GroupRoutes.lastCheckIn(store, Store.lng(member, "memberId", -1), now);
            if (last != null) {
                json.addProperty("chkType", Store.str(last, "status"));
                json.addProperty("checkInTypeOrdinal", CHECK_IN_TYPES.indexOf(Store.str(last, "status")));
                json.add("chkTime", last.get("time"));
                json.add("chkLat", last.get("latitude"));
                json.add("chkLong", last.get("longitude"));
                json.addProperty("chkInBy", checkInBy(group, last));
            }
            members.add(json);
        }
        payLoad.add("membersList", members);
        // The group's route (its stops in order) as the Directions request the app draws; the app
        // adds its key.
        List<JsonObject> stops = GeoRoutes.orderedStops(GeoRoutes.groupRouteOf(store, Store.lng(group, "groupId", -1)));
        if (stops.size() >= 2) {
            StringBuilder url = new StringBuilder("https://maps.googleapis.com/maps/api/directions/json?origin=")
                    .append(latLng(stops.get(0))).append("&destination=").append(latLng(stops.get(stops.size() - 1)));
            for (int i = 1; i < stops.size() - 1; i++) {
                url.append(i == 1 ? "&waypoints=" : "%7C").append(latLng(stops.get(i)));
            }
            payLoad.addProperty("polyLine", url.toString());
        }
        return Response.success(payLoad);
    }

    private static String latLng(JsonObject point) {
        return Store.dbl(point, "latitude", 0) + "," + Store.dbl(point, "longitude", 0);
    }

    /** The member type of who made a check-in (the app compares it with MemberType names). */
    private static String checkInBy(JsonObject group, JsonObject checkIn) {
        String by = Store.str(checkIn, "chkInBy");
        if (by != null) {
            return by;
        }
        JsonObject maker = GroupRoutes.memberOf(group, Store.lng(checkIn, "byParentId", -1));
        return maker == null ? "MEMBER" : Store.str(maker, "memberType");
    }

    /** Request {parentId, groupId, memberlist "12,34", driverMemberId, latitude, longitude, addressType}. */
    static Response processCheckIn(Store store, Request request) {
        JsonObject group = store.first("groups", "groupId", request.longValue("groupId", -1));
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "This group no longer exists");
        }
        String status = request.string("addressType");
        if (status == null) {
            return Response.failure("INVALID_REQUEST", "The check-in type is missing");
        }
        List<Long> memberIds = new ArrayList<>();
        String list = request.string("memberlist");
        if (list != null) {
            for (String id : list.split(",")) {
                if (!id.trim().isEmpty()) {
                    memberIds.add(Long.parseLong(id.trim()));
                }
            }
        }
        if (memberIds.isEmpty()) {
            memberIds.add(request.longValue("driverMemberId", -1));
        }
        for (Long memberId : memberIds) {
            if (VehicleRoutes.memberById(group, memberId) == null) {
                return Response.failure("MEMBER_NOT_FOUND", "Member " + memberId + " is not in this group");
            }
        }
        for (Long memberId : memberIds) {
            addCheckIn(store, group, memberId, status, request, Store.str(memberOf(group, request), "memberType"));
        }
        return Response.successMessage(memberIds.size() + " check-in(s) saved");
    }

    static Response checkIn(Store store, Request request, long memberId, String status, String by) {
        JsonObject group = store.first("groups", "groupId", request.longValue("groupId", -1));
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "This group no longer exists");
        }
        if (VehicleRoutes.memberById(group, memberId) == null || status == null) {
            return Response.failure("MEMBER_NOT_FOUND", "No such member in this group");
        }
        String byType = "D".equals(by) ? "DRIVER" : "M".equals(by) ? "MEMBER" : by;
        JsonObject checkIn = addCheckIn(store, group, memberId, status, request, byType);
        if (request.has("jetDriverId")) {
            checkIn.addProperty("jetDriverId", request.longValue("jetDriverId", 0));
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("checkInId", checkIn.get("checkInId"));
        return Response.success(payLoad);
    }

    /** Request {parentId, groupId, latitude, longitude, type, obdSerialId, memberId}: a driver takes or leaves the vehicle. */
    static Response carCheckIn(Store store, Request request) {
        JsonObject group = store.first("groups", "groupId", request.longValue("groupId", -1));
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "This group no longer exists");
        }
        long memberId = request.longValue("memberId", -1);
        JsonObject self = memberOf(group, request);
        if (self == null || (memberId >= 0 && Store.lng(self, "memberId", -2) != memberId)) {
            return Response.failure("MEMBER_NOT_FOUND", "You are not a member of this group");
        }
        JsonObject checkIn = addCheckIn(store, group, Store.lng(self, "memberId", -1), request.string("type"), request, "DRIVER");
        if (request.has("obdSerialId")) {
            checkIn.addProperty("obdSerialId", request.string("obdSerialId"));
        }
        return Response.successMessage("Vehicle check-in saved");
    }

    private static JsonObject addCheckIn(Store store, JsonObject group, long memberId, String status, Request request, String byType) {
        JsonObject checkIn = new JsonObject();
        checkIn.addProperty("groupId", Store.lng(group, "groupId", 0));
        checkIn.addProperty("memberId", memberId);
        checkIn.addProperty("byParentId", request.longValue("parentId", -1));
        if (byType != null) {
            checkIn.addProperty("chkInBy", byType);
        }
        checkIn.addProperty("status", status);
        checkIn.addProperty("time", request.longValue("time", System.currentTimeMillis()));
        checkIn.addProperty("latitude", request.doubleValue("latitude", 0));
        checkIn.addProperty("longitude", request.doubleValue("longitude", 0));
        // A delivered package (MemberBillDetailFragment) and its signature file stay with the check-in.
        for (String key : new String[]{"ewayId", "billNumber", "barcodeNumber", "productName", "purchaseId",
                "supplierEmail", "supplierMobile", "fileName", "fileKey"}) {
            if (request.has(key)) {
                checkIn.add(key, request.get(key));
            }
        }
        return store.insert("checkIns", checkIn, "checkInId");
    }

    private static JsonObject memberOf(JsonObject group, Request request) {
        return GroupRoutes.memberOf(group, request.longValue("parentId", -1));
    }

    /** Request {groupId, parentId, groupType, isDeleteGroup}: the admin deletes the group, anyone else leaves it. */
    static Response leaveGroup(Store store, Request request) {
        long groupId = request.longValue("groupId", -1);
        JsonObject group = store.first("groups", "groupId", groupId);
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "This group no longer exists");
        }
        long parentId = request.longValue("parentId", -1);
        if (Store.lng(group, "groupAdminId", -2) == parentId && request.bool("isDeleteGroup", false)) {
            store.delete("groups", "groupId", groupId);
            return Response.successMessage("Group deleted");
        }
        if (!removeMember(group, parentId)) {
            return Response.failure("MEMBER_NOT_FOUND", "Not a member of this group");
        }
        return Response.successMessage("Left the group");
    }

    private static boolean removeMember(JsonObject group, long parentId) {
        JsonArray members = Store.array(group, "members");
        for (int i = 0; i < members.size(); i++) {
            if (Store.lng(members.get(i).getAsJsonObject(), "parentId", -1) == parentId) {
                members.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Request {parentId, command}: the command is queued for the parent's vehicle (its device or its owner). */
    static Response vehicleCommand(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        String command = request.string("command");
        List<JsonObject> vehicles = new ArrayList<>(store.where("vehicles", "parentId", parentId));
        if (vehicles.isEmpty()) {
            vehicles.addAll(store.where("vehicles", "ownerId", parentId));
        }
        if (vehicles.isEmpty() || command == null || command.trim().isEmpty()) {
            return Response.failure("NO_VEHICLE", "No vehicle found to send the command to");
        }
        for (JsonObject vehicle : vehicles) {
            JsonObject record = new JsonObject();
            record.add("vehicleId", vehicle.get("id"));
            record.addProperty("parentId", parentId);
            record.addProperty("command", command);
            record.addProperty("time", System.currentTimeMillis());
            store.insert("vehicleCommands", record, "commandId");
        }
        return Response.successMessage("Command sent to " + vehicles.size() + " vehicle(s)");
    }

    /** Request {parentId, type, memberId}: every other member of the sender's groups gets a PANIC notification. */
    static Response panic(Store store, Request request) {
        long now = System.currentTimeMillis();
        long parentId = request.longValue("parentId", -1);
        JsonObject sender = store.first("parents", "parentId", parentId);
        if (sender == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + parentId);
        }
        JsonObject position = GroupRoutes.latestPosition(store, parentId, now);
        long memberId = request.longValue("memberId", -1);
        Set<Long> told = new HashSet<>();
        for (JsonObject group : GroupRoutes.groupsOf(store, parentId)) {
            if (memberId >= 0 && VehicleRoutes.memberById(group, memberId) == null) {
                continue;
            }
            for (JsonElement element : Store.array(group, "members")) {
                long other = Store.lng(element.getAsJsonObject(), "parentId", -1);
                if (other >= 0 && other != parentId && store.first("parents", "parentId", other) != null && told.add(other)) {
                    JsonObject notification = new JsonObject();
                    notification.addProperty("parentId", other);
                    notification.addProperty("notificationType", "PANIC");
                    notification.addProperty("title", "SOS");
                    notification.addProperty("message", Store.str(sender, "parentName") + " pressed SOS");
                    notification.add("groupId", group.get("groupId"));
                    notification.addProperty("memberParentId", parentId);
                    if (position != null) {
                        notification.add("latitude", position.get("latitude"));
                        notification.add("longitude", position.get("longitude"));
                    }
                    notification.addProperty("time", now);
                    notification.addProperty("seen", false);
                    store.insert("notifications", notification, "notificationId");
                }
            }
        }
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("notified", told.size());
        return Response.success(payLoad);
    }

    // ---- groups -----------------------------------------------------------------------------

    static JsonObject activeLicence(Store store, long parentId, String groupType, long now) {
        JsonObject best = null;
        for (JsonObject licence : store.where("licences", "parentId", parentId)) {
            String type = Store.str(licence, "groupType");
            boolean business = groupType == null || !"VEHICLE".equals(groupType) ? "BUSINESS".equals(type) : "VEHICLE".equals(type);
            if (business && "ACTIVE".equals(Store.str(licence, "status")) && Store.lng(licence, "expiryDate", Long.MAX_VALUE) > now
                    && (best == null || Store.lng(licence, "expiryDate", 0) > Store.lng(best, "expiryDate", 0))) {
                best = licence;
            }
        }
        return best;
    }

    /**
     * Query parentId: the business licence (expiry, limits, type; BUSINESS_TRIAL when the parent
     * never had one) and the parent's home and work addresses.
     */
    static Response licenseInfo(Store store, Request request) {
        JsonObject parent = AccountRoutes.parentOf(store, request);
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        long now = System.currentTimeMillis();
        long parentId = Store.lng(parent, "parentId", 0);
        JsonObject payLoad = new JsonObject();
        // The latest business licence, expired or not: the app warns when its expiry has passed.
        JsonObject licence = null;
        for (JsonObject candidate : store.where("licences", "parentId", parentId)) {
            if ("BUSINESS".equals(Store.str(candidate, "licenseType"))
                    && (licence == null || Store.lng(candidate, "expiryDate", 0) > Store.lng(licence, "expiryDate", 0))) {
                licence = candidate;
            }
        }
        int max = GroupRoutes.maxBusinessLimit(store, parentId, now);
        if (licence != null) {
            payLoad.add("expiryDate", licence.get("expiryDate"));
            payLoad.addProperty("licenseType", Store.str(licence, "licenseType"));
        } else {
            payLoad.addProperty("licenseType", "BUSINESS_TRIAL");
        }
        payLoad.addProperty("maxBusinessLimit", max);
        payLoad.addProperty("remainingBusinessLimit", Math.max(0, max - GroupRoutes.businessMembersUsed(store, parentId)));
        for (String key : new String[]{"home", "work", "homeLat", "homeLong", "workLat", "workLong"}) {
            if (parent.has(key)) {
                payLoad.add(key, parent.get(key));
            }
        }
        return Response.success(payLoad);
    }

    /** Request {parentId, groupName, superAdminMobile?, groupType, configList, recordMeeting?}. */
    static Response saveGroup(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        String name = request.string("groupName");
        String type = request.string("groupType", "FAMILY");
        if (store.first("parents", "parentId", parentId) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + parentId);
        }
        if (name == null || name.trim().isEmpty()) {
            return Response.failure("INVALID_REQUEST", "The group name cannot be empty");
        }
        for (JsonObject group : GroupRoutes.adminGroups(store, parentId)) {
            if (name.trim().equalsIgnoreCase(Store.str(group, "groupName").trim())) {
                return Response.failure("DUPLICATE_GROUP", "You have already created a group with the same name");
            }
        }
        if (LICENSED_TYPES.contains(type) && activeLicence(store, parentId, type, System.currentTimeMillis()) == null) {
            return Response.failure("ERR08", "Please buy a business licence to create this group");
        }
        JsonObject group = newGroup(store, parentId, name.trim(), type, request.get("configList"));
        if (request.has("superAdminMobile")) {
            group.addProperty("superAdminMobile", request.string("superAdminMobile"));
        }
        if (request.has("recordMeeting")) {
            group.addProperty("recordMeeting", request.string("recordMeeting"));
        }
        return groupCreated(store, group);
    }

    static JsonObject newGroup(Store store, long adminId, String name, String type, JsonElement configList) {
        long now = System.currentTimeMillis();
        JsonObject group = new JsonObject();
        group.addProperty("groupId", store.nextId());
        group.addProperty("groupName", name);
        group.addProperty("groupType", type);
        group.addProperty("groupAdminId", adminId);
        group.addProperty("timeZoneId", "Asia/Kolkata");
        group.addProperty("createdTime", now);
        group.addProperty("meetingType", 0);
        group.addProperty("rsaId", 0);
        group.addProperty("isAdEnabled", !LICENSED_TYPES.contains(type));
        group.addProperty("encryption", false);
        group.addProperty("inviteCode", newInviteCode(store, type));
        group.addProperty("inviteCodeExpiry", now + INVITE_CODE_VALID_MS);
        JsonArray configs = new JsonArray();
        if (configList != null && configList.isJsonArray()) {
            for (JsonElement element : configList.getAsJsonArray()) {
                if (element.isJsonObject()) {
                    JsonObject config = Store.copy(element.getAsJsonObject());
                    config.addProperty("configId", store.nextId());
                    configs.add(config);
                }
            }
        }
        group.add("configList", configs);
        JsonArray members = new JsonArray();
        JsonObject admin = new JsonObject();
        admin.addProperty("memberId", store.nextId());
        admin.addProperty("parentId", adminId);
        admin.addProperty("memberType", "GROUP_ADMIN");
        admin.addProperty("joinedDate", now);
        members.add(admin);
        group.add("members", members);
        return store.insert("groups", group, "groupId");
    }

    private static Response groupCreated(Store store, JsonObject group) {
        JsonObject payLoad = GroupRoutes.groupJson(store, group, System.currentTimeMillis());
        return Response.success(payLoad);
    }

    /** A code not in use: the type's first three letters and a number. */
    static String newInviteCode(Store store, String type) {
        String prefix = (type == null || type.length() < 3 ? "GRP" : type.substring(0, 3)).toUpperCase(Locale.ENGLISH);
        while (true) {
            String code = prefix + (1000 + (store.nextId() * 7919) % 9000);
            if (store.first("groups", "inviteCode", code) == null) {
                return code;
            }
        }
    }

    /** Request {parentId}: the drivers of the parent's groups, once each. */
    static Response drivers(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        Set<Long> seen = new HashSet<>();
        for (JsonObject group : GroupRoutes.adminGroups(store, parentId)) {
            for (JsonElement element : Store.array(group, "members")) {
                JsonObject member = element.getAsJsonObject();
                if ("DRIVER".equals(Store.str(member, "memberType")) && seen.add(Store.lng(member, "parentId", -1))) {
                    list.add(GroupRoutes.memberJson(store, member, now));
                }
            }
        }
        return Response.success(list);
    }

    /** Request {parentId, groupType, driverId, createSingleGroup, groupName, configList}: a group of the admin and one driver. */
    static Response driverGroup(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        long driverId = request.longValue("driverId", -1);
        if (store.first("parents", "parentId", driverId) == null) {
            return Response.failure("USER_NOT_FOUND", "No such driver");
        }
        String name = request.string("groupName", "Driver " + driverId);
        JsonObject group = newGroup(store, parentId, name, request.string("groupType", "EWAY"), request.get("configList"));
        JsonObject driver = new JsonObject();
        driver.addProperty("memberId", store.nextId());
        driver.addProperty("parentId", driverId);
        driver.addProperty("memberType", "DRIVER");
        driver.addProperty("joinedDate", System.currentTimeMillis());
        group.getAsJsonArray("members").add(driver);
        return groupCreated(store, group);
    }

    /** Request {parentId, inviteCode, isCustomer, currentVersion}. */
    static Response joinGroup(Store store, Request request, boolean asCustomer) {
        long parentId = request.longValue("parentId", -1);
        if (store.first("parents", "parentId", parentId) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + parentId);
        }
        String code = request.string("inviteCode");
        JsonObject group = code == null ? null : AccountRoutes.joinByInviteCode(store, parentId, code.trim(), System.currentTimeMillis());
        if (group == null) {
            return Response.failure("INVALID_INVITE_CODE", "The invite code is not valid or has expired");
        }
        if (asCustomer) {
            GroupRoutes.memberOf(group, parentId).addProperty("memberType", "CUSTOMER");
        }
        return groupCreated(store, group);
    }

    /** Query groupId: the unexpired invite code, or a new one valid for a week. */
    static Response inviteCode(Store store, Request request) {
        JsonObject group = store.first("groups", "groupId", request.longValue("groupId", -1));
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "This group no longer exists");
        }
        long now = System.currentTimeMillis();
        if (Store.str(group, "inviteCode") == null || Store.lng(group, "inviteCodeExpiry", 0) <= now) {
            group.addProperty("inviteCode", newInviteCode(store, Store.str(group, "groupType")));
            group.addProperty("inviteCodeExpiry", now + INVITE_CODE_VALID_MS);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("inviteCode", group.get("inviteCode"));
        payLoad.add("inviteCodeExpiry", group.get("inviteCodeExpiry"));
        return Response.success(payLoad);
    }

    /** Request {parentId, searchQuery, type EWAY|PURCHASE|INVOICE}: the parent's e-way/courier groups matching. */
    static Response searchGroups(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        String query = request.string("searchQuery", "").trim().toLowerCase(Locale.ENGLISH);
        String type = request.string("type", "EWAY");
        String field = "PURCHASE".equals(type) ? "purchaseNo" : "INVOICE".equals(type) ? "invoiceNo" : "billNumber";
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonObject group : GroupRoutes.groupsOf(store, parentId)) {
            String groupType = Store.str(group, "groupType");
            if (!"EWAY".equals(groupType) && !"COURIER".equals(groupType)) {
                continue;
            }
            boolean match = "EWAY".equals(type) && Store.str(group, "groupName").toLowerCase(Locale.ENGLISH).contains(query);
            for (JsonElement element : Store.array(group, "members")) {
                String value = Store.str(element.getAsJsonObject(), field);
                match |= value != null && value.toLowerCase(Locale.ENGLISH).contains(query);
            }
            if (match && !query.isEmpty()) {
                list.add(GroupRoutes.groupJson(store, group, now));
            }
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("groupList", list);
        return Response.success(payLoad);
    }

    /** Request {groupId, groupName, type GRP_NAME}. */
    static Response updateGroupInfo(Store store, Request request) {
        JsonObject group = store.first("groups", "groupId", request.longValue("groupId", -1));
        String name = request.string("groupName");
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "This group no longer exists");
        }
        if (!"GRP_NAME".equals(request.string("type", "GRP_NAME")) || name == null || name.trim().isEmpty()) {
            return Response.failure("INVALID_REQUEST", "The group name cannot be empty");
        }
        group.addProperty("groupName", name.trim());
        return Response.successMessage("Group renamed");
    }

    /** Query groupId: ads off for the group while its admin holds an active business licence (ERR08: renew, ERR09: buy). */
    static Response disableAds(Store store, Request request) {
        JsonObject group = store.first("groups", "groupId", request.longValue("groupId", -1));
        if (group == null) {
            return Response.failure("GROUP_NOT_FOUND", "This group no longer exists");
        }
        long adminId = Store.lng(group, "groupAdminId", -1);
        long now = System.currentTimeMillis();
        if (activeLicence(store, adminId, "BUSINESS", now) == null) {
            boolean hadOne = false;
            for (JsonObject licence : store.where("licences", "parentId", adminId)) {
                hadOne |= "BUSINESS".equals(Store.str(licence, "licenseType"));
            }
            return hadOne ? Response.failure("ERR08", "Your licence has expired. Please renew it")
                    : Response.failure("ERR09", "Please buy a licence to remove the ads");
        }
        group.addProperty("isAdEnabled", false);
        return Response.successMessage("Ads removed");
    }

    /** Request {parentId (the member), fromGroupId, toGroupId}: the member moves, keeping its type. */
    static Response transferMember(Store store, Request request) {
        JsonObject from = store.first("groups", "groupId", request.longValue("fromGroupId", -1));
        JsonObject to = store.first("groups", "groupId", request.longValue("toGroupId", -1));
        long parentId = request.longValue("parentId", -1);
        if (from == null || to == null) {
            return Response.failure("GROUP_NOT_FOUND", "Please select the group to transfer to");
        }
        JsonObject member = GroupRoutes.memberOf(from, parentId);
        if (member == null) {
            return Response.failure("MEMBER_NOT_FOUND", "The member is not in this group");
        }
        if (GroupRoutes.memberOf(to, parentId) != null) {
            return Response.failure("ALREADY_MEMBER", "The member is already in that group");
        }
        removeMember(from, parentId);
        JsonObject moved = Store.copy(member);
        moved.addProperty("memberId", store.nextId());
        moved.addProperty("joinedDate", System.currentTimeMillis());
        if (!to.has("members")) {
            to.add("members", new JsonArray());
        }
        to.getAsJsonArray("members").add(moved);
        return Response.successMessage("Member transferred");
    }

    // ---- leaves -----------------------------------------------------------------------------

    /** Request {startTime, endTime, memberId}. */
    static Response applyLeave(Store store, Request request) {
        long start = request.longValue("startTime", -1);
        long end = request.longValue("endTime", -1);
        long memberId = request.longValue("memberId", -1);
        if (start < 0 || end < start) {
            return Response.failure("INVALID_REQUEST", "The leave must end after it starts");
        }
        for (JsonObject leave : store.where("leaves", "memberId", memberId)) {
            if (Store.lng(leave, "startTime", 0) <= end && Store.lng(leave, "endTime", 0) >= start) {
                return Response.failure("LEAVE_OVERLAP", "A leave already covers these dates");
            }
        }
        JsonObject leave = new JsonObject();
        leave.addProperty("memberId", memberId);
        leave.addProperty("startTime", start);
        leave.addProperty("endTime", end);
        store.insert("leaves", leave, "id");
        JsonObject payLoad = new JsonObject();
        payLoad.add("id", leave.get("id"));
        return Response.success(payLoad);
    }

    /** Request {leaveId, startTime, endTime} or {leaveId, type DELETE}. */
    static Response editLeave(Store store, Request request) {
        long leaveId = request.longValue("leaveId", -1);
        JsonObject leave = store.first("leaves", "id", leaveId);
        if (leave == null) {
            return Response.failure("LEAVE_NOT_FOUND", "No such leave");
        }
        if ("DELETE".equals(request.string("type"))) {
            store.delete("leaves", "id", leaveId);
            return Response.successMessage("Leave deleted");
        }
        long start = request.longValue("startTime", Store.lng(leave, "startTime", 0));
        long end = request.longValue("endTime", Store.lng(leave, "endTime", 0));
        if (end < start) {
            return Response.failure("INVALID_REQUEST", "The leave must end after it starts");
        }
        leave.addProperty("startTime", start);
        leave.addProperty("endTime", end);
        return Response.successMessage("Leave updated");
    }

    /** Request {memberId}: the member's leaves, earliest first. */
    static Response leaveList(Store store, Request request) {
        List<JsonObject> leaves = new ArrayList<>(store.where("leaves", "memberId", request.longValue("memberId", -1)));
        Collections.sort(leaves, VehicleRoutes.byField("startTime"));
        JsonArray list = new JsonArray();
        for (JsonObject leave : leaves) {
            list.add(leave);
        }
        return Response.success(list);
    }

    // ---- vehicle group info -----------------------------------------------------------------

    /** Request {parentId (a vehicle's device account), type, rsaId}: obdDetails and the RSA policy. */
    static Response vehicleDetails(Store store, Request request) {
        String type = request.string("type");
        if ("rsaHistory".equalsIgnoreCase(type) || "PAID".equalsIgnoreCase(type)) {
            return RoadsideRoutes.vehicleDetails(store, request);
        }
        JsonObject payLoad = new JsonObject();
        JsonObject vehicle = VehicleRoutes.vehicleOfParent(store, request.longValue("parentId", -1));
        if (vehicle != null) {
            JsonObject obd = new JsonObject();
            obd.add("vehicleNo", vehicle.get("vehicleNo"));
            obd.add("serialId", vehicle.get("deviceId"));
            obd.add("mobileNo", vehicle.get("mobileNo"));
            payLoad.add("obdDetails", obd);
        }
        JsonObject policy = store.first("rsaPolicies", "rsaId", request.longValue("rsaId", -1));
        if (policy != null) {
            JsonObject rsa = Store.copy(policy);
            rsa.add("purchasedDate", policy.get("startDate"));
            rsa.add("activationDate", policy.get("startDate"));
            JsonArray cases = new JsonArray();
            for (JsonObject rsaCase : store.where("rsaRequests", "rsaId", Store.lng(policy, "rsaId", -1))) {
                cases.add(rsaCase);
            }
            rsa.add("rsaRequests", cases);
            rsa.add("make", policy.get("vehicleMake"));
            rsa.add("model", policy.get("vehicleModel"));
            payLoad.add("rsaDetails", rsa);
        }
        if (vehicle == null && policy == null) {
            return Response.failure("NOT_FOUND", "No vehicle details found");
        }
        return Response.success(payLoad);
    }

    /** Request {parentId (a vehicle's device account)}: totalDistance in metres over all its records. */
    static Response totalDistance(Store store, Request request) {
        JsonObject vehicle = VehicleRoutes.vehicleOfParent(store, request.longValue("parentId", -1));
        if (vehicle == null) {
            return Response.failure("NO_VEHICLE", "No vehicle found");
        }
        List<JsonObject> records = VehicleRoutes.records(store, Store.lng(vehicle, "id", -1), 0, System.currentTimeMillis());
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("totalDistance", Math.round(VehicleRoutes.distanceMeters(records)));
        return Response.success(payLoad);
    }

    // ---- account ----------------------------------------------------------------------------

    /** Request {parentId, addressKey HOME|WORK, addressString, latitude, longitude}. */
    static Response updateAddress(Store store, Request request) {
        JsonObject parent = AccountRoutes.parentOf(store, request);
        String key = request.string("addressKey", "");
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        String prefix = "HOME".equalsIgnoreCase(key) ? "home" : "WORK".equalsIgnoreCase(key) ? "work" : null;
        if (prefix == null) {
            return Response.failure("INVALID_REQUEST", "The address must be HOME or WORK");
        }
        parent.addProperty(prefix, request.string("addressString", ""));
        parent.addProperty(prefix + "Lat", request.doubleValue("latitude", 0));
        parent.addProperty(prefix + "Long", request.doubleValue("longitude", 0));
        return Response.successMessage("Address saved");
    }

    /** Request {userId, firstName, lastName, mobileNo, address, pincode, city, state, countryId, emailId, language, fcmToken, profileImage}. */
    static Response editProfile(Store store, Request request) {
        JsonObject parent = store.first("parents", "parentId", request.longValue("userId", -1));
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found");
        }
        String email = request.string("emailId");
        if (email != null && !email.isEmpty()) {
            if (!email.matches(EMAIL_PATTERN)) {
                return Response.failure("INVALID_EMAIL", "Please enter a valid email");
            }
            JsonObject other = AccountRoutes.parentByEmail(store, email);
            if (other != null && other != parent) {
                return Response.failure("EMAIL_IN_USE", "This email is already registered");
            }
            parent.addProperty("emailId", email.trim());
        }
        for (String key : new String[]{"firstName", "lastName", "mobileNo", "address", "pincode", "city", "state", "language", "fcmToken"}) {
            if (request.has(key)) {
                parent.addProperty(key, request.string(key));
            }
        }
        if (request.has("countryId")) {
            parent.addProperty("countryCode", request.string("countryId"));
        }
        if (request.has("firstName") || request.has("lastName")) {
            String name = (Store.str(parent, "firstName") == null ? "" : Store.str(parent, "firstName")) + " "
                    + (Store.str(parent, "lastName") == null ? "" : Store.str(parent, "lastName"));
            parent.addProperty("parentName", name.trim());
        }
        if (request.has("profileImage")) {
            parent.addProperty("profileImage", request.string("profileImage"));
            parent.addProperty("parentImageUrl", "/profile/image/" + Store.lng(parent, "parentId", 0));
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.addProperty("statusCode", 100);
        return Response.json(200, body);
    }

    /** Request {userId}: the profile form's fields. */
    static Response profile(Store store, Request request) {
        JsonObject parent = store.first("parents", "parentId", request.longValue("userId", -1));
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found");
        }
        JsonObject payLoad = new JsonObject();
        String name = Store.str(parent, "parentName");
        String first = Store.str(parent, "firstName");
        String last = Store.str(parent, "lastName");
        if (first == null && name != null) {
            int space = name.indexOf(' ');
            first = space < 0 ? name : name.substring(0, space);
            last = space < 0 ? null : name.substring(space + 1);
        }
        payLoad.addProperty("firstName", first);
        if (last != null) {
            payLoad.addProperty("lastName", last);
        }
        for (String key : new String[]{"emailId", "mobileNo", "language", "countryCode", "address", "pincode", "state", "city", "parentImageUrl"}) {
            if (parent.has(key)) {
                payLoad.add(key, parent.get(key));
            }
        }
        return Response.success(payLoad);
    }

    /** Request {memberId, emailId}: the member's secondary (sub-member) email. */
    static Response setSubMember(Store store, Request request) {
        long memberId = request.longValue("memberId", -1);
        String email = request.string("emailId");
        if (email == null || !email.trim().matches(EMAIL_PATTERN)) {
            return Response.failure("INVALID_EMAIL", "Please enter a valid email");
        }
        JsonObject[] found = GeoRoutes.memberById(store, memberId);
        if (found != null) {
            found[1].addProperty("subMemberEmailId", email.trim());
            return Response.successMessage("Secondary email saved");
        }
        return Response.failure("MEMBER_NOT_FOUND", "No such member");
    }

    /** GET /api/pincode/{pin}: {Status, PostOffice[{Name, District, State}]} from the seed's pincodes. */
    static Response pincode(Store store, Request request) {
        String pin = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonObject body = new JsonObject();
        JsonArray offices = new JsonArray();
        for (JsonObject office : store.where("pincodes", "pincode", pin)) {
            offices.add(office);
        }
        body.addProperty("Status", offices.size() > 0 ? "Success" : "Error");
        body.addProperty("Message", offices.size() > 0 ? "Number of Post office(s) found: " + offices.size() : "No records found");
        if (offices.size() > 0) {
            body.add("PostOffice", offices);
        }
        return Response.json(200, body);
    }

    // ---- notifications ----------------------------------------------------------------------

    /** Request {parentId}: the parent's notifications as NotificationModel.init reads them, newest first. */
    static Response notifications(Store store, Request request) {
        long now = System.currentTimeMillis();
        List<JsonObject> records = new ArrayList<>(store.where("notifications", "parentId", request.longValue("parentId", -1)));
        Collections.sort(records, Collections.reverseOrder(VehicleRoutes.byField("time")));
        JsonArray list = new JsonArray();
        for (JsonObject record : records) {
            list.add(notificationJson(store, record, now));
        }
        return Response.success(list);
    }

    static JsonObject notificationJson(Store store, JsonObject record, long now) {
        String type = Store.str(record, "notificationType");
        JsonObject json = new JsonObject();
        json.add("notificationId", record.get("notificationId"));
        json.addProperty("notificationType", type);
        json.add("heading", record.get("title"));
        json.add("title", record.get("message"));
        json.add("desc", record.get("message"));
        json.add("time", record.get("time"));
        json.addProperty("isSeen", Store.bool(record, "seen", false) ? 1 : 0);
        if (record.has("detailsUrl")) {
            json.add("detailsUrl", record.get("detailsUrl"));
        }
        double[] at = null;
        String name = null;
        if (record.has("latitude")) {
            at = new double[]{Store.dbl(record, "latitude", 0), Store.dbl(record, "longitude", 0)};
        }
        if (record.has("memberParentId")) {
            JsonObject member = store.first("parents", "parentId", Store.lng(record, "memberParentId", -1));
            name = member == null ? null : Store.str(member, "parentName");
        } else if (record.has("vehicleId")) {
            JsonObject vehicle = store.first("vehicles", "id", Store.lng(record, "vehicleId", -1));
            name = vehicle == null ? null : Store.str(vehicle, "vehicleNo");
            JsonObject position = VehicleRoutes.latestRecord(store, Store.lng(record, "vehicleId", -1), Store.lng(record, "time", now));
            if (at == null && position != null) {
                at = new double[]{Store.dbl(position, "latitude", 0), Store.dbl(position, "longitude", 0)};
            }
        }
        if (name != null) {
            json.addProperty("name", name);
        }
        if (at != null) {
            // The app reads the place from the query of the map image's address: "center=lat,lng".
            json.addProperty("imgUrl", "https://maps.googleapis.com/maps/api/staticmap?center=" + at[0] + "," + at[1]);
        } else if (record.has("imgUrl")) {
            json.add("imgUrl", record.get("imgUrl"));
        }
        if (record.has("rsaId")) {
            JsonObject policy = store.first("rsaPolicies", "rsaId", Store.lng(record, "rsaId", -1));
            if (policy != null) {
                json.addProperty("extraData", policy.toString());
            }
        }
        return json;
    }

    /** Request {idList[], currentVersion}: those notifications are seen. */
    static Response markSeen(Store store, Request request) {
        int changed = 0;
        for (JsonElement id : Store.array(request.body, "idList")) {
            for (JsonObject notification : store.where("notifications", "notificationId", id.getAsLong())) {
                notification.addProperty("seen", true);
                changed++;
            }
        }
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("updated", changed);
        return Response.success(payLoad);
    }

    /** Request {idList[]}. */
    static Response deleteNotifications(Store store, Request request) {
        int removed = 0;
        for (JsonElement id : Store.array(request.body, "idList")) {
            removed += store.delete("notifications", "notificationId", id.getAsLong());
        }
        if (removed == 0) {
            return Response.failure("NOT_FOUND", "No such notification");
        }
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("deleted", removed);
        return Response.success(payLoad);
    }

    /**
     * Request {parentId}: one setting per alert kind (eventType: 0 over-speed, 1 temperature;
     * status 1 on / 0 off; notiType: channel ordinals 1 in-app, 2 email, 3 SMS), the stored ones or
     * else the defaults (off, 60 km/h, 25 C).
     */
    static Response alertSettings(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        JsonArray list = new JsonArray();
        for (int eventType = 0; eventType < 2; eventType++) {
            JsonObject stored = null;
            for (JsonObject setting : store.where("alertSettings", "parentId", parentId)) {
                if (Store.lng(setting, "eventType", -1) == eventType) {
                    stored = setting;
                }
            }
            if (stored == null) {
                stored = new JsonObject();
                stored.addProperty("eventType", eventType);
                stored.addProperty("eventValue", eventType == 0 ? 60.0 : 25.0);
                stored.addProperty("status", 0);
            }
            JsonObject json = Store.copy(stored);
            json.remove("parentId");
            if (Store.lng(stored, "status", 0) == 0) {
                // An alert that is off goes out without channels (the app reads null as off).
                json.add("notiType", com.google.gson.JsonNull.INSTANCE);
            }
            list.add(json);
        }
        return Response.success(list);
    }

    /** Request {adminId, settings[{id?, status, eventType, eventValue, notiType[]}]}. */
    static Response saveAlertSettings(Store store, Request request) {
        long parentId = request.longValue("adminId", -1);
        JsonElement settings = request.get("settings");
        if (store.first("parents", "parentId", parentId) == null || settings == null || !settings.isJsonArray()) {
            return Response.failure("INVALID_REQUEST", "Nothing to save");
        }
        for (JsonElement element : settings.getAsJsonArray()) {
            JsonObject setting = Store.copy(element.getAsJsonObject());
            long eventType = Store.lng(setting, "eventType", -1);
            for (JsonObject old : store.where("alertSettings", "parentId", parentId)) {
                if (Store.lng(old, "eventType", -2) == eventType) {
                    setting.add("id", old.get("id"));
                    store.delete("alertSettings", "id", Store.lng(old, "id", -1));
                }
            }
            setting.addProperty("parentId", parentId);
            store.insert("alertSettings", setting, "id");
        }
        return Response.successMessage("Settings saved");
    }

    // ---- sharing ----------------------------------------------------------------------------

    /**
     * Request {parentId, memberId, expiryTime, destLatitude?, destLongitude?}: a link to the live
     * location of the member (or of the parent when memberId is 0) until expiryTime; the payLoad is
     * the link's text.
     */
    static Response shareLink(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        long expiry = request.longValue("expiryTime", -1);
        // A person's account, or a vehicle's device account (the vehicle list sends that).
        if (store.first("parents", "parentId", parentId) == null && VehicleRoutes.vehicleOfParent(store, parentId) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + parentId);
        }
        if (expiry <= System.currentTimeMillis()) {
            return Response.failure("INVALID_EXPIRY", "Please choose a time in the future");
        }
        JsonObject share = new JsonObject();
        share.addProperty("token", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        share.addProperty("parentId", parentId);
        share.addProperty("memberId", request.longValue("memberId", 0));
        share.addProperty("expiryTime", expiry);
        if (request.has("destLatitude")) {
            share.addProperty("destLatitude", request.doubleValue("destLatitude", 0));
            share.addProperty("destLongitude", request.doubleValue("destLongitude", 0));
        }
        share.addProperty("createdTime", System.currentTimeMillis());
        store.insert("locationShares", share, "shareId");
        return Response.success(new JsonPrimitive("https://app.tracking-service.example/live/" + Store.str(share, "token")));
    }

    /** GET /live/{token}: the shared member's latest position while the link is valid. */
    static Response sharedLocation(Store store, Request request) {
        String token = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonObject share = store.first("locationShares", "token", token);
        long now = System.currentTimeMillis();
        if (share == null || Store.lng(share, "expiryTime", 0) < now) {
            return Response.error(410, "LINK_EXPIRED", "This link has expired");
        }
        long memberId = Store.lng(share, "memberId", 0);
        JsonObject json = null;
        JsonObject[] found = memberId > 0 ? GeoRoutes.memberById(store, memberId) : null;
        if (found != null) {
            json = GroupRoutes.memberJson(store, found[1], now);
        }
        if (json == null) {
            long parentId = Store.lng(share, "parentId", -1);
            JsonObject vehicle = VehicleRoutes.vehicleOfParent(store, parentId);
            JsonObject position = vehicle != null ? GroupRoutes.latestVehicleRecord(store, Store.lng(vehicle, "id", -1), now)
                    : GroupRoutes.latestPosition(store, parentId, now);
            json = position != null ? Store.copy(position) : new JsonObject();
        }
        json.add("expiryTime", share.get("expiryTime"));
        return Response.success(json);
    }
}
