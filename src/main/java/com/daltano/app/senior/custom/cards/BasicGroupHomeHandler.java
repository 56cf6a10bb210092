/*
 * Sets up the home screen for a basic group. When the viewer is an admin, it refreshes the
 * last-updated times of the other members. It also sets the SOS, invite, delete and
 * call-supervisor buttons, shows the nearby check-in menu item when it exists, and binds each
 * card's name and avatar before making a tap open that member's location history. The `member`
 * field from setMember must be set before updateSosVisibility or refreshDeleteVisibility runs,
 * because both call methods on it.
 */
package com.daltano.app.senior.custom.cards;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.custom.members.Member;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.vehicle.app.vd.R;

public class BasicGroupHomeHandler extends GroupHomeHandler {
	public BasicGroupHomeHandler(GroupInfo groupInfo) {
		super(groupInfo);
	}

	@Override
	public void hideFloatingButtons(LocationHomeScreen locationHomeScreen) {
		super.hideFloatingButtons(locationHomeScreen);
	}

	@Override
	public void updateSosVisibility(boolean showSetting, LocationHomeScreen locationHomeScreen) {
		// Only an admin viewer triggers the refresh, and equals skips the viewer's own entry, so
		// only other members' timestamps are checked.
		if (this.member.isAdmin()) {
			for (GroupMember groupMember : this.groupInfo.getGroupMembers()) {
				if (!groupMember.equals(member)) {
					locationHomeScreen.checkAndSetLastUpdatedTime(groupMember);
				}
			}
		}
		// With showSetting false nothing below runs, so the SOS, invite, delete and supervisor
		// buttons keep whatever state they already had.
		if (showSetting) {
			if (member.isAdmin()) {
				locationHomeScreen.setFab_sosVisibility(View.GONE);
				// For admins, invite and delete are INVISIBLE rather than GONE, so the button menu
				// shows them when it opens.
				locationHomeScreen.setFabInviteVisibility(View.INVISIBLE);
				locationHomeScreen.setFabDeleteVisibility(View.INVISIBLE);
			} else {
				locationHomeScreen.setFab_sosVisibility(View.VISIBLE);
			}
			// Runs whenever settings are shown, whatever the role; for a non-admin it changes
			// nothing.
			refreshDeleteVisibility();
			if (GroupMember.isAdmin(member)) {
				locationHomeScreen.setCallSupervisorVisibilityAndName(View.GONE, this.groupInfo.getAdminName());
			} else {
				// A non-admin sees the call-supervisor button only when the group has a non-empty
				// admin mobile; the admin name is passed in every branch.
				if (TextUtils.isEmpty(groupInfo.getAdminMobile())) {
					locationHomeScreen.setCallSupervisorVisibilityAndName(View.GONE, this.groupInfo.getAdminName());
				} else {
					locationHomeScreen.setCallSupervisorVisibilityAndName(View.VISIBLE, this.groupInfo.getAdminName());
				}
			}

		}
	}

	@Override
	public void configureMenu(LocationHomeScreen locationHomeScreen) {
		// Replaces the base class's group-type branching entirely: only the nearby check-in item
		// is touched, and other items keep their current visibility.
		Menu menu = locationHomeScreen.getMenu();
		MenuItem itemNearByCheckIn = menu.findItem(R.id.item_near_by_checkin);
		if (itemNearByCheckIn != null) {
			itemNearByCheckIn.setVisible(true);
		}
	}

	@Override
	public Member findMemberOfType(AppConstants.MemberType memberType) {
		return super.findMemberOfType(memberType);
	}

	@Override
	public void refreshDeleteVisibility() {
		// Every entry in the group, the admin viewer included, is cast to Member and flagged
		// deletable, so the member list must hold Member instances.
		if (GroupMember.isAdmin(this.member)) {
			for (GroupMember groupMember : this.groupInfo.getGroupMembers()) {
				((Member) groupMember).setDeleteVisible(true);
			}
		}
	}

	@Override
	public void setItemClickListener(final LocationHomeScreen locationHomeScreen, final Member member, RecyclerView.ViewHolder viewHolder, int position) {
		// Binds the name and avatar first, then replaces any earlier click listener on the
		// recycled row view so a tap opens history for this position's member.
		bindCheckInHolder(locationHomeScreen, member, viewHolder);
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locationHomeScreen.goToLocationHistoryFragment(member);
			}
		});
	}
}
