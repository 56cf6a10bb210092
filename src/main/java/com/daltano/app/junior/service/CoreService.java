package com.daltano.app.junior.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.junior.upload.ServerSyncHelper;
import com.daltano.app.senior.activity.WelcomePageActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationService;
import com.vehicle.app.vd.R;

/**
 * This service is responsible for tracking location. It is sticky and broadcasts a restart
 * request when its task is removed or it is destroyed. It has two states
 * 1. childTracking enabled --> where it starts location tracking and runs in the foreground
 * 2. childTracking is disabled --> where it stops location tracking and leaves the foreground.
 */
public class CoreService extends Service {
    /**
     * Static, so one client is shared by every service instance and survives a service restart
     * within the process.
     */
    private static LocationService locationClient;
    private IBinder binder = new LocalBinder();
    private int notificationId = 999;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        updateTracking(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.getStringExtra("origin");
        }
        // A null intent, which a START_STICKY restart delivers, counts as the foreground case.
        boolean showInForeground = updateTracking(intent, startId);
        if (showInForeground) {
            Intent notificationIntent = new Intent(MyApplication.getInstance(), WelcomePageActivity.class);
            notificationIntent.putExtra("isNotificationCall", true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Create pending intent, mention the Activity which needs to be called on click of notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, notificationIntent, 0);

            // getIdentifier returns 0 when no drawable has that name, which selects the fallback
            // icon below. decodeResource may return null, and then no large icon is set.
            int resId = getResources().getIdentifier("vd_track", "drawable", getPackageName());
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), resId);
            if (largeIcon != null) {
                largeIcon = Bitmap.createScaledBitmap(largeIcon, 128, 128, false);
            }
            // Since Android 8 a notification needs a channel (the service fails to start without
            // one); a low-importance channel makes no sound.
            String channelId = "tracking";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(channelId, "Location tracking", NotificationManager.IMPORTANCE_LOW));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance(), channelId)
                    .setContentTitle("VD Track");
            builder.setContentText("VD Track is tracking location");
            if (resId != 0) {
                builder.setSmallIcon(resId);
            } else {
                builder.setSmallIcon(R.drawable.vd_track);
            }
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            builder.setContentIntent(pendingIntent).setOngoing(true).setAutoCancel(true);
            Notification notification = builder.build();
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // These flags are added after building so they apply whatever the build produced.
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            // Make this service run in the foreground, supplying the ongoing notification to be shown to the user while in this state.
            startForeground(notificationId, notification);
        } else {
            // Reached when tracking is off or the intent has serviceType 2. The location client
            // and sync stay running in the second case.
            stopForeground(true);
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind on later binds.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Sent to this app's own package: AutostartReceiver (declared in the manifest) restarts
        // the service. Since Android 8 a manifest receiver gets no broadcast without a package.
        Intent restartIntent = new Intent("YouWillNeverKillMe").setPackage(getPackageName());
        sendBroadcast(restartIntent);
    }

    @Override
    public void onDestroy() {
        // The broadcast is sent before the location client is released.
        Intent broadcastIntent = new Intent("YouWillNeverKillMe").setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
        super.onDestroy();
        releaseLocationClient();
    }

    private boolean updateTracking(Intent intent, int startId) {
        boolean isTracking = ChildPreferences.getInstance(MyApplication.getInstance()).isTrackingEnabled();
        //always start monitoring network status
        ConnectivityReceiver.getInstance(MyApplication.getInstance()).startMonitoring();
        if (isTracking) {
            AppUtils2.checkSyncAndPolygonTimes(MyApplication.getInstance());
        }
        boolean showInForeground = false;
        if (isTracking) {
            // A serviceType of 2 keeps tracking running but makes onStartCommand leave the
            // foreground.
            if (intent == null || intent.getIntExtra("serviceType", 0) != 2) {
                showInForeground = true;
            }
            // Without either location permission no client is created. The sync still runs and the
            // return value is unchanged.
            if (AppUtils3.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, MyApplication.getInstance()) ||
                    AppUtils3.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, MyApplication.getInstance())) {
                if (locationClient != null) {
                    // May receive a null intent after a sticky restart.
                    locationClient.handleIntent(intent);
                } else {
                    locationClient = new LocationService();
                    locationClient.setContext(MyApplication.getInstance());
                    locationClient.start();
                }
            }

            ServerSyncHelper.getInstance(MyApplication.getInstance()).sync();
        } else {
            releaseLocationClient();
        }
        return showInForeground;
    }

    /**
     * Stops the client and clears the shared reference so the next updateTracking creates a new
     * one.
     */
    private static void releaseLocationClient() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }

    public final class LocalBinder extends Binder {
        public LocalBinder() {
        }

    }

}
