package com.daltano.app.senior.fragments;

import static com.daltano.app.senior.fragments.FleetTestSupport.holdAnswers;
import static com.daltano.app.senior.fragments.FleetTestSupport.row;
import static com.daltano.app.senior.fragments.FleetTestSupport.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.senior.model.DeviceNameModel;
import com.daltano.app.senior.model.VehicleModel;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Temperature sensors: the device list and one device's day (TemperatureDeviceList,
 * TemperatureReportFrag), the chart per vehicle (ViewTemperatureFrag), the table and sensor
 * renaming (ViewTemperatureTabulerReportFeag), and the door report (DoorStatusReportFrag).
 */
public class TemperatureReportsTest extends ServerTest {

    @Before
    public void login() {
        loginAsDemo();
    }

    /** Today's readings of the reefer van (KA01AB1234) in the seed. */
    private int todaysReadings() {
        int count = 0;
        for (JsonObject record : server.store().where("vehicleRecords", "vehicleId", 4001)) {
            long time = record.get("time").getAsLong();
            if (record.has("temperature") && time >= AppUtils.getStartOfDayMillis() && time <= System.currentTimeMillis()) {
                count++;
            }
        }
        return count;
    }

    private static Bundle fetchVehicles() {
        Bundle extras = new Bundle();
        extras.putSerializable("vehicleList", new ArrayList<VehicleModel>());
        return extras;
    }

    @Test
    public void deviceListOpensTheDaysReadingsOfADevice() {
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        TemperatureDeviceList devices = openScreen("TemperatureDeviceList", extras);
        waitShown(() -> devices.temperatureModels.size() == 1);
        assertEquals("Cold box", devices.temperatureModels.get(0).getDeviceName());
        row((android.support.v7.widget.RecyclerView) devices.getView().findViewById(R.id.rcv_loc_member), 0)
                .itemView.performClick();
        Intent opened = shadowOf(devices.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("TemperatureReportFrag", opened.getStringExtra("frag_name"));

        TemperatureReportFrag report = openScreen("TemperatureReportFrag", opened.getExtras());
        int expected = todaysReadings();
        waitShown(() -> report.temperatureModels.size() == expected);
        assertTrue(expected > 0);
        assertEquals(4.6, report.temperatureModels.get(expected - 1).getTemperature(), 0.01);
    }

    @Test
    public void chartShowsTheChosenVehiclesSensorsOverTheDay() {
        ViewTemperatureFrag chart = openScreen("ViewTemperatureFrag", fetchVehicles());
        int expected = todaysReadings();
        waitShown(() -> chart.deviceList.size() == 1 && chart.deviceList.get(0).getTemperatureReportModels() != null);
        DeviceNameModel sensor = chart.deviceList.get(0);
        assertEquals("Cold box", sensor.getDeviceName());
        assertEquals(expected, sensor.getTemperatureReportModels().size());
        assertEquals(View.VISIBLE, chart.getView().findViewById(R.id.chart).getVisibility());
        assertEquals(View.GONE, chart.getView().findViewById(R.id.layout_no_record_found).getVisibility());

        chart.onOptionsItemSelected(new RoboMenuItem(R.id.item_edit_device));
        Intent edit = shadowOf(chart.getActivity()).getNextStartedActivity();
        assertEquals("ViewTemperatureTabulerReportFeag", edit.getStringExtra("frag_name"));
        assertTrue(edit.getBooleanExtra("isEdit", false));
    }

    @Test
    public void aDaysReadingsStayInTimeOrderOnTheChartWhereIndiasDayTurns() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // this day runs from 05:30 to 05:30 in India
        try {
            for (int hour : new int[] {18, 19}) { // 23:30 and 00:30 in India
                JsonObject reading = new JsonObject();
                reading.addProperty("vehicleId", 4001);
                reading.addProperty("time", AppUtils.getStartOfDayMillis() + hour * 3600000L);
                reading.addProperty("temperature", 4.0);
                server.store().all("vehicleRecords").add(reading);
            }
            ViewTemperatureFrag screen = openScreen("ViewTemperatureFrag", fetchVehicles());
            View chart = screen.getView().findViewById(R.id.chart);
            waitShown(() -> ReflectionHelpers.getField(chart, "data") != null);
            LineData data = ReflectionHelpers.getField(chart, "data");
            ILineDataSet sensor = data.getDataSets().get(0);
            assertTrue(sensor.getEntryCount() >= 2);
            for (int i = 1; i < sensor.getEntryCount(); i++) {
                assertTrue(sensor.getEntryForIndex(i - 1).getX() <= sensor.getEntryForIndex(i).getX());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void leavingTheChartWhileItLoadsClosesTheDialogAndDrawsNothing() {
        CountDownLatch answer = holdAnswers(server, "/temperature/report/view");
        ViewTemperatureFrag chart = openScreen("ViewTemperatureFrag", fetchVehicles());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        chart.getFragmentManager().beginTransaction().remove(chart).commitNow();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answer.countDown();
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end); // the late answer comes and is dropped
    }

    @Test
    public void tableListsTheReadingsAndASensorCanBeRenamed() {
        ViewTemperatureTabulerReportFeag table = openScreen("ViewTemperatureTabulerReportFeag", fetchVehicles());
        int expected = todaysReadings();
        // one heading row for the sensor, then its readings
        waitShown(() -> table.temperatureModels.size() == expected + 1);

        Bundle edit = fetchVehicles();
        edit.putBoolean("isEdit", true);
        ViewTemperatureTabulerReportFeag sensors = openScreen("ViewTemperatureTabulerReportFeag", edit);
        waitShown(() -> sensors.tempDeviceModels.size() == 1);
        View first = row(sensors.recyclerView, 0).itemView;
        EditText name = first.findViewById(R.id.et_device_name);
        name.setText(" ");
        first.findViewById(R.id.btn_edit_device_name).performClick();
        assertEquals("Device name not be empty", name.getError().toString());
        name.setText("Milk chiller");
        first.findViewById(R.id.btn_edit_device_name).performClick();
        waitShown(() -> sensors.getActivity().isFinishing());
        JsonObject vehicle = server.store().first("vehicles", "id", 4001);
        assertEquals("Milk chiller", vehicle.getAsJsonArray("tempDeviceList").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void doorReportShowsOpenAndClosedSpellsOfTheDay() {
        DoorStatusReportFrag report = openScreen("DoorStatusReportFrag", fetchVehicles());
        waitShown(() -> report.temperatureModels.size() > 1);
        int opened = 0;
        for (Object row : report.temperatureModels) {
            if (row instanceof DeviceNameModel && ((DeviceNameModel) row).getDoorStatus() == 0) {
                opened++;
            }
        }
        assertTrue(opened >= 1);
        // a door row shows its times and status, not the PIN screen's delete
        assertFalse(row(report.recyclerView, 1).itemView.findViewById(R.id.tv_delete).isShown());
    }
}
