/*
 * Supplies the driver/package variant of GroupHomeHandler. It refreshes drivers' last-updated
 * times and sets up the SOS, add-package and call-supervisor controls by role. For drivers it
 * retitles the location menu into journey steps, and it binds cards and handles taps by opening
 * package details or history, or by toggling a driver's tick selection. openAddMember is reached
 * from the admin's add-member button wired in updateSosVisibility. Selection state lives on each
 * Member through setSelected, with -1 meaning not selected, and findMemberOfType maps member types
 * to Member subclasses.
 */
package com.daltano.app.senior.custom.cards;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.daltano.app.familyhawkutil.AppConstants.CheckInStatus;
import com.daltano.app.familyhawkutil.AppConstants.MemberType;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.custom.AvatarBuilder;
import com.daltano.app.senior.custom.members.AdultMember;
import com.daltano.app.senior.custom.members.ChildMember;
import com.daltano.app.senior.custom.members.GuestMember;
import com.daltano.app.senior.custom.members.Member;
import com.daltano.app.senior.custom.members.ParentMember;
import com.daltano.app.senior.custom.members.SimpleMember;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.custom.members.VehicleOwnerMember;
import com.daltano.app.senior.fragments.AddMemberFrag;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.daltano.app.senior.model.IntPair;
import com.vehicle.app.vd.R;

public final class DriverStrategy extends GroupHomeHandler {
    public DriverStrategy(GroupInfo groupInfo) {
        super(groupInfo);
    }

    @Override
    public final void hideFloatingButtons(LocationHomeScreen screen) {
        super.hideFloatingButtons(screen);
    }

    @Override
    public final void updateSosVisibility(boolean shouldRebuild, LocationHomeScreen screen) {
        // Runs on every call, whatever shouldRebuild or the role.
        screen.handleSchoolGroupUI();

        // Unlike the check-in variant, driver times are refreshed for every role, not only admins.
        for (GroupMember groupMember : groupInfo.getGroupMembers())
            if (groupMember.isDriver())
                screen.checkAndSetLastUpdatedTime(groupMember);

        if (shouldRebuild) {
            if (member.isAdmin()) {
                // The admin gets no SOS; the button menu offers invite and delete. Drivers get SOS,
                // and other roles keep whatever the screen already shows.
                screen.setFab_sosVisibility(View.GONE);
                screen.setFabInviteVisibility(View.INVISIBLE);
                screen.setFabDeleteVisibility(View.INVISIBLE);
                // A new listener is built on each rebuild; it opens the add-package screen with
                // this screen as host.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        openAddMember(screen);
                    }
                };
                // The add-member FAB is INVISIBLE until the button menu opens, with its package
                // title and click handler.
                screen.setFabAddMemberTitleAndClickListener(View.INVISIBLE, screen.getString(R.string.add_package), onClickListener);
            } else if (GroupMember.isDriver(member)) {
                screen.setFab_sosVisibility(View.VISIBLE);
            }

            // Runs for every role once the role-specific FAB setup is done.
            refreshDeleteVisibility();

