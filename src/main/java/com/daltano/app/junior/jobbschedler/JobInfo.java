/*
 * Holds one job's settings (id, type, tag, callback, charging and network needs, whether it
 * repeats and at what interval) and exposes them read-only through final getters; the class is
 * final, so none of this can be overridden.
 */
package com.daltano.app.junior.jobbschedler;

public final class JobInfo {

    private int jobId;
    private int jobType;
    private String tag;
    private JobDispatcher.JobCallback jobScheduledCallback;

    private boolean requireCharging;
    private int networkType;
    private boolean periodic;
    private long intervalMillis;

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
     * Leaves out the tag. A missing callback prints as " null", with a leading space, so that
     * field is not the plain Java null text.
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
