package com.daltano.app.familyhawkutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daltano.app.junior.models.AppSession;
import com.daltano.app.senior.activity.DummyActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.fabric.sdk.android.Fabric;

/**
 * What MyApplication starts: Crashlytics, and the session log (AppLifecycleTracker), which stores
 * an AppSession from the first resume until every activity has stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTrackerTest {

    /** The counters are static: activities of earlier tests in this JVM that never stopped are forgotten. */
    @Before
    public void resetCounters() throws Exception {
        for (String name : new String[]{"pausedCount", "startedCount", "stoppedCount", "resumedCount", "session"}) {
            Field field = AppLifecycleTracker.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == int.class ? (Object) 0 : null);
        }
    }

    @Test
    public void theAppStartsCrashlytics() {
        assertTrue(Fabric.isInitialized());
    }

    @Test
    public void aSessionLastsFromTheFirstResumeUntilEveryActivityHasStopped() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, AppSession.listAll(AppSession.class).size());
        controller.pause().stop();

        List<AppSession> sessions = AppSession.listAll(AppSession.class);
        assertEquals(1, sessions.size());
        assertTrue(sessions.get(0).getsT() > 0);
        assertTrue(sessions.get(0).geteT() >= sessions.get(0).getsT());
    }

    @Test
    public void theRestartTrampolineFinishesAtOnce() {
        ActivityController<DummyActivity> controller = Robolectric.buildActivity(DummyActivity.class).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void anActivityStoppedBeforeItsFirstResumeLeavesNoSession() {
        Robolectric.buildActivity(Activity.class).create().start().stop().destroy();

        assertEquals(0, AppSession.listAll(AppSession.class).size());
    }
}