            // The call-supervisor button is hidden for admins and when the group has no admin
            // mobile; otherwise it is shown with the admin's name.
            if (GroupMember.isAdmin(member))
                screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
            else if (TextUtils.isEmpty(groupInfo.getAdminMobile()))
                screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
            else screen.setCallSupervisorVisibilityAndName(View.VISIBLE, groupInfo.getAdminName());
        }
    }

    @Override
    public final void configureMenu(LocationHomeScreen screen) {
        Menu menu = screen.getMenu();
        // Each lookup may return null when the current menu lacks that item, so the setup below
        // checks each one before using it.
        MenuItem workItem = menu.findItem(R.id.loc_work);
        MenuItem homeItem = menu.findItem(R.id.loc_home);
        MenuItem pickItem = menu.findItem(R.id.loc_picked);
        MenuItem dropItem = menu.findItem(R.id.loc_dropped);
        MenuItem absentItem = menu.findItem(R.id.loc_absent);
        MenuItem checkInItem = menu.findItem(R.id.checkin);

        // For drivers the location items are repurposed as journey steps: work becomes start
        // journey, home becomes not found, picked becomes task done and dropped becomes complete
        // journey. Absent is hidden.
        if (GroupMember.isDriver(member)) {
            CheckInStatus status = member.getCheckInType();
            if (checkInItem != null)
                checkInItem.setVisible(true);

            if (workItem != null)
                workItem.setTitle(screen.getResources().getString(R.string.start_journey));

            if (homeItem != null)
                homeItem.setTitle(screen.getResources().getString(R.string.not_found));

            if (pickItem != null) {
                pickItem.setVisible(true);
                pickItem.setTitle(screen.getResources().getString(R.string.task_done));
            }

            if (dropItem != null) {
                dropItem.setVisible(true);
                dropItem.setTitle(screen.getResources().getString(R.string.complete_journey));
            }

            if (absentItem != null)
                absentItem.setVisible(false);
            // START_JOURNEY hides start journey, COMPLETE_JOURNEY hides check-in, and any other
            // status changes nothing. With no status yet, not found, task done and complete
            // journey are hidden, leaving check-in and start journey.
            if (status != null)
                if (status.equals(CheckInStatus.START_JOURNEY)) workItem.setVisible(false);
                else if (status.equals(CheckInStatus.COMPLETE_JOURNEY)) checkInItem.setVisible(false);
                else ;
            else {
                homeItem.setVisible(false);
                dropItem.setVisible(false);
                pickItem.setVisible(false);
            }
        } else if (GroupMember.isAdmin(member)) {
            // Admins lose reports, fuel and maintenance; roles other than driver and admin keep
            // the menu as it is.
            MenuItem reports = menu.findItem(R.id.reports);
            if (reports != null)
                reports.setVisible(false);

            MenuItem fuel = menu.findItem(R.id.fuel_log);
            if (fuel != null)
                fuel.setVisible(false);

            MenuItem maintenance = menu.findItem(R.id.maintenance_log);
            if (maintenance != null)
                maintenance.setVisible(false);
        }
    }

    @Override
    public final void setItemClickListener(final LocationHomeScreen screen, final Member member, final RecyclerView.ViewHolder holder, final int pos) {
        bindCheckInHolder(screen, member, holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LocationHomeScreen.CardAdapter.CheckInViewHolder checkInViewHolder = (LocationHomeScreen.CardAdapter.CheckInViewHolder) holder;
                // An admin tapping another card opens its package details, and tapping their own
                // card opens history. Any other role tapping their own card opens package details.
                // A driver tapping another card toggles its selection, and other roles tapping
                // other cards get no action.
                if (GroupMember.isAdmin(DriverStrategy.this.member))
                    if (!DriverStrategy.this.member.equals(member))
                        AppUtils.openPackageDetails(member, DriverStrategy.this.member, screen);
                    else screen.goToLocationHistoryFragment(member);
                else if (DriverStrategy.this.member.equals(member))
                    AppUtils.openPackageDetails(member, DriverStrategy.this.member, screen);
                else if (GroupMember.isDriver(DriverStrategy.this.member)) {
                    // -1 means unselected. A tap selects the card (1) and shows the tick, unless
                    // its check-in type is TRANSACTION_COMPLETED, which shows a toast instead. Any
                    // value other than -1 counts as selected, so the next tap resets it to -1 and
                    // hides the tick.
                    if (member.getSelected() == -1) {
                        CheckInStatus checkInType = member.getCheckInType();
                        if (checkInType == null || !checkInType.equals(CheckInStatus.TRANSACTION_COMPLETED)) {
                            member.setSelected(1);
                            checkInViewHolder.tick.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.showToast(screen.getActivity(), "Package has already been delivered");
                        }
                    } else {
                        member.setSelected(-1);
                        checkInViewHolder.tick.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected final void bindCheckInHolder(LocationHomeScreen screen, Member member, RecyclerView.ViewHolder holder) {
        if (holder instanceof LocationHomeScreen.CardAdapter.CheckInViewHolder) {
            LocationHomeScreen.CardAdapter.CheckInViewHolder viewHolder = (LocationHomeScreen.CardAdapter.CheckInViewHolder) holder;
            AvatarBuilder avatarBuilder;
            String tileText = member.checkAndGetName();
            viewHolder.name.setText(tileText);
            if (GroupMember.isDriver(this.member) || GroupMember.isAdmin(this.member)) {
                // Unlike the check-in variant, PLACE cards also get the location icon that opens
                // their location log.
                if (GroupMember.isMember(member) || GroupMember.isPlace(member)) {
                    viewHolder.profilePic.setImageResource(R.drawable.icon_location);
                    viewHolder.profilePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            screen.goToGoogle(member.getLocationLog());
                        }
                    });
                } else {
                    // The listener is cleared so a recycled holder does not keep a location-icon
                    // listener from an earlier card.
                    viewHolder.profilePic.setOnClickListener(null);
                    IntPair colors = member.getColorCombo();
                    avatarBuilder = AvatarBuilder.builder().beginConfig().textColor(colors.getSecond()).endConfig().build(tileText.substring(0, 1).toUpperCase(), colors.getFirst());
                    viewHolder.profilePic.setImageDrawable(avatarBuilder);
                }
            } else {
                viewHolder.profilePic.setOnClickListener(null);
                IntPair colors = member.getColorCombo();
                avatarBuilder = AvatarBuilder.builder().beginConfig().textColor(colors.getSecond()).endConfig().build(tileText.substring(0, 1).toUpperCase(), colors.getFirst());
                viewHolder.profilePic.setImageDrawable(avatarBuilder);
            }
        }
    }

    public final void openAddMember(LocationHomeScreen screen) {
        Intent intent = new Intent(screen.getActivity(), CommonActivity.class);
        // Stays true only when no group member is a MEMBER. A group with just an admin and a
        // driver sends true; a single member makes it false, and the loop stops at that first
        // match.
        boolean showVehicle = true;
        for (GroupMember groupMember : groupInfo.getGroupMembers())
            if (groupMember.isMember()) {
                showVehicle = false;
                break;
            }
        // Extras are keyed by these exact strings, so renaming a key changes what the launched
        // activity receives.
        intent.putExtra("frag_name", AddMemberFrag.class.getSimpleName());
        intent.putExtra("parentId",screen.parId);
        intent.putExtra("title", screen.getString(R.string.add_package));
        intent.putExtra("groupInfo", groupInfo);
        intent.putExtra("sendStartJourney", showVehicle);
        // The result comes back to the screen's onActivityResult with this request code.
        screen.startActivityForResult(intent, 659);

    }

    @Override
    public final Member findMemberOfType(MemberType memberType) {
        // GROUP_ADMIN maps to SimpleMember, MEMBER and PLACE to VehicleOwnerMember, and SUBMEMBER
        // to ParentMember. DRIVER and ATTENDER map to AdultMember, VEHICLE to VehicleMember and
        // CUSTOMER to ChildMember.
        if (memberType != null) {
            if (memberType.equals(MemberType.GROUP_ADMIN))
                return new SimpleMember();
            else if (memberType.equals(MemberType.MEMBER))
                return new VehicleOwnerMember();
            else if (memberType.equals(MemberType.SUBMEMBER))
                return new ParentMember();
            else if (memberType.equals(MemberType.DRIVER))
                return new AdultMember();
            else if (memberType.equals(MemberType.ATTENDER))
                return new AdultMember();
            else if (memberType.equals(MemberType.VEHICLE))
                return new VehicleMember();
            else if (memberType.equals(MemberType.PLACE))
                return new VehicleOwnerMember();
            else if (memberType.equals(MemberType.CUSTOMER))
                return new ChildMember();
        }
        // A null type, or any type not matched above, yields a GuestMember.
        return new GuestMember();
    }
}
