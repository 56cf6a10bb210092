package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLog;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.junior.models.PolygonModel;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Geofence polygons: assigning them to members (AssignPolygonFrag, AssignPolygonNewFrag), the
 * member's assigned ones with un-assign (ViewAssignedPolygonsFrag), one polygon's points
 * (ViewPolygonFrag) and a circular one (RadiusPolygonFrag with RadiusSliderListener).
 */
public class PolygonScreensTest extends ServerTest {

    @Before
    public void login() {
        loginAsDemo();
    }

    private boolean assignedTo(long polygonId, long parentId) {
        for (JsonElement id : server.store().first("polygons", "polygonId", polygonId).getAsJsonArray("assignedTo")) {
            if (id.getAsLong() == parentId) {
                return true;
            }
        }
        return false;
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) MapTestSupport.row(list, i).itemView.findViewById(R.id.tv_prof_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void aPolygonIsAssignedToTheTickedMembers() {
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        AssignPolygonFrag assign = openScreen("AssignPolygonFrag", extras);
        waitUntil(() -> !assign.members.isEmpty());
        assertEquals(4, assign.polygons.size());
        assertEquals("Head Office", assign.selectedPolygon.getName());
        RecyclerView list = assign.getView().findViewById(R.id.rcv_members);
        List<String> names = rowNames(list);
        assertTrue(names.toString(), names.contains("Asha Rao"));

        assign.getView().findViewById(R.id.btn_assign_polygon).performClick();
        waitUntil(() -> "Select at least one member and one polygon".equals(ShadowToast.getTextOfLatestToast()));

        MapTestSupport.row(list, names.indexOf("Asha Rao")).itemView.performClick();
        assign.getView().findViewById(R.id.btn_assign_polygon).performClick();
        waitUntil(() -> assign.getActivity().isFinishing());
        assertTrue(assignedTo(5001, 1002));

        assign.getView().findViewById(R.id.btn_view_polygons).performClick();
        Intent view = shadowOf(assign.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("ViewPolygonFrag", view.getStringExtra("frag_name"));
        assertEquals(4, ((List<?>) view.getSerializableExtra("mList")).size());
    }

    @Test
    public void theAdminsPolygonsAreAssignedToOneMemberOrACircleIsDrawnForHim() {
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putLong("adminId", DEMO_PARENT_ID);
        extras.putSerializable("memberInfo", MapTestSupport.ravi());
        extras.putBoolean("isCreateRadius", true);
        AssignPolygonNewFrag assign = openScreen("AssignPolygonNewFrag", extras);
        waitUntil(() -> assign.polygons.size() == 4);
        RecyclerView list = assign.getView().findViewById(R.id.rcv_members);
        assertEquals("Warehouse", rowNames(list).get(1));
        MapTestSupport.row(list, 1).itemView.performClick();
        assign.getView().findViewById(R.id.btn_assign_polygon).performClick();
        waitUntil(() -> assign.getActivity().isFinishing());
        assertTrue(assignedTo(5002, 1004));

        assertEquals(View.VISIBLE, assign.fab_create_radius_poly.getVisibility());
        assign.fab_create_radius_poly.performClick();
        Intent radius = shadowOf(assign.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("RadiusPolygonFrag", radius.getStringExtra("frag_name"));
    }

    private ViewAssignedPolygonsFrag openAssigned(long parentId) {
        GroupMember member = new GroupMember();
        member.setParentId(parentId);
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putSerializable("memberInfo", member);
        return openScreen("ViewAssignedPolygonsFrag", extras);
    }

    @Test
    public void aMembersAssignedPolygonsAreListedAndTheTickedOnesUnassigned() {
        ViewAssignedPolygonsFrag assigned = openAssigned(1201);
        waitUntil(() -> assigned.polygonModels.size() == 2);
        assertTrue(PolygonModel.isCircular(assigned.polygonModels.get(0)));
        assertEquals(800, assigned.polygonModels.get(0).getAlertDistance());
        RecyclerView list = assigned.getView().findViewById(R.id.rcv_members);

        MapTestSupport.row(list, 0).itemView.findViewById(R.id.iv_prof_pic).performClick();
        Intent circle = shadowOf(assigned.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("RadiusPolygonFrag", circle.getStringExtra("frag_name"));

        assigned.getView().findViewById(R.id.btn_assign_polygon).performClick();
        assertEquals("Select atleast one polygon", ShadowToast.getTextOfLatestToast());
        MapTestSupport.row(list, 1).itemView.performClick();
        assigned.getView().findViewById(R.id.btn_assign_polygon).performClick();
        waitUntil(() -> assigned.getActivity().isFinishing());
        assertFalse(assignedTo(5004, 1201));
        assertTrue(assignedTo(5003, 1201));
    }

    @Test
    public void aMemberWithoutPolygonsIsToldSo() {
        openAssigned(1007);
        waitUntil(() -> "No polygon assigned".equals(ShadowToast.getTextOfLatestToast()));
    }

    static LocationLog point(String name, double latitude, double longitude) {
        LocationLog log = new LocationLog();
        log.setStopName(name);
        log.setLatitude(latitude);
        log.setLongitude(longitude);
        return log;
    }

    @Test
    public void recordedPointsAreShownAsAPolygonAndSavedUnderAName() {
        ArrayList<LocationLog> points = new ArrayList<>();
        points.add(point("Gate", 13.037, 77.5955));
        points.add(point("Dock", 13.037, 77.5985));
        points.add(point("Yard", 13.0345, 77.5985));
        Bundle extras = new Bundle();
        extras.putSerializable("mList", points);
        ViewPolygonFrag view = openScreen("ViewPolygonFrag", extras);
        waitUntil(() -> view.mMap != null);
        assertEquals(3, MapTestSupport.shapes(view.mMap, Marker.class).size());
        assertEquals(1, MapTestSupport.shapes(view.mMap, Polygon.class).size());

        view.getView().findViewById(R.id.btn_save_polygon).performClick();
        assertEquals(view.getString(R.string.enter_polygon_name), ShadowToast.getTextOfLatestToast());
        view.et_polygon_name.setText("Depot yard");
        view.getView().findViewById(R.id.btn_save_polygon).performClick();
        waitUntil(() -> view.getActivity().isFinishing());
        JsonObject saved = server.store().first("polygons", "name", "Depot yard");
        assertEquals(DEMO_PARENT_ID, saved.get("parentId").getAsLong());
        assertEquals(3, saved.getAsJsonArray("points").size());
    }

    @Test
    public void aPolygonOpenedFromTheListsCannotBeSaved() {
        ArrayList<LocationLog> points = new ArrayList<>();
        points.add(point("Gate", 13.037, 77.5955));
        Bundle extras = new Bundle();
        extras.putSerializable("mList", points);
        extras.putBoolean("isSaveEnabled", false);
        ViewPolygonFrag view = openScreen("ViewPolygonFrag", extras);
        assertEquals(View.GONE, view.getView().findViewById(R.id.ll_save_polygon).getVisibility());
    }

    @Test
    public void aCircularGeofenceTakesItsRadiusFromTheSliderAndIsAssignedToTheMember() {
        GroupMember ravi = MapTestSupport.ravi();
        LocationLogParent at = new LocationLogParent();
        at.setLatitude(12.9716);
        at.setLongitude(77.5946);
        ravi.setLocationLog(at);
        Bundle extras = new Bundle();
        extras.putSerializable("memberInfo", ravi);
        extras.putLong("adminId", DEMO_PARENT_ID);
        RadiusPolygonFrag radius = openScreen("RadiusPolygonFrag", extras);
        waitUntil(() -> radius.mMap != null);

        radius.slider.setPosition(0.5f);
        assertEquals(Long.valueOf(10100), radius.radius);
        assertEquals("10100", radius.slider.getBubbleText());
        radius.slider.setPosition(0.1f);
        List<Circle> circles = MapTestSupport.shapes(radius.mMap, Circle.class);
        assertEquals(1, circles.size());
        assertEquals(2180, circles.get(0).getRadius(), 0.5);

        radius.getView().findViewById(R.id.btn_save_polygon).performClick();
        assertEquals(radius.getString(R.string.enter_geofence_name), ShadowToast.getTextOfLatestToast());
        radius.et_polygon_name.setText("Ravi's office");
        radius.getView().findViewById(R.id.btn_save_polygon).performClick();
        waitUntil(() -> radius.getActivity().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(radius.getActivity()).getResultCode());
        JsonObject saved = server.store().first("polygons", "name", "Ravi's office");
        assertEquals("CIRCULAR", saved.get("polygonType").getAsString());
        assertEquals(2180, saved.get("alertDistance").getAsLong());
        assertEquals(12.9716, saved.get("latitude").getAsDouble(), 1e-6);
        assertTrue(assignedTo(saved.get("polygonId").getAsLong(), 1004));
    }

    @Test
    public void anAssignedCircleIsShownAndItsChangesSavedUnderItsId() {
        ViewAssignedPolygonsFrag assigned = openAssigned(1201);
        waitUntil(() -> assigned.polygonModels.size() == 2);
        Bundle extras = new Bundle();
        extras.putSerializable("polygonModel", assigned.polygonModels.get(0));
        extras.putBoolean("isCircular", true);
        RadiusPolygonFrag radius = openScreen("RadiusPolygonFrag", extras);
        waitUntil(() -> radius.mMap != null);
        assertEquals("Hebbal depot", radius.et_polygon_name.getText().toString());
        assertEquals(800, MapTestSupport.shapes(radius.mMap, Circle.class).get(0).getRadius(), 0.5);

        radius.slider.setPosition(0.05f);
        radius.getView().findViewById(R.id.btn_save_polygon).performClick();
        waitUntil(() -> radius.getActivity().isFinishing());
        assertEquals(1190, server.store().first("polygons", "polygonId", 5003).get("alertDistance").getAsLong());
    }
}
