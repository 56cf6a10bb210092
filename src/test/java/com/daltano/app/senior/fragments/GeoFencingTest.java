package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.model.AttendanceModel;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Geofencing reports: the vehicles (ViewGeoFencingReportFrag), a vehicle's days (GeoFencingReportFrag) and one day (GeoFencingDayReportFrag). */
public class GeoFencingTest extends ServerTest {

    @Before
    public void login() {
        loginAsDemo();
    }

    private static void tapVehicle(ViewGeoFencingReportFrag vehicles, long parentId) {
        RecyclerView list = vehicles.getView().findViewById(R.id.rcv_members);
        for (int i = 0; i < vehicles.groupMembers.size(); i++) {
            if (vehicles.groupMembers.get(i).getParentId() == parentId) {
                MapTestSupport.row(list, i).itemView.performClick();
            }
        }
    }

    @Test
    public void aVehiclesGeofencesGiveItsPresentAndAbsentDaysAndEachDaysEvents() throws Exception {
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        ViewGeoFencingReportFrag vehicles = openScreen("ViewGeoFencingReportFrag", extras);
        waitUntil(() -> vehicles.groupMembers.size() == 4);
        tapVehicle(vehicles, 1201);
        waitUntil(() -> shadowOf(vehicles.getActivity()).peekNextStartedActivity() != null);
        Intent report = shadowOf(vehicles.getActivity()).getNextStartedActivity();
        assertEquals("GeoFencingReportFrag", report.getStringExtra("frag_name"));
        assertEquals(2, ((List<?>) report.getSerializableExtra("polygonModels")).size());

        GeoFencingReportFrag days = openScreen("GeoFencingReportFrag", report.getExtras());
        MapTestSupport.layOut(days);
        waitUntil(() -> !days.locationLogParents.isEmpty());
        String yesterday = new SimpleDateFormat("dd-MM-yyyy EEE", Locale.ENGLISH)
                .format(new Date(AppUtils.getStartOfDayMillis() - 86400000L)).toUpperCase(Locale.ENGLISH);
        AttendanceModel day = null;
        int row = -1;
        for (int i = 0; i < days.attendanceModels.size(); i++) {
            if (days.attendanceModels.get(i).getCategoryName().equals(yesterday)) {
                day = days.attendanceModels.get(i);
                row = i;
            }
        }
        assertTrue(day.isBlocked());
        assertFalse(days.attendanceModels.get(0).isBlocked()); // a month ago, no records

        RecyclerView list = days.getView().findViewById(R.id.rcv_car_ignition);
        MapTestSupport.row(list, row).itemView.performClick();
        Intent dayIntent = shadowOf(days.getActivity()).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        ArrayList<LocationLogParent> events = (ArrayList<LocationLogParent>) dayIntent.getSerializableExtra("mList");
        List<String> messages = new ArrayList<>();
        for (LocationLogParent event : events) {
            messages.add(event.getMessage());
        }
        assertTrue(messages.toString(), messages.containsAll(java.util.Arrays.asList(
                "Inside Hebbal depot", "Left Hebbal depot", "Entered MG Road zone", "Left MG Road zone", "Entered Hebbal depot")));

        GeoFencingDayReportFrag oneDay = openScreen("GeoFencingDayReportFrag", dayIntent.getExtras());
        RecyclerView timeline = oneDay.getView().findViewById(R.id.rcv_car_ignition);
        assertEquals(events.size(), timeline.getAdapter().getItemCount());
        TextView first = MapTestSupport.row(timeline, 0).itemView.findViewById(R.id.tvMessage);
        assertEquals(events.get(0).getMessage(), first.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        oneDay.onOptionsItemSelected(new RoboMenuItem(R.id.item_share));
        File[] exported = AppUtils.getReportsDir().listFiles();
        assertEquals(1, exported.length);
        try (FileInputStream in = new FileInputStream(exported[0])) {
            Row firstEvent = new HSSFWorkbook(in).getSheetAt(0).getRow(2);
            assertEquals(events.get(0).getMessage(), firstEvent.getCell(0).getStringCellValue());
            assertEquals("", firstEvent.getCell(2).getStringCellValue()); // an event has no end time
        }
    }

    @Test
    public void aVehicleWithoutGeofencesIsToldSo() {
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        ViewGeoFencingReportFrag vehicles = openScreen("ViewGeoFencingReportFrag", extras);
        waitUntil(() -> vehicles.groupMembers.size() == 4);
        tapVehicle(vehicles, 1204);
        waitUntil(() -> "No Polygon Found.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
