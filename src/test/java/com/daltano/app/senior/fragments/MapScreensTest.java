package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.model.Location2;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Live tracking (LiveTrackAllMembersFrag), a member's day with its .xls export
 * (LocationHistoryMemberFragment), one entry of it on a map (LocationMapDetailFragment), a list
 * of points (LocationMapFragment) and a POI with a vehicle (GoogleMapFrag).
 */
public class MapScreensTest extends ServerTest {

    static final long DAY = 24L * 3600 * 1000;

    @Before
    public void login() {
        loginAsDemo();
    }

    private LocationHistoryMemberFragment openRavisYesterday() {
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putSerializable("memberInfo", MapTestSupport.ravi());
        extras.putSerializable("selfInfo", MapTestSupport.demoAdmin());
        extras.putString("groupType", "BUSINESS");
        extras.putLong("startTime", AppUtils.getStartOfDayMillis() - DAY);
        return openScreen("LocationHistoryMemberFragment", extras);
    }

    @Test
    public void liveTrackingShowsEveryVehicleAndTrackedMemberAndFollowsTheirMoves() {
        LiveTrackAllMembersFrag live = openScreen("LiveTrackAllMembersFrag", null);
        waitUntil(() -> !live.groupMembers.isEmpty());
        ArrayList<String> names = new ArrayList<>();
        for (GroupMember member : live.groupMembers) {
            names.add(member.getName());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("KA01AB1234", "KA03GH3456", "Ravi Kumar", "Kiran Das")));
        waitUntil(() -> live.mMap != null && MapTestSupport.markerTitles(live.mMap).contains("RAVI KUMAR"));

        // the vehicle moves on the server; the next refresh moves it in the list
        JsonObject record = new JsonObject();
        record.addProperty("vehicleId", 4001);
        record.addProperty("time", System.currentTimeMillis() - 1000);
        record.addProperty("latitude", 12.9352);
        record.addProperty("longitude", 77.6245);
        record.addProperty("speed", 20);
        record.addProperty("ignition", "ON");
        server.store().all("vehicleRecords").add(record);
        live.getData(AppUtils.getStartOfDayMillis(), AppUtils.getEndOfDayMillis(), false);
        waitUntil(() -> {
            for (GroupMember member : live.groupMembers) {
                if ("KA01AB1234".equals(member.getName())) {
                    return member.getLocationLog().getLatitude() == 12.9352;
                }
            }
            return false;
        });
    }

    @Test
    public void historyShowsTheDaysStopsAndTripsNewestFirst() {
        LocationHistoryMemberFragment history = openRavisYesterday();
        waitUntil(() -> history.locationLogs.size() == 3);
        assertEquals("STATIC", history.locationLogs.get(0).getLocationType());
        assertEquals("MOVING", history.locationLogs.get(1).getLocationType());
        assertEquals("STATIC", history.locationLogs.get(2).getLocationType());
        LocationLogParent trip = history.locationLogs.get(1);
        assertTrue(trip.getBatteryLevel() > 9000); // distanceValue, Whitefield to BTM Layout in metres
        assertTrue(trip.getMapUrl().contains("/maps/api/staticmap?"));

        RecyclerView list = history.getView().findViewById(R.id.rcv_loc_member);
        RecyclerView.ViewHolder header = MapTestSupport.row(list, 0);
        String total = ((TextView) header.itemView.findViewById(R.id.tv_total_distance)).getText().toString();
        assertTrue(total, total.endsWith(" km"));
    }

    @Test
    public void historyExportsTheChosenDayToAnXlsAndSharesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationHistoryMemberFragment history = openRavisYesterday();
        waitUntil(() -> history.locationLogs.size() == 3);
        MenuItem share = new RoboMenuItem(R.id.item_share);
        history.onOptionsItemSelected(share);
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> {
            Intent started = shadowOf(history.getActivity()).peekNextStartedActivity();
            return started != null && Intent.ACTION_CHOOSER.equals(started.getAction());
        });
        File[] files = AppUtils.getReportsDir().listFiles((dir, name) -> name.startsWith("Ravi Kumar's") && name.endsWith(".xls"));
        assertEquals(1, files.length);
        try (FileInputStream in = new FileInputStream(files[0])) {
            Sheet sheet = new HSSFWorkbook(in).getSheetAt(0);
            assertEquals("Ravi Kumar", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("Start Address", sheet.getRow(2).getCell(0).getStringCellValue());
            assertTrue(sheet.getLastRowNum() >= 3);
        }
    }

    @Test
    public void aTripOfTheHistoryIsDrawnBetweenItsEndsOnTheMap() {
        LocationHistoryMemberFragment history = openRavisYesterday();
        waitUntil(() -> history.locationLogs.size() == 3);
        Bundle extras = new Bundle();
        extras.putSerializable("locationLogParent", history.locationLogs.get(1));
        extras.putSerializable("memberInfo", MapTestSupport.ravi());
        LocationMapDetailFragment detail = openScreen("LocationMapDetailFragment", extras);
        waitUntil(() -> detail.mMap != null && MapTestSupport.markerTitles(detail.mMap).containsAll(Arrays.asList("A", "B")));
        // the walking route between A and B comes from the directions service
        waitUntil(() -> !MapTestSupport.shapes(detail.mMap, Polyline.class).isEmpty());
    }

    @Test
    public void aListOfPointsIsMarkedOnTheMapAndNoListSaysSo() {
        ArrayList<Location2> points = new ArrayList<>();
        for (double[] p : new double[][]{{12.9716, 77.5946}, {12.9352, 77.6245}}) {
            Location2 point = new Location2();
            point.setLatitude(p[0]);
            point.setLongitude(p[1]);
            points.add(point);
        }
        Bundle extras = new Bundle();
        extras.putSerializable("list", points);
        LocationMapFragment map = openScreen("LocationMapFragment", extras);
        waitUntil(() -> map.mMap != null);
        assertEquals(2, MapTestSupport.shapes(map.mMap, Marker.class).size());

        LocationMapFragment empty = openScreen("LocationMapFragment", null);
        assertEquals(android.view.View.VISIBLE, empty.getView().findViewById(R.id.no_data_tv_map).getVisibility());
    }

    @Test
    public void aPoiAndAVehicleAreJoinedOnTheMapEvenWithoutLocationPermission() {
        Bundle extras = new Bundle();
        extras.putDouble("oriLat", 13.0358);
        extras.putDouble("oriLong", 77.597);
        extras.putDouble("destLat", 12.9716);
        extras.putDouble("destLong", 77.5946);
        GoogleMapFrag map = openScreen("GoogleMapFrag", extras);
        waitUntil(() -> map.mMap != null);
        assertEquals(Arrays.asList("POI Location", "Vehicle Location"), MapTestSupport.markerTitles(map.mMap));
        assertEquals(1, MapTestSupport.shapes(map.mMap, Polyline.class).size());
    }
}
