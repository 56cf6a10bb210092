package com.daltano.app.senior.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.service.CoreService;

/**
 * Starts location tracking (CoreService) again. It receives HomeActivity's repeating location
 * alarm, AppUtils.scheduleIdleAlarm's idle alarm (extra alarmType "IDLEALARM"), CoreService's
 * "YouWillNeverKillMe" broadcast when the service is killed, and the device's boot.
 *
 * The idle alarm is set while GPS is off; it is set again for the next minute until GPS is back,
 * so that the service is woken (also in Doze) to pick GPS up. While nobody is logged in, tracking
 * is not started and a running service is stopped.
 */
public class AutostartReceiver extends BroadcastReceiver {
    public static final String EXTRA_ALARM_TYPE = "alarmType";
    public static final String IDLE_ALARM = "IDLEALARM";

    private static final String TAG = Logger.makeLogTag(AutostartReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String origin = intent.getAction() != null ? intent.getAction() : intent.getStringExtra(EXTRA_ALARM_TYPE);
        Logger.debug(TAG, "start from " + origin);
        Intent service = new Intent(context, CoreService.class);
        if (!ChildPreferences.getInstance(context).isTrackingEnabled()) {
            context.stopService(service);
            return;
        }
        if (IDLE_ALARM.equals(intent.getStringExtra(EXTRA_ALARM_TYPE)) && !AppUtils.isGpsEnabled(context)) {
            AppUtils.scheduleIdleAlarm(context, 801);
        }
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        service.putExtra("origin", origin == null ? "alarm" : origin);
        // CoreService goes to the foreground at once, so it may be started from the background.
        ContextCompat.startForegroundService(context, service);
    }
}
