// Stand-in for the GCM network manager (play-services-gcm), which no reachable registry serves.
// Tasks are scheduled with AlarmManager and run by starting their GcmTaskService (which needs its
// <service> entry in the manifest, as with the real library).
package com.google.android.gms.gcm;

/** A scheduled piece of work: which GcmTaskService runs it, under which tag. */
public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;

    final String serviceName;
    final String tag;
    final boolean updateCurrent;

    Task(Builder<?> builder) {
        if (builder.serviceName == null) {
            throw new IllegalArgumentException("Must provide an endpoint for this task by calling setService(ComponentName).");
        }
        if (builder.tag == null || builder.tag.length() > 100) {
            throw new IllegalArgumentException("Must provide a tag of at most 100 characters for this task.");
        }
        serviceName = builder.serviceName;
        tag = builder.tag;
        updateCurrent = builder.updateCurrent;
    }

    /** Its setters answer the subclass's own builder (B), so that calls chain in any order. */
    public abstract static class Builder<B extends Builder<B>> {
        String serviceName;
        String tag;
        boolean updateCurrent;

        public B setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return self();
        }

        public B setTag(String tag) {
            this.tag = tag;
            return self();
        }

        /** Whether this task replaces a scheduled one with the same tag and service (else that one is kept). */
        public B setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return self();
        }

        /** Kept for the real API; the stand-in runs the task whatever the network. */
        public B setRequiredNetwork(int requiredNetworkState) {
            return self();
        }

        /** Kept for the real API; the stand-in runs the task whether charging or not. */
        public B setRequiresCharging(boolean requiresCharging) {
            return self();
        }

        @SuppressWarnings("unchecked")
        B self() {
            return (B) this;
        }

        public abstract Task build();
    }
}
