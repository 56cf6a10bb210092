package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.activity.HomeActivity;
import com.daltano.app.senior.client.LocationTracker2;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.S3Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LocationHomeScreen as HomeActivity shows it, with the group type's handler. */
public class GroupHomeTest extends ServerTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * Leaves home as the user does, which stops its 10 s poll; a poll left running ticks on into
     * the next test against this test's stopped server and toasts "Could not connect" there.
     */
    @After
    public void leaveHome() {
        if (controller != null) {
            controller.pause();
        }
    }

    @Before
    public void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Signs in as LoginActivity leaves it, opens home and waits for the group's first answer. */
    private LocationHomeScreen openHome(String email, long parentId, final long groupId) {
        prefs().saveLoginState(email, parentId);
        prefs().saveString("password", "x");
        prefs().saveLong("selectedGrpId", groupId);
        ParentUser user = new ParentUser();
        user.setParentId(parentId);
        user.setEmailId(email);
        user.save();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        waitLong(() -> screen() != null && screen().getGroupInfo() != null || groupButton(groupId) != null);
        if (screen() == null || screen().getGroupInfo() == null || screen().getGroupInfo().getGroupId() != groupId) {
            groupButton(groupId).performClick();
        }
        waitLong(() -> screen() != null && screen().getGroupInfo() != null && screen().getGroupInfo().getGroupId() == groupId && screen().selfInfo != null);
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btn_got_it).performClick(); // past the first-run help, as a new user
        return screen();
    }

    /** waitUntil with room for the dashboard and the first poll on a busy machine. */
    private static void waitLong(java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private LocationHomeScreen screen() {
        Object shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        return shown instanceof LocationHomeScreen ? (LocationHomeScreen) shown : null;
    }

    private RadioButton groupButton(long groupId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        RadioGroup groups = nav.getHeaderView(0).findViewById(R.id.rg_grouplist);
        return groups == null ? null : (RadioButton) groups.findViewWithTag(groupId);
    }

    private View card(LocationHomeScreen screen, long memberId) {
        RecyclerView list = screen.rcv_group;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        for (int i = 0; i < screen.groupMembers.size(); i++) {
            if (screen.groupMembers.get(i).getMemberId() == memberId) {
                return list.getLayoutManager().findViewByPosition(i);
            }
        }
        throw new AssertionError("no card for member " + memberId);
    }

    /** Opens the button menu and taps the button; gives the words the open menu showed. */
    private List<String> tapInButtonMenu(LocationHomeScreen screen, View button) {
        ViewGroup menu = screen.fab_menu;
        assertEquals(View.INVISIBLE, button.getVisibility());
        touch(menu, menu.getChildAt(menu.getChildCount() - 1));
        assertEquals(View.VISIBLE, button.getVisibility());
        List<String> words = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof TextView && menu.getChildAt(i).getVisibility() == View.VISIBLE) {
                words.add(((TextView) menu.getChildAt(i)).getText().toString());
            }
        }
        touch(menu, button);
        return words;
    }

    private void touch(ViewGroup parent, View child) {
        home.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        home.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aMemberSeesTheFamilyOnTheMapAndInTheList() {
        LocationHomeScreen screen = openHome("asha@vd.example", 1002, 2001);
        assertEquals(3, screen.groupMembers.size());
        assertEquals(3, screen.rcv_group.getAdapter().getItemCount());
        int located = 0;
        for (GroupMember member : screen.groupMembers) {
            located += member.hasLocation() ? 1 : 0;
        }
        assertTrue(located > 0);
        assertEquals(located, screen.mapPositions.size());
        assertEquals(View.VISIBLE, screen.fab_sos.getVisibility());
        // A family's menu offers group info and the nearby check-in, nothing else.
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < screen.getMenu().size(); i++) {
            if (screen.getMenu().getItem(i).isVisible()) {
                shown.add(screen.getMenu().getItem(i).getItemId());
            }
        }
        assertEquals(Arrays.asList(R.id.grp_info, R.id.item_near_by_checkin), shown);
    }

    @Test
    public void theHomePollsEveryTenSecondsAndMovesAMember() throws Exception {
        final LocationHomeScreen screen = openHome("asha@vd.example", 1002, 2001);
        JsonObject moved = new JsonObject();
        moved.addProperty("parentId", 1003);
        moved.addProperty("time", System.currentTimeMillis() - 1000);
        moved.addProperty("latitude", 12.9999);
        moved.addProperty("longitude", 77.7777);
        moved.addProperty("address", "Whitefield, Bengaluru");
        server.store().insert("positions", moved, null);
        long end = System.currentTimeMillis() + 15000;
        while (riyaLatitude(screen) != 12.9999 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(12.9999, riyaLatitude(screen), 0);
        assertTrue(screen.getLocationTimerCount() >= 2);
    }

    private static double riyaLatitude(LocationHomeScreen screen) {
        for (GroupMember member : screen.groupMembers) {
            if (member.getParentId() == 1003 && member.hasLocation()) {
                return member.getLocationLog().getLatitude();
            }
        }
        return 0;
    }

    @Test
    public void aFamilyCardOpensTheMembersLocationHistory() {
        LocationHomeScreen screen = openHome("asha@vd.example", 1002, 2001);
        card(screen, 3003).performClick();
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals("LocationHistoryMemberFragment", history.getStringExtra("frag_name"));
        assertEquals(3003, ((GroupMember) history.getSerializableExtra("memberInfo")).getMemberId());
    }

    @Test
    public void sosSendsAPanicAlertToTheOtherMembers() {
        LocationHomeScreen screen = openHome("asha@vd.example", 1002, 2001);
        screen.fab_sos.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        waitUntil(() -> server.store().where("notifications", "memberParentId", 1002).size() == 2);
        assertEquals("PANIC", server.store().first("notifications", "memberParentId", 1002).get("notificationType").getAsString());
    }

    @Test
    public void theAdminLeavesAndDeletesTheGroup() {
        LocationHomeScreen screen = openHome("demo@vd.example", DEMO_PARENT_ID, 2001);
        assertEquals(View.GONE, screen.fab_add_member.getVisibility());
        assertEquals(Arrays.asList("Invite", "Delete group", "Group info"), tapInButtonMenu(screen, screen.fab_delete_group));
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLong(() -> server.store().first("groups", "groupId", 2001) == null && home.getGroupList().size() == 8);
    }

    @Test
    public void theAdminsVehicleGroupShowsTheVehicleTools() {
        LocationHomeScreen screen = openHome("demo@vd.example", DEMO_PARENT_ID, 2008);
        assertEquals(5, screen.groupMembers.size());
        assertEquals(View.VISIBLE, screen.fab_ignition.getVisibility());
        assertEquals(View.VISIBLE, screen.fab_temperature_report.getVisibility());
        assertEquals(View.GONE, screen.fab_sos.getVisibility());
        screen.fab_ignition.performClick();
        assertEquals("CarIgnitionReportFragment", shadowOf(home).getNextStartedActivity().getStringExtra("frag_name"));
    }

    @Test
    public void aSchoolDriverChecksInAtSchool() {
        hereWithGps();
        LocationHomeScreen screen = openHome("kiran@vd.example", 1005, 2007);
        assertTrue(screen.getMenu().findItem(R.id.checkin).isVisible());
        assertEquals(screen.getString(R.string.reached_school), screen.getMenu().findItem(R.id.loc_work).getTitle().toString());
        shadowOf(home).clickMenuItem(R.id.loc_work);
        waitUntil(() -> driverCheckIn("REACHED_SCHOOL") != null);
        assertEquals(12.9716, driverCheckIn("REACHED_SCHOOL").get("latitude").getAsDouble(), 1e-6);

        // The driver ticks the child's card and checks it in as picked up.
        final int before = server.store().where("checkIns", "memberId", 3064).size();
        card(screen, 3064).performClick();
        shadowOf(home).clickMenuItem(R.id.loc_picked);
        waitUntil(() -> server.store().where("checkIns", "memberId", 3064).size() == before + 1);
        JsonObject picked = server.store().where("checkIns", "memberId", 3064).get(before);
        assertEquals("PICKED_UP", picked.get("status").getAsString());
        assertEquals(1005, picked.get("byParentId").getAsLong());
    }

    @Test
    public void aBusinessMemberCallsTheSupervisor() {
        LocationHomeScreen screen = openHome("ravi@vd.example", 1004, 2003);
        View call = screen.getView().findViewById(R.id.fab_call);
        assertTrue(screen.ll_supervisor.isShown() && screen.tv_sup_name.isShown() && call.isShown());
        assertEquals("Demo Admin", screen.tv_sup_name.getText().toString());
        call.performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9800000001", dial.getDataString());

        // The admin gets no row to call himself.
        controller.pause();
        screen = openHome("demo@vd.example", DEMO_PARENT_ID, 2001);
        assertFalse(screen.getView().findViewById(R.id.fab_call).isShown() || screen.tv_sup_name.isShown());
    }

    @Test
    public void aJetDriverChecksInAsReadyAndIsThenOfferedUnavailable() {
        hereWithGps();
        final LocationHomeScreen screen = openHome("kiran@vd.example", 1005, 2009);
        assertTrue(screen.getMenu().findItem(R.id.item_grp_jet).isVisible() && screen.getMenu().findItem(R.id.item_unavailable).isVisible());
        shadowOf(home).clickMenuItem(R.id.item_grp_jet);
        shadowOf(home).clickMenuItem(R.id.item_ready);
        waitUntil(() -> driverCheckIn(3082, "READY") != null);
        waitLong(() -> !screen.getMenu().findItem(R.id.item_ready).isVisible());
        assertTrue(screen.getMenu().findItem(R.id.item_grp_jet).isVisible() && screen.getMenu().findItem(R.id.item_unavailable).isVisible());
        assertFalse(screen.getMenu().findItem(R.id.item_picked_up).isVisible());
    }

    @Test
    public void aJetMemberWithNoCheckInChecksInAsInCar() {
        hereWithGps();
        LocationHomeScreen screen = openHome("asha@vd.example", 1002, 2009);
        MenuItem inCar = screen.getMenu().findItem(R.id.item_picked_up);
        assertTrue(inCar.isVisible() && screen.getMenu().findItem(R.id.item_unavailable).isVisible());
        assertEquals(screen.getString(R.string.in_car), inCar.getTitle().toString());
        shadowOf(home).clickMenuItem(R.id.item_grp_jet);
        shadowOf(home).clickMenuItem(R.id.item_picked_up);
        waitUntil(() -> driverCheckIn(3085, "PICKED_UP") != null);

        // A JET member confirms before the admin is called.
        screen.getView().findViewById(R.id.fab_call).performClick();
        assertEquals("Do you want to call Demo Admin",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private static void hereWithGps() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        LocationTracker2.update(here);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void anEwayDriverStartsTheJourneyAndDeliversAPackageWithTheCustomersSignature() {
        hereWithGps();
        final LocationHomeScreen screen = openHome("kiran@vd.example", 1005, 2006);
        assertFalse(screen.getMenu().findItem(R.id.loc_picked).isVisible());
        shadowOf(home).clickMenuItem(R.id.loc_work);
        // Task done shows once the group's answer gives the driver's START_JOURNEY as its check-in type.
        waitLong(() -> screen.getMenu().findItem(R.id.loc_picked).isVisible() && !screen.getMenu().findItem(R.id.loc_work).isVisible());

        card(screen, 3054).performClick();
        shadowOf(home).clickMenuItem(R.id.loc_picked);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("MemberBillDetailFragment", opened.getStringExtra("frag_name"));
        MemberBillDetailFragment bill = openScreen("MemberBillDetailFragment", opened.getExtras());
        RecyclerView packages = bill.getView().findViewById(R.id.rcv_search_detail_group);
        waitUntil(() -> packages.getAdapter().getItemCount() == 2);
        RoadsideAssistanceTest.row(packages, 1).findViewById(R.id.btn_signature).performClick();
        ShadowActivity.IntentForResult signing = RoadsideAssistanceTest.nextStarted(bill);
        SignatureFragment signature = openScreen("SignatureFragment", signing.intent.getExtras());
        CourierAndDriversTest.signAndSave(signature);

        shadowOf(bill.getActivity()).receiveResult(signing.intent, Activity.RESULT_OK, shadowOf(signature.getActivity()).getResultIntent());
        waitUntil(() -> server.store().first("checkIns", "ewayId", 331003) != null);
        JsonObject delivered = server.store().first("checkIns", "ewayId", 331003);
        assertEquals("TRANSACTION_COMPLETED", delivered.get("status").getAsString());
        assertEquals(3054, delivered.get("memberId").getAsLong());
        assertEquals((byte) 0xFF, S3Routes.bytes(server.store(), "example-bucket", delivered.get("fileKey").getAsString())[0]);
    }

    private JsonObject driverCheckIn(String status) {
        return driverCheckIn(3062, status);
    }

    private JsonObject driverCheckIn(long memberId, String status) {
        for (JsonObject checkIn : server.store().where("checkIns", "memberId", memberId)) {
            if (status.equals(checkIn.get("status").getAsString())) {
                return checkIn;
            }
        }
        return null;
    }

    @Test
    public void aCourierAdminAddsPackagesAndOpensACustomersPackage() {
        LocationHomeScreen screen = openHome("demo@vd.example", DEMO_PARENT_ID, 2005);
        assertEquals(screen.getString(R.string.add_package), String.valueOf(screen.fab_add_member.getLabelText()));
        tapInButtonMenu(screen, screen.fab_add_member);
        assertEquals("AddMemberFrag", shadowOf(home).getNextStartedActivity().getStringExtra("frag_name"));
        card(screen, 3043).performClick();
        assertEquals("PackageDetailPageFragment", shadowOf(home).getNextStartedActivity().getStringExtra("frag_name"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen: the fit keeps 100 px of padding
    public void aVisitGroupDrawsItsRouteAndAPlaceCardOpensTheMeetingCheckIn() {
        final LocationHomeScreen screen = openHome("demo@vd.example", DEMO_PARENT_ID, 2004);
        // The route's Directions answer is drawn, and once the map has loaded the camera fits the
        // members.
        waitUntil(() -> screen.mMap != null && screen.mMap.getCameraPosition().target.latitude > 12);
        card(screen, 3034).performClick();
        Intent checkIn = shadowOf(home).getNextStartedActivity();
        assertEquals("com.daltano.app.senior.activity.AfterHomeActivity", checkIn.getComponent().getClassName());
        assertEquals("NewBizzGroupCheckInFrag", checkIn.getStringExtra("frag_name"));
        assertEquals(3034, ((GroupMember) checkIn.getSerializableExtra("memberInfo")).getMemberId());
    }

    @Test
    public void anAssetCardsViewReportListsTheAssetsReports() {
        LocationHomeScreen screen = openHome("demo@vd.example", DEMO_PARENT_ID, 2004);
        card(screen, 3036).findViewById(R.id.tv_three_dots).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 2, 0); // delete, add meeting, view report
        Intent report = shadowOf(home).getNextStartedActivityForResult().intent;
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, report).setup().get();
        AssetTrackingReport assets = (AssetTrackingReport) host.getSupportFragmentManager().findFragmentByTag("AssetTrackingReport");
        waitUntil(() -> assets.businessModels != null && assets.businessModels.size() == 2);
    }

    @Test
    public void theInfoAndInviteButtonsOpenTheGroupsScreens() {
        LocationHomeScreen screen = openHome("asha@vd.example", 1002, 2001);
        tapInButtonMenu(screen, screen.fab_info);
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals("GroupInfoFragment", info.getStringExtra("frag_name"));
        assertEquals(3, ((List<?>) info.getSerializableExtra("memberList")).size());
        touch(screen.fab_menu, screen.fab_invite);
        Intent invite = shadowOf(home).getNextStartedActivity();
        assertEquals("GenerateInviteCodeFragment", invite.getStringExtra("frag_name"));
        assertEquals(2001, invite.getLongExtra("groupId", 0));
    }
}
