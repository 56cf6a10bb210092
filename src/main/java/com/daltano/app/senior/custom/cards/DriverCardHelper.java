/*
 * Sets up the home screen for a driver-based group. A driver viewer gets the pick-up, drop, absent
 * and check-in menu items and can select other members' cards. An admin viewer gets reports and
 * can open a driver's location history. updateSosVisibility refreshes the last-updated time of
 * driver cards on every call, and on a complete update it also sets the SOS, call-supervisor and
 * delete visibility. Selection state lives on each Member through setSelected, where -1 means
 * unselected and 1 means selected, and card taps toggle it.
 */
package com.daltano.app.senior.custom.cards;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.custom.AvatarBuilder;
import com.daltano.app.senior.custom.members.Member;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.daltano.app.senior.model.IntPair;
import com.vehicle.app.vd.R;

import java.util.List;

public final class DriverCardHelper extends GroupHomeHandler {

    public DriverCardHelper(GroupInfo groupInfo) {
        super(groupInfo);
    }

    @Override
    public void hideFloatingButtons(LocationHomeScreen screen) {
        super.hideFloatingButtons(screen);
    }


    /**
     * The school-group UI and each driver's last-updated time are refreshed on every call.
     * Everything else waits for isCompleteInstance.
     */
    @Override
    public void updateSosVisibility(boolean isCompleteInstance, LocationHomeScreen screen) {
        screen.handleSchoolGroupUI();
        final List<GroupMember> groupMembers = groupInfo.getGroupMembers();
        for (GroupMember groupMember : groupMembers) {
            if (groupMember.isDriver()) {
                screen.checkAndSetLastUpdatedTime(groupMember);
            }
        }
        if (isCompleteInstance) {
            // Shows SOS only for a driver viewer. This method never sets it to hidden for other
            // roles.
            if (GroupMember.isDriver(DriverCardHelper.this.member))
                screen.setFab_sosVisibility(View.VISIBLE);
            if (GroupMember.isAdmin(DriverCardHelper.this.member)) {
                screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
            } else if (TextUtils.isEmpty(groupInfo.getAdminMobile()))
                screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
            else
                screen.setCallSupervisorVisibilityAndName(View.VISIBLE, groupInfo.getAdminName());
            refreshDeleteVisibility();
        }
    }


    @Override
    public void configureMenu(LocationHomeScreen screen) {
        // There is no null check on the menu. The picked, dropped and absent items are not
        // null-checked either, so they must exist whenever the viewer is a driver.
        final Menu menu = screen.getMenu();

        final MenuItem loc_work = menu.findItem(R.id.loc_work);
        final MenuItem loc_home = menu.findItem(R.id.loc_home);
        final MenuItem loc_picked = menu.findItem(R.id.loc_picked);
        final MenuItem loc_dropped = menu.findItem(R.id.loc_dropped);
        final MenuItem loc_absent = menu.findItem(R.id.loc_absent);

        if (GroupMember.isDriver(DriverCardHelper.this.member)) {
            if (loc_work != null)
                loc_work.setTitle(screen.getString(R.string.reached_school));

            if (loc_home != null)
                loc_home.setTitle(screen.getResources().getString(R.string.started_from_school));

            // Unlike the renamed work and home items, these three items are only made visible and
            // keep their menu titles.
            loc_picked.setVisible(true);

            loc_dropped.setVisible(true);

            loc_absent.setVisible(true);

            final MenuItem checkin = menu.findItem(R.id.checkin);
            if (checkin != null)
                checkin.setVisible(true);

        } else if (GroupMember.isAdmin(DriverCardHelper.this.member)) {
            final MenuItem reports = menu.findItem(R.id.reports);
            if (reports != null)
                reports.setVisible(true);
        }
    }

    /**
     * Uses the base class mapping unchanged.
     */
    @Override public Member findMemberOfType(final AppConstants.MemberType memberType) {
        return super.findMemberOfType(memberType);
    }

