package com.daltano.app.senior.fragments;

import static com.daltano.app.senior.fragments.FleetTestSupport.holdAnswers;
import static com.daltano.app.senior.fragments.FleetTestSupport.row;
import static com.daltano.app.senior.fragments.FleetTestSupport.text;
import static com.daltano.app.senior.fragments.FleetTestSupport.select;
import static com.daltano.app.senior.fragments.FleetTestSupport.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.daltano.app.senior.custom.members.VehicleMember;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Fuel (dashboard gauges, fill entry and log, drainage, summary), maintenance entry and log, and the
 * vehicle task reminders.
 */
public class FuelAndMaintenanceTest extends ServerTest {

    /** Kiran Das, the courier group's driver, who logs fills and maintenance. */
    static final long DRIVER_MEMBER = 3042;

    @Before
    public void login() {
        loginAsDemo();
    }

    /** The fleet's vehicles as HomeActivity hands them to the fuel screens. */
    private static ArrayList<VehicleMember> fleet() {
        ArrayList<VehicleMember> vehicles = new ArrayList<>();
        for (long parentId = 1201; parentId <= 1204; parentId++) {
            VehicleMember vehicle = new VehicleMember();
            vehicle.setParentId(parentId);
            vehicles.add(vehicle);
        }
        return vehicles;
    }

    private static Bundle member() {
        Bundle extras = new Bundle();
        extras.putLong("parentId", 1005);
        extras.putLong("memberId", DRIVER_MEMBER);
        extras.putLong("groupId", 2005);
        return extras;
    }

    @Test
    public void fuelDashboardShowsAGaugePerVehicleWithAFuelSensor() {
        Bundle extras = new Bundle();
        extras.putSerializable("fuelDashboard", fleet());
        FuelDashboardFrag dashboard = openScreen("FuelDashboardFrag", extras);
        waitShown(() -> dashboard.fuelDashboardModel.size() == 3); // KA01AB1234 has no fuel sensor
        assertEquals("KA01CD5678", dashboard.fuelDashboardModel.get(0).vehicleName);
        assertEquals(75.0, dashboard.fuelDashboardModel.get(0).fuelValue, 0.01);
        assertEquals(120, dashboard.fuelDashboardModel.get(0).maxFuelValue);
        assertEquals("0 KM/H", text(row(dashboard.recyclerView, 0).itemView, R.id.tvvehivalspeed));
    }

    @Test
    public void aFillIsStoredAndShowsInTheFuelLog() {
        FuelDataInputFragment entry = openScreen("FuelDataInputFragment", member());
        entry.getView().findViewById(R.id.btn_done).performClick();
        assertEquals(entry.getString(R.string.vehicle_no_error_msg), ShadowToast.getTextOfLatestToast());

        entry.et_vehicle_name.setText("KA01CD5678");
        entry.et_odometer_reading.setText("45300");
        entry.et_fuel_amount.setText("12,5");
        entry.getView().findViewById(R.id.btn_done).performClick();
        assertEquals(entry.getString(R.string.fuel_error_msg), ShadowToast.getTextOfLatestToast());

        entry.et_fuel_amount.setText("12.5");
        int before = server.store().list("fuelLogs").size();
        entry.getView().findViewById(R.id.btn_done).performClick();
        waitShown(() -> server.store().list("fuelLogs").size() == before + 1);
        JsonObject saved = server.store().first("fuelLogs", "odometerReading", 45300);
        assertEquals(12.5, saved.get("fuelQuantity").getAsDouble(), 0.001);
        assertEquals("Fuel", saved.get("type").getAsString());

        FuelLogReportFragment log = openScreen("FuelLogReportFragment", member());
        waitShown(() -> log.mData.size() == 3);
        assertEquals("KA01CD5678", log.mData.get(0).getLabel());
        assertEquals(45300, log.mData.get(0).getTimestamp());
        assertEquals("Fuel Quantity: 12.5", text(row((RecyclerView) log.getView().findViewById(R.id.rcv_reports), 0).itemView, R.id.tvMessage));
    }

