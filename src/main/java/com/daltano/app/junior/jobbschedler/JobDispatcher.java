package com.daltano.app.junior.jobbschedler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.daltano.app.familyhawkutil.Logger;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

/**
 * Runs jobs (JobInfo) when they are due and calls their callback:
 * - JOB_TYPE_ALARM: an AlarmManager alarm (request code = job id) reaches
 *   SmartSchedulerAlarmReceiver, which starts SmartSchedulerAlarmReceiverService, which calls
 *   runAlarmJob(jobId).
 * - JOB_TYPE_PERIODIC_TASK: a GcmNetworkManager task (with the job's tag, network and charging
 *   conditions) runs SmartSchedulerPeriodicTaskService, which calls runTask(tag, extras).
 * A periodic job runs every intervalMillis until removed; another runs once, intervalMillis after
 * it was added. Jobs are kept in memory (their callbacks are objects), so they are added again
 * after the process restarts.
 */
public final class JobDispatcher {
    public static final int JOB_TYPE_ALARM = 1;
    public static final int JOB_TYPE_PERIODIC_TASK = 2;
    public static final String EXTRA_JOB_ID = "jobId";

    /** Called on a worker thread each time the job runs. */
    public interface JobCallback {
        void onJobScheduled(Context context, JobInfo job);
    }

    private static final String TAG = Logger.makeLogTag(JobDispatcher.class);
    private static JobDispatcher instance;

    private final Context context;
    private final SparseArray<JobInfo> jobs = new SparseArray<>();

    private JobDispatcher(Context context) {
        this.context = context;
    }

    public static synchronized JobDispatcher getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new JobDispatcher(app);
        }
        return instance;
    }

    /**
     * Schedules the job in place of any job with the same id. False, and nothing scheduled, for a
     * job without a callback or a positive interval, a periodic task without a tag, or an unknown
     * type.
     */
    public synchronized boolean addJob(JobInfo job) {
        if (job == null || job.getJobScheduledCallback() == null || job.getIntervalMillis() <= 0) {
            return false;
        }
        if (job.getJobType() == JOB_TYPE_ALARM) {
            removeJob(job.getJobId());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarm = alarmIntent(job.getJobId(), PendingIntent.FLAG_UPDATE_CURRENT);
            long firstRun = SystemClock.elapsedRealtime() + job.getIntervalMillis();
            if (job.isPeriodic()) {
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstRun, job.getIntervalMillis(), alarm);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstRun, alarm);
            }
        } else if (job.getJobType() == JOB_TYPE_PERIODIC_TASK && !TextUtils.isEmpty(job.getTag())) {
            removeJob(job.getJobId());
            long seconds = Math.max(1, job.getIntervalMillis() / 1000);
            Task task;
            if (job.isPeriodic()) {
                task = new PeriodicTask.Builder()
                        .setService(SmartSchedulerPeriodicTaskService.class)
                        .setTag(job.getTag())
                        .setPeriod(seconds)
                        .setRequiredNetwork(job.getNetworkType())
                        .setRequiresCharging(job.isRequireCharging())
                        .setUpdateCurrent(true)
                        .build();
            } else {
                task = new OneoffTask.Builder()
                        .setService(SmartSchedulerPeriodicTaskService.class)
                        .setTag(job.getTag())
                        .setExecutionWindow(seconds, seconds + Math.max(1, seconds / 10))
                        .setRequiredNetwork(job.getNetworkType())
                        .setRequiresCharging(job.isRequireCharging())
                        .setUpdateCurrent(true)
                        .build();
            }
            GcmNetworkManager.getInstance(context).schedule(task);
        } else {
            return false;
        }
        jobs.put(job.getJobId(), job);
        return true;
    }

    /** Cancels the job's alarm or task; false when no such job was scheduled. */
    public synchronized boolean removeJob(int jobId) {
        JobInfo job = jobs.get(jobId);
        if (job == null) {
            return false;
        }
        jobs.remove(jobId);
        if (job.getJobType() == JOB_TYPE_ALARM) {
            PendingIntent alarm = alarmIntent(jobId, PendingIntent.FLAG_NO_CREATE);
            if (alarm != null) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
                alarm.cancel();
            }
        } else {
            GcmNetworkManager.getInstance(context).cancelTask(job.getTag(), SmartSchedulerPeriodicTaskService.class);
        }
        return true;
    }

    public synchronized boolean contains(int jobId) {
        return jobs.get(jobId) != null;
    }

    /** A run of a GCM task (from SmartSchedulerPeriodicTaskService): runs the job with that tag. */
    public void runTask(String tag, Bundle extras) {
        JobInfo job = null;
        synchronized (this) {
            for (int i = 0; i < jobs.size(); i++) {
                JobInfo candidate = jobs.valueAt(i);
                if (candidate.getJobType() == JOB_TYPE_PERIODIC_TASK && TextUtils.equals(candidate.getTag(), tag)) {
                    job = candidate;
                }
            }
            if (job != null && !job.isPeriodic()) {
                jobs.remove(job.getJobId());
            }
        }
        run(job, tag);
    }

    /** An alarm job's alarm (from SmartSchedulerAlarmReceiverService): runs that job. */
    public void runAlarmJob(int jobId) {
        JobInfo job;
        synchronized (this) {
            job = jobs.get(jobId);
            if (job != null && job.getJobType() != JOB_TYPE_ALARM) {
                job = null;
            }
            if (job != null && !job.isPeriodic()) {
                jobs.remove(jobId);
            }
        }
        run(job, "job " + jobId);
    }

    private void run(JobInfo job, String name) {
        if (job == null) {
            Logger.debug(TAG, "No job scheduled for " + name);
            return;
        }
        job.getJobScheduledCallback().onJobScheduled(context, job);
    }

    private PendingIntent alarmIntent(int jobId, int flag) {
        Intent intent = new Intent(context, SmartSchedulerAlarmReceiver.class);
        intent.putExtra(EXTRA_JOB_ID, jobId);
        return PendingIntent.getBroadcast(context, jobId, intent, flag);
    }
}
