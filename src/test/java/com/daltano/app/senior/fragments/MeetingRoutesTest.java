package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.Store;

import static com.daltano.app.senior.fragments.MeetingTestSupport.row;
import static com.daltano.app.senior.fragments.MeetingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Meeting routes: view a member's day (NewBizRouteFrag, NewBizRouteViewFrag), edit it
 * (NewBizRouteEditFrag with AddNewBizRouteStopFrag), give a day's meetings to another member
 * (NewBizRouteMemberAssignmentFrag) and remap weekdays (NewBizDayAssignmentFrag).
 */
public class MeetingRoutesTest extends ServerTest {

    /** The stop names of a member's route on a day, as the server holds them. */
    private List<String> stops(long memberParentId, String day) {
        List<String> names = new ArrayList<>();
        for (JsonObject route : server.store().where("routes", "memberParentId", memberParentId)) {
            List<JsonObject> dayStops = new ArrayList<>();
            for (JsonElement stop : Store.array(route, "stops")) {
                if (day.equals(Store.str(stop.getAsJsonObject(), "day"))) {
                    dayStops.add(stop.getAsJsonObject());
                }
            }
            dayStops.sort((a, b) -> Long.compare(Store.lng(a, "position", 0), Store.lng(b, "position", 0)));
            for (JsonObject stop : dayStops) {
                names.add(Store.str(stop, "stopName"));
            }
        }
        return names;
    }

