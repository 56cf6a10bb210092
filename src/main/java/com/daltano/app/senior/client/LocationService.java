package com.daltano.app.senior.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;

import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.models.PendingLocation;
import com.daltano.app.junior.upload.ServerSyncHelper;
import com.daltano.app.senior.custom.ClientRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking service's location client (CoreService owns one while tracking runs). It listens to
 * the platform LocationManager's GPS and network providers at the interval the server set, and
 * for each fix: keeps it in LocationTracker2, hands it to ClientRegistry as this device's live
 * position, records it for upload and asks ServerSyncHelper to upload what is recorded.
 */
public class LocationService implements LocationListener {
    private static final String TAG = Logger.makeLogTag(LocationService.class);
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private Context context;
    private LocationManager locationManager;
    private long requestedIntervalMs;
    private final List<String> requestedProviders = new ArrayList<>();

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void start() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        requestUpdates();
    }

    /**
     * Another start of the tracking service (its alarm, a restart; the intent may be null). The
     * updates are requested again when the interval or the enabled providers have changed since,
     * after a settings sync or when GPS was turned on, for example.
     */
    public void handleIntent(Intent intent) {
        if (locationManager == null) {
            start();
        } else if (requestedIntervalMs != intervalMs(context) || !requestedProviders.equals(enabledProviders())) {
            requestUpdates();
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        requestedProviders.clear();
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates() {
        locationManager.removeUpdates(this);
        requestedProviders.clear();
        requestedIntervalMs = intervalMs(context);
        LocationTracker2.minIntervalMs.set(requestedIntervalMs);
        for (String provider : enabledProviders()) {
            try {
                locationManager.requestLocationUpdates(provider, requestedIntervalMs, 0f, this, Looper.getMainLooper());
                requestedProviders.add(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.logError(TAG, "No location updates from " + provider, e);
            }
        }
    }

    private List<String> enabledProviders() {
        List<String> enabled = new ArrayList<>();
        List<String> all = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (all != null && all.contains(provider) && locationManager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }

    /**
     * The server's location interval (seconds) times its battery setting, e.g. 60 s x 2 = 120000
     * ms; LocationTracker2's default while no interval has been received.
     */
    public static long intervalMs(Context context) {
        ChildPreferences preferences = ChildPreferences.getInstance(context);
        int seconds = preferences.getLocationInterval();
        if (seconds <= 0) {
            return LocationTracker2.DEFAULT_INTERVAL_MS;
        }
        return seconds * 1000L * Math.max(1, preferences.getLocationIntervalMultiple());
    }

    /** The battery charge in percent, or -1 when the system has not reported it. */
    public static int batteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        int battery = batteryLevel(context);
        LocationTracker2.update(location);
        LocationTracker2.lastLog.setBatteryLevel(battery);
        new PendingLocation(location, battery).save();
        ClientRegistry.getInstance().putClient(ChildPreferences.getInstance(context).getParentId(),
                new Position(location.getLatitude(), location.getLongitude(), battery, location.getTime()));
        ServerSyncHelper.getInstance(context).sync();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        requestUpdates();
    }

    @Override
    public void onProviderDisabled(String provider) {
        requestUpdates();
    }
}
