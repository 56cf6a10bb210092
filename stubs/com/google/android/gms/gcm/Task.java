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

    Task(Builder builder) {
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

    public abstract static class Builder {
        String serviceName;
        String tag;
        Bundle extras;
        boolean updateCurrent;
        int requiredNetworkState = NETWORK_STATE_ANY;
        boolean requiresCharging;

        public Builder setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** Whether this task replaces a scheduled one with the same tag and service (else that one is kept). */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        /** Kept for the real API; the stand-in runs the task whatever the network. */
        public Builder setRequiredNetwork(int requiredNetworkState) {
            this.requiredNetworkState = requiredNetworkState;
            return this;
        }

        /** Kept for the real API; the stand-in runs the task whether charging or not. */
        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public abstract Task build();
    }
}
