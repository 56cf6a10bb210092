package com.daltano.app.familyhawkutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltano.app.junior.receiver.SettingsSyncHelper;
import com.daltano.app.senior.client.ConnectivityReceiver;

import java.util.Calendar;

/**
 * Static helpers: scaled bitmap decoding, the network check, and the times at which the tracking
 * service refreshes the settings and the geofence polygon.
 */
public final class AppUtils2 {
    private AppUtils2() {
    }

    /**
     * Decodes a drawable resource at the largest power-of-two reduction that still covers
     * reqWidth x reqHeight, e.g. a 2000 x 3000 image for 500 x 700 is decoded at 1/4 (500 x 750).
     */
    public static Bitmap decodeSampledBitmap(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static boolean isNetworkConnected(Context context) {
        return ConnectivityReceiver.isNetworkAvailable(context);
    }

    /**
     * The polygon (geofence) assigned to this user comes with the settings sync. Its next check is
     * set to the coming midnight, when the tracking service's checkSyncAndPolygonTimes fetches it
     * again.
     */
    public static void scheduleNextPolygonEvent(Context context) {
        ChildPreferences.getInstance(context).setNextPolygonEventTime(nextMidnight());
    }

    /**
     * Run by the tracking service on each start: once the settings sync or the polygon check is
     * due, syncs the settings (which bring the polygon) and sets the next polygon check.
     */
    public static void checkSyncAndPolygonTimes(Context context) {
        ChildPreferences preferences = ChildPreferences.getInstance(context);
        long now = System.currentTimeMillis();
        boolean syncDue = now >= preferences.getNextSyncTime();
        boolean polygonDue = now >= preferences.getNextPolygonEventTime();
        if (syncDue || polygonDue) {
            SettingsSyncHelper.syncSettings(context);
        }
        if (polygonDue) {
            scheduleNextPolygonEvent(context);
        }
    }

    private static long nextMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
