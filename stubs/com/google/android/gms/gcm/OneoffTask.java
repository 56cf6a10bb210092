// Stand-in for the GCM network manager (play-services-gcm), which no reachable registry serves.
// Tasks are scheduled with AlarmManager and run by starting their GcmTaskService (which needs its
// <service> entry in the manifest, as with the real library).
package com.google.android.gms.gcm;

/** A task that runs once, between windowStart and windowEnd seconds from when it is scheduled. */
public class OneoffTask extends Task {
    final long windowStartSeconds;
    final long windowEndSeconds;

    private OneoffTask(Builder builder) {
        super(builder);
        if (builder.windowStart < 0 || builder.windowEnd < builder.windowStart) {
            throw new IllegalArgumentException("Must specify a valid execution window using setExecutionWindow.");
        }
        windowStartSeconds = builder.windowStart;
        windowEndSeconds = builder.windowEnd;
    }

    public static class Builder extends Task.Builder<Builder> {
        private long windowStart = -1;
        private long windowEnd = -1;

        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            windowStart = windowStartDelaySeconds;
            windowEnd = windowEndDelaySeconds;
            return this;
        }

        @Override
        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
