package com.vehicle.app.vd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.senior.activity.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Base of the tests that run the app against the server replacement: starts it on a free loopback
 * port, points the app's server setting at it, and logs the demo parent in as LoginActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    public static final String DEMO_EMAIL = "demo@vd.example";
    public static final String DEMO_PASSWORD = "demo1234";
    public static final long DEMO_PARENT_ID = 1001;

    protected BackendServer server;

    static {
        // The seed dates records from now ("@N-300m") and the screens ask for today's, so the run
        // takes a zone where it is 20:xx now, and today holds them at any hour here. The zone is
        // chosen once a run, so that every formatter sees the same one.
        if (System.getProperty("vd.test.zone") == null) {
            int offset = (20 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
            System.setProperty("vd.test.zone", String.format(Locale.ROOT, "GMT%+03d:00", offset > 14 ? offset - 24 : offset));
        }
        TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("vd.test.zone")));
    }

    @Before
    public void startServer() {
        server = BackendServer.start();
        prefs().setServerUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ChildPreferences prefs() {
        return ChildPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    protected void loginAsDemo() {
        prefs().saveLoginState(DEMO_EMAIL, DEMO_PARENT_ID);
        prefs().saveString("password", DEMO_PASSWORD);
    }

    /** Runs the main looper until the condition holds (the server's answer came back), or fails after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a screen as the app does: CommonActivity with its frag_name, the extras becoming its arguments. */
    protected <T extends Fragment> T openScreen(String fragName, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class);
        intent.putExtra("frag_name", fragName);
        if (extras != null) {
            intent.putExtras(extras);
        }
        AppCompatActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(fragName);
        return fragment;
    }
}
