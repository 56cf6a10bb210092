package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.senior.beacon.BeaconInfo;
import com.daltano.app.senior.beacon.CachingResolver;
import com.daltano.app.senior.beacon.DeviceApi;
import com.estimote.coresdk.cloud.model.DeviceId;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.service.BeaconManager;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * Temperature beacons: detecting the configurable devices in range and picking one
 * (DetectTemperatureBeaconFrag, as LocationHomeScreen's add-temperature button opens it),
 * registering it (AddTemperatureBeaconFrag), the names resolved through the server, and the
 * nearable temperature toast of NearableScanner (started by MyApplication).
 */
public class TemperatureBeaconTest extends ServerTest {
    private static final String KNOWN = "d1e3a5b7c9f0112233445566778899aa";
    private static final String UNKNOWN = "00112233445566778899aabbccddeeff";

    @Before
    public void login() {
        loginAsDemo();
    }

    @After
    public void nothingInRange() {
        BeaconManager.simulateConfigurableDevices(Collections.<ConfigurableDevice>emptyList());
        BeaconManager.simulateInRange(Collections.<Nearable>emptyList());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.tv_item)).getText().toString();
    }

    private AddTemperatureBeaconFrag pickBeaconFromDetectScreen() {
        BeaconManager.simulateConfigurableDevices(Arrays.asList(
                new ConfigurableDevice(DeviceId.fromHexString(KNOWN), -48),
                new ConfigurableDevice(DeviceId.fromHexString(UNKNOWN), -70)));
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putLong("groupId", 2008);
        DetectTemperatureBeaconFrag screen = openScreen("DetectTemperatureBeaconFrag", extras);
        View view = screen.getView();
        final RecyclerView list = view.findViewById(R.id.rcv_beacons);
        assertEquals("Detected Devices: 2", ((TextView) view.findViewById(R.id.devices_count)).getText().toString());
        waitUntil(() -> rowText(list, 0).equals("Loading bay beacon"));
        assertEquals("an unknown device shows its id", UNKNOWN, rowText(list, 1));

        row(list, 0).itemView.performClick();
        Intent next = shadowOf(screen.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("AddTemperatureBeaconFrag", next.getStringExtra("frag_name"));
        assertEquals(KNOWN, next.getStringExtra("beaconId"));
        return openScreen("AddTemperatureBeaconFrag", next.getExtras());
    }

    @Test
    public void aPickedBeaconIsRegisteredAndBecomesTheTemperatureBeacon() {
        AddTemperatureBeaconFrag form = pickBeaconFromDetectScreen();
        assertEquals("Loading bay beacon", form.et_device_name.getText().toString());
        form.et_min_temp.setText("2");
        form.et_max_temp.setText("8");
        Activity host = form.getActivity();
        form.btn_add.performClick();
        waitUntil(host::isFinishing);

        JsonObject map = server.store().first("tempDeviceMaps", "deviceId", KNOWN);
        assertEquals(DEMO_PARENT_ID, map.get("parentId").getAsLong());
        assertEquals(2008, map.get("groupId").getAsLong());
        assertEquals(8.0, map.get("maxTemp").getAsDouble(), 0);
        ChildPreferences prefs = prefs();
        assertEquals(KNOWN, prefs.getTempBeaconId());
        assertEquals(map.get("id").getAsLong(), prefs.getLongValue("tempDeviceId"));
        JsonObject parent = server.store().first("parents", "parentId", DEMO_PARENT_ID);
        assertEquals("the settings sync brings back the same beacon", KNOWN, parent.get("tempBeaconId").getAsString());
    }

    @Test
    public void aRangeTheServerRefusesShowsItsMessageAndStoresNothing() {
        AddTemperatureBeaconFrag form = pickBeaconFromDetectScreen();
        form.et_min_temp.setText("9");
        form.et_max_temp.setText("4");
        form.btn_add.performClick();
        waitUntil(() -> "The minimum temperature is above the maximum".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.getActivity().isFinishing());
        assertNull(server.store().first("tempDeviceMaps", "deviceId", KNOWN));
        assertNull(prefs().getTempBeaconId());
    }

    @Test
    public void resolvedNamesAreKeptAndUnknownIdsAreAskedAgain() {
        CachingResolver resolver = new CachingResolver(new DeviceApi());
        final Object[] results = new Object[3];
        resolver.load(KNOWN, result -> results[0] = result);
        resolver.load(UNKNOWN, result -> results[1] = "answered:" + result);
        waitUntil(() -> results[0] != null && results[1] != null);
        assertEquals("Loading bay beacon", ((BeaconInfo) results[0]).getName());
        assertEquals("answered:null", results[1]);

        server.store().first("beacons", "deviceId", KNOWN).addProperty("name", "Renamed");
        resolver.load(KNOWN, result -> results[2] = result);
        assertEquals("known at once, not asked again", results[0], results[2]);

        JsonObject added = new JsonObject();
        added.addProperty("deviceId", UNKNOWN);
        added.addProperty("name", "Dock beacon");
        server.store().insert("beacons", added, null);
        resolver.load(UNKNOWN, result -> results[1] = result);
        waitUntil(() -> results[1] instanceof BeaconInfo);
        assertEquals("Dock beacon", ((BeaconInfo) results[1]).getName());
    }

    @Test
    public void eachNearableInRangeToastsItsTemperature() {
        BeaconManager.simulateInRange(Collections.singletonList(new Nearable("3a7c1e9b5d2f4a60", 4.5, false, -60)));
        ShadowLooper.idleMainLooper();
        assertEquals("Temperature is 4.5", ShadowToast.getTextOfLatestToast());
    }
}
