/*
 * Runs when GcmNetworkManager fires a scheduled task for this service. It passes the task's tag
 * and extras to the JobDispatcher singleton's runTask.
 */
package com.daltano.app.junior.jobbschedler;

import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class SmartSchedulerPeriodicTaskService extends GcmTaskService {

	private final static String logTag = SmartSchedulerPeriodicTaskService.class
			.getSimpleName();

	public SmartSchedulerPeriodicTaskService() {
		// Do nothing
	}

	@Override
	public int onRunTask(final TaskParams taskParams) {
        Log.i(logTag, "SmartSchedulerPeriodicTaskService PeriodicTask.onRunTask called");

        JobDispatcher.getInstance(getApplicationContext()).runTask(taskParams.getTag(), taskParams.getExtras());

        // Success is reported whatever runTask did, so GcmNetworkManager is never asked to retry
        // or reschedule this run.
        return GcmNetworkManager.RESULT_SUCCESS;
	}

}
