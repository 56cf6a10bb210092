package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server replacement over real HTTP on the plain JVM (the app's client is tested in familyhawkutil). */
public class BackendServerTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int lastStatus;

    private JsonObject send(String method, String pathAndQuery, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        lastStatus = connection.getResponseCode();
        InputStream in = lastStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new JsonParser().parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonObject login(String email, String password) throws Exception {
        return send("POST", "/mobile/login",
                "{\"emailId\":\"" + email + "\",\"password\":\"" + password + "\",\"deviceId\":\"test-device\"}");
    }

    @Test
    public void serverListensOnLoopbackFreePort() {
        assertTrue(server.port() > 0);
        assertEquals("http://127.0.0.1:" + server.port(), server.baseUrl());
    }

    @Test
    public void loginWithTheSeedPasswordGivesTheSessionPayload() throws Exception {
        JsonObject body = login("demo@vd.example", "demo1234");
        assertEquals(200, lastStatus);
        assertEquals("SUCCESS", body.get("status").getAsString());
        JsonObject payLoad = body.getAsJsonObject("payLoad");
        assertEquals(1001L, payLoad.get("parentId").getAsLong());
        assertFalse(payLoad.get("authToken").getAsString().isEmpty());
        assertEquals("Demo Admin", payLoad.get("parentName").getAsString());
        assertTrue(payLoad.get("isAdmin").getAsBoolean());
        assertTrue(payLoad.get("serverTime").getAsJsonPrimitive().isNumber());
        assertEquals(4101L, payLoad.get("tempDeviceId").getAsLong());
        // one group of each type the app knows, each with members
        String types = "";
        for (JsonElement group : payLoad.getAsJsonArray("groupList")) {
            types += group.getAsJsonObject().get("groupType").getAsString() + ",";
            assertTrue(group.getAsJsonObject().getAsJsonArray("groupMembers").size() > 1);
        }
        for (String type : new String[]{"FAMILY", "BUSINESS", "COURIER", "EWAY", "SCHOOL", "VEHICLE", "NEW_BIZZ", "JET", "FLASH"}) {
            assertTrue(type + " in " + types, types.contains(type + ","));
        }
        assertEquals(1, server.store().where("sessions", "parentId", 1001L).size());
    }

    @Test
    public void loginWithAWrongPasswordGivesErr() throws Exception {
        JsonObject body = login("demo@vd.example", "wrong-password");
        assertEquals(200, lastStatus);
        assertEquals("FAILURE", body.get("status").getAsString());
        assertFalse(body.has("payLoad"));
        assertFalse(body.getAsJsonObject("err").get("errorMessage").getAsString().isEmpty());
    }

    @Test
    public void changedPasswordIsTheOneLoginAccepts() throws Exception {
        JsonObject changed = send("POST", "/changepassword", "{\"emailId\":\"demo@vd.example\",\"newPassword\":\"s3cret-new\"}");
        assertEquals("SUCCESS", changed.get("status").getAsString());
        assertEquals("FAILURE", login("demo@vd.example", "demo1234").get("status").getAsString());
        assertEquals("SUCCESS", login("DEMO@vd.example", "s3cret-new").get("status").getAsString());
    }

    @Test
    public void resetIsIssuedForAKnownEmailOnly() throws Exception {
        JsonObject known = send("PUT", "/reset/generate?emailId=demo%40vd.example", "");
        assertEquals(200, lastStatus);
        assertEquals("SUCCESS", known.get("status").getAsString());
        assertNotNull(server.store().first("passwordResets", "emailId", "demo@vd.example"));
        JsonObject unknown = send("PUT", "/reset/generate?emailId=nobody%40vd.example", "");
        assertEquals(404, lastStatus);
        assertEquals("FAILURE", unknown.get("status").getAsString());
    }

    @Test
    public void settingsSyncStoresTheDeviceAndAnswersTheSettings() throws Exception {
        JsonObject body = send("POST", "/save-setting-sync", "{\"emailId\":\"demo@vd.example\",\"parentId\":1001,"
                + "\"deviceId\":\"dev-7\",\"fcmToken\":\"fcm-1\",\"language\":\"hi\",\"type\":\"ANDROID\",\"appVersion\":19}");
        JsonObject payLoad = body.getAsJsonObject("payLoad");
        assertEquals(4101L, payLoad.get("tempDeviceId").getAsLong());
        assertEquals("IN", payLoad.get("isoCode").getAsString());
        JsonObject device = server.store().first("devices", "deviceId", "dev-7");
        assertEquals("fcm-1", device.get("fcmToken").getAsString());
        // the posted language is the parent's from now on
        assertEquals("hi", login("demo@vd.example", "demo1234").getAsJsonObject("payLoad").get("language").getAsString());
        // a parent with an assigned geofence gets it with its points
        JsonObject polygon = send("POST", "/save-setting-sync", "{\"emailId\":\"ravi@vd.example\",\"parentId\":1004}")
                .getAsJsonObject("payLoad").getAsJsonObject("polygon");
        assertEquals(5001L, polygon.get("polygonId").getAsLong());
        assertEquals(4, polygon.getAsJsonArray("points").size());
    }

    @Test
    public void dashboardCountsComeFromTheStore() throws Exception {
        JsonObject payLoad = send("POST", "/new-bizz-dashboard", "{\"parentId\":1001,\"sendGroupData\":false}")
                .getAsJsonObject("payLoad");
        assertFalse(payLoad.has("groupList"));
        long vehicles = server.store().where("vehicles", "ownerId", 1001L).size();
        assertEquals(vehicles, payLoad.get("carListSize").getAsLong());
        assertEquals(vehicles, payLoad.get("idleCount").getAsLong() + payLoad.get("runningCount").getAsLong()
                + payLoad.get("switchedOffCount").getAsLong() + payLoad.get("unavailableCount").getAsLong());
        long unseen = payLoad.get("notificationCount").getAsLong();
        server.store().first("notifications", "seen", false).addProperty("seen", true);
        payLoad = send("POST", "/new-bizz-dashboard", "{\"parentId\":1001}").getAsJsonObject("payLoad");
        assertEquals(unseen - 1, payLoad.get("notificationCount").getAsLong());
    }

    @Test
    public void groupsListReadsParentIdFromTheQuery() throws Exception {
        JsonObject payLoad = send("GET", "/parent/get-groups-list?parentId=1001&currentVersion=19", null)
                .getAsJsonObject("payLoad");
        assertEquals(9, payLoad.getAsJsonArray("groupList").size());
        assertEquals(25, payLoad.get("maxBusinessLimit").getAsInt());
        assertTrue(payLoad.get("remainingBusinessLimit").getAsInt() < 25);
    }

    @Test
    public void loginWithAnInviteCodeJoinsThatGroup() throws Exception {
        JsonObject body = send("POST", "/mobile/login",
                "{\"emailId\":\"meera@vd.example\",\"password\":\"meera1234\",\"inviteCode\":\"FAM2001\"}");
        boolean joined = false;
        for (JsonElement group : body.getAsJsonObject("payLoad").getAsJsonArray("groupList")) {
            joined |= group.getAsJsonObject().get("groupId").getAsLong() == 2001L;
        }
        assertTrue(joined);
        assertNotNull(GroupRoutes.memberOf(server.store().first("groups", "groupId", 2001L), 1006L));
    }

    @Test
    public void logoutEndsTheSessions() throws Exception {
        login("demo@vd.example", "demo1234");
        assertEquals("SUCCESS", send("POST", "/mobile/logout", "{\"parentId\":1001}").get("status").getAsString());
        assertTrue(server.store().where("sessions", "parentId", 1001L).isEmpty());
    }

    @Test
    public void unknownPathIs404() throws Exception {
        send("POST", "/no/such/endpoint", "{}");
        assertEquals(404, lastStatus);
    }

    @Test
    public void seedTimesAreRebasedToNow() {
        long now = System.currentTimeMillis();
        assertEquals(now - 90 * 60000L, Store.parseTime("@N-90m", now).longValue());
        assertEquals(Store.dayStart(now), Store.parseTime("@D0", now).longValue());
        assertEquals(Store.dayStart(now) + 8 * 3600000L + 15 * 60000L, Store.parseTime("@D0 08:15", now).longValue());
        assertTrue(server.store().first("vehicleRecords", "vehicleId", 4001L).get("time").getAsJsonPrimitive().isNumber());
    }
}
