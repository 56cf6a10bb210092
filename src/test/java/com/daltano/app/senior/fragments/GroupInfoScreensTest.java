package com.daltano.app.senior.fragments;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.custom.groups.StandardGroup;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GroupInfoScreensTest extends ServerTest {

    private static GroupMember member(long memberId, long parentId, String type) {
        GroupMember member = new GroupMember();
        member.setMemberId(memberId);
        member.setParentId(parentId);
        member.setMemberType(type);
        member.setName("member " + memberId);
        return member;
    }

    /** The group as the home screen hands it over: its stored fields and members. */
    private StandardGroup group(long groupId) {
        JsonObject stored = server.store().first("groups", "groupId", groupId);
        StandardGroup group = new StandardGroup();
        group.setGroupId(groupId);
        group.setGroupName(stored.get("groupName").getAsString());
        group.setGroupType(stored.get("groupType").getAsString());
        group.setAdminId(stored.get("groupAdminId").getAsLong());
        group.setRsaId(stored.get("rsaId").getAsLong());
        group.setAdEnabled(stored.get("isAdEnabled").getAsBoolean());
        ArrayList<GroupMember> members = new ArrayList<>();
        for (JsonElement element : stored.getAsJsonArray("members")) {
            JsonObject m = element.getAsJsonObject();
            members.add(member(m.get("memberId").getAsLong(), m.has("parentId") ? m.get("parentId").getAsLong() : 0, m.get("memberType").getAsString()));
        }
        group.setGroupMembers(members);
        return group;
    }

    private GroupInfoFragment open(GroupInfo group, ArrayList<GroupInfo> groupList, ArrayList<GroupMember> memberList) {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putSerializable("groupInfo", group);
        if (groupList != null) {
            extras.putSerializable("groupList", groupList);
        }
        extras.putSerializable("memberList", memberList != null ? memberList : new ArrayList<>(group.getGroupMembers()));
        return openScreen("GroupInfoFragment", extras);
    }

    @Test
    public void theAdminRenamesTheGroup() {
        final GroupInfoFragment screen = open(group(2003), null, null);
        screen.getView().findViewById(R.id.groupNameEdit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextUpdate)).setText("Sales North");
        dialog.findViewById(R.id.btnUpdate).performClick();
        waitUntil(() -> "Sales North".equals(((TextView) screen.getView().findViewById(R.id.setGroupName)).getText().toString()));
        assertEquals("Sales North", server.store().first("groups", "groupId", 2003).get("groupName").getAsString());
    }

    @Test
    public void aMemberAppliesForLeaveAndSeesItListed() {
        final GroupInfoFragment screen = open(group(2003), null, null);
        screen.getView().findViewById(R.id.tv_leave_add).performClick();
        String day = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        ((TextView) screen.getView().findViewById(R.id.et_from_date)).setText(day);
        ((TextView) screen.getView().findViewById(R.id.et_to_date)).setText(day);
        screen.getView().findViewById(R.id.tv_set).performClick();
        waitUntil(() -> screen.leaveModels.size() == 1);
        JsonObject leave = server.store().first("leaves", "memberId", 3021);
        assertEquals(86399999L, leave.get("endTime").getAsLong() - leave.get("startTime").getAsLong());
    }

    @Test
    public void aVehicleGroupShowsItsDeviceRoadsidePolicyAndOdometer() {
        final GroupInfoFragment screen = open(group(2008), null, null);
        waitUntil(() -> screen.getView().findViewById(R.id.ll_odometer_reading).getVisibility() == View.VISIBLE && ((TextView) screen.getView().findViewById(R.id.tv_odometer_reading)).getText().toString().endsWith(" KM"));
        waitUntil(() -> "KA01AB1234".equals(String.valueOf(((TextView) screen.getView().findViewById(R.id.tv_vehicle_number)).getText())));
        assertEquals("RSA-8201", ((TextView) screen.getView().findViewById(R.id.tv_policy_number)).getText().toString());
    }

    @Test
    public void removingAdsNeedsALicence() {
        StandardGroup group = group(2003);
        group.setAdEnabled(true);
        final GroupInfoFragment screen = open(group, null, null);
        screen.getView().findViewById(R.id.buyButton).performClick();
        waitUntil(() -> screen.getActivity().isFinishing());
        assertFalse(shadowOf(screen.getActivity()).getResultIntent().getBooleanExtra("isAdEnabled", true));
        assertFalse(server.store().first("groups", "groupId", 2003).get("isAdEnabled").getAsBoolean());

        server.store().delete("licences", "parentId", DEMO_PARENT_ID);
        final GroupInfoFragment again = open(group, null, null);
        again.getView().findViewById(R.id.buyButton).performClick();
        waitUntil(() -> shadowOf(again.getActivity()).peekNextStartedActivity() != null);
        assertEquals("BuyBusinessGroupLicenseFragment", shadowOf(again.getActivity()).getNextStartedActivity().getStringExtra("frag_name"));
    }

    @Test
    public void aSchoolAdminTransfersAParentToAnotherSchoolGroup() {
        JsonObject other = new JsonObject();
        other.addProperty("groupId", 2010);
        other.addProperty("groupName", "Sunrise Bus 2");
        other.addProperty("groupType", "SCHOOL");
        other.addProperty("groupAdminId", DEMO_PARENT_ID);
        other.add("members", new JsonArray());
        server.store().insert("groups", other, "groupId");
        StandardGroup target = new StandardGroup();
        target.setGroupId(2010);
        target.setGroupName("Sunrise Bus 2");
        ArrayList<GroupInfo> groupList = new ArrayList<>();
        groupList.add(target);
        StandardGroup school = group(2007);
        GroupMember parent = null;
        for (GroupMember m : school.getGroupMembers()) {
            if ("MEMBER".equals(m.getMemberType())) {
                parent = m;
            }
        }
        ArrayList<GroupMember> movable = new ArrayList<>();
        movable.add(parent);

        final GroupInfoFragment screen = open(school, groupList, movable);
        // A school admin gets the route and transfer sections, not a member's or driver's.
        for (int section : new int[]{R.id.ll_leave_block, R.id.ll_school_driver, R.id.ll_parent_member, R.id.ll_flash_time, R.id.ll_odometer_reading}) {
            assertEquals(View.GONE, screen.getView().findViewById(section).getVisibility());
        }
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.ll_school_admin).getVisibility());
        ((AppCompatSpinner) screen.getView().findViewById(R.id.spinner_member_list)).setSelection(0);
        ((AppCompatSpinner) screen.getView().findViewById(R.id.spinner_to_group)).setSelection(0);
        ShadowLooper.idleMainLooper();
        screen.getView().findViewById(R.id.btn_transfer).performClick();
        waitUntil(() -> screen.getActivity().isFinishing());
        final long moved = parent.getParentId();
        assertNotNull(backend.GroupRoutes.class.getName(), memberOf(2010, moved));
        assertNull(memberOf(2007, moved));
    }

    private JsonObject memberOf(long groupId, long parentId) {
        for (JsonElement element : server.store().first("groups", "groupId", groupId).getAsJsonArray("members")) {
            JsonObject m = element.getAsJsonObject();
            if (m.has("parentId") && m.get("parentId").getAsLong() == parentId) {
                return m;
            }
        }
        return null;
    }
}