    @Test
    public void leavingTheFuelLogWhileItLoadsClosesTheLoadingDialog() {
        CountDownLatch answer = holdAnswers(server, "/fuel-or-maintain-report");
        FuelLogReportFragment log = openScreen("FuelLogReportFragment", member());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        log.getFragmentManager().beginTransaction().remove(log).commitNow();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answer.countDown();
    }

    @Test
    public void drainageAndRefuellingEventsOfTheMonth() {
        Bundle extras = new Bundle();
        extras.putSerializable("fuelDrainageReport", fleet());
        FuelDrainageReportFrag report = openScreen("FuelDrainageReportFrag", extras);
        waitShown(() -> report.drainageReportModel.size() == 2);
        assertEquals(2, report.drainageReportModel.get(0).event); // drainage of 15 l while parked
        assertEquals("15.0 L", report.drainageReportModel.get(0).volume);
        assertEquals(1, report.drainageReportModel.get(1).event);
    }

    @Test
    public void summaryOfTheChosenVehiclesDay() {
        FuelSummaryReportFrag report = openScreen("FuelSummaryReportFrag", null);
        waitShown(() -> report.groupMembers.size() == 4);
        select(report.spinner, 1);
        waitShown(() -> report.summaryReportModels.size() == 1
                && "KA01CD5678".equals(report.summaryReportModels.get(0).vehicleName));
        assertTrue(report.summaryReportModels.get(0).mileage > 0);
        assertTrue(report.summaryReportModels.get(0).actualFuelConsumption > 0);
    }

    @Test
    public void maintenanceEntryIsStoredAndListed() {
        MaintenanceEntryFragment entry = openScreen("MaintenanceEntryFragment", member());
        entry.et_vehicle_name.setText("KA01CD5678");
        entry.getView().findViewById(R.id.btn_done).performClick();
        assertEquals("Please enter " + entry.et_maintenance_comment.getHint(),
                ShadowToast.getTextOfLatestToast());

        entry.et_maintenance_comment.setText("Oil filter changed");
        entry.et_odometer_reading.setText("45400");
        entry.getView().findViewById(R.id.btn_done).performClick();
        waitShown(() -> server.store().first("fuelLogs", "message", "Oil filter changed") != null);

        MaintenanceLogReportFragment log = openScreen("MaintenanceLogReportFragment", member());
        waitShown(() -> log.mData.size() == 2);
        assertEquals("Oil filter changed", log.mData.get(0).getNote());
    }

    @Test
    public void taskRemindersAreLoadedAndSaved() {
        Bundle extras = new Bundle();
        extras.putLong("parentId", 1202);
        TaskReminderFrag reminders = openScreen("TaskReminderFrag", extras);
        waitShown(() -> reminders.et_notes_one.getText().length() > 0);
        assertEquals("Renew insurance with the same agent", reminders.et_notes_one.getText().toString());
        assertEquals("55000", reminders.et_servicing_end_kilometer.getText().toString());

        reminders.getView().findViewById(R.id.ll_puc).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 30);
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(),
                due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(due.getTime()),
                reminders.tv_puc_end_date.getText().toString());
        reminders.et_notes_two.setText("PUC at the fuel station");
        reminders.getView().findViewById(R.id.btn_submit).performClick();

        waitShown(() -> "PUC at the fuel station".equals(
                server.store().first("taskReminders", "parentId", 1202).get("secondNote").getAsString()));
        JsonObject saved = server.store().first("taskReminders", "parentId", 1202);
        Calendar stored = Calendar.getInstance();
        stored.setTime(new Date(saved.get("pucDate").getAsLong()));
        assertEquals(due.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
        assertEquals(4801, saved.get("id").getAsLong());
    }
}
