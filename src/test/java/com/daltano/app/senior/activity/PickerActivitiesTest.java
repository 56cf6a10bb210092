package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.model.LabelledStrings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The place search (PlacesActivity, with PlaceSearch) and the map picker (LocationChooseMapsActivity). */
public class PickerActivitiesTest extends ServerTest {

    @After
    public void forgetTheFix() {
        LocationTracker2.lastLog = null;
        LocationTracker2.currentLocation = null;
    }

    private static PlacesActivity openPlaces(boolean showChooseMyLocation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlacesActivity.class)
                .putExtra("searchHint", "Choose destination")
                .putExtra("showChooseMyLocation", showChooseMyLocation)
                .putExtra("loc", new LatLng(12.9716, 77.5946));
        return Robolectric.buildActivity(PlacesActivity.class, intent).setup().get();
    }

    @Test
    public void typedTextListsTheMatchingPlacesNearestFirstAndATapReturnsThePlace() {
        PlacesActivity places = openPlaces(false);
        assertEquals("Choose destination", places.et_search.getHint().toString());
        places.et_search.setText("mg road");
        waitUntil(() -> places.places.size() == 3);
        assertEquals("Mahatma Gandhi Statue", places.places.get(0).hint);
        assertEquals("MG Road, Bengaluru", places.places.get(0).label);

        ListView list = places.findViewById(R.id.lv_places);
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
        LabelledStrings picked = (LabelledStrings) shadowOf(places).getResultIntent().getSerializableExtra("placeModel");
        assertEquals("pl-mgstatue", picked.value);
    }

    @Test
    public void textMatchingNoPlaceSaysSo() {
        PlacesActivity places = openPlaces(false);
        places.et_search.setText("zzzz");
        waitUntil(() -> places.tv_no_result.getVisibility() == android.view.View.VISIBLE);
        assertEquals(places.getString(R.string.no_place_found), places.tv_no_result.getText().toString());
    }

    @Test
    public void myLocationReturnsTheLastFixOrSaysItIsNotKnown() {
        PlacesActivity places = openPlaces(true);
        places.tv_my_location.performClick();
        assertEquals(places.getString(R.string.location_not_known), ShadowToast.getTextOfLatestToast());

        Location fix = new Location("gps");
        fix.setLatitude(12.9352);
        fix.setLongitude(77.6245);
        LocationTracker2.update(fix);
        places.tv_my_location.performClick();
        assertEquals(new LatLng(12.9352, 77.6245), shadowOf(places).getResultIntent().getParcelableExtra("loc"));
    }

    @Test
    public void theMapPickerReturnsThePointUnderItsPinAsAnAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationChooseMapsActivity.class)
                .putExtra("latitude", 12.9716)
                .putExtra("longitude", 77.5946);
        LocationChooseMapsActivity picker = Robolectric.buildActivity(LocationChooseMapsActivity.class, intent).setup().get();
        waitUntil(() -> picker.mMap != null);
        assertEquals("12.97160, 77.59460", ((TextView) picker.findViewById(R.id.tv_address)).getText().toString());

        // dragging the map moves the point under the pin
        picker.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(12.9352, 77.6245)));
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.btn_select_location).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Address address = shadowOf(picker).getResultIntent().getParcelableExtra("Message");
        assertEquals(12.9352, address.getLatitude(), 1e-9);
        assertEquals(77.6245, address.getLongitude(), 1e-9);
        assertTrue(address.getAddressLine(0), address.getAddressLine(0).startsWith("12.93520, 77.62450"));
        assertTrue(picker.isFinishing());
    }
}
