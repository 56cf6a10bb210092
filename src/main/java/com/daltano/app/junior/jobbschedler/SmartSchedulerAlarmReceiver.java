/*
 * Receives a broadcast and hands it straight to SmartSchedulerAlarmReceiverService. It starts that
 * service with the broadcast's extras copied over and does no work of its own.
 */
package com.daltano.app.junior.jobbschedler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SmartSchedulerAlarmReceiver extends BroadcastReceiver {

	private final static String logTag = SmartSchedulerAlarmReceiver.class
			.getSimpleName();

	public SmartSchedulerAlarmReceiver() {
		// Do nothing
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.d(logTag, "SmartSchedulerAlarmReceiver onReceive called");

		Intent serviceIntent = new Intent(context,
				SmartSchedulerAlarmReceiverService.class);
		// When the broadcast carries no extras, the service intent is sent with none.
		if (intent.getExtras() != null) {
			serviceIntent.putExtras(intent.getExtras());
		}

		context.startService(serviceIntent);
	}

}
