package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLog;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.activity.LocationChooseMapsActivity;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.model.LabelledStrings;
import com.google.android.gms.location.places.ui.PlacePickerActivity;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Check-in at a place (CheckInFragment), points of interest (CreatePOIFrag, FindPOIFrag,
 * POIReport), location masking (LocationMaskingFrag) and the stops kept on the device
 * (LocationRecordFrag).
 */
public class PlacesAndPoiTest extends ServerTest {

    @Before
    public void login() {
        loginAsDemo();
    }

    private CheckInFragment openCheckIn(long groupId) {
        GroupMember self = MapTestSupport.demoAdmin();
        Bundle extras = new Bundle();
        extras.putDouble("latitude", 12.9716);
        extras.putDouble("longitude", 77.5946);
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putLong("groupId", groupId);
        extras.putSerializable("groupMember", self);
        return openScreen("CheckInFragment", extras);
    }

    private JsonObject lastCheckIn() {
        List<JsonObject> checkIns = server.store().list("checkIns");
        return checkIns.get(checkIns.size() - 1);
    }

    @Test
    public void checkInListsHomeWorkAndTheNearbyPlacesAndATapChecksIn() {
        CheckInFragment checkIn = openCheckIn(2003);
        waitUntil(() -> checkIn.mList.size() == 5);
        assertEquals("HOME", checkIn.mList.get(0).getTimeInString());
        assertEquals("Mahatma Gandhi Statue", checkIn.mList.get(2).getTimeInString());

        RecyclerView list = checkIn.getView().findViewById(R.id.rcv_check_in);
        MapTestSupport.row(list, 2).itemView.performClick();
        waitUntil(() -> checkIn.getActivity().isFinishing());
        assertEquals("CheckIn Successful", ShadowToast.getTextOfLatestToast());
        JsonObject stored = lastCheckIn();
        assertEquals("Mahatma Gandhi Statue, MG Road, Bengaluru", stored.get("address").getAsString());
        assertEquals(2003, stored.get("groupId").getAsLong());
        assertEquals(3021, stored.get("memberId").getAsLong());
    }

