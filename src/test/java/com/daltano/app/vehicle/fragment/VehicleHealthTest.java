package com.daltano.app.vehicle.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daltano.app.junior.models.NotificationModel;
import com.daltano.app.vehicle.model.VehicleHealthModel;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;

/**
 * The vehicle's driving scores (VehicleDashboardFragment) and the health list its idling bar opens
 * (SingleVehicleHealthFragment with VehicleHealthAdapter).
 */
public class VehicleHealthTest extends ServerTest {

    @Test
    public void scoresAreShownAndIdlingOpensTheHealthList() {
        VehicleDashboardFragment dashboard = openScreen("VehicleDashboardFragment", null);
        View view = dashboard.getView();
        assertEquals("25", ((TextView) view.findViewById(R.id.tv_header_hard_accel_value)).getText().toString());
        assertEquals("75", ((TextView) view.findViewById(R.id.tv_header_hard_braking_value)).getText().toString());
        assertEquals("50", ((TextView) view.findViewById(R.id.tv_header_hard_speeding_value)).getText().toString());
        assertEquals("125", ((TextView) view.findViewById(R.id.tv_header_hard_idling_value)).getText().toString());
        // scaled against 150, the next step of 25 above the largest score
        assertEquals(83, ((android.widget.ProgressBar) view.findViewById(R.id.pb_idling)).getProgress());

        view.findViewById(R.id.pb_idling).performClick();
        Intent health = shadowOf(dashboard.getActivity()).getNextStartedActivity();
        assertEquals("SingleVehicleHealthFragment", health.getStringExtra("frag_name"));
    }

    @Test
    public void healthListGroupsInOrderAndAChildOpensItsDetails() {
        SingleVehicleHealthFragment health = openScreen("SingleVehicleHealthFragment", null);
        ExpandableListAdapter adapter = health.expandableListView.getExpandableListAdapter();
        assertEquals(4, adapter.getGroupCount());
        assertEquals("Hard acceleration", ((VehicleHealthModel) adapter.getGroup(0)).getName());
        assertEquals("Idling", ((VehicleHealthModel) adapter.getGroup(3)).getName());
        VehicleHealthModel idleTime = (VehicleHealthModel) adapter.getChild(3, 0);
        assertEquals("Idle time", idleTime.getName());

        ExpandableListView list = health.expandableListView;
        list.expandGroup(3);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
        Intent details = shadowOf(health.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("NotificationDetailFragment", details.getStringExtra("frag_name"));
        NotificationModel model = (NotificationModel) details.getSerializableExtra("notificationModel");
        assertEquals("Idle time", model.getTitle());
        assertEquals(idleTime.getDescription(), model.getDesc());
    }
}
