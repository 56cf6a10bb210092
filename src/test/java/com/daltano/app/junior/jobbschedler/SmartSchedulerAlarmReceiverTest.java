package com.daltano.app.junior.jobbschedler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * An alarm reaching SmartSchedulerAlarmReceiver starts SmartSchedulerAlarmReceiverService.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSchedulerAlarmReceiverTest {

    @Test
    public void anAlarmWithoutExtrasStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, SmartSchedulerAlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals(SmartSchedulerAlarmReceiverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
