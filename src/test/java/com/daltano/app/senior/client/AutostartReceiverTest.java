package com.daltano.app.senior.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.junior.service.CoreService;
import com.daltano.app.senior.activity.HomeActivity;
import com.vehicle.app.vd.ServerTest;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/**
 * The alarms HomeActivity and AppUtils set, and AutostartReceiver, which they reach: the location
 * alarm starts tracking, the idle alarm (GPS off) also sets itself again for the next minute.
 */
public class AutostartReceiverTest extends ServerTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        loginAsDemo();
    }

    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    private void openHome(boolean gpsOn) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        ParentUser user = new ParentUser();
        user.setParentId(DEMO_PARENT_ID);
        user.setEmailId(DEMO_EMAIL);
        user.save();
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarm(655) != null;
            }
        });
    }

    private Intent startedTracking() {
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("tracking started", started);
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void homesLocationAlarmStartsTracking() {
        openHome(true);
        ScheduledAlarm location = alarm(655);
        assertEquals(AlarmManager.RTC_WAKEUP, location.getType());
        assertEquals(LocationTracker2.minIntervalMs.get(), location.getIntervalMs());
        assertNull("no idle alarm while GPS is on", alarm(665));
        shadowOf(app).clearStartedServices();

        alarms.fireAlarm(location);

        assertEquals("alarm", startedTracking().getStringExtra("origin"));
    }

    @Test
    public void theIdleAlarmWakesTrackingEachMinuteUntilGpsIsOn() {
        openHome(false);
        ScheduledAlarm idle = alarm(665);
        assertEquals(AlarmManager.RTC_WAKEUP, idle.getType());
        assertTrue(idle.isAllowWhileIdle());
        long inAMinute = System.currentTimeMillis() + 60000;
        assertTrue(Math.abs(idle.getTriggerAtMs() - inAMinute) < 5000);
        assertEquals(AutostartReceiver.IDLE_ALARM, shadowOf(idle.operation).getSavedIntent().getStringExtra("alarmType"));

        // the minute has passed: the alarm fires and, GPS being still off, is set again
        prefs().saveLong("NEXT_IDLE_ALARM_TIME", 0);
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(idle);
        assertEquals(AutostartReceiver.IDLE_ALARM, startedTracking().getStringExtra("alarmType"));
        assertNotNull(alarm(665));

        // with GPS back on it is not set again
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        prefs().saveLong("NEXT_IDLE_ALARM_TIME", 0);
        ScheduledAlarm again = alarm(665);
        alarms.fireAlarm(again);
        startedTracking();
        assertNull(alarm(665));
    }

    @Test
    public void theIdleAlarmIsSetOnlyOncePerMinute() {
        AppUtils.scheduleIdleAlarm(app, 801);
        ScheduledAlarm first = alarm(665);
        assertNotNull(first);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(first.operation);

        AppUtils.scheduleIdleAlarm(app, 801);

        assertNull(alarm(665));
    }

    @Test
    public void afterBootOnlyALoggedInUserIsTracked() {
        prefs().editor.putBoolean("IsLoggedIn", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        loginAsDemo();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Intent.ACTION_BOOT_COMPLETED, startedTracking().getStringExtra("origin"));
    }
}
