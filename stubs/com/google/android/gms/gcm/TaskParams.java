// Stand-in for the GCM network manager (play-services-gcm), which no reachable registry serves.
// Tasks are scheduled with AlarmManager and run by starting their GcmTaskService (which needs its
// <service> entry in the manifest, as with the real library).
package com.google.android.gms.gcm;

import android.os.Bundle;

/** What a run of a task gets: its tag and the extras it was scheduled with. */
public class TaskParams {
    private final String tag;
    private final Bundle extras;

    public TaskParams(String tag) {
        this(tag, null);
    }

    public TaskParams(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
