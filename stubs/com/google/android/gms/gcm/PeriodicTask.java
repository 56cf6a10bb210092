// Stand-in for the GCM network manager (play-services-gcm), which no reachable registry serves.
// Tasks are scheduled with AlarmManager and run by starting their GcmTaskService (which needs its
// <service> entry in the manifest, as with the real library).
package com.google.android.gms.gcm;

/** A task that runs every period seconds. */
public class PeriodicTask extends Task {
    final long periodSeconds;

    private PeriodicTask(Builder builder) {
        super(builder);
        if (builder.periodSeconds <= 0) {
            throw new IllegalArgumentException("Must call setPeriod(long) to establish an execution interval for this periodic task.");
        }
        periodSeconds = builder.periodSeconds;
    }

    public static class Builder extends Task.Builder<Builder> {
        private long periodSeconds = -1;

        public Builder setPeriod(long periodInSeconds) {
            periodSeconds = periodInSeconds;
            return this;
        }

        @Override
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
