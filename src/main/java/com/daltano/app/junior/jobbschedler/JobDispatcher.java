package com.daltano.app.junior.jobbschedler;

import android.content.Context;
import android.os.Bundle;

import com.daltano.app.familyhawkutil.Logger;

/**
 * Runs the scheduled job (JobInfo) of a GCM task run by its tag. Nothing in the app schedules a
 * job (JobInfo has no constructor), so a run finds none and is only logged.
 */
public final class JobDispatcher {

    /** Called on a worker thread each time the job runs. */
    public interface JobCallback {
        void onJobScheduled(Context context, JobInfo job);
    }

    private static final String TAG = Logger.makeLogTag(JobDispatcher.class);
    private static final JobDispatcher INSTANCE = new JobDispatcher();

    private JobDispatcher() {
    }

    public static JobDispatcher getInstance(Context context) {
        return INSTANCE;
    }

    /** A run of a GCM task (from SmartSchedulerPeriodicTaskService). */
    public void runTask(String tag, Bundle extras) {
        Logger.debug(TAG, "No job scheduled for " + tag);
    }
}
