package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.client.LocationTracker2;
import com.google.android.gms.maps.SupportMapFragment;
import com.vehicle.app.vd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The home of a user without a group: the user's own position, on the map and as text. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationFragmentTest {

    @After
    public void forgetTheFix() {
        LocationTracker2.currentLocation = null;
        LocationTracker2.lastLog = null;
    }

    private static CurrentLocationFragment open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("frag_name", CurrentLocationFragment.class.getSimpleName());
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (CurrentLocationFragment) host.getSupportFragmentManager()
                .findFragmentByTag(CurrentLocationFragment.class.getSimpleName());
    }

    private static String shownLocation(CurrentLocationFragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.tv_current_location)).getText().toString();
    }

    @Test
    public void theLastFixIsShownWithItsAddress() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setTime(System.currentTimeMillis());
        LocationTracker2.update(fix);

        CurrentLocationFragment fragment = open();
        assertEquals("12.97160, 77.59460", shownLocation(fragment));
        assertEquals(SupportMapFragment.class, fragment.getChildFragmentManager()
                .findFragmentById(R.id.fl_current_location_map).getClass());

        LocationTracker2.lastLog.setAddressString("MG Road, Bengaluru");
        fragment.showLocation();
        assertEquals("MG Road, Bengaluru", shownLocation(fragment));
    }

    @Test
    public void withoutAFixTheScreenSaysItIsWaiting() {
        CurrentLocationFragment fragment = open();
        assertEquals(fragment.getString(R.string.current_location_waiting), shownLocation(fragment));
    }
}
