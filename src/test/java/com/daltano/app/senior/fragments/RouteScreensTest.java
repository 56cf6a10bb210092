package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.client.LocationTracker2;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

/**
 * Routes: a member's stops (AddRouteFrag), a group's bus route (AddRouteAndStopsFragment), its
 * members at the stops (AssignRouteToParent), the school route report (RouteReportFragment) and
 * route planning (RoutePlanningFrag).
 */
public class RouteScreensTest extends ServerTest {

    @Before
    public void login() {
        loginAsDemo();
    }

    @After
    public void forgetTheFix() {
        LocationTracker2.lastLog = null;
        LocationTracker2.currentLocation = null;
    }

    static Intent picked(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return new Intent().putExtra("Message", address);
    }

    private JsonArray stopsOfRoute(String key, long value) {
        return server.store().first("routes", key, value).getAsJsonArray("stops");
    }

    @Test
    public void aStopAddedToAMembersRouteIsSavedAfterItsStops() {
        GroupMember ravi = MapTestSupport.ravi();
        ravi.setMemberId(3032);
        Bundle extras = new Bundle();
        extras.putLong("memberId", 3032);
        extras.putString("name", "Ravi Kumar");
        extras.putString("day", "MON");
        extras.putSerializable("selfInfo", MapTestSupport.demoAdmin());
        extras.putSerializable("memberInfo", ravi);
        AddRouteFrag route = openScreen("AddRouteFrag", extras);
        route.getView().findViewById(R.id.tv_set).performClick();
        waitUntil(() -> "Add at least one stop".equals(ShadowToast.getTextOfLatestToast()));

        RecyclerView list = route.getView().findViewById(R.id.rcv_attendance_report);
        MapTestSupport.row(list, 0).itemView.performClick();
        Intent stopScreen = shadowOf(route.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("AddNewBizRouteStopFrag", stopScreen.getStringExtra("frag_name"));
        route.onActivityResult(684, Activity.RESULT_OK, picked("Peenya, Bengaluru", 13.0285, 77.5197).putExtra("stopName", "Sri Traders"));
        assertEquals(1, route.routeElements.size());

        route.getView().findViewById(R.id.tv_set).performClick();
        waitUntil(() -> route.getActivity().isFinishing());
        JsonArray stops = stopsOfRoute("routeId", 6001);
        assertEquals(4, stops.size());
        JsonObject added = stops.get(3).getAsJsonObject();
        assertEquals("Sri Traders", added.get("stopName").getAsString());
        assertEquals(4, added.get("position").getAsInt());
        assertTrue(added.get("temporary").getAsBoolean());
        assertEquals("MON", added.get("day").getAsString());
    }

    @Test
    public void aGroupsRouteIsLoadedAndSavedWithTheStopAddedBetweenItsEnds() {
        Bundle extras = new Bundle();
        extras.putLong("groupId", 2007);
        extras.putString("groupType", "SCHOOL");
        AddRouteAndStopsFragment route = openScreen("AddRouteAndStopsFragment", extras);
        waitUntil(() -> route.startLatitude != null);
        assertEquals(12.9279, route.schoolLatitude, 1e-9);
        assertEquals(View.VISIBLE, route.tvStartLocation.getVisibility());

        route.enteredLocation.performClick();
        Intent pick = shadowOf(route.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("com.daltano.app.senior.activity.LocationChooseMapsActivity", pick.getComponent().getClassName());
        route.onActivityResult(112, Activity.RESULT_OK, picked("BTM Layout, Bengaluru", 12.9166, 77.6101));
        ((TextView) route.getView().findViewById(R.id.et_StopByUser)).setText("BTM stop");
        ((TextView) route.getView().findViewById(R.id.et_beforeStop)).setText("two"); // not a number: appended
        route.addOther.performClick();
        assertEquals(1, route.routeElementArrayList.size());

        route.sendData.performClick();
        waitUntil(() -> route.getActivity().isFinishing());
        JsonArray stops = stopsOfRoute("routeId", 6002);
        assertEquals(3, stops.size());
        assertEquals("BTM stop", stops.get(1).getAsJsonObject().get("stopName").getAsString());
        assertEquals(3, stops.get(2).getAsJsonObject().get("position").getAsInt());
    }

    @Test
    public void aStopCannotBeAddedBeforeTheStartAndTheSchoolAreSet() {
        Bundle extras = new Bundle();
        extras.putLong("groupId", 2001);
        extras.putString("groupType", "FAMILY");
        AddRouteAndStopsFragment route = openScreen("AddRouteAndStopsFragment", extras);
        waitUntil(() -> !route.progressDialog.isShowing()); // the group has no route yet
        route.onActivityResult(113, Activity.RESULT_OK, picked("HSR Layout", 12.9352, 77.6245));
        route.addOther.performClick();
        assertEquals("Please Select Start and School Location", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membersAreMappedToTheStopsChosenForThemAndTheOthersToNone() {
        Bundle extras = new Bundle();
        extras.putLong("groupId", 2007);
        AssignRouteToParent assign = openScreen("AssignRouteToParent", extras);
        waitUntil(() -> assign.parentUserArrayList.size() == 3);
        ListView list = assign.listView;
        MapTestSupport.layOut(assign);
        int riya = -1;
        for (int i = 0; i < assign.parentUserArrayList.size(); i++) {
            if ("Riya".equals(assign.parentUserArrayList.get(i).getParentName())) {
                riya = i;
            }
        }
        Spinner spinner = list.getChildAt(riya).findViewById(R.id.quantity_spinner_cart);
        assertEquals(3, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        MapTestSupport.layOut(assign);
        assign.button.performClick();
        waitUntil(() -> assign.getActivity().isFinishing());

        JsonArray stops = stopsOfRoute("routeId", 6002);
        JsonArray atFirst = stops.get(0).getAsJsonObject().getAsJsonArray("mappedMembers");
        assertEquals(1, atFirst.size());
        assertEquals(3064, atFirst.get(0).getAsLong());
        assertEquals(0, stops.get(1).getAsJsonObject().getAsJsonArray("mappedMembers").size());
    }

    @Test
    public void theSchoolRouteReportShowsTheDaysStopsEachWay() {
        Bundle extras = new Bundle();
        extras.putLong("groupId", 2007);
        RouteReportFragment report = openScreen("RouteReportFragment", extras);
        report.getView().findViewById(R.id.btn_prev_date).performClick();
        waitUntil(() -> report.listToSchool.size() == 2 && report.listToSchool.get(0).isStatus());
        assertEquals("Picked up at HSR Layout", report.listToSchool.get(0).getMessage());
        assertEquals("Reached school at Sunrise School", report.listToSchool.get(1).getMessage());
        assertEquals(View.VISIBLE, report.getView().findViewById(R.id.ll_toggle_btn).getVisibility());

        report.school.performClick();
        RecyclerView list = report.getView().findViewById(R.id.recycleViewRouteReportHome);
        assertEquals("Started from school at Sunrise School",
                ((TextView) MapTestSupport.row(list, 0).itemView.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Not reached HSR Layout",
                ((TextView) MapTestSupport.row(list, 1).itemView.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void aRoundTripIsPlannedThroughTheStopsInTheBestOrder() {
        RoutePlanningFrag planning = openScreen("RoutePlanningFrag", null);
        planning.getView().findViewById(R.id.btn_plan_route).performClick();
        assertEquals(planning.getString(R.string.choose_starting_point), ShadowToast.getTextOfLatestToast());

        Location fix = new Location("gps");
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        LocationTracker2.update(fix);
        planning.onActivityResult(RoutePlanningFrag.REQUEST_START, Activity.RESULT_OK, picked("MG Road", 12.9716, 77.5946));
        planning.getView().findViewById(R.id.btn_plan_route).performClick();
        assertEquals(planning.getString(R.string.add_one_stop), ShadowToast.getTextOfLatestToast());

        planning.getView().findViewById(R.id.btn_add_stop).performClick();
        Intent pick = shadowOf(planning.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(12.9716, pick.getDoubleExtra("latitude", 0), 1e-9);
        planning.onActivityResult(RoutePlanningFrag.REQUEST_STOP, Activity.RESULT_OK, picked("Hebbal", 13.0358, 77.597));
        planning.onActivityResult(RoutePlanningFrag.REQUEST_STOP, Activity.RESULT_OK, picked("UB City", 12.9719, 77.596));
        planning.onActivityResult(RoutePlanningFrag.REQUEST_STOP, Activity.RESULT_OK, picked("Forum", 12.9346, 77.6113));
        planning.getView().findViewById(R.id.btn_plan_route).performClick();
        waitUntil(() -> planning.plannedRoute != null);
        assertEquals(Arrays.asList("1. UB City", "2. Forum", "3. Hebbal"), planning.stopNames);
        assertTrue(planning.tv_distance.getText().toString().endsWith(" km"));
        waitUntil(() -> planning.mMap != null);
        assertEquals(1, MapTestSupport.shapes(planning.mMap, Polyline.class).size());
    }
}
