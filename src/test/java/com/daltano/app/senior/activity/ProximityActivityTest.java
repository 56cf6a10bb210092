package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.service.BeaconManager;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/** The drawer's proximity screen (HomeActivity's item_proximity): the nearables in range, nearest first, with their names. */
public class ProximityActivityTest extends ServerTest {

    @After
    public void nothingInRange() {
        BeaconManager.simulateInRange(Collections.<Nearable>emptyList());
    }

    private static String text(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheNearablesInRangeNearestFirstWithTheirNames() {
        loginAsDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.item_proximity));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ProximityActivity.class.getName(), started.getComponent().getClassName());

        ProximityActivity screen = Robolectric.buildActivity(ProximityActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        TextView count = screen.findViewById(R.id.tv_nearables_count);
        assertEquals("Nearables in range: 0", count.getText().toString());

        BeaconManager.simulateInRange(Arrays.asList(
                new Nearable("9f8e7d6c5b4a3921", 21.0, true, -82),
                new Nearable("3a7c1e9b5d2f4a60", -18.5, false, -55)));
        ShadowLooper.idleMainLooper();
        assertEquals("Nearables in range: 2", count.getText().toString());
        final RecyclerView list = screen.findViewById(R.id.rcv_nearables);
        waitUntil(() -> text(list, 0, R.id.tv_nearable_name).equals("Freezer sticker"));
        assertEquals("-18.5 °C · signal -55 dBm", text(list, 0, R.id.tv_nearable_detail));
        assertEquals("an unknown nearable shows its identifier", "9f8e7d6c5b4a3921", text(list, 1, R.id.tv_nearable_name));
        assertEquals("21.0 °C · signal -82 dBm · moving", text(list, 1, R.id.tv_nearable_detail));
    }
}