    @Override
    public void setItemClickListener(final LocationHomeScreen screen, final Member member, final RecyclerView.ViewHolder holder, final int pos) {
        // Safe for any holder type, since bindCheckInHolder ignores holders that are not check-in
        // holders.
        bindCheckInHolder(screen, member, holder);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This cast runs on every tap before any branch is taken, so every card using this
                // handler must be bound with a CheckInViewHolder.
                final LocationHomeScreen.CardAdapter.CheckInViewHolder checkInHolder = (LocationHomeScreen.CardAdapter.CheckInViewHolder) holder;
                // The viewer's own card opens location history. A driver viewer toggles the
                // selection of the card (the members a pick-up or drop check-in is for), where -1
                // means unselected and 1 means selected, and the tick follows that state.
                if (DriverCardHelper.this.member.equals(member)) {
                    screen.goToLocationHistoryFragment(member);
                } else if (GroupMember.isDriver(DriverCardHelper.this.member)) {
                    if (member.getSelected() == -1) {
                        final AppConstants.CheckInStatus checkInType = member.getCheckInType();
                        // A null check-in type counts as not completed. A completed card shows the
                        // toast and stays unselected.
                        if (checkInType == null || !checkInType.equals(AppConstants.CheckInStatus.TRANSACTION_COMPLETED)) {
                            member.setSelected(1);
                            checkInHolder.tick.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.showToast(screen.getActivity(), "Package has already been delivered");
                        }
                    } else {
                        member.setSelected(-1);
                        checkInHolder.tick.setVisibility(View.GONE);
                    }
                } else if (GroupMember.isAdmin(DriverCardHelper.this.member) && GroupMember.isDriver(member)) {
                    screen.goToLocationHistoryFragment(member);
                }
            }
        });
    }


    /**
     * A driver or admin viewer sees a location icon that opens the map on member and place cards,
     * and a letter avatar on all other cards. Every other viewer sees letter avatars only. The
     * listener is cleared in the avatar branches so that a recycled holder does not keep an
     * earlier card's map handler.
     */
    @Override
    protected void bindCheckInHolder(LocationHomeScreen screen, Member member, RecyclerView.ViewHolder holder) {
        if (holder instanceof LocationHomeScreen.CardAdapter.CheckInViewHolder) {
            final LocationHomeScreen.CardAdapter.CheckInViewHolder checkInHolder = (LocationHomeScreen.CardAdapter.CheckInViewHolder) holder;
            final String name = member.checkAndGetName();
            checkInHolder.name.setText(name);

            if (GroupMember.isDriver(DriverCardHelper.this.member) || GroupMember.isAdmin(DriverCardHelper.this.member)) {
                if (GroupMember.isMember(member) || GroupMember.isPlace(member)) {
                    checkInHolder.profilePic.setImageResource(R.drawable.icon_location);
                    checkInHolder.profilePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            screen.goToGoogle(member.getLocationLog());
                        }
                    });
                } else {
                    checkInHolder.profilePic.setOnClickListener(null);
                    final IntPair colorCombo = member.getColorCombo();
                    final AvatarBuilder withText = AvatarBuilder.builder().beginConfig()
                            .textColor(colorCombo.getSecond()).endConfig()
                            .build(name.substring(0, 1).toUpperCase(), colorCombo.getFirst());
                    checkInHolder.profilePic.setImageDrawable(withText);
                }
            } else {
                final IntPair colorCombo = member.getColorCombo();
                checkInHolder.profilePic.setOnClickListener(null);
                final AvatarBuilder withText = AvatarBuilder.builder().beginConfig()
                        .textColor(colorCombo.getSecond()).endConfig().build(name.substring(0, 1).toUpperCase(), colorCombo.getFirst());
                checkInHolder.profilePic.setImageDrawable(withText);
            }
        }
    }
}
