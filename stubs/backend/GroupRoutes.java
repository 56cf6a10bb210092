/*
 * Stands in for the app's server: the group and home-dashboard endpoints, answered from Store.
 *   /new-bizz-dashboard      (app.tracking-service.example) home payload: isAdmin, groupList,
 *                            notificationCount and the dashboard counters, computed from the store
 *   /parent/get-groups-list  (app.tracking-service.example) the parent's groups and business limits
 * It also builds the group and member JSON that the other areas' answers share.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class GroupRoutes {

    /** A vehicle without a record for this long counts as unavailable on the dashboard. */
    static final long UNAVAILABLE_AFTER_MS = 24L * 3600 * 1000;

    private GroupRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/new-bizz-dashboard", new BackendServer.Handler() {
            @Override
            public Response handle(Request request) {
                return dashboard(store, request);
            }
        });
        server.route("/parent/get-groups-list", new BackendServer.Handler() {
            @Override
            public Response handle(Request request) {
                return groupsList(store, request);
            }
        });
    }

    // ---- endpoints --------------------------------------------------------------------------

    /** Request {parentId, day, currentVersion, sendGroupData, buildType, appVersion}. */
    static Response dashboard(Store store, Request request) {
        JsonObject parent = AccountRoutes.parentOf(store, request);
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        long now = System.currentTimeMillis();
        String day = request.string("day", dayName(now));
        return Response.success(homePayload(store, parent, request.bool("sendGroupData", true), day, now));
    }

    /** Query parentId, currentVersion. */
    static Response groupsList(Store store, Request request) {
        JsonObject parent = AccountRoutes.parentOf(store, request);
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        long parentId = Store.lng(parent, "parentId", 0);
        JsonObject payLoad = new JsonObject();
        payLoad.add("groupList", groupList(store, parentId, System.currentTimeMillis()));
        int max = maxBusinessLimit(store, parentId, System.currentTimeMillis());
        payLoad.addProperty("maxBusinessLimit", max);
        payLoad.addProperty("remainingBusinessLimit", Math.max(0, max - businessMembersUsed(store, parentId)));
        return Response.success(payLoad);
    }

    // ---- shared views -----------------------------------------------------------------------

    /**
     * What HomeActivity.applyLoginPayload reads: isAdmin, groupList (when asked for),
     * notificationCount, and for admins the counters of DashboardModel.parseFromJson.
     */
    static JsonObject homePayload(Store store, JsonObject parent, boolean withGroups, String day, long now) {
        long parentId = Store.lng(parent, "parentId", 0);
        JsonObject payLoad = new JsonObject();
        boolean admin = isAdmin(store, parentId);
        payLoad.addProperty("parentId", parentId);
        payLoad.addProperty("isAdmin", admin);
        if (withGroups) {
            payLoad.add("groupList", groupList(store, parentId, now));
        }
        payLoad.addProperty("notificationCount", unseenNotifications(store, parentId));
        if (admin) {
            addDashboardCounts(store, parentId, day, now, payLoad);
        }
        return payLoad;
    }

    /** The groups the parent belongs to, each with its members. */
    static JsonArray groupList(Store store, long parentId, long now) {
        JsonArray list = new JsonArray();
        for (JsonObject group : groupsOf(store, parentId)) {
            list.add(groupJson(store, group, now));
        }
        return list;
    }

    static List<JsonObject> groupsOf(Store store, long parentId) {
        List<JsonObject> result = new java.util.ArrayList<>();
        for (JsonObject group : store.list("groups")) {
            if (memberOf(group, parentId) != null) {
                result.add(group);
            }
        }
        return result;
    }

    static List<JsonObject> adminGroups(Store store, long parentId) {
        return store.where("groups", "groupAdminId", parentId);
    }

    static JsonObject memberOf(JsonObject group, long parentId) {
        for (JsonElement element : Store.array(group, "members")) {
            JsonObject member = element.getAsJsonObject();
            if (Store.lng(member, "parentId", -1) == parentId) {
                return member;
            }
        }
        return null;
    }

    /** A group as GroupInfo.initJson reads it, with groupMembers as the member lists give them. */
    static JsonObject groupJson(Store store, JsonObject group, long now) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"groupId", "groupName", "groupType", "groupAdminId", "timeZoneId",
                "createdTime", "meetingType", "rsaId", "isAdEnabled", "encryption", "inviteCode", "inviteCodeExpiry"}) {
            if (group.has(key) && !group.get(key).isJsonNull()) {
                json.add(key, group.get(key));
            }
        }
        JsonObject admin = store.first("parents", "parentId", Store.lng(group, "groupAdminId", -1));
        if (admin != null) {
            json.addProperty("adminName", Store.str(admin, "parentName"));
            json.addProperty("adminEmailId", Store.str(admin, "emailId"));
            json.addProperty("adminMobile", Store.str(admin, "mobileNo"));
        }
        json.add("configList", Store.array(group, "configList"));
        JsonArray members = new JsonArray();
        for (JsonElement element : Store.array(group, "members")) {
            members.add(memberJson(store, element.getAsJsonObject(), now));
        }
        json.add("groupMembers", members);
        json.addProperty("membersCount", members.size());
        return json;
    }

    /**
     * A member as LocationHomeScreen reads it: the membership (memberId, memberType, parentId ...),
     * the person's account (firstName, emailId, mobileNo) and the latest position (latitude,
     * longitude, address, startTime, endTime, speed, batteryLevel; for a vehicle also
     * ignitionEvent and vehicleNo).
     */
    static JsonObject memberJson(Store store, JsonObject member, long now) {
        JsonObject json = Store.copy(member);
        long parentId = Store.lng(member, "parentId", -1);
        JsonObject account = parentId < 0 ? null : store.first("parents", "parentId", parentId);
        if (account != null) {
            json.addProperty("firstName", Store.str(account, "parentName"));
            json.addProperty("emailId", Store.str(account, "emailId"));
            json.addProperty("mobileNo", Store.str(account, "mobileNo"));
            if (account.has("parentImageUrl")) {
                json.add("parentImageUrl", account.get("parentImageUrl"));
            }
        }
        long vehicleId = Store.lng(member, "vehicleId", -1);
        if (vehicleId >= 0) {
            JsonObject vehicle = store.first("vehicles", "id", vehicleId);
            if (vehicle != null) {
                json.addProperty("firstName", Store.str(vehicle, "vehicleNo"));
                json.addProperty("vehicleNo", Store.str(vehicle, "vehicleNo"));
                json.addProperty("mobileNo", Store.str(vehicle, "mobileNo"));
            }
            JsonObject record = latestVehicleRecord(store, vehicleId, now);
            if (record != null) {
                putPosition(json, record);
                json.addProperty("ignitionEvent", Store.str(record, "ignition"));
                if (record.has("temperature")) {
                    json.add("temp", record.get("temperature"));
                    json.add("tempTime", record.get("time"));
                }
            }
        } else if (parentId >= 0) {
            JsonObject position = latestPosition(store, parentId, now);
            if (position != null) {
                putPosition(json, position);
                json.add("address", position.get("address"));
                json.add("batteryLevel", position.get("batteryLevel"));
            }
        }
        return json;
    }

    private static void putPosition(JsonObject json, JsonObject record) {
        json.add("latitude", record.get("latitude"));
        json.add("longitude", record.get("longitude"));
        json.add("startTime", record.get("time"));
        json.add("endTime", record.get("time"));
        if (record.has("speed")) {
            json.add("speed", record.get("speed"));
        }
    }

    static JsonObject latestPosition(Store store, long parentId, long now) {
        return latest(store.where("positions", "parentId", parentId), now);
    }

    static JsonObject latestVehicleRecord(Store store, long vehicleId, long now) {
        return latest(store.where("vehicleRecords", "vehicleId", vehicleId), now);
    }

    private static JsonObject latest(List<JsonObject> records, long now) {
        JsonObject best = null;
        for (JsonObject record : records) {
            long time = Store.lng(record, "time", 0);
            if (time <= now && (best == null || time > Store.lng(best, "time", 0))) {
                best = record;
            }
        }
        return best;
    }

    // ---- counts -----------------------------------------------------------------------------

    /** An admin is a parent who runs at least one group other than a family or flash group. */
    static boolean isAdmin(Store store, long parentId) {
        for (JsonObject group : adminGroups(store, parentId)) {
            String type = Store.str(group, "groupType");
            if (!"FAMILY".equals(type) && !"FLASH".equals(type)) {
                return true;
            }
        }
        return false;
    }

    static int unseenNotifications(Store store, long parentId) {
        int count = 0;
        for (JsonObject notification : store.where("notifications", "parentId", parentId)) {
            if (!Store.bool(notification, "seen", false)) {
                count++;
            }
        }
        return count;
    }

    /** Licensed business seats (active BUSINESS licences). */
    static int maxBusinessLimit(Store store, long parentId, long now) {
        int max = 0;
        for (JsonObject licence : store.where("licences", "parentId", parentId)) {
            if ("BUSINESS".equals(Store.str(licence, "licenseType")) && "ACTIVE".equals(Store.str(licence, "status"))
                    && Store.lng(licence, "expiryDate", Long.MAX_VALUE) > now) {
                max += (int) Store.lng(licence, "maxBusinessLimit", 0);
            }
        }
        return max;
    }

    /** People (not the admin, places or assets) in the parent's BUSINESS and NEW_BIZZ groups. */
    static int businessMembersUsed(Store store, long parentId) {
        Set<Long> people = new HashSet<>();
        for (JsonObject group : adminGroups(store, parentId)) {
            String type = Store.str(group, "groupType");
            if ("BUSINESS".equals(type) || "NEW_BIZZ".equals(type) || "NEWBIZ1".equals(type)) {
                for (JsonElement element : Store.array(group, "members")) {
                    JsonObject member = element.getAsJsonObject();
                    String memberType = Store.str(member, "memberType");
                    if (("MEMBER".equals(memberType) || "SUBMEMBER".equals(memberType)) && member.has("parentId")) {
                        people.add(Store.lng(member, "parentId", 0));
                    }
                }
            }
        }
        return people.size();
    }

    /** The counters DashboardModel.parseFromJson reads, over the admin's groups and today. */
    static void addDashboardCounts(Store store, long parentId, String day, long now, JsonObject out) {
        long dayStart = Store.dayStart(now);
        List<JsonObject> groups = adminGroups(store, parentId);
        Set<Long> groupIds = new HashSet<>();
        for (JsonObject group : groups) {
            groupIds.add(Store.lng(group, "groupId", 0));
        }

        // business: members, attendance and meetings
        Set<Long> bizPeople = new HashSet<>();
        for (JsonObject group : groups) {
            String type = Store.str(group, "groupType");
            if ("BUSINESS".equals(type) || "NEW_BIZZ".equals(type) || "NEWBIZ1".equals(type)) {
                for (JsonElement element : Store.array(group, "members")) {
                    JsonObject member = element.getAsJsonObject();
                    String memberType = Store.str(member, "memberType");
                    if ("MEMBER".equals(memberType) || "SUBMEMBER".equals(memberType)) {
                        bizPeople.add(Store.lng(member, "parentId", 0));
                    }
                }
            }
        }
        int meetingCheckIns = 0, meetingCheckOuts = 0, files = 0, attendanceIn = 0, attendanceOut = 0;
        Set<Long> present = new HashSet<>();
        for (JsonObject meeting : store.list("meetings")) {
            if (!groupIds.contains(Store.lng(meeting, "groupId", -1))) {
                continue;
            }
            boolean inToday = between(Store.lng(meeting, "checkInTime", -1), dayStart, now);
            boolean outToday = between(Store.lng(meeting, "checkOutTime", -1), dayStart, now);
            if ("ATTENDANCE".equals(Store.str(meeting, "type"))) {
                if (inToday) {
                    attendanceIn++;
                    present.add(Store.lng(meeting, "parentId", 0));
                }
                if (outToday) {
                    attendanceOut++;
                }
            } else {
                if (inToday) {
                    meetingCheckIns++;
                }
                if (outToday) {
                    meetingCheckOuts++;
                }
                if ((inToday || outToday) && !MeetingRoutes.filesOf(store, meeting).isEmpty()) {
                    files++;
                }
            }
        }
        int notPresent = 0;
        for (Long person : bizPeople) {
            if (!present.contains(person)) {
                notPresent++;
            }
        }
        int routes = 0, pendingRoutes = 0;
        for (JsonObject route : store.list("routes")) {
            if (groupIds.contains(Store.lng(route, "groupId", -1)) && runsOn(route, day)) {
                routes++;
                if (Store.lng(route, "lastCompletedTime", 0) < dayStart) {
                    pendingRoutes++;
                }
            }
        }
        out.addProperty("membersCount", bizPeople.size());
        out.addProperty("meetingCheckInCount", meetingCheckIns);
        out.addProperty("meetingCheckoutCount", meetingCheckOuts);
        out.addProperty("fileUploadedCount", files);
        out.addProperty("attendanceCheckInCount", attendanceIn);
        out.addProperty("attendanceCheckoutCount", attendanceOut);
        out.addProperty("notPresentAtStartPointCount", notPresent);
        out.addProperty("routeCount", routes);
        out.addProperty("pendingRouteCount", pendingRoutes);

        // courier / e-way: each package's state is its latest check-in
        int ewayMembers = 0, ewayPending = 0, ewayDelivered = 0, ewayUnavailable = 0;
        Set<Long> drivers = new HashSet<>();
        Set<Long> startedDrivers = new HashSet<>();
        int pickUpTotal = 0, pickUpPending = 0, dropTotal = 0, dropPending = 0;
        for (JsonObject group : groups) {
            String type = Store.str(group, "groupType");
            for (JsonElement element : Store.array(group, "members")) {
                JsonObject member = element.getAsJsonObject();
                String memberType = Store.str(member, "memberType");
                long memberId = Store.lng(member, "memberId", -1);
                if ("DRIVER".equals(memberType)) {
                    drivers.add(Store.lng(member, "parentId", 0));
                    if (lastStatusToday(store, memberId, dayStart, now, "START_JOURNEY", "START") != null) {
                        startedDrivers.add(Store.lng(member, "parentId", 0));
                    }
                }
                if (("COURIER".equals(type) || "EWAY".equals(type)) && "CUSTOMER".equals(memberType)) {
                    ewayMembers++;
                    JsonObject last = lastCheckIn(store, memberId, now);
                    String status = last == null ? "PENDING" : Store.str(last, "status");
                    if ("UNAVAILABLE".equals(status)) {
                        ewayUnavailable++;
                    } else if ("DROPPED".equals(status) || "FORCE_DROPPED".equals(status) || "COMPLETE".equals(status)
                            || "TRANSACTION_COMPLETED".equals(status)) {
                        ewayDelivered++;
                    } else {
                        ewayPending++;
                    }
                }
                if ("JET".equals(type) && "MEMBER".equals(memberType)) {
                    pickUpTotal++;
                    boolean picked = lastStatusToday(store, memberId, dayStart, now, "PICKED_UP") != null;
                    if (!picked) {
                        pickUpPending++;
                    } else {
                        dropTotal++;
                        if (lastStatusToday(store, memberId, dayStart, now, "DROPPED", "FORCE_DROPPED") == null) {
                            dropPending++;
                        }
                    }
                }
            }
        }
        out.addProperty("ewayMembersCount", ewayMembers);
        out.addProperty("ewayPendingCount", ewayPending);
        out.addProperty("ewayDeliverdCount", ewayDelivered);
        out.addProperty("ewayUnavilCount", ewayUnavailable);
        out.addProperty("totalDrivers", drivers.size());
        out.addProperty("startedJourney", startedDrivers.size());
        out.addProperty("totalPickUpEmps", pickUpTotal);
        out.addProperty("pendingPickUpEmps", pickUpPending);
        out.addProperty("totalDropEmps", dropTotal);
        out.addProperty("pendingDropEmps", dropPending);

        // vehicles: state from each vehicle's latest record
        int cars = 0, idle = 0, running = 0, off = 0, unavailable = 0, tempDevices = 0, tempLogs = 0, locations = 0;
        for (JsonObject vehicle : store.where("vehicles", "ownerId", parentId)) {
            cars++;
            tempDevices += Store.array(vehicle, "tempDeviceList").size();
            long vehicleId = Store.lng(vehicle, "id", -1);
            JsonObject last = null;
            for (JsonObject record : store.where("vehicleRecords", "vehicleId", vehicleId)) {
                long time = Store.lng(record, "time", 0);
                if (between(time, dayStart, now)) {
                    locations++;
                    if (record.has("temperature")) {
                        tempLogs++;
                    }
                }
                if (time <= now && (last == null || time > Store.lng(last, "time", 0))) {
                    last = record;
                }
            }
            if (last == null || now - Store.lng(last, "time", 0) > UNAVAILABLE_AFTER_MS) {
                unavailable++;
            } else if (!"ON".equalsIgnoreCase(Store.str(last, "ignition"))) {
                off++;
            } else if (Store.dbl(last, "speed", 0) > 0) {
                running++;
            } else {
                idle++;
            }
        }
        out.addProperty("carListSize", cars);
        out.addProperty("idleCount", idle);
        out.addProperty("runningCount", running);
        out.addProperty("switchedOffCount", off);
        out.addProperty("unavailableCount", unavailable);
        out.addProperty("tempDeviceSize", tempDevices);
        out.addProperty("tempDeviceLogCount", tempLogs);
        out.addProperty("carDeviceLocationCount", locations);
    }

    static JsonObject lastCheckIn(Store store, long memberId, long now) {
        return latest(store.where("checkIns", "memberId", memberId), now);
    }

    /** The latest check-in of the member today having one of the statuses, or null. */
    static JsonObject lastStatusToday(Store store, long memberId, long dayStart, long now, String... statuses) {
        JsonObject best = null;
        for (JsonObject checkIn : store.where("checkIns", "memberId", memberId)) {
            long time = Store.lng(checkIn, "time", 0);
            if (!between(time, dayStart, now)) {
                continue;
            }
            String status = Store.str(checkIn, "status");
            for (String wanted : statuses) {
                if (wanted.equals(status) && (best == null || time > Store.lng(best, "time", 0))) {
                    best = checkIn;
                }
            }
        }
        return best;
    }

    static boolean runsOn(JsonObject route, String day) {
        String days = Store.str(route, "days");
        if (days == null || day == null) {
            return false;
        }
        for (String d : days.split(",")) {
            if (d.trim().equalsIgnoreCase(day.trim())) {
                return true;
            }
        }
        return false;
    }

    static boolean between(long time, long from, long to) {
        return time >= from && time <= to;
    }

    /** Three-letter English day, upper case ("TUE"), as the app's AppUtils.getDayName sends it. */
    static String dayName(long time) {
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date(time)).toUpperCase(Locale.ENGLISH);
    }
}
