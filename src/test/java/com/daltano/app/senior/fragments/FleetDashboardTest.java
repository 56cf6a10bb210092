package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.daltano.app.senior.fragments.FleetTestSupport.holdAnswers;
import static com.daltano.app.senior.fragments.FleetTestSupport.row;
import static com.daltano.app.senior.fragments.FleetTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.model.VehicleModel;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Fleet dashboard (BizDashboardFragment) and the vehicle lists its counts open: VehicleListFrag
 * (map and bottom sheet), VehicleListTempDoorFrag (temperature and door sensors) and
 * VehicleDetailsFrag.
 */
public class FleetDashboardTest extends ServerTest {

    @Before
    public void login() {
        loginAsDemo();
    }

    /** HomeActivity shows the dashboard in its own container; here a plain activity hosts it. */
    private BizDashboardFragment openDashboard() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BizDashboardFragment dashboard = new BizDashboardFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dashboard).commitNow();
        return dashboard;
    }

    @Test
    public void dashboardShowsTheServersCountsAndEachCountOpensItsList() {
        BizDashboardFragment dashboard = openDashboard();
        waitUntil(() -> dashboard.itemModels.size() == 4);
        RecyclerView cards = dashboard.getView().findViewById(R.id.rcv_biz_dashboard);
        // seed: KA01AB1234 running, KA01CD5678 idle, KA05EF9012 off, KA03GH3456 without records for days
        View vehicles = row(cards, 0).itemView;
        assertEquals("4", text(vehicles, R.id.tv_left_value));
        View ignitionOn = row(cards, 1).itemView;
        assertEquals("1", text(ignitionOn, R.id.tv_left_value));
        assertEquals("1", text(ignitionOn, R.id.tv_right_value));
        View ignitionOff = row(cards, 2).itemView;
        assertEquals("1", text(ignitionOff, R.id.tv_left_value));
        assertEquals("1", text(ignitionOff, R.id.tv_right_value));

        ignitionOn.findViewById(R.id.ll_left_section).performClick();
        Intent idle = shadowOf(dashboard.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("VehicleListTempDoorFrag", idle.getStringExtra("frag_name"));
        assertTrue(idle.getBooleanExtra("isIdle", false));
        ignitionOff.findViewById(R.id.ll_right_section).performClick();
        assertTrue(shadowOf(dashboard.getActivity()).getNextStartedActivityForResult().intent.getBooleanExtra("isNetwork", false));
        row(cards, 3).itemView.performClick();
        assertEquals("VehicleListFrag", shadowOf(dashboard.getActivity()).getNextStartedActivityForResult()
                .intent.getStringExtra("frag_name"));
    }

    @Test
    public void leavingTheDashboardWhileItLoadsClosesTheLoadingDialog() {
        CountDownLatch answer = holdAnswers(server, "/vehicle/count-dashboard/mobile");
        BizDashboardFragment dashboard = openDashboard();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        dashboard.getFragmentManager().beginTransaction().remove(dashboard).commitNow();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answer.countDown();
    }

    @Test
    public void aZeroCountShowsNoDataInsteadOfAList() {
        // every vehicle switched off now: no idle vehicle left
        for (long id : new long[]{4001, 4002, 4003}) {
            JsonObject record = new JsonObject();
            record.addProperty("vehicleId", id);
            record.addProperty("time", System.currentTimeMillis() - 60000);
            record.addProperty("latitude", 12.97);
            record.addProperty("longitude", 77.59);
            record.addProperty("speed", 0);
            record.addProperty("ignition", "OFF");
            server.store().insert("vehicleRecords", record, null);
        }
        BizDashboardFragment dashboard = openDashboard();
        waitUntil(() -> dashboard.itemModels.size() == 4);
        RecyclerView cards = dashboard.getView().findViewById(R.id.rcv_biz_dashboard);
        row(cards, 1).itemView.findViewById(R.id.ll_left_section).performClick();
        assertEquals(dashboard.getString(R.string.no_data_available), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(dashboard.getActivity()).getNextStartedActivityForResult());
    }

    @Test
    public void vehicleMapListShowsTheVehiclesAndRefreshesEveryFiveSeconds() {
        Bundle extras = new Bundle();
        extras.putString("type", "VEHICLE");
        VehicleListFrag list = openScreen("VehicleListFrag", extras);
        waitUntil(() -> list.groupMembers.size() == 4);
        RecyclerView sheet = list.getView().findViewById(R.id.rcv_group);
        assertEquals("KA01AB1234", text(row(sheet, 0).itemView, R.id.tv_prof_name));
        assertEquals("ON", text(row(sheet, 0).itemView, R.id.tvCheckInType));
        // 28 km/h in the seed, sent as m/s and shown in km/h
        assertEquals(list.getString(R.string.speed_lbl) + " 28 kmph", text(row(sheet, 0).itemView, R.id.tv_speed));

        JsonObject stopped = new JsonObject();
        stopped.addProperty("vehicleId", 4001);
        stopped.addProperty("time", System.currentTimeMillis());
        stopped.addProperty("latitude", 12.9716);
        stopped.addProperty("longitude", 77.5946);
        stopped.addProperty("speed", 0);
        stopped.addProperty("ignition", "OFF");
        server.store().insert("vehicleRecords", stopped, null);
        // no user action: the next 5 s refresh brings the change
        waitUntil(() -> list.groupMembers.get(0).getVehicleStatus() == 0);
        assertEquals("OFF", text(row(sheet, 0).itemView, R.id.tvCheckInType));
    }

    @Test
    public void sensorListShowsTemperatureAndDoorOfEachVehicle() {
        VehicleListTempDoorFrag list = openScreen("VehicleListTempDoorFrag", null);
        waitUntil(() -> list.vehicleModels.size() == 4);
        VehicleModel reefer = list.vehicleModels.get(0);
        assertEquals("KA01AB1234", reefer.getVehicleNo());
        assertEquals("4.6\u00B0C", text(reefer.getTempStatusControllers().get(0).getView(), R.id.tv_temperature));
        assertEquals("Rear door", text(reefer.getDoorStatusControllers().get(0).getView(), R.id.tv_device_name));
        View first = row((RecyclerView) list.getView().findViewById(R.id.rv_temperature_status), 0).itemView;
        assertEquals(1, ((LinearLayout) first.findViewById(R.id.ll_temperature)).getChildCount());
        // today's distance (and fuel, where there is a sensor) come from their own requests for
        // the rows on screen
        waitUntil(() -> list.distanceTravellMap.containsKey(4001L));
        View shown = row((RecyclerView) list.getView().findViewById(R.id.rv_temperature_status), 0).itemView;
        assertEquals(list.distanceTravellMap.get(4001L) + " km", text(shown, R.id.tv_distance_value));
        assertTrue(list.distanceTravellMap.get(4001L) > 0);
    }

    @Test
    public void statusListsKeepOnlyTheVehiclesInThatState() {
        Bundle extras = new Bundle();
        extras.putBoolean("isIdle", true);
        VehicleListTempDoorFrag idle = openScreen("VehicleListTempDoorFrag", extras);
        waitUntil(() -> idle.vehicleModels.size() == 1);
        assertEquals("KA01CD5678", idle.vehicleModels.get(0).getVehicleNo());

        Bundle running = new Bundle();
        running.putBoolean("isRunning", true);
        VehicleDetailsFrag details = openScreen("VehicleDetailsFrag", running);
        waitUntil(() -> details.groupMembers.size() == 1);
        VehicleMember vehicle = details.groupMembers.get(0);
        assertEquals("KA01AB1234", vehicle.checkAndGetName());
        View first = row(details.recyclerView, 0).itemView;
        assertEquals(details.getString(R.string.switch_on), text(first, R.id.tv_ignition_lbl));
        // a tap hands the vehicle's group back to the caller
        first.performClick();
        assertEquals(2008L, shadowOf(details.getActivity()).getResultIntent().getLongExtra("selectedGrpId", 0));
    }

}
