package com.daltano.app.senior.custom.cards;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.daltano.app.familyhawkutil.AppConstants.MemberType;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.custom.members.Member;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.vehicle.app.vd.R;

/**
 * Card-home handler for VEHICLE groups. It shows the vehicle tools: the ignition report while the
 * group has a vehicle, temperature report and beacon set-up for the admin, road-side assistance and
 * SOS for everyone else. Drivers check in and out of the vehicle through the menu; every card opens
 * location history.
 */
public final class VehicleMemberPresenter extends GroupHomeHandler {
    public VehicleMemberPresenter(GroupInfo groupInfo) {
        super(groupInfo);
    }

    @Override
    public final void hideFloatingButtons(LocationHomeScreen screen) {
        super.hideFloatingButtons(screen);
    }

    @Override
    public final void updateSosVisibility(boolean shouldRebuild, LocationHomeScreen screen) {
        // The vehicles' last-updated times are refreshed on every call; the FABs only on a
        // rebuild.
        boolean hasVehicle = false;
        for (GroupMember groupMember : groupInfo.getGroupMembers())
            if (groupMember.isVehicle()) {
                hasVehicle = true;
                screen.checkAndSetLastUpdatedTime(groupMember);
            }

        if (shouldRebuild) {
            screen.setFabIgnitionVisibility(hasVehicle ? View.VISIBLE : View.GONE);
            if (member.isAdmin()) {
                // As in the other handlers, invite and delete stay INVISIBLE for the admin, so the
                // button menu shows them when it opens.
                screen.setFab_sosVisibility(View.GONE);
                screen.setFabInviteVisibility(View.INVISIBLE);
                screen.setFabDeleteVisibility(View.INVISIBLE);
                screen.setFabTemperatureReportVisibility(View.VISIBLE);
                screen.setFabAddTemperatureVisibility(View.VISIBLE);
                screen.setFabRSAVisibility(View.GONE);
            } else {
                screen.setFab_sosVisibility(View.VISIBLE);
                screen.setFabRSAVisibility(View.VISIBLE);
            }
            refreshDeleteVisibility();

            // Call-supervisor is shown only to non-admins, and only when the group has an admin
            // mobile number to call.
            if (GroupMember.isAdmin(member))
                screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
            else if (TextUtils.isEmpty(groupInfo.getAdminMobile()))
                screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
            else screen.setCallSupervisorVisibilityAndName(View.VISIBLE, groupInfo.getAdminName());
        }
    }

    /**
     * Non-admins get loc_home and loc_work as vehicle check-in and check-out (LocationHomeScreen
     * sends START_JOURNEY and COMPLETE_JOURNEY for the group's vehicle); the admin does not check
     * in.
     */
    @Override
    public final void configureMenu(LocationHomeScreen screen) {
        Menu menu = screen.getMenu();
        if (menu == null)
            return;
        MenuItem checkInItem = menu.findItem(R.id.checkin);
        if (!GroupMember.isAdmin(member)) {
            MenuItem checkOutDriver = menu.findItem(R.id.loc_work);
            MenuItem checkInDriver = menu.findItem(R.id.loc_home);
            if (checkInDriver != null)
                checkInDriver.setTitle(screen.getResources().getString(R.string.check_in_driver));
            if (checkOutDriver != null)
                checkOutDriver.setTitle(screen.getResources().getString(R.string.check_out_driver));
            if (checkInItem != null)
                checkInItem.setVisible(true);
        } else if (checkInItem != null) {
            checkInItem.setVisible(false);
        }
    }

    @Override
    public final Member findMemberOfType(MemberType memberType) {
        return super.findMemberOfType(memberType);
    }

    /**
     * An admin can remove every card; others remove nothing from a vehicle group. The cast
     * requires every group member to be a Member.
     */
    @Override
    public final void refreshDeleteVisibility() {
        if (GroupMember.isAdmin(member))
            for (GroupMember groupMember : groupInfo.getGroupMembers())
                ((Member) groupMember).setDeleteVisible(true);
    }

    @Override
    public final void setItemClickListener(final LocationHomeScreen screen, final Member member, final RecyclerView.ViewHolder holder, final int pos) {
        bindCheckInHolder(screen, member, holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                screen.goToLocationHistoryFragment(member);
            }
        });
    }
}