    private static void pick(AdapterView<?> spinner, int position) {
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, 0);
    }

    @Test
    public void aMembersDayShowsItsStopsInOrder() {
        loginAsDemo();
        final NewBizRouteFrag days = openScreen("NewBizRouteFrag", null);
        waitUntil(() -> days.groupMembers.size() == 2);
        pick(days.spinner_member_list, 0);
        RecyclerView list = days.getView().findViewById(R.id.rcv_attendance_report);
        row(list, 0).performClick();
        Intent opened = shadowOf(days.getActivity()).getNextStartedActivity();
        assertEquals("MON", opened.getStringExtra("day"));
        assertEquals(3032, opened.getLongExtra("memberId", 0));

        final NewBizRouteViewFrag view = openScreen("NewBizRouteViewFrag", opened.getExtras());
        waitUntil(() -> view.routeElements.size() == 3);
        RecyclerView stops = view.getView().findViewById(R.id.rcv_attendance_report);
        assertEquals("Head office", text(row(stops, 0), R.id.tv_route_name));
        assertEquals("Globe Pharma", text(row(stops, 2), R.id.tv_route_name));
    }

    @Test
    public void editADayDeletingOneStopAndAddingAnother() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("memberId", 3032);
        extras.putString("day", "MON");
        extras.putString("name", "Ravi Kumar");
        final NewBizRouteEditFrag edit = openScreen("NewBizRouteEditFrag", extras);
        waitUntil(() -> edit.routeElements.size() == 3);
        RecyclerView list = edit.getView().findViewById(R.id.rcv_attendance_report);
        row(list, 1).findViewById(R.id.tv_delete).performClick();
        row(list, 0).findViewById(R.id.tv_add).performClick();
        Activity editHost = edit.getActivity();
        Intent addStop = shadowOf(editHost).getNextStartedActivity();
        assertEquals("AddNewBizRouteStopFrag", addStop.getStringExtra("frag_name"));

        AddNewBizRouteStopFrag stop = openScreen("AddNewBizRouteStopFrag", addStop.getExtras());
        Activity stopHost = stop.getActivity();
        stop.getView().findViewById(R.id.btn_add_stop).performClick();
        assertEquals("Stop name cannot be emty", ShadowToast.getTextOfLatestToast());
        ((TextInputLayout) stop.getView().findViewById(R.id.til_stop_name)).getEditText().setText("Zen Labs");
        stop.getView().findViewById(R.id.btn_add_stop).performClick();
        assertEquals("Please select a location first", ShadowToast.getTextOfLatestToast());
        stop.getView().findViewById(R.id.btn_edit_location).performClick();
        Address picked = new Address(Locale.ENGLISH);
        picked.setAddressLine(0, "Koramangala, Bengaluru");
        picked.setLatitude(12.9352);
        picked.setLongitude(77.6245);
        shadowOf(stopHost).receiveResult(shadowOf(stopHost).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("Message", picked));
        stop.getView().findViewById(R.id.btn_add_stop).performClick();
        assertTrue(stopHost.isFinishing());

        shadowOf(editHost).receiveResult(addStop, Activity.RESULT_OK, shadowOf(stopHost).getResultIntent());
        edit.getView().findViewById(R.id.tv_set).performClick();
        waitUntil(editHost::isFinishing);
        assertEquals(Arrays.asList("Head office", "Zen Labs", "Globe Pharma"), stops(1004, "MON"));
        assertEquals(Arrays.asList("Head office", "Acme Traders", "Globe Pharma"), stops(1004, "TUE"));

        // an edited stop opens at its own time
        long nineThirty = AppUtils.getStartOfDayMillis() + 34200000L;
        for (JsonObject route : server.store().where("routes", "memberParentId", 1004L)) {
            for (JsonElement saved : Store.array(route, "stops")) {
                if ("Zen Labs".equals(Store.str(saved.getAsJsonObject(), "stopName"))) {
                    saved.getAsJsonObject().addProperty("reportTime", nineThirty);
                }
            }
        }
        final NewBizRouteEditFrag again = openScreen("NewBizRouteEditFrag", extras);
        waitUntil(() -> again.routeElements.size() == 3);
        row(again.getView().findViewById(R.id.rcv_attendance_report), 1).findViewById(R.id.tv_edit).performClick();
        assertEquals(nineThirty, shadowOf(again.getActivity()).getNextStartedActivity().getLongExtra("reportTime", 0));
    }

    @Test
    public void aDaysMeetingsGoToTheChosenMember() {
        loginAsDemo();
        final NewBizRouteMemberAssignmentFrag assign = openScreen("NewBizRouteMemberAssignmentFrag", null);
        waitUntil(() -> assign.groupMembers.size() == 2);
        while (Arrays.asList("SAT", "SUN").contains(assign.tv_start.getText().toString())) {
            assign.getView().findViewById(R.id.btn_next_date).performClick();
        }
        String day = assign.tv_start.getText().toString();
        RecyclerView list = assign.getView().findViewById(R.id.rcv_attendance_report);
        row(list, 1).findViewById(R.id.btn_set).performClick();
        waitUntil(() -> "Choose the member who takes over the route".equals(ShadowToast.getTextOfLatestToast()));

        RadioButton meera = row(list, 0).findViewById(R.id.rb_member);
        assertEquals("Meera Iyer", meera.getText().toString());
        meera.setChecked(true);
        row(list, 1).findViewById(R.id.btn_set).performClick();
        waitUntil(() -> assign.getActivity().isFinishing());
        assertTrue(stops(1004, day).isEmpty());
        assertEquals(Arrays.asList("Head office", "Acme Traders", "Globe Pharma"), stops(1006, day));
    }

    @Test
    public void remapMondayToSaturdayForEveryone() {
        loginAsDemo();
        final NewBizDayAssignmentFrag remap = openScreen("NewBizDayAssignmentFrag", null);
        waitUntil(() -> remap.groupMembers.size() == 2);
        RecyclerView list = remap.getView().findViewById(R.id.rcv_attendance_report);
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("HOLIDAY", ((TextView) row(list, 7).findViewById(R.id.tvParentName)).getText().toString());
        row(list, 8).findViewById(R.id.btn_set).performClick();
        assertEquals("No assignment changes detected", ShadowToast.getTextOfLatestToast());

        pick(row(list, 0).findViewById(R.id.quantity_spinner_cart), 5);
        row(list, 8).findViewById(R.id.btn_set).performClick();
        waitUntil(() -> remap.getActivity().isFinishing());
        assertTrue(stops(1004, "MON").isEmpty());
        assertEquals(3, stops(1004, "SAT").size());
    }
}
