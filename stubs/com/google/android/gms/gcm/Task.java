// Stand-in for the GCM network manager (play-services-gcm), which no reachable registry serves.
// Tasks are scheduled with AlarmManager and run by starting their GcmTaskService (which needs its
// <service> entry in the manifest, as with the real library).
package com.google.android.gms.gcm;

import android.os.Bundle;

/** A scheduled piece of work: which GcmTaskService runs it, under which tag, with which extras. */
public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    final String serviceName;
    final String tag;
    final Bundle extras;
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
        extras = builder.extras;
        updateCurrent = builder.updateCurrent;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    /** Its setters answer the subclass's own builder (B), so that calls chain in any order. */
    public abstract static class Builder<B extends Builder<B>> {
        String serviceName;
        String tag;
        Bundle extras;
        boolean updateCurrent;
        int requiredNetworkState = NETWORK_STATE_ANY;
        boolean requiresCharging;

        public B setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return self();
        }

        public B setTag(String tag) {
            this.tag = tag;
            return self();
        }

        public B setExtras(Bundle extras) {
            this.extras = extras;
            return self();
        }

        /** Whether this task replaces a scheduled one with the same tag and service (else that one is kept). */
        public B setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return self();
        }

        /** Kept for the real API; the stand-in runs the task whatever the network. */
        public B setRequiredNetwork(int requiredNetworkState) {
            this.requiredNetworkState = requiredNetworkState;
            return self();
        }

        /** Kept for the real API; the stand-in runs the task whether charging or not. */
        public B setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return self();
        }

        @SuppressWarnings("unchecked")
        B self() {
            return (B) this;
        }

        public abstract Task build();
    }
}
