/*
 * Holds the per-group logic that LocationHomeScreen uses to set up its home screen: floating
 * buttons, the options menu, card binding and card taps. Each is chosen by comparing the group's
 * type string with GroupType values and by the viewing member's role. Every method shares two
 * pieces of state: groupInfo, set in the constructor or setGroupInfo, and member, the viewer, set
 * through setMember. updateSosVisibility calls methods on member directly, so setMember has to run
 * first. Subclasses override the hooks, such as the empty refreshDeleteVisibility, to change one
 * behaviour while reusing the rest.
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
import com.daltano.app.senior.custom.groups.BaseGroup;
import com.daltano.app.senior.custom.groups.StandardGroup;
import com.daltano.app.senior.custom.members.Member;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.daltano.app.senior.model.IntPair;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

public class GroupHomeHandler {

	/**
	 * The group whose type string selects the branches below; configureMenu and findMemberOfType
	 * fall back to defaults when it is null.
	 */
	protected GroupInfo groupInfo;
	/**
	 * The viewing member; role checks on it decide which buttons and menu items appear, and taps
	 * compare it with the tapped card's member.
	 */
	protected Member member;

	public final GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public final void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	/**
	 * Stores only the group; member stays null until setMember is called.
	 */
	public GroupHomeHandler(GroupInfo groupInfo) {
		new ArrayList<>();
		this.groupInfo = groupInfo;
	}

	/**
	 * This hides every floating button and resets the check-in inbox. The info button is set to
	 * INVISIBLE rather than GONE, so the button menu shows it when it opens; the others are gone.
	 */
	public void hideFloatingButtons(LocationHomeScreen locationHomeScreen) {
		locationHomeScreen.setFab_sosVisibility(View.GONE);
		locationHomeScreen.setFabAddTemperatureVisibility(View.GONE);
		locationHomeScreen.setFabDeleteVisibility(View.GONE);
		locationHomeScreen.setFabDirectionsVisibility(View.GONE);
		locationHomeScreen.setFabInviteVisibility(View.GONE);
		locationHomeScreen.setFabTemperatureReportVisibility(View.GONE);
		locationHomeScreen.setFabIgnitionVisibility(View.GONE);
		locationHomeScreen.setFabRSAVisibility(View.GONE);
		locationHomeScreen.setFabAddMemberVisibility(View.GONE);
		locationHomeScreen.resetCheckInbox();
		locationHomeScreen.setFabInfoVisibility(View.INVISIBLE);
	}

	/**
	 * Hook left empty here; BasicGroupHomeHandler overrides it to mark every member deletable.
	 */
	public void refreshDeleteVisibility() {
	}

	/**
	 * Only a BaseGroup is searched as is; for a null group or any other GroupInfo, a new
	 * StandardGroup is searched instead, so the result comes from that group rather than from the
	 * real members.
	 */
	public Member findMemberOfType(AppConstants.MemberType memberType) {
		if (this.groupInfo != null) {
			if (groupInfo instanceof BaseGroup) {
				return AppUtils.getMemberForRole(memberType, (BaseGroup) this.groupInfo);
			} else {
				return AppUtils.getMemberForRole(memberType, new StandardGroup());
			}
		} else {
			return AppUtils.getMemberForRole(memberType, new StandardGroup());
		}
	}

	/**
	 * Acts only when showSetting is true: an admin loses the SOS button and any other viewer gets
	 * it.
	 */
	public void updateSosVisibility(boolean showSetting, LocationHomeScreen locationHomeScreen) {
		if (showSetting) {
			if (member.isAdmin()) {
				locationHomeScreen.setFab_sosVisibility(View.GONE);
			} else {
				locationHomeScreen.setFab_sosVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * A null menu makes this a no-op. The type string is compared with each GroupType in turn and
	 * the first match wins; a type that matches none, or a null group, just shows the check-in
	 * item. Branches only set the items they name, so other items keep their current state.
	 */
	public void configureMenu(LocationHomeScreen locationHomeScreen) {
		Menu menu = locationHomeScreen.getMenu();
		if (menu != null) {
			// Fetched once up front because several branches and both fallbacks below share it.
			MenuItem itemCheckIn = menu.findItem(R.id.checkin);
			if (this.groupInfo != null) {
				if (this.groupInfo.getGroupType().equals(AppConstants.GroupType.FAMILY.toString())) {
					MenuItem itemNearByCheckIn = menu.findItem(R.id.item_near_by_checkin);
					if (itemNearByCheckIn != null) {
						itemNearByCheckIn.setVisible(true);
					}
				}else if(this.groupInfo.getGroupType().equals(AppConstants.GroupType.BUSINESS.toString())
						||this.groupInfo.getGroupType().equals(AppConstants.GroupType.NEW_BIZZ.toString())
						||this.groupInfo.getGroupType().equals(AppConstants.GroupType.NEWBIZ1.toString())) {
					MenuItem itemNearByCheckIn = menu.findItem(R.id.item_near_by_checkin);
					if (itemNearByCheckIn != null) {
						itemNearByCheckIn.setVisible(true);
					}
					// In business-style groups the call-supervisor button appears only for a
					// non-admin, and only when an admin mobile is set.
					if (GroupMember.isAdmin(this.member)) {
						locationHomeScreen.setCallSupervisorVisibilityAndName(View.GONE, this.groupInfo.getAdminName());
					} else {
						if (TextUtils.isEmpty(this.groupInfo.getAdminMobile())) {
							locationHomeScreen.setCallSupervisorVisibilityAndName(View.GONE, this.groupInfo.getAdminName());
						} else {
							locationHomeScreen.setCallSupervisorVisibilityAndName(View.VISIBLE, this.groupInfo.getAdminName());
						}
					}
				} else if (this.groupInfo.getGroupType().equals(AppConstants.GroupType.SCHOOL.toString())) {
					// SCHOOL reuses the generic location items: for a driver, loc_work and
					// loc_home get the reached_school and started_from_school titles, and pickup,
					// drop and absent are shown.
					MenuItem itemStartedFromSchool = menu.findItem(R.id.loc_work);
					MenuItem itemReachedHome = menu.findItem(R.id.loc_home);
					MenuItem itemPickupDone = menu.findItem(R.id.loc_picked);
					MenuItem itemDropDone = menu.findItem(R.id.loc_dropped);
					MenuItem itemAbsent = menu.findItem(R.id.loc_absent);
					if (GroupMember.isDriver(this.member)) {
						if (itemStartedFromSchool != null) {
							itemStartedFromSchool.setTitle(locationHomeScreen.getString(R.string.reached_school));
						}

						if (itemReachedHome != null) {
							itemReachedHome.setTitle(locationHomeScreen.getResources().getString(R.string.started_from_school));
						}
						itemPickupDone.setVisible(true);
						itemDropDone.setVisible(true);
						itemAbsent.setVisible(true);
						if (itemCheckIn != null) {
							itemCheckIn.setVisible(true);
						}
					} else if (GroupMember.isAdmin(member)) {
						MenuItem itemReport = menu.findItem(R.id.reports);
						if (itemReport != null) {
							itemReport.setVisible(true);
						}
					}
				} else if (this.groupInfo.getGroupType().equals(AppConstants.GroupType.EWAY.toString())) {
					MenuItem itemStartedFromSchool = menu.findItem(R.id.loc_work);
					MenuItem itemReachedHome = menu.findItem(R.id.loc_home);
					MenuItem itemPickupDone = menu.findItem(R.id.loc_picked);
					MenuItem itemDropDone = menu.findItem(R.id.loc_dropped);
					MenuItem itemAbsent = menu.findItem(R.id.loc_absent);
					if (GroupMember.isDriver(this.member)) {
						// The driver's current check-in status decides below which journey steps
						// stay visible.
						AppConstants.CheckInStatus checkInType = this.member.getCheckInType();
						if (itemCheckIn != null) {
							itemCheckIn.setVisible(true);
						}
						if (itemStartedFromSchool != null) {
							itemStartedFromSchool.setTitle(locationHomeScreen.getResources().getString(R.string.start_journey));
						}
						if (itemReachedHome != null) {
							itemReachedHome.setTitle(locationHomeScreen.getResources().getString(R.string.not_found));
						}
						if (itemPickupDone != null) {
							itemPickupDone.setVisible(true);
							itemPickupDone.setTitle(locationHomeScreen.getResources().getString(R.string.task_done));
						}
						if (itemDropDone != null) {
							itemDropDone.setVisible(true);
							itemDropDone.setTitle(locationHomeScreen.getResources().getString(R.string.complete_journey));
						}
						if (itemAbsent != null) {
							itemAbsent.setVisible(false);
						}
						// With no status, loc_home, drop and pickup hide, leaving start and
						// check-in. After START_JOURNEY only the start item hides. After
						// COMPLETE_JOURNEY the whole check-in item hides. Any other status hides
						// nothing.
						if (checkInType == null) {
							itemReachedHome.setVisible(false);
							itemDropDone.setVisible(false);
							itemPickupDone.setVisible(false);
						} else if (checkInType.equals(AppConstants.CheckInStatus.START_JOURNEY)) {
							itemStartedFromSchool.setVisible(false);
						} else if (checkInType.equals(AppConstants.CheckInStatus.COMPLETE_JOURNEY)) {
							itemCheckIn.setVisible(false);
						}
					} else if (GroupMember.isAdmin(member)) {
						MenuItem itemReport = menu.findItem(R.id.reports);
						if (itemReport != null) {
							itemReport.setVisible(false);
						}
						MenuItem itemFuelLog = menu.findItem(R.id.fuel_log);
						if (itemFuelLog != null) {
							itemFuelLog.setVisible(false);
						}
						MenuItem itemMaintenanceLog = menu.findItem(R.id.maintenance_log);
						if (itemMaintenanceLog != null) {
							itemMaintenanceLog.setVisible(false);
						}

					}
				} else if (this.groupInfo.getGroupType().equals(AppConstants.GroupType.COURIER.toString())) {
					if (GroupMember.isAdmin(member)) {
						MenuItem itemReport = menu.findItem(R.id.reports);
						if (itemReport != null) {
							itemReport.setVisible(false);
						}
						MenuItem itemFuelLog = menu.findItem(R.id.fuel_log);
						if (itemFuelLog != null) {
							itemFuelLog.setVisible(false);
						}
						MenuItem itemMaintenanceLog = menu.findItem(R.id.maintenance_log);
						if (itemMaintenanceLog != null) {
							itemMaintenanceLog.setVisible(false);
						}
					} else if (GroupMember.isDriver(member)) {
						MenuItem itemStartedFromSchool = menu.findItem(R.id.loc_work);
						MenuItem itemReachedHome = menu.findItem(R.id.loc_home);
						if (itemReachedHome != null) {
							itemReachedHome.setTitle(locationHomeScreen.getResources().getString(R.string.not_found));
						}
						if (itemStartedFromSchool != null) {
							itemStartedFromSchool.setTitle(locationHomeScreen.getResources().getString(R.string.task_done));
						}
						if (itemCheckIn != null) {
							itemCheckIn.setVisible(true);
						}
					}
				} else if (this.groupInfo.getGroupType().equals(AppConstants.GroupType.JET.toString())) {
					// A JET admin gets the JET check-in group hidden and nothing else changed.
					if (GroupMember.isAdmin(member)) {
						//check in
						MenuItem itemCheckInJET = menu.findItem(R.id.item_grp_jet);
						if (itemCheckInJET != null) {
							itemCheckInJET.setVisible(false);
						}

					} else if (GroupMember.isDriver(member)) {
						// For a JET driver the call-supervisor button depends only on an admin
						// mobile being set, with no role check as in business groups.
						if (TextUtils.isEmpty(groupInfo.getAdminMobile())) {
							locationHomeScreen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
						} else {
							locationHomeScreen.setCallSupervisorVisibilityAndName(View.VISIBLE, this.groupInfo.getAdminName());
						}
						MenuItem itemCheckInJET = menu.findItem(R.id.item_grp_jet);
						if (itemCheckInJET != null) {
							itemCheckInJET.setVisible(true);
						}
						MenuItem itemReady = menu.findItem(R.id.item_ready);
						MenuItem itemUnAvailable = menu.findItem(R.id.item_unavailable);
						MenuItem itemPickedUp = menu.findItem(R.id.item_picked_up);
						MenuItem itemDropped = menu.findItem(R.id.item_dropped);
						// Picked-up and dropped are always hidden for a driver. The driver's last
						// status then hides the matching choice: READY hides ready, UNAVAILABLE
						// hides unavailable, and ASSIGNED hides the whole JET check-in group.
						itemPickedUp.setVisible(false);
						itemDropped.setVisible(false);
						if (GroupMember.hasCheckInModel(this.member)) {
							// The stored check type is a string parsed into CheckInStatus; a null
							// result leaves the items as set above.
							AppConstants.CheckInStatus checkInType = AppConstants.CheckInStatus.getCheckInFromString(this.member.getCheckInModel().getChkType());
							if (checkInType != null) {
								if (checkInType.equals(AppConstants.CheckInStatus.READY)) {
									itemReady.setVisible(false);
								} else if (checkInType.equals(AppConstants.CheckInStatus.UNAVAILABLE)) {
									itemUnAvailable.setVisible(false);
								} else if (checkInType.equals(AppConstants.CheckInStatus.ASSIGNED)) {
									itemCheckInJET.setVisible(false);
								}
							}
						}
					} else {
						if (TextUtils.isEmpty(groupInfo.getAdminMobile())) {
							locationHomeScreen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
						} else {
							locationHomeScreen.setCallSupervisorVisibilityAndName(View.VISIBLE, this.groupInfo.getAdminName());
						}
						MenuItem itemCheckInJET = menu.findItem(R.id.item_grp_jet);
						if (itemCheckInJET != null) {
							itemCheckInJET.setVisible(true);
						}
						MenuItem itemReady = menu.findItem(R.id.item_ready);
						itemReady.setVisible(false);
						MenuItem itemUnAvailable = menu.findItem(R.id.item_unavailable);
						MenuItem itemPickedUp = menu.findItem(R.id.item_picked_up);
						itemPickedUp.setTitle(locationHomeScreen.getString(R.string.in_car));
						MenuItem itemDropped = menu.findItem(R.id.item_dropped);
						itemDropped.setVisible(false);
						if (GroupMember.hasCheckInModel(this.member)) {
							AppConstants.CheckInStatus checkInType = AppConstants.CheckInStatus.getCheckInFromString(this.member.getCheckInModel().getChkType());
							AppConstants.MemberType checkInBy = AppConstants.MemberType.getMemberTypeFromString(this.member.getCheckInModel().getChkInBy());
							// Both the status and the type of whoever checked in must parse;
							// otherwise the items stay as set just above.
							if (checkInType != null && checkInBy != null) {
								// READY leaves the defaults set above unchanged.
								if (checkInType.equals(AppConstants.CheckInStatus.READY)) {
								} else if (checkInType.equals(AppConstants.CheckInStatus.UNAVAILABLE)) {
									itemUnAvailable.setVisible(true);
									itemPickedUp.setVisible(false);
									itemDropped.setVisible(false);
								} else if (checkInType.equals(AppConstants.CheckInStatus.PICKED_UP)) {
									// If the member reported the pickup, only dropped stays
									// offered. The first DRIVER-type entry in the group is then
									// renamed Home or Airport, depending on isAssignedJetDrop, and
									// the loop stops at that first driver.
									if (checkInBy.equals(AppConstants.MemberType.MEMBER)) {
										itemUnAvailable.setVisible(false);
										itemPickedUp.setVisible(false);
										itemDropped.setVisible(true);
										for (GroupMember groupMember : groupInfo.getGroupMembers()) {
											AppConstants.MemberType memberType = AppConstants.MemberType.getMemberTypeFromString(groupMember.getMemberType());
											if (memberType != null && memberType.equals(AppConstants.MemberType.DRIVER)) {
												if (this.member.isAssignedJetDrop()) {
													groupMember.setName("Home");
												} else {
													groupMember.setName("Airport");
												}
												break;
											}
										}
									} else {
										// A pickup reported by any other member type offers
										// unavailable and picked-up again instead of dropped.
										itemUnAvailable.setVisible(true);
										itemPickedUp.setVisible(true);
										itemDropped.setVisible(false);
									}
								} else if (checkInType.equals(AppConstants.CheckInStatus.DROPPED)) {
									// A drop the member reported hides the whole JET check-in
									// group; a drop reported by another type leaves only dropped
									// offered.
									if (checkInBy.equals(AppConstants.MemberType.MEMBER)) {
										itemCheckInJET.setVisible(false);
									} else {
										itemUnAvailable.setVisible(false);
										itemPickedUp.setVisible(false);
										itemDropped.setVisible(true);
									}
								} else if (checkInType.equals(AppConstants.CheckInStatus.FORCE_DROPPED)) {
									// A forced drop hides the JET check-in group whoever reported
									// it.
									itemCheckInJET.setVisible(false);
								}

							}
						} else {
							itemDropped.setVisible(false);
						}
					}
				} else if (this.groupInfo.getGroupType().equals(AppConstants.GroupType.VEHICLE.toString())) {
					// In VEHICLE groups non-admins get loc_home and loc_work retitled as driver
					// check-in and check-out, with check-in shown; admins get check-in hidden.
					if (!GroupMember.isAdmin(member)) {
						MenuItem itemCheckOutDriver = menu.findItem(R.id.loc_work);
						MenuItem itemCheckInDriver = menu.findItem(R.id.loc_home);
						if (itemCheckInDriver != null) {
							itemCheckInDriver.setTitle(locationHomeScreen.getResources().getString(R.string.check_in_driver));
						}
						if (itemCheckOutDriver != null) {
							itemCheckOutDriver.setTitle(locationHomeScreen.getResources().getString(R.string.check_out_driver));
						}
						if (itemCheckIn != null) {
							itemCheckIn.setVisible(true);
						}
					} else {
						if (itemCheckIn != null) {
							itemCheckIn.setVisible(false);
						}
					}
				} else {
					// A group type that matches none of the branches above just shows the check-in
					// item.
					if (itemCheckIn != null) {
						itemCheckIn.setVisible(true);
					}
				}
			} else {
				// With no group set, the check-in item is shown.
				if (itemCheckIn != null) {
					itemCheckIn.setVisible(true);
				}
			}
		}
	}

	/**
	 * Final, so subclasses cannot change how the viewer is stored; must be called before the
	 * methods that read member.
	 */
	public final void setMember(Member member) {
		this.member = member;
	}

	/**
	 * The listener reads groupInfo and the viewer field when tapped, not when bound, so a later
	 * setGroupInfo or setMember changes how existing cards respond. The parameter member is the
	 * card's member and shadows the field, which is why the field is reached as
	 * GroupHomeHandler.this.member.
	 */
	public void setItemClickListener(final LocationHomeScreen locationHomeScreen, final Member member, final RecyclerView.ViewHolder viewHolder, int position) {

		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast runs on every tap, before any type check, so viewHolder must be a
				// CheckInViewHolder for every group type.
				LocationHomeScreen.CardAdapter.CheckInViewHolder holder = (LocationHomeScreen.CardAdapter.CheckInViewHolder) viewHolder;
				if (groupInfo.getGroupType().equals(AppConstants.GroupType.SCHOOL.toString())) {
					// In SCHOOL groups, a driver tapping another card toggles its selection, where
					// -1 means unselected and 1 means selected, along with the tick. A card whose
					// status is TRANSACTION_COMPLETED cannot be selected. An admin tapping a
					// driver opens its history, as does tapping your own card.
					if (!GroupHomeHandler.this.member.equals(member)) {
						if (GroupMember.isDriver(GroupHomeHandler.this.member)) {
							// Trace: with selected -1 and a status that is null or not
							// TRANSACTION_COMPLETED, the card becomes 1 and shows the tick. Any
							// value other than -1 goes back to -1, so a completed card that was
							// selected earlier can still be deselected.
							if (member.getSelected() == -1) {
								AppConstants.CheckInStatus checkInType = member.getCheckInType();
								if (checkInType == null || !checkInType.equals(AppConstants.CheckInStatus.TRANSACTION_COMPLETED)) {
									member.setSelected(1);
									holder.tick.setVisibility(View.VISIBLE);
								} else {
									AppUtils.showToast(locationHomeScreen.getActivity(), "Package has already been delivered");
								}
							} else {
								member.setSelected(-1);
								holder.tick.setVisibility(View.GONE);
							}
						} else if (GroupMember.isAdmin(GroupHomeHandler.this.member) && GroupMember.isDriver(member)) {
							locationHomeScreen.goToLocationHistoryFragment(member);
						}

					} else {
						locationHomeScreen.goToLocationHistoryFragment(member);
					}
				} else if (groupInfo.getGroupType().equals(AppConstants.GroupType.COURIER.toString())
						|| groupInfo.getGroupType().equals(AppConstants.GroupType.EWAY.toString())) {
					// A non-admin opens package details for their own card and toggles selection
					// on driver cards by the same rule as SCHOOL; taps on other cards do nothing.
					// An admin opens package details for others and history for itself.
					if (!GroupMember.isAdmin(GroupHomeHandler.this.member)) {
						if (GroupHomeHandler.this.member.equals(member)) {
							AppUtils.openPackageDetails(member, GroupHomeHandler.this.member, locationHomeScreen);
						} else if (GroupMember.isDriver(member)) {
							if (member.getSelected() == -1) {
								AppConstants.CheckInStatus checkInType = member.getCheckInType();
								if (checkInType == null || !checkInType.equals(AppConstants.CheckInStatus.TRANSACTION_COMPLETED)) {
									member.setSelected(1);
									holder.tick.setVisibility(View.VISIBLE);
								} else {
									AppUtils.showToast(locationHomeScreen.getActivity(), "Package has already been delivered");
								}
							} else {
								member.setSelected(-1);
								holder.tick.setVisibility(View.GONE);
							}
						}
					} else {
						if (!GroupHomeHandler.this.member.equals(member)) {
							AppUtils.openPackageDetails(member, GroupHomeHandler.this.member, locationHomeScreen);
						} else {
							// Default click handling activated
							locationHomeScreen.goToLocationHistoryFragment(member);
						}
					}
				} else if (groupInfo.getGroupType().equals(AppConstants.GroupType.BUSINESS.toString())
						|| groupInfo.getGroupType().equals(AppConstants.GroupType.FLASH.toString())
						|| groupInfo.getGroupType().equals(AppConstants.GroupType.VEHICLE.toString())
						|| groupInfo.getGroupType().equals(AppConstants.GroupType.FAMILY.toString())) {
					// Default click handling activated
					locationHomeScreen.goToLocationHistoryFragment(member);
				} else if (groupInfo.getGroupType().equals(AppConstants.GroupType.JET.toString())) {
					// Tapping another member's driver card opens the driver check-in screen for
					// every viewer. A non-admin tapping a non-driver opens history, and an admin
					// tapping a non-driver gets no action.
					if (!GroupHomeHandler.this.member.equals(member)) {
						if (GroupMember.isDriver(member)) {
							locationHomeScreen.goToDriverCheckInFrag(member);
						} else if (!GroupMember.isAdmin(GroupHomeHandler.this.member)) {
							locationHomeScreen.goToLocationHistoryFragment(member);
						} else {
							if (GroupMember.isDriver(member)) {
								locationHomeScreen.goToLocationHistoryFragment(member);
							}
						}
					} else {
						// Default click handling activated
						locationHomeScreen.goToLocationHistoryFragment(member);
					}
				} else if (groupInfo.getGroupType().equals(AppConstants.GroupType.NEW_BIZZ.toString()) || groupInfo.getGroupType().equals(AppConstants.GroupType.NEWBIZ1.toString())) {
					// Place cards go to the check-in screen and all other cards go to history;
					// group types not listed in any branch get no click action.
					if (GroupMember.isPlace(member)) {
						locationHomeScreen.goToNewBizzGroupCheckInFrag(member);
					} else {
						locationHomeScreen.goToLocationHistoryFragment(member);
					}
				}
			}
		});
	}

	/**
	 * Only a CheckInViewHolder is bound; other holders are left untouched. The avatar letter is
	 * the first character of checkAndGetName upper-cased ("alice" gives "A"), so the name must
	 * have at least one character. The colour pair supplies the border (second) and the fill
	 * (first).
	 */
	protected void bindCheckInHolder(final LocationHomeScreen locationHomeScreen, final Member member, RecyclerView.ViewHolder viewHolder) {
		LocationHomeScreen.CardAdapter.CheckInViewHolder holder;
		if (viewHolder instanceof LocationHomeScreen.CardAdapter.CheckInViewHolder) {
			holder = (LocationHomeScreen.CardAdapter.CheckInViewHolder) viewHolder;
			String memberName = member.checkAndGetName();
			holder.name.setText(memberName);
			// Clears any avatar click listener left over from a recycled row.
			holder.profilePic.setOnClickListener(null);
			IntPair colors = member.getColorCombo();
			AvatarBuilder drawable = AvatarBuilder.builder()
					.beginConfig()
					.withBorder(colors.getSecond())
					.endConfig()
					.buildRound(memberName.substring(0, 1).toUpperCase(), colors.getFirst());
			holder.profilePic.setImageDrawable(drawable);
		}

	}

}
