package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.junior.models.NotificationModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationScreensTest extends ServerTest {

    private NotificationFragment openList() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        final NotificationFragment screen = openScreen("NotificationFragment", extras);
        waitUntil(() -> !screen.notificationModels.isEmpty());
        return screen;
    }

    /** The list's row views, laid out so that RecyclerView binds them. */
    private View row(NotificationFragment screen, long notificationId) {
        RecyclerView list = screen.getView().findViewById(R.id.rcv_notification);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < screen.notificationModels.size(); i++) {
            if (screen.notificationModels.get(i).getNotificationId() == notificationId) {
                return list.getLayoutManager().findViewByPosition(i);
            }
        }
        throw new AssertionError("no row for " + notificationId);
    }

    private JsonObject stored(long notificationId) {
        return server.store().first("notifications", "notificationId", notificationId);
    }

    @Test
    public void listShowsTheParentsNotificationsNewestFirst() {
        NotificationFragment screen = openList();
        assertEquals(server.store().where("notifications", "parentId", DEMO_PARENT_ID).size(), screen.notificationModels.size());
        TextView heading = row(screen, 8005).findViewById(R.id.tv_title);
        assertEquals("Road-side assistance", heading.getText().toString());
        assertEquals(8005, screen.notificationModels.get(0).getNotificationId());
    }

    @Test
    public void openingANewsItemShowsItAndLeavingMarksItSeen() {
        NotificationFragment screen = openList();
        Activity activity = screen.getActivity();
        View unread = row(screen, 8003);
        unread.performClick();
        assertEquals(View.VISIBLE, unread.findViewById(R.id.tv_read_status).getVisibility());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("NotificationDetailFragment", detail.getStringExtra("frag_name"));
        assertEquals("Ravi Kumar entered Head Office", ((NotificationModel) detail.getSerializableExtra("notificationModel")).getDesc());

        activity.onBackPressed();
        waitUntil(() -> server.store().first("notifications", "notificationId", 8003).get("seen").getAsBoolean());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("seenCount", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheNotificationOnTheServer() {
        NotificationFragment screen = openList();
        int before = screen.notificationModels.size();
        row(screen, 8001).findViewById(R.id.tv_delete).performClick();
        assertEquals(before - 1, screen.notificationModels.size());
        waitUntil(() -> stored(8001) == null);
    }

    @Test
    public void aPanicAlertOpensItsPlaceOnAMap() {
        NotificationFragment screen = openList();
        row(screen, 8004).performClick();
        Intent panic = shadowOf(screen.getActivity()).getNextStartedActivity();
        assertEquals("PanicNotificationDetailFragment", panic.getStringExtra("frag_name"));
        LocationLogParent place = (LocationLogParent) panic.getSerializableExtra("locationLogParent");
        assertEquals(13.0358, place.getLatitude(), 1e-6);
        assertEquals("Kiran Das", panic.getStringExtra("name"));

        CommonActivity mapHost = Robolectric.buildActivity(CommonActivity.class, panic).setup().get();
        ShadowLooper.idleMainLooper();
        final PanicNotificationDetailFragment map = (PanicNotificationDetailFragment) mapHost.getSupportFragmentManager().findFragmentByTag("PanicNotificationDetailFragment");
        waitUntil(() -> map.mMap != null && map.mMap.getCameraPosition().zoom == 14f);
        assertEquals(77.597, map.mMap.getCameraPosition().target.longitude, 1e-6);
        assertEquals("Panic Location of Kiran Das:", ((TextView) map.getView().findViewById(R.id.tv_start_label)).getText().toString());
    }

    @Test
    public void newsDetailShowsTheTextAndOpensItsLinkInTheBrowserTab() {
        NotificationModel model = new NotificationModel();
        model.setTitle("New plans");
        model.setDesc("Fleet plans are cheaper this month");
        model.setDetailsUrl("https://vendor.example/plans");
        Bundle extras = new Bundle();
        extras.putSerializable("notificationModel", model);
        NotificationDetailFragment detail = openScreen("NotificationDetailFragment", extras);
        assertEquals("Fleet plans are cheaper this month", ((TextView) detail.getView().findViewById(R.id.tv_desc)).getText().toString());
        detail.getView().findViewById(R.id.tv_more).performClick();
        Intent browser = shadowOf(detail.getActivity()).getNextStartedActivity();
        assertEquals("BrowserTab", browser.getStringExtra("frag_name"));
        assertEquals("https://vendor.example/plans", browser.getStringExtra("URL"));
    }

    @Test
    public void alertSettingsShowTheStoredOnesAndSaveTheChanges() {
        loginAsDemo();
        JsonObject saved = new JsonObject();
        saved.addProperty("parentId", DEMO_PARENT_ID);
        saved.addProperty("eventType", 0);
        saved.addProperty("eventValue", 80.0);
        saved.addProperty("status", 1);
        JsonArray channels = new JsonArray();
        channels.add(1);
        saved.add("notiType", channels);
        server.store().insert("alertSettings", saved, "id");

        final NotificationSettingFrag screen = openScreen("NotificationSettingFrag", null);
        waitUntil(() -> screen.notificationSettingModels.get(0).settingValue == 80.0);
        RecyclerView list = screen.getView().findViewById(R.id.rv_general_group_setting);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        View overSpeed = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((CheckBox) overSpeed.findViewById(R.id.cb_inapp)).isChecked());
        ((CheckBox) overSpeed.findViewById(R.id.cb_sms)).setChecked(true);
        screen.getView().findViewById(R.id.btn_submit).performClick();

        waitUntil(() -> Store_notiType(0).size() == 2);
        assertEquals(80.0, server.store().first("alertSettings", "eventType", 0).get("eventValue").getAsDouble(), 0);
        assertEquals(0, server.store().first("alertSettings", "eventType", 1).get("status").getAsInt());
    }

    private JsonArray Store_notiType(int eventType) {
        JsonObject setting = server.store().first("alertSettings", "eventType", eventType);
        return setting == null ? new JsonArray() : setting.getAsJsonArray("notiType");
    }

    @Test
    public void theDrawerBadgeCountsTheUnseenNotificationsAndDropsTheOpenedOnes() {
        loginAsDemo();
        com.daltano.app.junior.models.ParentUser user = new com.daltano.app.junior.models.ParentUser();
        user.setParentId(DEMO_PARENT_ID);
        user.save();
        final com.daltano.app.senior.activity.HomeActivity home = Robolectric.buildActivity(com.daltano.app.senior.activity.HomeActivity.class).setup().get();
        android.support.design.widget.NavigationView nav = home.findViewById(R.id.nav_view);
        final View badge = nav.getMenu().findItem(R.id.nav_notification).getActionView();
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", ((TextView) badge.findViewById(R.id.tv_counter)).getText().toString());

        nav.getMenu().performIdentifierAction(R.id.nav_notification, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, open).setup().get();
        final NotificationFragment screen = (NotificationFragment) host.getSupportFragmentManager().findFragmentByTag("NotificationFragment");
        waitUntil(() -> !screen.notificationModels.isEmpty());
        row(screen, 8003).performClick();
        host.onBackPressed();
        // The list's result as Android hands it back to the drawer's request.
        home.handleActivityResult(662, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        assertEquals("2", ((TextView) badge.findViewById(R.id.tv_counter)).getText().toString());
    }
}
