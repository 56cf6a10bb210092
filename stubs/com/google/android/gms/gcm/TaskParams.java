// Stand-in for the GCM network manager (play-services-gcm), which no reachable registry serves.
// Nothing in the app schedules a task; a GcmTaskService started with the execute action runs one.
package com.google.android.gms.gcm;

import android.os.Bundle;

/** What a run of a task gets: its tag, and no extras (no task here is scheduled with any). */
public class TaskParams {
    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return null;
    }
}
