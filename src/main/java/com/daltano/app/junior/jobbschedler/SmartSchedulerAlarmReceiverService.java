package com.daltano.app.junior.jobbschedler;

import android.app.IntentService;
import android.content.Intent;

import com.daltano.app.familyhawkutil.Logger;

/**
 * Started by SmartSchedulerAlarmReceiver with the alarm's extras. Nothing in the app sets such an
 * alarm, so there is no job to run; the start is only logged.
 */
public class SmartSchedulerAlarmReceiverService extends IntentService {
    private static final String TAG = Logger.makeLogTag(SmartSchedulerAlarmReceiverService.class);

    public SmartSchedulerAlarmReceiverService() {
        super(SmartSchedulerAlarmReceiverService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(TAG, "No job scheduled for alarm " + (intent == null ? null : intent.getExtras()));
    }
}
