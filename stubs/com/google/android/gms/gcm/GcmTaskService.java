// Stand-in for the GCM network manager (play-services-gcm), which no reachable registry serves.
// Nothing in the app schedules a task; a GcmTaskService started with the execute action runs one.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the tasks scheduled for it: each start with the execute action runs onRunTask on a worker
 * thread.
 */
public abstract class GcmTaskService extends Service {
    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
    static final String EXTRA_TAG = "tag";

    private int runningTasks;

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !SERVICE_ACTION_EXECUTE_TASK.equals(intent.getAction())) {
            stopIfIdle(startId);
            return START_NOT_STICKY;
        }
        final String tag = intent.getStringExtra(EXTRA_TAG);
        synchronized (this) {
            runningTasks++;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onRunTask(new TaskParams(tag));
                } finally {
                    synchronized (GcmTaskService.this) {
                        runningTasks--;
                    }
                    stopIfIdle(startId);
                }
            }
        }, "GcmTask " + tag).start();
        return START_NOT_STICKY;
    }

    private synchronized void stopIfIdle(int startId) {
        if (runningTasks == 0) {
            stopSelf(startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
