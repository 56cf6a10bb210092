package com.daltano.app.junior.jobbschedler;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by SmartSchedulerAlarmReceiver with the extras of a JobDispatcher alarm; runs that
 * alarm's job (extra JobDispatcher.EXTRA_JOB_ID) on the service's worker thread.
 */
public class SmartSchedulerAlarmReceiverService extends IntentService {

    public SmartSchedulerAlarmReceiverService() {
        super(SmartSchedulerAlarmReceiverService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int jobId = intent == null ? -1 : intent.getIntExtra(JobDispatcher.EXTRA_JOB_ID, -1);
        if (jobId != -1) {
            JobDispatcher.getInstance(getApplicationContext()).runAlarmJob(jobId);
        }
    }
}