    @Test
    public void aPlaceFoundBySearchIsCheckedInAtItsLocation() {
        CheckInFragment checkIn = openCheckIn(2003);
        LabelledStrings forum = new LabelledStrings();
        forum.value = "pl-forum";
        forum.hint = "Forum Mall";
        forum.label = "Hosur Road, Koramangala, Bengaluru";
        checkIn.onActivityResult(500, Activity.RESULT_OK, new Intent().putExtra("placeModel", forum));
        waitUntil(() -> checkIn.getActivity().isFinishing());
        assertEquals(12.9346, lastCheckIn().get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void aCheckInTheServerRefusesShowsItsMessage() {
        CheckInFragment checkIn = openCheckIn(9999);
        waitUntil(() -> checkIn.mList.size() == 5);
        MapTestSupport.row(checkIn.getView().findViewById(R.id.rcv_check_in), 0).itemView.performClick();
        waitUntil(() -> "No group found for groupId 9999".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPoiIsCreatedWithThePlacePickedOnlyWhenNamed() {
        CreatePOIFrag create = openScreen("CreatePOIFrag", null);
        create.getView().findViewById(R.id.btn_submit).performClick();
        assertEquals("This Field is Mandatory", String.valueOf(create.til_poi_name.getError()));

        create.getView().findViewById(R.id.btn_edit_address).performClick();
        ShadowActivity host = shadowOf(create.getActivity());
        Intent pick = host.peekNextStartedActivityForResult().intent;
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, pick).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Koramangala depot");
        ((EditText) form.getChildAt(1)).setText("80 Feet Road, Koramangala");
        ((EditText) form.getChildAt(2)).setText("12.9352");
        ((EditText) form.getChildAt(3)).setText("77.6245");
        form.getChildAt(4).performClick();
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("80 Feet Road, Koramangala", create.til_address.getEditText().getText().toString());

        create.til_poi_name.getEditText().setText("Koramangala depot");
        create.getView().findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> create.getActivity().isFinishing());
        JsonObject poi = server.store().first("pois", "name", "Koramangala depot");
        assertEquals(12.9352, poi.get("latitude").getAsDouble(), 1e-9);
        assertEquals(DEMO_PARENT_ID, poi.get("parentId").getAsLong());
    }

    @Test
    public void findPoiOffersTheSavedPointsAndOpensTheVehiclesWithinTheRadius() {
        FindPOIFrag find = openScreen("FindPOIFrag", null);
        waitUntil(() -> find.pointoi.size() == 2);
        assertEquals("Hebbal depot", find.pointoi.get(0).name);
        find.spinner.setSelection(1);
        // the spinner binds its selected row, which sets the submit button's listener
        MapTestSupport.layOut(find);
        find.btn_submit.performClick();
        assertEquals("Please enter radius for POI", ShadowToast.getTextOfLatestToast());

        find.et_radius.setText("2.5");
        find.btn_submit.performClick();
        Intent list = shadowOf(find.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("VehicleListFrag", list.getStringExtra("frag_name"));
        assertEquals(2500L, list.getLongExtra("radius", 0));
        assertEquals(12.9716, list.getDoubleExtra("latitude", 0), 1e-9);
    }

    static VehicleMember vehicleAt(String name, double latitude, double longitude) {
        VehicleMember vehicle = new VehicleMember();
        vehicle.setName(name);
        LocationLogParent log = new LocationLogParent();
        log.setLatitude(latitude);
        log.setLongitude(longitude);
        vehicle.setLocationLog(log);
        return vehicle;
    }

    @Test
    public void poiReportListsTheVehiclesInsideTheRadiusNearestFirst() {
        ArrayList<VehicleMember> vehicles = new ArrayList<>();
        vehicles.add(vehicleAt("far", 13.0358, 77.597));          // about 7 km
        vehicles.add(vehicleAt("second", 12.9755, 77.6068));     // about 1.4 km
        vehicles.add(vehicleAt("first", 12.9719, 77.596));       // about 0.2 km
        Bundle extras = new Bundle();
        extras.putSerializable("pointOfInterest", vehicles);
        extras.putDouble("latitude", 12.9716);
        extras.putDouble("longitude", 77.5946);
        extras.putLong("radius", 5000);
        POIReport report = openScreen("POIReport", extras);
        assertEquals(2, report.groupMembers.size());
        RecyclerView list = report.getView().findViewById(R.id.rv_poi_report);
        assertEquals("first", ((TextView) MapTestSupport.row(list, 0).itemView.findViewById(R.id.tv_vehicle_name)).getText().toString());
        assertEquals("second", ((TextView) MapTestSupport.row(list, 1).itemView.findViewById(R.id.tv_vehicle_name)).getText().toString());

        MapTestSupport.row(list, 0).itemView.performClick();
        Intent map = shadowOf(report.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("GoogleMapFrag", map.getStringExtra("frag_name"));
        assertEquals(12.9719, map.getDoubleExtra("destLat", 0), 1e-9);
    }

    @Test
    public void aVehiclesLocationIsMaskedWithTheAddressPickedOnTheMap() {
        LocationMaskingFrag masking = openScreen("LocationMaskingFrag", null);
        waitUntil(() -> masking.groupMembers.size() == 4);
        masking.onOptionsItemSelected(new RoboMenuItem(R.id.item_save));
        assertEquals("No address selected masking.", ShadowToast.getTextOfLatestToast());

        masking.btn_edit_location.performClick();
        Intent pick = shadowOf(masking.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(LocationChooseMapsActivity.class.getName(), pick.getComponent().getClassName());
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Residency Road, Bengaluru");
        address.setLatitude(12.9700);
        address.setLongitude(77.6000);
        address.setLocality("Bengaluru");
        masking.onActivityResult(692, Activity.RESULT_OK, new Intent().putExtra("Message", address));
        assertEquals("Bengaluru", masking.tv_city.getText().toString());

        masking.spinner.setSelection(1);
        masking.vehicleId = masking.groupMembers.get(1).getParentId();
        masking.onOptionsItemSelected(new RoboMenuItem(R.id.item_save));
        waitUntil(() -> masking.getActivity().isFinishing());
        JsonObject mask = server.store().first("locationMasks", "vehicleId", masking.vehicleId);
        assertEquals("Residency Road, Bengaluru", mask.get("address").getAsString());
    }

    static LocationLog stop(int wayPointId, String name, double latitude, double longitude) {
        LocationLog log = new LocationLog();
        log.setWayPointId(wayPointId);
        log.setPolygonId(-1);
        log.setStopName(name);
        log.setLatitude(latitude);
        log.setLongitude(longitude);
        log.save();
        return log;
    }

    @Test
    public void theStopsKeptOnTheDeviceAreListedDeletedAndSavedInOrderForThePolygonView() {
        stop(1, "Gate", 13.037, 77.5955);
        stop(2, "Dock", 13.037, 77.5985);
        stop(3, "Yard", 13.0345, 77.5985);
        stop(4, "Office", 13.0345, 77.5955);
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putBoolean("isAdmin", true);
        LocationRecordFrag record = openScreen("LocationRecordFrag", extras);
        assertEquals(4, record.routeElements.size());

        RecyclerView list = record.getView().findViewById(R.id.rcv_attendance_report);
        MapTestSupport.row(list, 1).itemView.findViewById(R.id.tv_delete).performClick();
        assertEquals(3, LocationLog.find(LocationLog.class, "POLYGON_ID=?", "-1").size());

        record.getView().findViewById(R.id.tv_set).performClick();
        Intent polygon = shadowOf(record.getActivity()).getNextStartedActivity();
        assertEquals("ViewPolygonFrag", polygon.getStringExtra("frag_name"));
        @SuppressWarnings("unchecked")
        List<LocationLog> sent = (List<LocationLog>) polygon.getSerializableExtra("mList");
        assertEquals("Yard", sent.get(1).getStopName());
        assertEquals(2, sent.get(1).getWayPointId());
    }
}
