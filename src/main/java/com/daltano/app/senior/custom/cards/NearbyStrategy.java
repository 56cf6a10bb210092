/*
 * Supplies the nearby variant of GroupHomeHandler. It refreshes the last-updated time of every
 * member other than the handler's own, and shows SOS only when the group has more than one member.
 * It enables the nearby check-in menu item, turns on delete visibility for cards, and sends every
 * card tap to location history.
 */
package com.daltano.app.senior.custom.cards;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.daltano.app.familyhawkutil.AppConstants.MemberType;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.custom.members.Member;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.vehicle.app.vd.R;

public final class NearbyStrategy extends GroupHomeHandler {
    public NearbyStrategy(GroupInfo groupInfo) {
        super(groupInfo);
    }

    @Override
    public final void hideFloatingButtons(LocationHomeScreen screen) {
        super.hideFloatingButtons(screen);
    }

    @Override
    public final void updateSosVisibility(boolean shouldRebuild, LocationHomeScreen screen) {
        // Every other member is refreshed whatever their role, unlike the driver-only refresh in
        // the other variants.
        for (GroupMember groupMember : groupInfo.getGroupMembers())
            if (!groupMember.equals(member))
                screen.checkAndSetLastUpdatedTime(groupMember);

        if (shouldRebuild) {
            // A group holding only one member (size 1) hides SOS; two or more show it.
            if (groupInfo.getGroupMembers().size() > 1)
                screen.setFab_sosVisibility(View.VISIBLE);
            else screen.setFab_sosVisibility(View.GONE);
            screen.setFabInviteVisibility(View.INVISIBLE);
            if (member.isAdmin()) {
                screen.setFabDeleteVisibility(View.INVISIBLE);
            }
            refreshDeleteVisibility();

            // The call-supervisor button is hidden for every role in this variant.
            screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
        }
    }

    @Override
    public final void configureMenu(LocationHomeScreen screen) {
        Menu menu = screen.getMenu();
        if (menu != null) {
            MenuItem nearby = menu.findItem(R.id.item_near_by_checkin);
            if (nearby != null)
                nearby.setVisible(true);
        }
    }

    @Override
    public final Member findMemberOfType(MemberType memberType) {
        return super.findMemberOfType(memberType);
    }

    @Override
    public final void refreshDeleteVisibility() {
        // An admin turns on delete for every group member, which requires each listed GroupMember
        // to be a Member for the cast. Any other role turns it on only for its own card.
        if (GroupMember.isAdmin(member))
            for (GroupMember groupMember : groupInfo.getGroupMembers())
                ((Member) groupMember).setDeleteVisible(true);
        else member.setDeleteVisible(true);
    }

    @Override
    public final void setItemClickListener(final LocationHomeScreen screen, final Member member, final RecyclerView.ViewHolder holder, final int pos) {
        bindCheckInHolder(screen, member, holder);
        // Every tap opens location history, including a tap on the handler's own card.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                screen.goToLocationHistoryFragment(member);
            }
        });
    }
}
