package com.daltano.app.junior.jobbschedler;

/**
 * A job for JobDispatcher.addJob: its id, JobDispatcher.JOB_TYPE_ALARM or JOB_TYPE_PERIODIC_TASK,
 * the tag its runs come with, the callback a run calls, the conditions (charging, network: one of
 * GCM's Task.NETWORK_STATE_* values) and whether it repeats every intervalMillis (else it runs
 * once after intervalMillis). Read-only from outside: the class is final and exposes only getters.
 */
public final class JobInfo {

    private int jobId;
    private int jobType;
    private String tag;
    private JobDispatcher.JobCallback jobScheduledCallback;

    private boolean requireCharging;
    private int networkType;
    private boolean periodic;
    private long intervalMillis;

    public JobInfo(int jobId, int jobType, String tag, JobDispatcher.JobCallback jobScheduledCallback,
                   boolean requireCharging, int networkType, boolean periodic, long intervalMillis) {
        this.jobId = jobId;
        this.jobType = jobType;
        this.tag = tag;
        this.jobScheduledCallback = jobScheduledCallback;
        this.requireCharging = requireCharging;
        this.networkType = networkType;
        this.periodic = periodic;
        this.intervalMillis = intervalMillis;
    }

    public final JobDispatcher.JobCallback getJobScheduledCallback() {
        return jobScheduledCallback;
    }

    public final int getJobId() {
        return jobId;
    }

    public final int getJobType() {
        return jobType;
    }

    public final String getTag() {
        return tag;
    }

    public final boolean isRequireCharging() {
        return requireCharging;
    }

    public final int getNetworkType() {
        return networkType;
    }

    public final boolean isPeriodic() {
        return periodic;
    }

    public final long getIntervalMillis() {
        return intervalMillis;
    }

    /**
     * tag is left out. A missing callback prints as " null", with a leading space.
     */
    @Override
    public final String toString() {
        return "Job{" +
                "jobId=" + jobId +
                ", jobType=" + jobType +
                ", jobScheduledCallback=" + ((jobScheduledCallback != null) ? jobScheduledCallback : " null") +
                ", requireCharging=" + requireCharging +
                ", networkType=" + networkType +
                ", isPeriodic=" + periodic +
                ", intervalMillis=" + intervalMillis +
                '}';
    }
}
