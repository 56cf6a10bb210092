package com.daltano.app.junior.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.junior.models.PendingLocation;
import com.daltano.app.junior.receiver.SettingsSyncHelper;
import com.daltano.app.senior.client.LocationService;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.client.Position;
import com.daltano.app.senior.custom.ClientRegistry;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.ServerTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Background tracking: CoreService started as AutostartReceiver starts it, its location client
 * fed through Robolectric's location shadow, the upload of what it recorded (also after being
 * offline), the settings sync once its time has come, and the restart when the service dies.
 */
public class CoreServiceTest extends ServerTest {

    private Application app;
    private ShadowLocationManager locations;
    private ServiceController<CoreService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        LocationTracker2.lastLog = null;
        LocationTracker2.currentLocation = null;
        loginAsDemo();
        // no settings sync unless a test asks for it
        prefs().setNextSyncTime(Long.MAX_VALUE);
        prefs().setNextPolygonEventTime(Long.MAX_VALUE);
    }

    @After
    public void stopTracking() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private CoreService start() {
        Intent intent = new Intent(app, CoreService.class).putExtra("origin", "alarm");
        if (controller == null) {
            controller = Robolectric.buildService(CoreService.class, intent).create();
        } else {
            controller.withIntent(intent);
        }
        return controller.startCommand(0, 1).get();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setSpeed(3f);
        return location;
    }

    /** The position the server stored for the demo parent at this latitude, or null. */
    private JsonObject stored(double latitude) {
        for (JsonObject position : server.store().where("positions", "parentId", DEMO_PARENT_ID)) {
            if (position.get("latitude").getAsDouble() == latitude) {
                return position;
            }
        }
        return null;
    }

    private Callable<Boolean> onServer(final double latitude) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(latitude) != null;
            }
        };
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void tracksInTheForegroundAndUploadsEachFix() throws Exception {
        final List<Position> live = new ArrayList<>();
        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                live.add((Position) data);
            }
        };
        ClientRegistry.getInstance().addObserver(observer);
        try {
            CoreService service = start();

            assertEquals("VD Track is tracking location",
                    shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
            assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

            locations.simulateLocation(fix(12.9401, 77.6101));
            ShadowLooper.idleMainLooper();

            assertEquals(12.9401, LocationTracker2.currentLocation.getLatitude(), 0);
            assertEquals(77.6101, LocationTracker2.lastLog.getLongitude(), 0);
            assertEquals(1, live.size());
            assertEquals(12.9401, live.get(0).getLatitude(), 0);
            waitUntil(onServer(12.9401));
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return PendingLocation.count(PendingLocation.class) == 0;
                }
            });
        } finally {
            ClientRegistry.getInstance().deleteObserver(observer);
        }
    }

    @Test
    public void fixesRecordedOfflineAreUploadedWhenTheNetworkIsBack() {
        start();
        setOnline(false);
        locations.simulateLocation(fix(12.9502, 77.6202));
        ShadowLooper.idleMainLooper();
        assertEquals(1, PendingLocation.count(PendingLocation.class));

        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        waitUntil(onServer(12.9502));
    }

    @Test
    public void eachStartUploadsWhatIsStored() {
        new PendingLocation(fix(12.9603, 77.6303), 80).save();

        start();

        waitUntil(onServer(12.9603));
        JsonObject position = stored(12.9603);
        assertEquals(80, position.get("batteryLevel").getAsInt());
        assertEquals(LocationManager.GPS_PROVIDER, position.get("locationProvider").getAsString());
    }

    @Test
    public void trackingStopsWhenNobodyIsLoggedIn() {
        start();
        prefs().editor.putBoolean("IsLoggedIn", false).commit();

        CoreService service = start();

        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theIntervalIsTheServersIntervalTimesItsBatterySetting() {
        prefs().setLocationInterval(60);
        prefs().setLocationIntervalMultiple(2);
        start();

        assertEquals(120000L, locations.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        assertEquals(120000L, LocationTracker2.minIntervalMs.get());
        prefs().setLocationInterval(0);
        assertEquals(LocationTracker2.DEFAULT_INTERVAL_MS, LocationService.intervalMs(app));
    }

    @Test
    public void settingsAreSyncedOnceTheNextSyncTimeHasPassed() throws Exception {
        ParentUser user = new ParentUser();
        user.setParentId(DEMO_PARENT_ID);
        user.setEmailId(DEMO_EMAIL);
        user.save();
        // a sync left pending by an earlier test in this JVM would hold back this one
        Field pending = SettingsSyncHelper.class.getDeclaredField("syncTask");
        pending.setAccessible(true);
        pending.set(null, null);
        prefs().setNextSyncTime(System.currentTimeMillis() - 1000);
        start();

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs().getNextSyncTime() > System.currentTimeMillis();
            }
        });
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), prefs().getNextSyncTime());
        assertFalse(server.store().where("devices", "parentId", DEMO_PARENT_ID).isEmpty());
    }

    @Test
    public void aDestroyedServiceIsStartedAgain() {
        start();
        shadowOf(app).clearStartedServices();

        controller.destroy();
        controller = null;
        ShadowLooper.idleMainLooper();

        Intent restart = shadowOf(app).getNextStartedService();
        assertNotNull(restart);
        assertEquals(CoreService.class.getName(), restart.getComponent().getClassName());
        assertEquals("YouWillNeverKillMe", restart.getStringExtra("origin"));
    }
}
