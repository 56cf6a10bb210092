package com.daltano.app.familyhawkutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daltano.app.senior.model.DashboardModel;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * The server replacement (stubs/backend) through the app's own ApiClient, with the URLs the app's
 * screens use: ChildPreferences' server URL sends them all to the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServerApiClientTest {

    private static final String LOGIN_URL = "https://app.tracker.example/mobile/login";

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        server = BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        ChildPreferences.getInstance(context).setServerUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        ChildPreferences.getInstance(context).setServerUrl(null);
        server.stop();
    }

    /** Sends like the screens do and waits for the callback on the main looper. */
    private ApiClient.ApiResponse send(String url, JSONObject body, int method) throws InterruptedException {
        final AtomicReference<ApiClient.ApiResponse> answer = new AtomicReference<>();
        ApiClient.getInstance(context).post(url, body, method, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                answer.set(response);
            }
        });
        long deadline = System.nanoTime() + 15000000000L;
        while (answer.get() == null && System.nanoTime() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no answer from the server", answer.get());
        return answer.get();
    }

    private ApiClient.ApiResponse login(String email, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("emailId", email);
        body.put("password", password);
        body.put("offsetTime", 19800000);
        body.put("deviceId", "robolectric-device");
        return send(LOGIN_URL, body, ApiClient.METHOD_POST);
    }

    @Test
    public void loginWithTheRightPasswordGivesWhatLoginAndHomeRead() throws Exception {
        ApiClient.ApiResponse response = login("demo@vd.example", "demo1234");
        assertEquals(ApiClient.ApiResponse.SUCCESS, response.statusCode);
        JSONObject json = new JSONObject(response.body);
        assertEquals("SUCCESS", json.getString("status"));
        assertTrue(json.get("payLoad") instanceof JSONObject);
        JSONObject payLoad = json.getJSONObject("payLoad");
        // LoginActivity.attemptLogin
        assertEquals(1001L, Long.parseLong(payLoad.getString("parentId")));
        assertFalse(payLoad.getString("authToken").isEmpty());
        assertEquals("Demo Admin", payLoad.getString("parentName"));
        assertEquals("9800000001", payLoad.getString("mobileNo"));
        assertTrue(payLoad.optLong("serverTime") > 0);
        assertTrue(payLoad.optInt("androidMinimumVersionCode") <= 19);
        assertEquals(4101L, payLoad.optLong("tempDeviceId"));
        // HomeActivity.applyLoginPayload
        assertTrue(payLoad.optBoolean("isAdmin"));
        assertTrue(payLoad.get("groupList") instanceof JSONArray);
        JSONArray groups = payLoad.getJSONArray("groupList");
        assertEquals(9, groups.length());
        for (int i = 0; i < groups.length(); i++) {
            assertTrue(groups.getJSONObject(i).has("groupType"));
            assertTrue(groups.getJSONObject(i).optLong("groupId") > 0);
        }
        assertTrue(payLoad.optInt("notificationCount") > 0);
        DashboardModel model = new DashboardModel();
        assertTrue(model.parseFromJson(payLoad) > 0);
        assertEquals(Long.valueOf(4), model.getCarListSize());
        assertEquals(4L, model.getIdleCount() + model.getRunningCount() + model.getSwitchedOffCount()
                + model.getUnavailableCount());
    }

    @Test
    public void loginWithAWrongPasswordGivesTheErrorMessage() throws Exception {
        ApiClient.ApiResponse response = login("demo@vd.example", "not-the-password");
        assertEquals(ApiClient.ApiResponse.SUCCESS, response.statusCode);
        JSONObject json = new JSONObject(response.body);
        assertFalse(json.getString("status").equals("SUCCESS"));
        assertFalse(json.has("payLoad"));
        assertFalse(json.getJSONObject("err").getString("errorMessage").isEmpty());
    }

    @Test
    public void aChangedPasswordIsTheOneLoginAcceptsAfterwards() throws Exception {
        JSONObject change = new JSONObject();
        change.put("emailId", "demo@vd.example");
        change.put("newPassword", "changed-9");
        ApiClient.ApiResponse changed = send("https://api.example/changepassword", change, ApiClient.METHOD_POST);
        assertEquals(ApiClient.ApiResponse.SUCCESS, changed.statusCode);
        assertTrue(new JSONObject(changed.body).getString("status").equalsIgnoreCase("success"));

        assertTrue(new JSONObject(login("demo@vd.example", "demo1234").body).has("err"));
        JSONObject json = new JSONObject(login("demo@vd.example", "changed-9").body);
        assertEquals("SUCCESS", json.getString("status"));
        assertEquals(1001L, json.getJSONObject("payLoad").optLong("parentId"));
    }

    @Test
    public void groupsListTakesParentIdFromTheQuery() throws Exception {
        ApiClient.ApiResponse response = send(
                "https://app.tracking-service.example/parent/get-groups-list?parentId=1001&currentVersion=19",
                null, ApiClient.METHOD_GET);
        assertEquals(ApiClient.ApiResponse.SUCCESS, response.statusCode);
        JSONObject payLoad = new JSONObject(response.body).getJSONObject("payLoad");
        assertEquals(25, payLoad.optInt("maxBusinessLimit"));
        assertEquals(9, payLoad.getJSONArray("groupList").length());
    }

    @Test
    public void forgotPasswordFailsForAnUnknownEmail() throws Exception {
        assertEquals(ApiClient.ApiResponse.SUCCESS,
                send("https://api.example/reset/generate?emailId=demo%40vd.example", null, ApiClient.METHOD_GET).statusCode);
        ApiClient.ApiResponse unknown =
                send("https://api.example/reset/generate?emailId=nobody%40vd.example", null, ApiClient.METHOD_GET);
        assertEquals(ApiClient.ApiResponse.FAILURE, unknown.statusCode);
        assertEquals("No account is registered with nobody@vd.example", unknown.message);
    }
}
