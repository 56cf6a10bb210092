package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.SeekBar;

import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.views.DiscreteSlider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SharingScreensTest extends ServerTest {

    /** The text the screen handed to the share sheet. */
    private String sharedText(android.app.Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareMyLocationSharesALinkValidForTheChosenTime() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putString("url", "https://app.tracking-service.example/live-location-link");
        final ShareMyLocationFragment screen = openScreen("ShareMyLocationFragment", extras);
        long before = System.currentTimeMillis();
        screen.getView().findViewById(R.id.btn_share).performClick();
        waitUntil(() -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
        String link = sharedText(screen.getActivity());
        JsonObject share = server.store().first("locationShares", "parentId", DEMO_PARENT_ID);
        assertEquals("https://app.tracking-service.example/live/" + share.get("token").getAsString(), link);
        long expiry = share.get("expiryTime").getAsLong();
        assertTrue(expiry >= before + 3600000L && expiry <= System.currentTimeMillis() + 3600000L);

        Response shown = server.call("GET", link.substring(link.indexOf("/live/")), null);
        JsonObject payLoad = new JsonParser().parse(shown.text()).getAsJsonObject().getAsJsonObject("payLoad");
        assertTrue(payLoad.has("latitude"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTimeSliderDrawsItsStepsAndKeepsADraggedStep() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        ShareMyLocationFragment screen = openScreen("ShareMyLocationFragment", extras);
        DiscreteSlider slider = screen.discreteSlider;
        Bitmap drawn = Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888);
        slider.draw(new Canvas(drawn));
        int padding = ViewUtils.dpToPx(32);
        int lastDot = padding + 3 * ((slider.getWidth() - 2 * padding) / 3); // four steps
        assertNotEquals(Color.TRANSPARENT, drawn.getPixel(lastDot, slider.getHeight() / 2 - ViewUtils.dpToPx(4)));

        slider.setOnValueChangedListener(null);
        SeekBar bar = slider.findViewById(R.id.discrete_seek_bar);
        SeekBar.OnSeekBarChangeListener touch = shadowOf(bar).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(bar);
        bar.setProgress(290);
        touch.onStopTrackingTouch(bar);
        assertEquals(3, slider.getValue());
    }

    @Test
    public void shareAVehicleSharesThePickedVehicle() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putString("url", "https://app.tracking-service.example/driver-live-location-link");
        final ShareVehicleLocationFrag screen = openScreen("ShareVehicleLocationFrag", extras);
        waitUntil(() -> screen.groupMembers.size() == server.store().where("vehicles", "ownerId", DEMO_PARENT_ID).size());
        AppCompatSpinner spinner = screen.getView().findViewById(R.id.spinner_driverwise);
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        spinner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        spinner.layout(0, 0, 1000, 200);
        screen.btn_share.performClick();
        waitUntil(() -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
        assertTrue(sharedText(screen.getActivity()).contains("/live/"));
        assertEquals(screen.groupMembers.get(2).getMemberId(), server.store().first("locationShares", "parentId", screen.groupMembers.get(2).getParentId()).get("memberId").getAsLong());
    }

    @Test
    public void shareOneVehicleFromItsGroup() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putLong("memberId", 3073);
        extras.putBoolean("isFromGroup", true);
        extras.putString("url", "https://portal.fleet-tracking.example/driver-live-location-link");
        final ShareVehicleLocationFrag screen = openScreen("ShareVehicleLocationFrag", extras);
        screen.btn_share.performClick();
        waitUntil(() -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
        JsonObject share = server.store().first("locationShares", "memberId", 3073);
        assertTrue(sharedText(screen.getActivity()).endsWith(share.get("token").getAsString()));
    }
}
