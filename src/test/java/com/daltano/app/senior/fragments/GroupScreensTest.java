package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltano.app.junior.models.GroupTimeSettingModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.custom.groups.StandardGroup;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.GroupRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupScreensTest extends ServerTest {

    private Bundle parent(long parentId) {
        Bundle extras = new Bundle();
        extras.putLong("parentId", parentId);
        return extras;
    }

    private JsonObject groupNamed(String name) {
        return server.store().first("groups", "groupName", name);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void createAGroupStoresItWithItsTimesAndReturnsItsId() {
        loginAsDemo();
        final AddCircleFragment screen = openScreen("AddCircleFragment", parent(DEMO_PARENT_ID));
        waitUntil(() -> screen.tv_members_remaining.getText().length() > 0);
        assertTrue(screen.tv_members_remaining.getText().toString().matches("\\(\\d+ remaining\\) "));

        screen.et_circle_name.setText("Night Shift");
        screen.getView().findViewById(R.id.btn_done).performClick();
        waitUntil(() -> screen.getActivity().isFinishing());
        JsonObject group = groupNamed("Night Shift");
        assertEquals("BUSINESS", group.get("groupType").getAsString());
        assertEquals(2, group.getAsJsonArray("configList").size());
        assertEquals(group.get("groupId").getAsLong(), shadowOf(screen.getActivity()).getResultIntent().getLongExtra("selectedGrpId", 0));
    }

    @Test
    public void createAGroupRefusesAnEmptyNameAndAShortMobile() {
        loginAsDemo();
        AddCircleFragment screen = openScreen("AddCircleFragment", parent(DEMO_PARENT_ID));
        screen.getView().findViewById(R.id.btn_done).performClick();
        assertEquals("The group name cannot be empty", ShadowToast.getTextOfLatestToast());

        ((RadioButton) screen.getView().findViewById(R.id.rb_new_biz)).setChecked(true);
        screen.et_circle_name.setText("Visits");
        screen.et_super_admin_mobile.setText("98765");
        screen.getView().findViewById(R.id.btn_done).performClick();
        assertEquals(screen.getString(R.string.please_enter_mobile_number), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertNull(groupNamed("Visits"));
    }

    @Test
    public void timeSettingsShowTheGroupsTimesAndReturnTheEditedOnes() {
        ArrayList<GroupTimeSettingModel> times = new ArrayList<>();
        GroupTimeSettingModel weekdays = new GroupTimeSettingModel();
        weekdays.setDays("MON_FRI");
        weekdays.setStartTime(480L);
        weekdays.setEndTime(1200L);
        times.add(weekdays);
        Bundle extras = new Bundle();
        extras.putSerializable("time", times);
        GroupTimeSettingsFragment screen = openScreen("GroupTimeSettingsFragment", extras);
        assertEquals(480, screen.timeRangeWeekDays.getStartTime());
        screen.getView().findViewById(R.id.setButton).performClick();
        @SuppressWarnings("unchecked")
        ArrayList<GroupTimeSettingModel> result = (ArrayList<GroupTimeSettingModel>) shadowOf(screen.getActivity()).getResultIntent().getSerializableExtra("time");
        assertEquals(1200, result.get(0).getEndTime());
        assertEquals("SATURDAY", result.get(1).getDays());
    }

    @Test
    public void anEwayGroupIsMadeWithTheDriverPickedFromTheList() {
        loginAsDemo();
        AddCircleFragment add = openScreen("AddCircleFragment", parent(DEMO_PARENT_ID));
        ((RadioButton) add.getView().findViewById(R.id.rb_eway)).setChecked(true);
        Intent pick = shadowOf(add.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("MemberListFrag", pick.getStringExtra("frag_name"));

        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, pick).setup().get();
        final MemberListFrag list = (MemberListFrag) host.getSupportFragmentManager().findFragmentByTag("MemberListFrag");
        waitUntil(() -> !list.groupMembers.isEmpty());
        assertEquals("Kiran Das", list.groupMembers.get(0).getName());
        row((RecyclerView) list.getView().findViewById(R.id.rcv_members), 0).performClick();
        waitUntil(host::isFinishing);
        long groupId = shadowOf(host).getResultIntent().getLongExtra("selectedGrpId", 0);
        JsonObject group = server.store().first("groups", "groupId", groupId);
        assertEquals("EWAY", group.get("groupType").getAsString());
        assertNotNull(GroupRoutes.class.getName(), group.getAsJsonArray("members").get(1).getAsJsonObject().get("parentId"));
        assertEquals(1005, group.getAsJsonArray("members").get(1).getAsJsonObject().get("parentId").getAsLong());
    }

    @Test
    public void joinAGroupByItsInviteCode() {
        prefs().saveLoginState("riya@vd.example", 1003);
        Bundle extras = parent(1003);
        extras.putString("inviteCode", "BIZ2003");
        JoinCircleFragment screen = openScreen("JoinCircleFragment", extras);
        assertEquals("BIZ2003", screen.et_invite_code.getText().toString());
        screen.getView().findViewById(R.id.btn_done).performClick();
        waitUntil(() -> screen.getActivity().isFinishing());
        assertEquals(2003, shadowOf(screen.getActivity()).getResultIntent().getLongExtra("selectedGrpId", 0));
        assertNotNull(GroupRoutes.class.getName(), findMember(2003, 1003));
    }

    @Test
    public void joinRefusesAnEmptyOrUnknownCode() {
        prefs().saveLoginState("riya@vd.example", 1003);
        final JoinCircleFragment screen = openScreen("JoinCircleFragment", parent(1003));
        screen.getView().findViewById(R.id.btn_done).performClick();
        assertEquals("The invite code cannot be empty", ShadowToast.getTextOfLatestToast());
        screen.et_invite_code.setText("NOPE123");
        screen.getView().findViewById(R.id.btn_done).performClick();
        waitUntil(() -> "The invite code is not valid or has expired".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.getActivity().isFinishing());
    }

    private JsonObject findMember(long groupId, long parentId) {
        for (com.google.gson.JsonElement member : server.store().first("groups", "groupId", groupId).getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("parentId").getAsLong() == parentId) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void anExpiredInviteCodeIsRenewedShownAndShared() {
        loginAsDemo();
        server.store().first("groups", "groupId", 2002).addProperty("inviteCodeExpiry", System.currentTimeMillis() - 1000);
        StandardGroup group = new StandardGroup();
        group.setGroupId(2002);
        group.setGroupName("Weekend Trip");
        group.setInviteCode("FLA2002");
        group.setInviteCodeExpiry(System.currentTimeMillis() - 1000);
        Bundle extras = new Bundle();
        extras.putLong("groupId", 2002);
        extras.putSerializable("groupInfo", group);
        final GenerateInviteCodeFragment screen = openScreen("GenerateInviteCodeFragment", extras);
        final String renewed = server.store().first("groups", "groupId", 2002).get("inviteCode").getAsString();
        assertNotEquals("FLA2002", renewed);
        waitUntil(() -> renewed.equals(screen.tv_invite_code.getText().toString()));

        screen.getView().findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen.getActivity()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Weekend Trip by using the invite code " + renewed));
    }

    @Test
    public void searchFindsAnEwayGroupByBillNumberAndReturnsIt() {
        loginAsDemo();
        final SearchGroupFragment screen = openScreen("SearchGroupFragment", parent(DEMO_PARENT_ID));
        ((EditText) screen.getView().findViewById(R.id.et_search)).setText("331002");
        screen.getView().findViewById(R.id.btn_go).performClick();
        final RecyclerView list = screen.getView().findViewById(R.id.rcv_group);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        View first = row(list, 0);
        assertEquals("E-way Deliveries", ((TextView) first.findViewById(R.id.tv_item)).getText().toString());
        first.performClick();
        assertEquals(2006, shadowOf(screen.getActivity()).getResultIntent().getLongExtra("selectedGrpId", 0));
    }

    @Test
    public void anInviteLinkOpensTheJoinScreenWithItsCode() {
        prefs().saveLoginState("riya@vd.example", 1003);
        prefs().saveString("password", "riya1234");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://vendor.example/downloadApp.php/BIZ2003"));
        link.setClass(org.robolectric.RuntimeEnvironment.getApplication(), com.daltano.app.senior.activity.HomeActivity.class);
        com.daltano.app.senior.activity.HomeActivity home = Robolectric.buildActivity(com.daltano.app.senior.activity.HomeActivity.class, link).setup().get();
        Intent join = null;
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null && join == null; next = shadowOf(home).getNextStartedActivity()) {
            join = "JoinCircleFragment".equals(next.getStringExtra("frag_name")) ? next : null;
        }
        assertEquals("BIZ2003", join.getStringExtra("inviteCode"));

        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, join).setup().get();
        ((JoinCircleFragment) host.getSupportFragmentManager().findFragmentByTag("JoinCircleFragment")).getView().findViewById(R.id.btn_done).performClick();
        waitUntil(host::isFinishing);
        assertNotNull(GroupRoutes.class.getName(), findMember(2003, 1003));
    }
}
