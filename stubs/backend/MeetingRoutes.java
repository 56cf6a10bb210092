/*
 * Stands in for the app's server: business meetings and attendance, meeting routes, meeting
 * orders and encrypted member data, answered from Store.
 *   /attendance-or-metting-checkin       starts the working day (type Attendance) or a meeting (type
 *                                        Meeting, checkInType START or UNAVAILABLE)
 *   /attendance-or-metting-checkout      ends the day (attendanceId) or the meeting (meetingId, summary)
 *   /new-bizz-report, /attendance-or-metting-report
 *                                        one row per business member (ATTEN_ALL, CHECKEDIN), the
 *                                        requester's checked-out meetings (CHECKEDOUT) or the meetings
 *                                        of the requester's groups (Meeting), as payLoad.list
 *   /attendance-or-metting-report-memberwise   one member's attendance days in a window
 *   /get-meeting-report                  one day's meetings of a member, a place or everyone
 *   /update-meeting-approval-status, /delete-route, /change-route-member   one meeting
 *   /parent-list                         staff of the requester's meeting groups (parentList), or one
 *                                        member's stops for a weekday (routeList, viewRoute)
 *   /update-route                        a member's stops of one weekday (routeEdit) or a weekday
 *                                        remapping of members' routes (routeMapping)
 *   /change-route                        moves one weekday's stops from one member to another
 *   /save-meeting-order, /get-meeting-order    orders taken at meetings
 *   /encrypted-info                      a member's data, kept encrypted with the admin's secret key
 *   /admin/get-project-info-new          the file storage's access keys (seed "storageKeys")
 * Meetings ("meetings") keep type ATTENDANCE or MEETING, parentId (the employee), groupId,
 * checkInTime/checkOutTime and their coordinates, and for a meeting subject, companyName,
 * personName, summary (or description), scheduleTime, status, approvalStatus, routeId (the place
 * member) and files (S3 keys of its photos and recording, with the objects the app stored under
 * meetings/{meetingId}/ in "sitetrack": filesOf). A member's meeting route ("routes", with
 * memberParentId or memberId) holds stops; a stop without its own "day" runs on the route's
 * days, and the first change made here gives each stop of such a route its own day. Encrypted data
 * ("encryptedInfo": groupId, memberId, salt, iv, data) is AES-GCM with a key derived from the
 * secret key by PBKDF2; the seed's records were encrypted with the key "vd-demo-secret".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class MeetingRoutes {

    static final List<String> WEEK = Arrays.asList("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN");
    static final List<String> BUSINESS_TYPES = Arrays.asList("BUSINESS", "NEW_BIZZ", "NEWBIZ1");
    static final List<String> MEETING_GROUP_TYPES = Arrays.asList("NEW_BIZZ", "NEWBIZ1");
    static final long DAY_MS = 24L * 3600 * 1000;
    static final int KEY_ITERATIONS = 10000;

    private MeetingRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/attendance-or-metting-checkin", r -> checkIn(store, r));
        server.route("/attendance-or-metting-checkout", r -> checkOut(store, r));
        server.route("/new-bizz-report", r -> report(store, r));
        server.route("/attendance-or-metting-report", r -> report(store, r));
        server.route("/attendance-or-metting-report-memberwise", r -> memberAttendance(store, r));
        server.route("/get-meeting-report", r -> meetingReport(store, r));
        server.route("/update-meeting-approval-status", r -> approve(store, r));
        server.route("/delete-route", r -> deleteMeeting(store, r));
        server.route("/change-route-member", r -> reassignMeeting(store, r));
        server.route("/parent-list", r -> parentList(store, r));
        server.route("/update-route", r -> updateRoute(store, r));
        server.route("/change-route", r -> changeRoute(store, r));
        server.route("/save-meeting-order", r -> saveOrder(store, r));
        server.route("/get-meeting-order", r -> orders(store, r));
        server.route("/encrypted-info", r -> encryptedInfo(store, r));
        server.route("/admin/get-project-info-new", r -> projectInfo(store, r));
    }

    // ---- check-in and check-out -------------------------------------------------------------

    /**
     * Attendance {parentId, checkInLatitude, checkInLongitude} answers {attendanceId}; the day's
     * open attendance is given again instead of a second one. Meeting {parentId, subject,
     * companyName, personName?, checkInType START|UNAVAILABLE, checkInTime, checkInLatitude,
     * checkInLongitude, routeId? (the place), memberId?, meetingType?} answers {meetingId}: the
     * parent's scheduled meeting at that place today is checked in, else a new meeting is stored.
     */
    static Response checkIn(Store store, Request request) {
        JsonObject parent = store.first("parents", "parentId", request.longValue("parentId", -1));
        if (parent == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        if (!request.has("checkInLatitude") || !request.has("checkInLongitude")) {
            return Response.failure("LOCATION_REQUIRED", "The check-in location is missing");
        }
        long parentId = Store.lng(parent, "parentId", -1);
        long now = System.currentTimeMillis();
        long time = request.longValue("checkInTime", now);
        String type = request.string("type", "");
        if ("Attendance".equalsIgnoreCase(type)) {
            JsonObject open = null;
            for (JsonObject meeting : attendanceOf(store, parentId)) {
                if (Store.lng(meeting, "checkInTime", 0) >= Store.dayStart(now) && !meeting.has("checkOutTime")) {
                    open = meeting;
                }
            }
            if (open == null) {
                open = new JsonObject();
                open.addProperty("type", "ATTENDANCE");
                open.addProperty("parentId", parentId);
                JsonObject[] membership = businessMembership(store, parentId);
                if (membership != null) {
                    open.add("groupId", membership[0].get("groupId"));
                    open.add("memberId", membership[1].get("memberId"));
                }
                open.addProperty("checkInTime", time);
                open.addProperty("checkInLatitude", request.doubleValue("checkInLatitude", 0));
                open.addProperty("checkInLongitude", request.doubleValue("checkInLongitude", 0));
                open.add("files", new JsonArray());
                store.insert("meetings", open, "meetingId");
            }
            JsonObject payLoad = new JsonObject();
            payLoad.add("attendanceId", open.get("meetingId"));
            return Response.success(payLoad);
        }
        if (!"Meeting".equalsIgnoreCase(type)) {
            return Response.failure("UNKNOWN_TYPE", "Unknown check-in type " + type);
        }
        String status = request.string("checkInType", "START").toUpperCase(Locale.ENGLISH);
        if (!"START".equals(status) && !"UNAVAILABLE".equals(status)) {
            return Response.failure("UNKNOWN_STATUS", "Unknown check-in status " + status);
        }
        long routeId = request.longValue("routeId", 0);
        JsonObject meeting = null;
        if (routeId != 0) {
            for (JsonObject candidate : store.where("meetings", "parentId", parentId)) {
                if (Store.lng(candidate, "routeId", -1) == routeId && !candidate.has("checkInTime")
                        && Store.dayStart(Store.lng(candidate, "scheduleTime", 0)) == Store.dayStart(now)) {
                    meeting = candidate;
                }
            }
        }
        if (meeting == null) {
            meeting = new JsonObject();
            meeting.addProperty("type", "MEETING");
            meeting.addProperty("parentId", parentId);
            meeting.addProperty("approvalStatus", "PENDING");
            meeting.add("files", new JsonArray());
            JsonObject[] place = routeId != 0 ? GeoRoutes.memberById(store, routeId) : null;
            JsonObject[] membership = place != null ? new JsonObject[]{place[0], GroupRoutes.memberOf(place[0], parentId)}
                    : businessMembership(store, parentId);
            if (membership != null) {
                meeting.add("groupId", membership[0].get("groupId"));
                if (membership[1] != null) {
                    meeting.add("memberId", membership[1].get("memberId"));
                }
            }
            if (place != null) {
                meeting.addProperty("routeId", routeId);
                AccountRoutes.copy(place[1], meeting, "latitude", "longitude", "address");
            }
            store.insert("meetings", meeting, "meetingId");
        }
        for (String key : new String[]{"subject", "companyName", "personName", "meetingType"}) {
            if (request.has(key)) {
                meeting.add(key, request.get(key));
            }
        }
        meeting.addProperty("status", status);
        meeting.addProperty("checkInTime", time);
        meeting.addProperty("checkInLatitude", request.doubleValue("checkInLatitude", 0));
        meeting.addProperty("checkInLongitude", request.doubleValue("checkInLongitude", 0));
        if ("UNAVAILABLE".equals(status)) {
            meeting.addProperty("checkOutTime", time);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("meetingId", meeting.get("meetingId"));
        return Response.success(payLoad);
    }

    /**
     * Attendance {attendanceId, checkOutLatitude, checkOutLongitude}; Meeting {meetingId, summary,
     * checkOutTime, checkOutLatitude, checkOutLongitude, checkInType, meetingType?, callSid?}.
     */
    static Response checkOut(Store store, Request request) {
        boolean attendance = "Attendance".equalsIgnoreCase(request.string("type", ""));
        long id = attendance ? request.longValue("attendanceId", 0) : request.longValue("meetingId", 0);
        JsonObject meeting = id == 0 ? null : store.first("meetings", "meetingId", id);
        if (meeting == null || attendance != "ATTENDANCE".equals(Store.str(meeting, "type"))) {
            return Response.failure("NOT_CHECKED_IN", (attendance ? "No attendance " : "No meeting ") + id + " to check out");
        }
        if (!meeting.has("checkInTime")) {
            return Response.failure("NOT_CHECKED_IN", "The meeting was not checked in");
        }
        meeting.addProperty("checkOutTime", request.longValue("checkOutTime", System.currentTimeMillis()));
        meeting.addProperty("checkOutLatitude", request.doubleValue("checkOutLatitude", 0));
        meeting.addProperty("checkOutLongitude", request.doubleValue("checkOutLongitude", 0));
        if (!attendance) {
            meeting.addProperty("status", "COMPLETE");
            for (String key : new String[]{"summary", "meetingType", "callSid"}) {
                if (request.has(key)) {
                    meeting.add(key, request.get(key));
                }
            }
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add(attendance ? "attendanceId" : "meetingId", meeting.get("meetingId"));
        return Response.success(payLoad);
    }

    // ---- reports ----------------------------------------------------------------------------

    /**
     * Request {parentId, startTime, endTime, type, day, companyName?, personName?, employeeDetail?}.
     * ATTEN_ALL and CHECKEDIN: a row per member of the requester's business groups with isPresent,
     * the first check-in and last check-out of the window; CHECKEDOUT: the requester's meetings
     * checked out in the window; Meeting: the meetings of the requester's groups in the window that
     * match the filters. payLoad {list}.
     */
    static Response report(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        if (store.first("parents", "parentId", parentId) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        long[] window = window(request);
        String type = request.string("type", "ATTEN_ALL");
        JsonArray list = new JsonArray();
        if ("ATTEN_ALL".equalsIgnoreCase(type) || "CHECKEDIN".equalsIgnoreCase(type) || "Attendance".equalsIgnoreCase(type)) {
            for (Map.Entry<Long, JsonObject> person : businessPeople(store, parentId).entrySet()) {
                list.add(attendanceRow(store, person.getKey(), person.getValue(), window));
            }
        } else if ("CHECKEDOUT".equalsIgnoreCase(type)) {
            for (JsonObject meeting : sorted(store.where("meetings", "parentId", parentId))) {
                if ("MEETING".equals(Store.str(meeting, "type"))
                        && GroupRoutes.between(Store.lng(meeting, "checkOutTime", -1), window[0], window[1])) {
                    list.add(meetingJson(store, meeting));
                }
            }
        } else if ("Meeting".equalsIgnoreCase(type)) {
            Set<Long> groupIds = groupIds(store, parentId, BUSINESS_TYPES);
            for (JsonObject meeting : sorted(store.list("meetings"))) {
                if ("MEETING".equals(Store.str(meeting, "type")) && onDay(meeting, window)
                        && (groupIds.contains(Store.lng(meeting, "groupId", -1)) || Store.lng(meeting, "parentId", -1) == parentId)
                        && matches(store, meeting, request)) {
                    list.add(meetingJson(store, meeting));
                }
            }
        } else {
            return Response.failure("UNKNOWN_TYPE", "Unknown report type " + type);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("list", list);
        return Response.success(payLoad);
    }

    /** Request {parentId (the member), startTime, endTime, type}: the member's attendance days, oldest first. */
    static Response memberAttendance(Store store, Request request) {
        long parentId = request.longValue("parentId", -1);
        if (store.first("parents", "parentId", parentId) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        long[] window = window(request);
        JsonArray list = new JsonArray();
        for (JsonObject meeting : sorted(attendanceOf(store, parentId))) {
            if (GroupRoutes.between(Store.lng(meeting, "checkInTime", -1), window[0], window[1])) {
                list.add(meetingJson(store, meeting));
            }
        }
        return Response.success(list);
    }

    /**
     * Request {parentId, requesterId, startTime, endTime, day, type (ALL or a status), buildType,
     * memberId?, memberType?, companyName?, personName?, employeeDetail?}: the meetings of the day
     * (scheduled or checked in) of the member (a place: the meetings held there), or without a
     * member those of the requester's meeting groups (an employee: their own), as a payLoad array.
     */
    static Response meetingReport(Store store, Request request) {
        long requesterId = request.longValue("requesterId", request.longValue("parentId", -1));
        if (store.first("parents", "parentId", requesterId) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + requesterId);
        }
        long[] window = window(request);
        String type = request.string("type", "ALL");
        Long personId = null;
        Long placeId = null;
        if (request.has("memberId")) {
            JsonObject[] found = GeoRoutes.memberById(store, request.longValue("memberId", -1));
            if (found == null) {
                return Response.failure("MEMBER_NOT_FOUND", "No member found for memberId " + request.string("memberId"));
            }
            if (found[1].has("parentId")) {
                personId = Store.lng(found[1], "parentId", -1);
            } else {
                placeId = Store.lng(found[1], "memberId", -1);
            }
        }
        Set<Long> groupIds = groupIds(store, requesterId, BUSINESS_TYPES);
        JsonArray list = new JsonArray();
        for (JsonObject meeting : sorted(store.list("meetings"))) {
            if (!"MEETING".equals(Store.str(meeting, "type")) || !onDay(meeting, window)) {
                continue;
            }
            long owner = Store.lng(meeting, "parentId", -1);
            boolean mine = personId != null ? owner == personId
                    : placeId != null ? Store.lng(meeting, "routeId", -1) == placeId
                    : owner == requesterId || groupIds.contains(Store.lng(meeting, "groupId", -1));
            if (mine && ("ALL".equalsIgnoreCase(type) || type.equalsIgnoreCase(statusOf(meeting)))
                    && matches(store, meeting, request)) {
                list.add(meetingJson(store, meeting));
            }
        }
        return Response.success(list);
    }

    /** Request {meetingId, status 1 (approved) or 2 (disapproved)}. */
    static Response approve(Store store, Request request) {
        JsonObject meeting = meeting(store, request);
        if (meeting == null) {
            return Response.failure("MEETING_NOT_FOUND", "No meeting " + request.string("meetingId"));
        }
        int status = request.intValue("status", 0);
        if (status != 1 && status != 2) {
            return Response.failure("UNKNOWN_STATUS", "Approval status must be 1 or 2");
        }
        meeting.addProperty("approvalStatus", status == 1 ? "APPROVED" : "DISAPPROVED");
        return Response.successMessage("Approval status saved");
    }

    /**
     * Request {meetingId, routeId, permanent}: a scheduled meeting not yet held is removed (the
     * screens send permanent false: the member's route keeps its stop).
     */
    static Response deleteMeeting(Store store, Request request) {
        JsonObject meeting = meeting(store, request);
        if (meeting == null) {
            return Response.failure("MEETING_NOT_FOUND", "No meeting " + request.string("meetingId"));
        }
        if (meeting.has("checkInTime")) {
            return Response.failure("MEETING_HELD", "The meeting was already held and cannot be deleted");
        }
        store.delete("meetings", "meetingId", Store.lng(meeting, "meetingId", -1));
        return Response.successMessage("Meeting deleted");
    }

    /** Request {meetingId, routeId, parentId, memberId}: a meeting not yet held goes to that member. */
    static Response reassignMeeting(Store store, Request request) {
        JsonObject meeting = meeting(store, request);
        if (meeting == null) {
            return Response.failure("MEETING_NOT_FOUND", "No meeting " + request.string("meetingId"));
        }
        if (meeting.has("checkInTime")) {
            return Response.failure("MEETING_HELD", "The meeting was already held and cannot be reassigned");
        }
        JsonObject[] found = GeoRoutes.memberById(store, request.longValue("memberId", -1));
        if (found == null || !found[1].has("parentId")) {
            return Response.failure("MEMBER_NOT_FOUND", "No member found for memberId " + request.string("memberId"));
        }
        meeting.add("parentId", found[1].get("parentId"));
        meeting.add("memberId", found[1].get("memberId"));
        meeting.add("groupId", found[0].get("groupId"));
        return Response.successMessage("Meeting reassigned");
    }

    // ---- routes -----------------------------------------------------------------------------

    /**
     * parentList {parentId, meetingId?}: {memberId: name} of the staff of the requester's meeting
     * groups (with a meeting: of its group, but its present owner). routeList and viewRoute
     * {memberId, day}: the member's stops of that weekday in order, as [{id, latitude, longitude,
     * wayPointId, meetingPlaceName, meetingPlaceAddr, reportTime?}].
     */
    static Response parentList(Store store, Request request) {
        String type = request.string("type", "parentList");
        if ("routeList".equals(type) || "viewRoute".equals(type)) {
            JsonObject[] found = GeoRoutes.memberById(store, request.longValue("memberId", -1));
            if (found == null) {
                return Response.failure("MEMBER_NOT_FOUND", "No member found for memberId " + request.string("memberId"));
            }
            String day = weekday(request.string("day"));
            if (day == null) {
                return Response.failure("DAY_REQUIRED", "Unknown day " + request.string("day"));
            }
            JsonArray list = new JsonArray();
            JsonObject route = routeOf(store, found[0], found[1], false);
            if (route != null) {
                int position = 0;
                for (JsonObject stop : stopsOn(route, day)) {
                    list.add(stopJson(stop, ++position));
                }
            }
            return Response.success(list);
        }
        if (!"parentList".equals(type)) {
            return Response.failure("UNKNOWN_TYPE", "Unknown list type " + type);
        }
        long parentId = request.longValue("parentId", -1);
        JsonObject payLoad = new JsonObject();
        if (request.has("meetingId")) {
            JsonObject meeting = meeting(store, request);
            if (meeting == null) {
                return Response.failure("MEETING_NOT_FOUND", "No meeting " + request.string("meetingId"));
            }
            JsonObject group = store.first("groups", "groupId", Store.lng(meeting, "groupId", -1));
            for (JsonElement element : Store.array(group, "members")) {
                JsonObject member = element.getAsJsonObject();
                if (isStaff(member) && Store.lng(member, "parentId", -1) != Store.lng(meeting, "parentId", -2)) {
                    payLoad.addProperty(Store.str(member, "memberId"), nameOf(store, member));
                }
            }
            return Response.success(payLoad);
        }
        for (JsonObject group : adminGroups(store, parentId, MEETING_GROUP_TYPES)) {
            for (JsonElement element : Store.array(group, "members")) {
                JsonObject member = element.getAsJsonObject();
                if (isStaff(member)) {
                    payLoad.addProperty(Store.str(member, "memberId"), nameOf(store, member));
                }
            }
        }
        return Response.success(payLoad);
    }

    /**
     * routeEdit {memberId, day, list [{id?, latitude, longitude, wayPointId, meetingPlaceName,
     * meetingPlaceAddr, reportTime?}], deleteList?}: the list becomes the member's stops of that
     * day, in its order. routeMapping {memberIds [], list {FROM: TO}}: each member's stops of a day
     * FROM move to the day TO (HOLIDAY: to no day).
     */
    static Response updateRoute(Store store, Request request) {
        String type = request.string("type", "");
        if ("routeMapping".equals(type)) {
            JsonObject mapping = request.has("list") && request.get("list").isJsonObject() ? request.get("list").getAsJsonObject() : new JsonObject();
            Map<String, String> days = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : mapping.entrySet()) {
                String from = weekday(entry.getKey());
                String to = "HOLIDAY".equalsIgnoreCase(entry.getValue().getAsString()) ? "HOLIDAY" : weekday(entry.getValue().getAsString());
                if (from == null || to == null) {
                    return Response.failure("UNKNOWN_DAY", "Unknown day in " + entry.getKey() + " -> " + entry.getValue());
                }
                days.put(from, to);
            }
            JsonArray memberIds = Store.array(request.body, "memberIds");
            if (days.isEmpty() || memberIds.size() == 0) {
                return Response.failure("NOTHING_TO_MAP", "Choose the members and the days to move");
            }
            for (JsonElement id : memberIds) {
                JsonObject[] found = GeoRoutes.memberById(store, id.getAsLong());
                JsonObject route = found == null ? null : routeOf(store, found[0], found[1], false);
                if (route == null) {
                    continue;
                }
                for (JsonElement element : Store.array(route, "stops")) {
                    JsonObject stop = element.getAsJsonObject();
                    String to = days.get(Store.str(stop, "day"));
                    if (to != null) {
                        stop.addProperty("day", to);
                    }
                }
                updateDays(route);
            }
            return Response.successMessage("Route days saved");
        }
        if (!"routeEdit".equals(type)) {
            return Response.failure("UNKNOWN_TYPE", "Unknown route change " + type);
        }
        JsonObject[] found = GeoRoutes.memberById(store, request.longValue("memberId", -1));
        if (found == null) {
            return Response.failure("MEMBER_NOT_FOUND", "No member found for memberId " + request.string("memberId"));
        }
        String day = weekday(request.string("day"));
        if (day == null) {
            return Response.failure("DAY_REQUIRED", "Unknown day " + request.string("day"));
        }
        JsonArray list = Store.array(request.body, "list");
        for (JsonElement element : list) {
            JsonObject entry = element.getAsJsonObject();
            if (Store.str(entry, "meetingPlaceName") == null || Store.str(entry, "meetingPlaceName").trim().isEmpty()) {
                return Response.failure("NAME_REQUIRED", "Every meeting needs a place name");
            }
        }
        JsonObject route = routeOf(store, found[0], found[1], true);
        JsonArray stops = Store.array(route, "stops");
        Set<Long> deleted = new LinkedHashSet<>();
        if (request.has("deleteList") && request.get("deleteList").isJsonArray()) {
            for (JsonElement id : request.get("deleteList").getAsJsonArray()) {
                deleted.add(id.getAsLong());
            }
        }
        Map<Long, JsonObject> dayStops = new LinkedHashMap<>();
        for (JsonObject stop : stopsOn(route, day)) {
            dayStops.put(Store.lng(stop, "stopId", -1), stop);
        }
        JsonArray kept = new JsonArray();
        for (JsonElement element : stops) {
            JsonObject stop = element.getAsJsonObject();
            if (!dayStops.containsKey(Store.lng(stop, "stopId", -1))) {
                kept.add(stop);
            }
        }
        int position = 0;
        for (JsonElement element : list) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject stop = entry.has("id") ? dayStops.get(Store.lng(entry, "id", -1)) : null;
            if (stop == null) {
                stop = new JsonObject();
                stop.addProperty("stopId", store.nextId());
                stop.addProperty("day", day);
            }
            stop.addProperty("position", ++position);
            stop.addProperty("stopName", Store.str(entry, "meetingPlaceName"));
            stop.addProperty("address", Store.str(entry, "meetingPlaceAddr"));
            stop.addProperty("latitude", Store.dbl(entry, "latitude", 0));
            stop.addProperty("longitude", Store.dbl(entry, "longitude", 0));
            if (entry.has("reportTime")) {
                stop.add("reportTime", entry.get("reportTime"));
            }
            if (!deleted.contains(Store.lng(stop, "stopId", -1))) {
                kept.add(stop);
            }
        }
        route.add("stops", kept);
        updateDays(route);
        return Response.successMessage("Route saved");
    }

    /**
     * Request {list {fromMemberId: toMemberId}, day}: the from-member's stops of that weekday go to
     * the end of the to-member's stops of that day.
     */
    static Response changeRoute(Store store, Request request) {
        String day = weekday(request.string("day"));
        if (day == null) {
            return Response.failure("DAY_REQUIRED", "Pick the day to change");
        }
        JsonObject list = request.has("list") && request.get("list").isJsonObject() ? request.get("list").getAsJsonObject() : new JsonObject();
        if (list.size() == 0) {
            return Response.failure("MEMBER_REQUIRED", "Choose the member who takes over the route");
        }
        for (Map.Entry<String, JsonElement> entry : list.entrySet()) {
            JsonObject[] from = GeoRoutes.memberById(store, Long.parseLong(entry.getKey()));
            JsonObject[] to = GeoRoutes.memberById(store, entry.getValue().getAsLong());
            if (from == null || to == null) {
                return Response.failure("MEMBER_NOT_FOUND", "No member found for " + entry.getKey() + " or " + entry.getValue());
            }
            JsonObject fromRoute = routeOf(store, from[0], from[1], false);
            List<JsonObject> moving = fromRoute == null ? new ArrayList<JsonObject>() : stopsOn(fromRoute, day);
            if (moving.isEmpty()) {
                return Response.failure("NO_STOPS", nameOf(store, from[1]) + " has no meetings on " + day);
            }
            JsonObject toRoute = routeOf(store, to[0], to[1], true);
            int position = stopsOn(toRoute, day).size();
            JsonArray fromStops = Store.array(fromRoute, "stops");
            for (JsonObject stop : moving) {
                fromStops.remove(stop);
                stop.addProperty("position", ++position);
                Store.array(toRoute, "stops").add(stop);
            }
            updateDays(fromRoute);
            updateDays(toRoute);
        }
        return Response.successMessage("Route changed");
    }

    // ---- orders -----------------------------------------------------------------------------

    /**
     * Request {parentId, meetingId?, routeId?, orderList [{productName, price, quantity}], name,
     * mobileNo, orderNo, companyName, type}; answers payLoad {id}.
     */
    static Response saveOrder(Store store, Request request) {
        JsonArray items = Store.array(request.body, "orderList");
        if (items.size() == 0) {
            return Response.failure("PRODUCTS_REQUIRED", "Add at least one product");
        }
        if (blank(request.string("name")) || blank(request.string("mobileNo"))) {
            return Response.failure("CUSTOMER_REQUIRED", "The customer's name and mobile number are required");
        }
        if (store.first("parents", "parentId", request.longValue("parentId", -1)) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        JsonObject order = new JsonObject();
        for (String key : new String[]{"parentId", "meetingId", "routeId", "name", "mobileNo", "orderNo", "companyName"}) {
            if (request.has(key)) {
                order.add(key, request.get(key));
            }
        }
        order.addProperty("time", System.currentTimeMillis());
        order.add("orderList", items);
        store.insert("orders", order, "id");
        JsonObject payLoad = new JsonObject();
        payLoad.add("id", order.get("id"));
        return Response.success(payLoad);
    }

    /** Request {parentId, meetingId}: the meeting's orders, as OrderModel.parseFromJson reads them. */
    static Response orders(Store store, Request request) {
        if (!request.has("meetingId")) {
            return Response.failure("MEETING_REQUIRED", "No meeting given");
        }
        JsonArray list = new JsonArray();
        for (JsonObject order : store.where("orders", "meetingId", request.longValue("meetingId", -1))) {
            list.add(order);
        }
        return Response.success(list);
    }

    // ---- encrypted data ---------------------------------------------------------------------

    /**
     * Request {parentId, key, routeId (the member), groupId}: the member's data decrypted with the
     * secret key as {name: value}; a key that does not open it is refused.
     */
    static Response encryptedInfo(Store store, Request request) {
        String key = request.string("key");
        if (blank(key)) {
            return Response.failure("KEY_REQUIRED", "Set the secret key first");
        }
        JsonObject payLoad = new JsonObject();
        for (JsonObject record : store.where("encryptedInfo", "groupId", request.longValue("groupId", -1))) {
            if (Store.lng(record, "memberId", -1) != request.longValue("routeId", -2)) {
                continue;
            }
            String plain;
            try {
                plain = decrypt(key, Store.str(record, "salt"), Store.str(record, "iv"), Store.str(record, "data"));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return Response.failure("WRONG_KEY", "The secret key does not open this data");
            }
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(plain).getAsJsonObject().entrySet()) {
                payLoad.add(entry.getKey(), entry.getValue());
            }
        }
        return Response.success(payLoad);
    }

    static String decrypt(String secretKey, String salt, String iv, String data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(secretKey, Base64.getDecoder().decode(salt)),
                new GCMParameterSpec(128, Base64.getDecoder().decode(iv)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec aesKey(String secretKey, byte[] salt) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = factory.generateSecret(new PBEKeySpec(secretKey.toCharArray(), salt, KEY_ITERATIONS, 256)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    /** Request {parentId}: payLoad {awsId, awsKey}, the file storage's access keys ("storageKeys"). */
    static Response projectInfo(Store store, Request request) {
        if (store.first("parents", "parentId", request.longValue("parentId", -1)) == null) {
            return Response.failure("USER_NOT_FOUND", "No account found for parentId " + request.string("parentId"));
        }
        JsonObject keys = store.object("storageKeys");
        if (!keys.has("awsId") || !keys.has("awsKey")) {
            return Response.failure("NO_STORAGE", "No file storage is set up");
        }
        JsonObject payLoad = new JsonObject();
        payLoad.add("awsId", keys.get("awsId"));
        payLoad.add("awsKey", keys.get("awsKey"));
        return Response.success(payLoad);
    }

    // ---- shared views -----------------------------------------------------------------------

    /**
     * A meeting or attendance as BusinessModel.populate reads it: ids, times and the check-in and
     * check-out points, the meeting's texts, status, approvalStatus (0 pending, 1 approved, 2
     * disapproved), reportTime (the schedule), images {n: key} and audioFilePath from its files,
     * hasOrder, and checkIns (its check-in and check-out as chkType, chkTime, chkLat, chkLong).
     */
    static JsonObject meetingJson(Store store, JsonObject meeting) {
        JsonObject json = new JsonObject();
        boolean attendance = "ATTENDANCE".equals(Store.str(meeting, "type"));
        json.add(attendance ? "attendanceId" : "meetingId", meeting.get("meetingId"));
        json.addProperty("type", attendance ? "Attendance" : "Meeting");
        AccountRoutes.copy(meeting, json, "parentId", "memberId", "routeId", "subject", "companyName", "personName", "product",
                "callSid", "checkInTime", "checkOutTime", "customerMob", "address");
        JsonObject owner = store.first("parents", "parentId", Store.lng(meeting, "parentId", -1));
        json.addProperty("employeeDetail", owner != null ? Store.str(owner, "parentName") : Store.str(meeting, "employeeDetail"));
        String summary = Store.str(meeting, "summary") != null ? Store.str(meeting, "summary") : Store.str(meeting, "description");
        if (summary != null) {
            json.addProperty("summary", summary);
        }
        if (meeting.has("scheduleTime")) {
            json.add("reportTime", meeting.get("scheduleTime"));
        }
        if (!attendance) {
            json.addProperty("status", statusOf(meeting));
            String approval = Store.str(meeting, "approvalStatus");
            json.addProperty("approvalStatus", "APPROVED".equals(approval) ? 1 : "DISAPPROVED".equals(approval) ? 2 : 0);
        }
        JsonArray checkIns = new JsonArray();
        if (meeting.has("checkInTime")) {
            json.addProperty("checkInLatitude", Store.dbl(meeting, "checkInLatitude", Store.dbl(meeting, "latitude", 0)));
            json.addProperty("checkInLongitude", Store.dbl(meeting, "checkInLongitude", Store.dbl(meeting, "longitude", 0)));
            checkIns.add(checkInJson(Store.str(meeting, "status") != null && "UNAVAILABLE".equals(Store.str(meeting, "status")) ? "UNAVAILABLE" : "START",
                    Store.lng(meeting, "checkInTime", 0), json.get("checkInLatitude"), json.get("checkInLongitude")));
        }
        if (meeting.has("checkOutTime") && !"UNAVAILABLE".equals(Store.str(meeting, "status"))) {
            json.addProperty("checkOutLatitude", Store.dbl(meeting, "checkOutLatitude", Store.dbl(meeting, "latitude", 0)));
            json.addProperty("checkOutLongitude", Store.dbl(meeting, "checkOutLongitude", Store.dbl(meeting, "longitude", 0)));
            checkIns.add(checkInJson("COMPLETE", Store.lng(meeting, "checkOutTime", 0), json.get("checkOutLatitude"), json.get("checkOutLongitude")));
        }
        if (checkIns.size() > 0) {
            json.add("checkIns", checkIns);
        }
        JsonObject images = new JsonObject();
        for (String key : filesOf(store, meeting)) {
            if (isAudio(key)) {
                json.addProperty("audioFilePath", key);
            } else {
                images.addProperty(String.valueOf(images.size()), key);
            }
        }
        if (images.size() > 0) {
            json.add("images", images);
        }
        if (attendance) {
            json.addProperty("isPresent", true);
        } else {
            json.addProperty("hasOrder", !store.where("orders", "meetingId", Store.lng(meeting, "meetingId", -1)).isEmpty());
        }
        return json;
    }

    private static JsonObject checkInJson(String type, long time, JsonElement latitude, JsonElement longitude) {
        JsonObject json = new JsonObject();
        json.addProperty("chkType", type);
        json.addProperty("chkTime", time);
        json.add("chkLat", latitude);
        json.add("chkLong", longitude);
        return json;
    }

    /** A business member's attendance row: isPresent and the first check-in and last check-out of the window. */
    private static JsonObject attendanceRow(Store store, long parentId, JsonObject member, long[] window) {
        JsonObject row = new JsonObject();
        String name = nameOf(store, member);
        row.addProperty("parentId", parentId);
        row.add("memberId", member.get("memberId"));
        row.addProperty("personName", name);
        row.addProperty("employeeDetail", name);
        JsonObject first = null;
        JsonObject last = null;
        for (JsonObject meeting : sorted(attendanceOf(store, parentId))) {
            if (GroupRoutes.between(Store.lng(meeting, "checkInTime", -1), window[0], window[1])) {
                if (first == null) {
                    first = meeting;
                }
                last = meeting;
            }
        }
        row.addProperty("isPresent", first != null);
        if (first != null) {
            row.add("attendanceId", first.get("meetingId"));
            row.add("checkInTime", first.get("checkInTime"));
            row.addProperty("checkInLatitude", Store.dbl(first, "checkInLatitude", Store.dbl(first, "latitude", 0)));
            row.addProperty("checkInLongitude", Store.dbl(first, "checkInLongitude", Store.dbl(first, "longitude", 0)));
            if (last.has("checkOutTime")) {
                row.add("checkOutTime", last.get("checkOutTime"));
                row.addProperty("checkOutLatitude", Store.dbl(last, "checkOutLatitude", Store.dbl(last, "latitude", 0)));
                row.addProperty("checkOutLongitude", Store.dbl(last, "checkOutLongitude", Store.dbl(last, "longitude", 0)));
            }
        }
        return row;
    }

    static String statusOf(JsonObject meeting) {
        if (Store.str(meeting, "status") != null) {
            return Store.str(meeting, "status");
        }
        return meeting.has("checkOutTime") ? "COMPLETE" : meeting.has("checkInTime") ? "START" : "PENDING";
    }

    /** The meeting's files, then the objects stored under its key meetings/{meetingId}/ (the app's uploads). */
    static List<String> filesOf(Store store, JsonObject meeting) {
        List<String> keys = new ArrayList<>();
        for (JsonElement file : Store.array(meeting, "files")) {
            keys.add(file.getAsString());
        }
        String prefix = "meetings/" + Store.lng(meeting, "meetingId", -1) + "/";
        for (JsonObject object : store.where("s3Objects", "bucket", "sitetrack")) {
            String key = Store.str(object, "key");
            if (key.startsWith(prefix) && !keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static boolean isAudio(String key) {
        String lower = key.toLowerCase(Locale.ENGLISH);
        return lower.endsWith(".3gp") || lower.endsWith(".amr") || lower.endsWith(".m4a") || lower.endsWith(".mp3");
    }

    /** The company, person and employee filters (contained, case ignored) that the request gives. */
    private static boolean matches(Store store, JsonObject meeting, Request request) {
        JsonObject json = meetingJson(store, meeting);
        for (String key : new String[]{"companyName", "personName", "employeeDetail"}) {
            String wanted = request.string(key);
            if (!blank(wanted)) {
                String value = Store.str(json, key);
                if (value == null || !value.toLowerCase(Locale.ENGLISH).contains(wanted.trim().toLowerCase(Locale.ENGLISH))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static JsonObject meeting(Store store, Request request) {
        long id = request.longValue("meetingId", -1);
        JsonObject meeting = store.first("meetings", "meetingId", id);
        return meeting != null && "MEETING".equals(Store.str(meeting, "type")) ? meeting : null;
    }

    private static List<JsonObject> attendanceOf(Store store, long parentId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject meeting : store.where("meetings", "parentId", parentId)) {
            if ("ATTENDANCE".equals(Store.str(meeting, "type")) && meeting.has("checkInTime")) {
                result.add(meeting);
            }
        }
        return result;
    }

    /** Oldest first, by check-in time or else the schedule. */
    private static List<JsonObject> sorted(List<JsonObject> meetings) {
        List<JsonObject> result = new ArrayList<>(meetings);
        Collections.sort(result, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(timeOf(a), timeOf(b));
            }
        });
        return result;
    }

    private static long timeOf(JsonObject meeting) {
        return Store.lng(meeting, "checkInTime", Store.lng(meeting, "scheduleTime", 0));
    }

    private static boolean onDay(JsonObject meeting, long[] window) {
        return GroupRoutes.between(Store.lng(meeting, "scheduleTime", -1), window[0], window[1])
                || GroupRoutes.between(Store.lng(meeting, "checkInTime", -1), window[0], window[1]);
    }

    /** startTime and endTime of the request; today when they are missing. */
    private static long[] window(Request request) {
        long start = request.longValue("startTime", 0);
        if (start <= 0) {
            start = Store.dayStart(System.currentTimeMillis());
        }
        long end = request.longValue("endTime", 0);
        if (end < start) {
            end = start + DAY_MS - 1;
        }
        return new long[]{start, end};
    }

    // ---- groups and members -----------------------------------------------------------------

    private static boolean isStaff(JsonObject member) {
        String type = Store.str(member, "memberType");
        return member.has("parentId") && ("MEMBER".equals(type) || "SUBMEMBER".equals(type));
    }

    /** The groups of these types that the parent administers. */
    private static List<JsonObject> adminGroups(Store store, long parentId, List<String> types) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject group : store.list("groups")) {
            if (!types.contains(Store.str(group, "groupType"))) {
                continue;
            }
            JsonObject member = GroupRoutes.memberOf(group, parentId);
            if (Store.lng(group, "groupAdminId", -1) == parentId || (member != null && "GROUP_ADMIN".equals(Store.str(member, "memberType")))) {
                result.add(group);
            }
        }
        return result;
    }

    private static Set<Long> groupIds(Store store, long parentId, List<String> types) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonObject group : adminGroups(store, parentId, types)) {
            ids.add(Store.lng(group, "groupId", -1));
        }
        return ids;
    }

    /** The staff of the parent's business groups by parentId (the parent alone when they administer none). */
    private static Map<Long, JsonObject> businessPeople(Store store, long parentId) {
        Map<Long, JsonObject> people = new LinkedHashMap<>();
        for (JsonObject group : adminGroups(store, parentId, BUSINESS_TYPES)) {
            for (JsonElement element : Store.array(group, "members")) {
                JsonObject member = element.getAsJsonObject();
                long person = Store.lng(member, "parentId", -1);
                if (isStaff(member) && !people.containsKey(person)) {
                    people.put(person, member);
                }
            }
        }
        if (people.isEmpty()) {
            JsonObject[] membership = businessMembership(store, parentId);
            if (membership != null) {
                people.put(parentId, membership[1]);
            }
        }
        return people;
    }

    /** {group, member} of the parent's first business group (meeting groups first), or null. */
    private static JsonObject[] businessMembership(Store store, long parentId) {
        JsonObject[] found = null;
        for (JsonObject group : store.list("groups")) {
            JsonObject member = GroupRoutes.memberOf(group, parentId);
            if (member == null || !BUSINESS_TYPES.contains(Store.str(group, "groupType"))) {
                continue;
            }
            if (MEETING_GROUP_TYPES.contains(Store.str(group, "groupType"))) {
                return new JsonObject[]{group, member};
            }
            if (found == null) {
                found = new JsonObject[]{group, member};
            }
        }
        return found;
    }

    /** The member's first name, else the account's name. */
    static String nameOf(Store store, JsonObject member) {
        if (Store.str(member, "firstName") != null) {
            return Store.str(member, "firstName");
        }
        JsonObject parent = store.first("parents", "parentId", Store.lng(member, "parentId", -1));
        return parent != null ? Store.str(parent, "parentName") : "Member " + Store.str(member, "memberId");
    }

    // ---- route stops ------------------------------------------------------------------------

    /**
     * The member's meeting route in the group (by memberId, or the account's memberParentId), with
     * each stop given its own day and id; created empty when asked to and missing.
     */
    private static JsonObject routeOf(Store store, JsonObject group, JsonObject member, boolean create) {
        long groupId = Store.lng(group, "groupId", -1);
        JsonObject route = null;
        for (JsonObject candidate : store.where("routes", "groupId", groupId)) {
            if (Store.lng(candidate, "memberId", -1) == Store.lng(member, "memberId", -2)
                    || (member.has("parentId") && Store.lng(candidate, "memberParentId", -1) == Store.lng(member, "parentId", -2))) {
                route = candidate;
                break;
            }
        }
        if (route == null) {
            if (!create) {
                return null;
            }
            route = new JsonObject();
            route.addProperty("groupId", groupId);
            route.add("parentId", group.get("groupAdminId"));
            if (member.has("parentId")) {
                route.add("memberParentId", member.get("parentId"));
            }
            route.add("memberId", member.get("memberId"));
            route.addProperty("name", nameOf(store, member) + " - meetings");
            route.addProperty("days", "");
            route.addProperty("status", "ACTIVE");
            route.add("stops", new JsonArray());
            store.insert("routes", route, "routeId");
        }
        if (!route.has("stops") || !route.get("stops").isJsonArray()) {
            route.add("stops", new JsonArray());
        }
        JsonArray perDay = new JsonArray();
        boolean changed = false;
        List<String> routeDays = new ArrayList<>();
        for (String day : Store.str(route, "days") == null ? new String[0] : Store.str(route, "days").split(",")) {
            if (weekday(day) != null) {
                routeDays.add(weekday(day));
            }
        }
        for (JsonElement element : route.getAsJsonArray("stops")) {
            JsonObject stop = element.getAsJsonObject();
            if ((stop.has("day") && !stop.get("day").isJsonNull()) || routeDays.isEmpty()) {
                if (!stop.has("stopId")) {
                    stop.addProperty("stopId", store.nextId());
                }
                perDay.add(stop);
                continue;
            }
            changed = true;
            for (String day : routeDays) {
                JsonObject copy = Store.copy(stop);
                copy.addProperty("stopId", store.nextId());
                copy.addProperty("day", day);
                perDay.add(copy);
            }
        }
        if (changed) {
            route.add("stops", perDay);
        }
        return route;
    }

    /** The route's stops of one weekday, in their order. */
    private static List<JsonObject> stopsOn(JsonObject route, String day) {
        List<JsonObject> stops = new ArrayList<>();
        for (JsonElement element : Store.array(route, "stops")) {
            JsonObject stop = element.getAsJsonObject();
            if (day.equals(Store.str(stop, "day"))) {
                stops.add(stop);
            }
        }
        Collections.sort(stops, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Store.lng(a, "position", 0), Store.lng(b, "position", 0));
            }
        });
        return stops;
    }

    private static JsonObject stopJson(JsonObject stop, int position) {
        JsonObject json = new JsonObject();
        json.add("id", stop.get("stopId"));
        json.addProperty("latitude", Store.dbl(stop, "latitude", 0));
        json.addProperty("longitude", Store.dbl(stop, "longitude", 0));
        json.addProperty("wayPointId", position);
        json.addProperty("meetingPlaceName", Store.str(stop, "stopName"));
        if (Store.str(stop, "address") != null) {
            json.addProperty("meetingPlaceAddr", Store.str(stop, "address"));
        }
        if (stop.has("reportTime")) {
            json.add("reportTime", stop.get("reportTime"));
        }
        return json;
    }

    /** The route's days: the weekdays that have stops, in week order. */
    private static void updateDays(JsonObject route) {
        StringBuilder days = new StringBuilder();
        for (String day : WEEK) {
            if (!stopsOn(route, day).isEmpty()) {
                days.append(days.length() == 0 ? "" : ",").append(day);
            }
        }
        route.addProperty("days", days.toString());
    }

    /** "MON".."SUN" for a day name or its first three letters (any case), else null. */
    static String weekday(String text) {
        if (text == null || text.trim().length() < 3) {
            return null;
        }
        String day = text.trim().substring(0, 3).toUpperCase(Locale.ENGLISH);
        return WEEK.contains(day) ? day : null;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
