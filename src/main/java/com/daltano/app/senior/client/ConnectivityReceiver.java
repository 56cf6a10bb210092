package com.daltano.app.senior.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daltano.app.junior.upload.ServerSyncHelper;

/**
 * Network state of the device. isNetworkAvailable guards every server request; once
 * startMonitoring has run (CoreService starts it), the receiver also follows connectivity changes,
 * keeps networkType current for the debug reports and has the stored fixes uploaded when the
 * network is back.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {

    public static final String TYPE_NONE = "NONE";

    /**
     * Kind of the last network seen: "WIFI", "MOBILE", another type name of the platform, or
     * "NONE" when offline. Updated by every check and every connectivity broadcast.
     */
    public static volatile String networkType = TYPE_NONE;

    private static ConnectivityReceiver instance;

    private final Context context;
    private boolean monitoring;

    private ConnectivityReceiver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One per application (a new application context, as in each Robolectric test, gets a new one). */
    public static synchronized ConnectivityReceiver getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ConnectivityReceiver(app);
        }
        return instance;
    }

    /**
     * Registers for connectivity changes with the application context. Calling it again while
     * monitoring does nothing.
     */
    public synchronized void startMonitoring() {
        if (monitoring) {
            return;
        }
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        monitoring = true;
        isNetworkAvailable(context);
    }

    /**
     * A connectivity change. Once the network is back, the location fixes the tracking service
     * (which started the monitoring) stored while offline are uploaded.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isNetworkAvailable(context)) {
            ServerSyncHelper.getInstance(context).sync();
        }
    }

    /**
     * True when the active network is connected. A null context counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        networkType = connected && info.getTypeName() != null ? info.getTypeName().toUpperCase() : TYPE_NONE;
        return connected;
    }
}
