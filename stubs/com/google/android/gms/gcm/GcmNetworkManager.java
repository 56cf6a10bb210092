// Stand-in for the GCM network manager (play-services-gcm), which no reachable registry serves.
// Tasks are scheduled with AlarmManager and run by starting their GcmTaskService (which needs its
// <service> entry in the manifest, as with the real library).
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;

    private static GcmNetworkManager instance;

    private final Context context;
    /** Scheduled tasks (service/tag) and until when they stand (a one-off ends after its run). */
    private final Map<String, Long> scheduled = new HashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    /** One per application (a new application context, as in each Robolectric test, gets a new one). */
    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GcmNetworkManager(app);
        }
        return instance;
    }

    /**
     * Sets an alarm that starts the task's service with the task's tag: a one-off task
     * within its execution window, a periodic task every period. A task with the same tag and
     * service replaces a scheduled one only if it was built with setUpdateCurrent(true).
     */
    public synchronized void schedule(Task task) {
        String key = task.serviceName + "/" + task.tag;
        Long standsUntil = scheduled.get(key);
        if (!task.updateCurrent && standsUntil != null && standsUntil > SystemClock.elapsedRealtime()) {
            return;
        }
        PendingIntent run = runIntent(task.serviceName, task.tag, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (task instanceof PeriodicTask) {
            long periodMillis = ((PeriodicTask) task).periodSeconds * 1000L;
            alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + periodMillis, periodMillis, run);
            scheduled.put(key, Long.MAX_VALUE);
        } else {
            OneoffTask oneoff = (OneoffTask) task;
            alarms.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + oneoff.windowStartSeconds * 1000L,
                    (oneoff.windowEndSeconds - oneoff.windowStartSeconds) * 1000L, run);
            scheduled.put(key, SystemClock.elapsedRealtime() + oneoff.windowEndSeconds * 1000L);
        }
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        scheduled.remove(service.getName() + "/" + tag);
        PendingIntent run = runIntent(service.getName(), tag, PendingIntent.FLAG_NO_CREATE);
        if (run != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(run);
            run.cancel();
        }
    }

    private PendingIntent runIntent(String serviceName, String tag, int flag) {
        // the data URI tells the tasks apart (alarms compare intents without their extras)
        Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setComponent(new ComponentName(context, serviceName))
                .setData(new Uri.Builder().scheme("gcmtask").authority(serviceName).appendPath("run").appendPath(tag).build())
                .putExtra(GcmTaskService.EXTRA_TAG, tag);
        return PendingIntent.getService(context, 0, intent, flag | PendingIntent.FLAG_IMMUTABLE);
    }
}
