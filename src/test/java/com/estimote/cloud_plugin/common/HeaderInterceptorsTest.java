package com.estimote.cloud_plugin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The three header interceptors in a real OkHttp chain, ended by an interceptor that answers. */
@RunWith(RobolectricTestRunner.class)
public class HeaderInterceptorsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<Request> sent = new AtomicReference<>();

    private Request send(SharedPreferencesProvider preferences) throws Exception {
        CloudUserAgentProvider userAgent = new CloudUserAgentProvider(context,
                new CloudSdkInfo("1.2.0", "vd-estimote", "15"), Charset.forName("ASCII").newEncoder());
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ContentTypeHeaderInterceptor())
                .addInterceptor(new UserAgentHeaderInterceptor(userAgent))
                .addInterceptor(new AuthorizationHeaderInterceptor(preferences,
                        new EstimoteCloudCredentials("vd-app", "s3cret")))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) {
                        sent.set(chain.request());
                        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK")
                                .body(ResponseBody.create(MediaType.get("application/json"), "[]")).build();
                    }
                })
                .build();
        client.newCall(new Request.Builder().url("https://cloud.example/v2/mesh").build()).execute().close();
        return sent.get();
    }

    @Test
    public void basicCredentialsUntilACookieIsStored() throws Exception {
        SharedPreferencesProvider preferences = new SharedPreferencesProvider(context);
        Request request = send(preferences);
        assertEquals("application/json", request.header("Accept"));
        assertEquals("Basic dmQtYXBwOnMzY3JldA==", request.header("Authorization"));
        assertNull(request.header("Cookie"));
        String userAgent = request.header("User-Agent");
        assertTrue(userAgent, userAgent.endsWith("; Android 15) vd-estimote/1.2.0 like EstimoteSDK/4.12.0"));

        preferences.setAuthCookie("estimote_session=abc");
        request = send(new SharedPreferencesProvider(context));
        assertEquals("estimote_session=abc", request.header("Cookie"));
        assertNull(request.header("Authorization"));
    }
}
