// Stand-in for the GCM network manager (play-services-gcm), which no reachable registry serves.
// Nothing in the app schedules a task; a GcmTaskService started with the execute action runs one.
package com.google.android.gms.gcm;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
}
