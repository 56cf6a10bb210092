package com.daltano.app.familyhawkutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private Context context;
    private HttpServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ChildPreferences.getInstance(context).setServerUrl(null);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void rewriteKeepsPathAndQueryAndOnlyAppliesWhenSet() {
        ApiClient.getInstance(context);
        String url = "https://api.example/get-route-info?groupId=3";
        assertEquals(url, ApiClient.rewriteUrl(url));

        ChildPreferences.getInstance(context).setServerUrl("http://127.0.0.1:43567/");
        assertEquals("http://127.0.0.1:43567/get-route-info?groupId=3", ApiClient.rewriteUrl(url));
        assertEquals("http://127.0.0.1:43567?q=1", ApiClient.rewriteUrl("http://host.example:8080?q=1"));
        assertEquals("geo:1,2", ApiClient.rewriteUrl("geo:1,2"));
    }

    @Test
    public void postSendsJsonToTheServerSettingAndAnswersOnTheMainThread() throws Exception {
        final AtomicReference<String> seen = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + read(exchange.getRequestBody()));
            byte[] answer = "{\"status\":\"SUCCESS\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        ChildPreferences.getInstance(context).setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());

        ApiClient.ApiResponse response = send("https://app.tracker.example/mobile/login?v=19",
                new JSONObject().put("emailId", "a@b.example"));

        assertEquals(ApiClient.ApiResponse.SUCCESS, response.statusCode);
        assertEquals("SUCCESS", new JSONObject(response.body).getString("status"));
        assertEquals("POST /mobile/login?v=19 application/json; charset=utf-8 {\"emailId\":\"a@b.example\"}", seen.get());
    }

    @Test
    public void aFailedConnectionGivesMinus100WithAMessage() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ChildPreferences.getInstance(context).setServerUrl("http://127.0.0.1:" + closedPort);

        ApiClient.ApiResponse response = send("https://api.example/changepassword", new JSONObject());

        assertEquals(ApiClient.ApiResponse.FAILURE, response.statusCode);
        assertNotNull(response.message);
        assertNull(response.body);
    }

    /** Posts and idles the main looper until the callback has run there. */
    private ApiClient.ApiResponse send(String url, JSONObject body) throws InterruptedException {
        final AtomicReference<ApiClient.ApiResponse> answer = new AtomicReference<>();
        final AtomicBoolean onMainThread = new AtomicBoolean();
        ApiClient.getInstance(context).post(url, body, response -> {
            onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
            answer.set(response);
        });
        long deadline = System.currentTimeMillis() + 15000;
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no callback", answer.get());
        assertTrue("callback off the main thread", onMainThread.get());
        return answer.get();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
