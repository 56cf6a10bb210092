package com.daltano.app.senior.client;

import android.location.Location;

import com.daltano.app.junior.models.LocationLogParent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * This device's last known position, shared app-wide. The location service writes it; screens
 * read it before sending a check-in or a position (null until the first fix arrives).
 */
public final class LocationTracker2 {

    /**
     * Default period of the background location alarm: 5 minutes.
     */
    public static final long DEFAULT_INTERVAL_MS = 5 * 60 * 1000L;

    /**
     * The last fix as a log entry (coordinates, time, provider and, once resolved, the address).
     */
    public static volatile LocationLogParent lastLog;

    /**
     * The last fix as the platform reported it.
     */
    public static volatile Location currentLocation;

    /**
     * Period of HomeActivity's repeating location alarm, in milliseconds.
     */
    public static final AtomicLong minIntervalMs = new AtomicLong(DEFAULT_INTERVAL_MS);

    private LocationTracker2() {
    }

    /**
     * Records a new fix in both forms. The log entry keeps the fix time as its start and end time.
     */
    public static void update(Location location) {
        LocationLogParent log = new LocationLogParent();
        log.setLatitude(location.getLatitude());
        log.setLongitude(location.getLongitude());
        log.setStartTime(location.getTime());
        log.setEndTime(location.getTime());
        log.setProvider(location.getProvider());
        log.setSpeed(location.getSpeed());
        currentLocation = location;
        lastLog = log;
    }
}
