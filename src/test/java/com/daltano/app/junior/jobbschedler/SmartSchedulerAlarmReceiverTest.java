package com.daltano.app.junior.jobbschedler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/**
 * Scheduled jobs: an alarm job runs through SmartSchedulerAlarmReceiver and
 * SmartSchedulerAlarmReceiverService, a periodic task through GcmNetworkManager and
 * SmartSchedulerPeriodicTaskService; each run calls the job's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class JobDispatcherTest {

    private Application app;
    private ShadowAlarmManager alarms;
    private JobDispatcher dispatcher;
    private final CountDownLatch ran = new CountDownLatch(1);
    private final JobDispatcher.JobCallback callback = new JobDispatcher.JobCallback() {
        @Override
        public void onJobScheduled(Context context, JobInfo job) {
            ran.countDown();
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        dispatcher = JobDispatcher.getInstance(app);
    }

    /** The service the fired alarm started, as the system would start it. */
    private Intent fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void anAlarmJobRunsOnceAfterItsInterval() throws Exception {
        assertTrue(dispatcher.addJob(new JobInfo(41, JobDispatcher.JOB_TYPE_ALARM, "upload", callback, false, 0, false, 60000)));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(41, shadowOf(alarm.operation).getRequestCode());

        Intent start = fire(alarm);
        assertEquals(SmartSchedulerAlarmReceiverService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SmartSchedulerAlarmReceiverService.class, start).create().startCommand(0, 1);

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertFalse("a one-off job is done", dispatcher.contains(41));
    }

    @Test
    public void aPeriodicTaskRunsEachPeriodUntilRemoved() throws Exception {
        assertTrue(dispatcher.addJob(new JobInfo(42, JobDispatcher.JOB_TYPE_PERIODIC_TASK, "daily-report", callback, false,
                Task.NETWORK_STATE_CONNECTED, true, 15 * 60000)));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(15 * 60000, alarm.getIntervalMs());

        Intent start = fire(alarm);
        assertEquals(SmartSchedulerPeriodicTaskService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SmartSchedulerPeriodicTaskService.class, start).create().startCommand(0, 1);

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(dispatcher.contains(42));
        assertTrue(dispatcher.removeJob(42));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void jobsWithoutCallbackOrIntervalAreRefused() {
        assertFalse(dispatcher.addJob(new JobInfo(43, JobDispatcher.JOB_TYPE_ALARM, "x", null, false, 0, false, 60000)));
        assertFalse(dispatcher.addJob(new JobInfo(44, JobDispatcher.JOB_TYPE_ALARM, "x", callback, false, 0, true, 0)));
        assertFalse(dispatcher.addJob(new JobInfo(45, JobDispatcher.JOB_TYPE_PERIODIC_TASK, null, callback, false, 0, true, 60000)));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void anAlarmWithoutExtrasStartsTheServiceWithNothingToRun() {
        app.sendBroadcast(new Intent(app, SmartSchedulerAlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals(SmartSchedulerAlarmReceiverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
