package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.activity.PlacesActivity;
import com.daltano.app.senior.model.LabelledStrings;
import com.google.android.gms.maps.model.Polyline;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;

/** Directions between two picked places (SearchDirectionFragment) and to a member (LocationTravelTimeFragment). */
public class DirectionsTest extends ServerTest {

    static Intent place(String id, String name) {
        LabelledStrings place = new LabelledStrings();
        place.value = id;
        place.hint = name;
        return new Intent().putExtra("placeModel", place);
    }

    @Test
    public void thePickedStartAndDestinationGiveTheRouteWithItsDistanceAndTime() {
        SearchDirectionFragment directions = openScreen("SearchDirectionFragment", null);
        directions.tv_start.performClick();
        Intent picker = shadowOf(directions.getActivity()).getNextStartedActivity();
        assertEquals(PlacesActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Choose starting point", picker.getStringExtra("searchHint"));

        directions.onActivityResult(500, Activity.RESULT_OK, place("pl-hebbal", "Hebbal Flyover"));
        directions.onActivityResult(501, Activity.RESULT_OK, place("pl-ubcity", "UB City Mall"));
        assertEquals("UB City Mall", directions.tv_end.getText().toString());
        // Hebbal to UB City is 7.1 km in a straight line; driving at 30 km/h takes 14 minutes
        waitUntil(() -> directions.tv_distance.getText().length() > 0);
        assertEquals("(7.1 km)", directions.tv_distance.getText().toString());
        assertEquals("14 minutes", directions.tv_time.getText().toString());
        waitUntil(() -> directions.mMap != null && !MapTestSupport.shapes(directions.mMap, Polyline.class).isEmpty());
    }

    @Test
    public void travelTimeToAMemberRunsFromTheViewersPosition() {
        GroupMember self = MapTestSupport.demoAdmin();
        LocationLogParent here = new LocationLogParent();
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        self.setLocationLog(here);
        GroupMember ravi = MapTestSupport.ravi();
        LocationLogParent there = new LocationLogParent();
        there.setLatitude(12.9569);
        there.setLongitude(77.7011);
        ravi.setLocationLog(there);
        Bundle extras = new Bundle();
        extras.putSerializable("memberInfo", ravi);
        extras.putSerializable("selfInfo", self);
        extras.putString("address", "Whitefield, Bengaluru");
        LocationTravelTimeFragment travel = openScreen("LocationTravelTimeFragment", extras);
        assertEquals("Whitefield, Bengaluru", travel.tv_end.getText().toString());
        waitUntil(() -> travel.tv_distance.getText().length() > 0);
        assertEquals("(11.7 km)", travel.tv_distance.getText().toString());
    }
}
