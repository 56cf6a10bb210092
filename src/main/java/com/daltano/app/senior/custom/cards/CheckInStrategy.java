/*
 * Supplies the check-in variant of GroupHomeHandler for LocationHomeScreen. It fills the check-in
 * box and driver update times, and it shows the SOS and call-supervisor controls according to the
 * role of the handler's inherited member. It shows or hides check-in menu items from that member's
 * last check-in type and from who made that check-in. It also binds each card's name, avatar and
 * report time and routes card taps. Role tests check admin first, then driver, then every other
 * role; one menu branch renames a driver entry in groupInfo.
 */
package com.daltano.app.senior.custom.cards;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.daltano.app.familyhawkutil.AppConstants.CheckInStatus;
import com.daltano.app.familyhawkutil.AppConstants.MemberType;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.custom.AvatarBuilder;
import com.daltano.app.senior.custom.members.Member;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.daltano.app.senior.model.IntPair;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CheckInStrategy extends GroupHomeHandler {
    /**
     * Instance formatter shared by every bindCheckInHolder call. It uses a 12-hour clock with an
     * AM/PM marker and an English locale, so a report time at 14:05 shows as "02:05 PM".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

    public CheckInStrategy(GroupInfo groupInfo) {
        super(groupInfo);
    }

    @Override
    public final void hideFloatingButtons(LocationHomeScreen screen) {
        super.hideFloatingButtons(screen);
    }

    @Override
    public final void updateSosVisibility(boolean shouldRebuild, LocationHomeScreen screen) {
        // Drivers' last-updated times reach the screen only when the handler's member is an admin;
        // every other role skips this loop.
        if (member.isAdmin())
            for (GroupMember groupMember : groupInfo.getGroupMembers())
                if (groupMember.isDriver())
                    screen.checkAndSetLastUpdatedTime(groupMember);

        // With no check-in model, or a chkTime of 0 or less, the box is reset. Otherwise the
        // epoch-millis time shows in 24-hour form with the check-in type, so 14:05 stays "14:05",
        // unlike the 12-hour card text.
        if (member.getCheckInModel() != null && member.getCheckInModel().getChkTime() > 0) {
            Date date = new Date(member.getCheckInModel().getChkTime());
            screen.setCheckInBox(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date), member.getCheckInModel().getChkType());
        } else screen.resetCheckInbox();

        // A call with shouldRebuild false refreshes only the times and the check-in box and leaves
        // the buttons as they are.
        if (shouldRebuild) {
            refreshDeleteVisibility();

            // Admins get no call-supervisor button, and their SOS visibility is left unchanged.
            // Every other role gets SOS, but gets the call button only when the group has a
            // non-empty admin mobile.
            if (GroupMember.isAdmin(member))
                screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
            else if (TextUtils.isEmpty(groupInfo.getAdminMobile())) {
                screen.setFab_sosVisibility(View.VISIBLE);
                screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
            } else {
                screen.setFab_sosVisibility(View.VISIBLE);
                screen.setCallSupervisorVisibilityAndName(View.VISIBLE, groupInfo.getAdminName());
            }
        }
    }

    @Override
    public final void configureMenu(LocationHomeScreen screen) {
        Menu menu = screen.getMenu();
        // Admins lose the journey item. Drivers keep it and lose picked and dropped. Every other
        // role falls to the last branch.
        if (GroupMember.isAdmin(member)) {
            MenuItem item = menu.findItem(R.id.item_grp_jet);
            if (item != null)
                item.setVisible(false);
        } else if (GroupMember.isDriver(member)) {
            MenuItem item = menu.findItem(R.id.item_grp_jet);
            if (item != null)
                item.setVisible(true);
            MenuItem ready = menu.findItem(R.id.item_ready);
            MenuItem unavailable = menu.findItem(R.id.item_unavailable);
            MenuItem picked = menu.findItem(R.id.item_picked_up);
            MenuItem dropped = menu.findItem(R.id.item_dropped);
            picked.setVisible(false);
            dropped.setVisible(false);
            // The driver's last check-in type hides the item for that step. READY hides ready,
            // UNAVAILABLE hides unavailable, ASSIGNED shows unavailable and hides ready, and
            // START_JOURNEY hides the journey item. An unrecognised type leaves the menu as set
            // above.
            if (GroupMember.hasCheckInModel(member)) {
                CheckInStatus memType = CheckInStatus.getCheckInFromString(member.getCheckInModel().getChkType());
                if (memType != null)
                    if (memType.equals(CheckInStatus.READY)) ready.setVisible(false);
                    else if (memType.equals(CheckInStatus.UNAVAILABLE)) unavailable.setVisible(false);
                    else if (memType.equals(CheckInStatus.ASSIGNED)) {
                        unavailable.setVisible(true);
                        ready.setVisible(false);
                    } else if (memType.equals(CheckInStatus.START_JOURNEY)) item.setVisible(false);
            }
        } else {
            // For roles other than admin and driver, ready is always hidden and picked is retitled
            // to the in-car string. Dropped starts hidden until the check-in state below shows it.
            MenuItem item = menu.findItem(R.id.item_grp_jet);
            if (item != null)
                item.setVisible(true);
            MenuItem ready = menu.findItem(R.id.item_ready);
            ready.setVisible(false);
            MenuItem unavailable = menu.findItem(R.id.item_unavailable);
            MenuItem picked = menu.findItem(R.id.item_picked_up);
            picked.setTitle(screen.getString(R.string.in_car));
            MenuItem dropped = menu.findItem(R.id.item_dropped);
            dropped.setVisible(false);

            if (GroupMember.hasCheckInModel(member)) {
                CheckInStatus oldCheckIn = CheckInStatus.getCheckInFromString(member.getCheckInModel().getChkType());
                MemberType oldMemType = MemberType.getMemberTypeFromString(member.getCheckInModel().getChkInBy());

                // Changes happen only when both the check-in type and the checked-in-by role
                // parse; otherwise the defaults above stay. READY changes nothing.
                if (oldCheckIn != null)
                    if (oldMemType != null)
                        if (oldCheckIn.equals(CheckInStatus.READY)) ;
                        else if (oldCheckIn.equals(CheckInStatus.UNAVAILABLE)) {
                            unavailable.setVisible(true);
                            picked.setVisible(false);
                            dropped.setVisible(false);
                        } else if (oldCheckIn.equals(CheckInStatus.PICKED_UP)) {
                            // A pickup recorded by the member themselves shows only dropped. A
                            // pickup by any other role shows unavailable and picked.
                            if (oldMemType.equals(MemberType.MEMBER)) {
                                unavailable.setVisible(false);
                                picked.setVisible(false);
                                dropped.setVisible(true);

                                // Rename the first driver card to show the journey destination
                                for (GroupMember groupMember : groupInfo.getGroupMembers()) {

                                    MemberType grp_mem_type = MemberType.getMemberTypeFromString(groupMember.getMemberType());
                                    if (grp_mem_type != null && grp_mem_type.equals(MemberType.DRIVER)) {
                                        // The loop stops at the first DRIVER entry, so later
                                        // drivers keep their names. Entries whose type string does
                                        // not parse are passed over.
                                        if (member.isAssignedJetDrop()) {
                                            groupMember.setName("Home");
                                        } else {
                                            groupMember.setName("Airport");
                                        }
                                        break;
                                    }


                                }


                            } else {
                                unavailable.setVisible(true);
                                picked.setVisible(true);
                                dropped.setVisible(false);
                            }
                        } else if (oldCheckIn.equals(CheckInStatus.DROPPED)) {
                            // DROPPED by the member hides the journey item; DROPPED by another
                            // role leaves only dropped visible. FORCE_DROPPED below hides the
                            // journey item whoever made it.
                            if (oldMemType.equals(MemberType.MEMBER)) {
                                item.setVisible(false);
                            } else {
                                unavailable.setVisible(false);
                                picked.setVisible(false);
                                dropped.setVisible(true);
                            }
                        } else if (oldCheckIn.equals(CheckInStatus.FORCE_DROPPED)) {
                            item.setVisible(false);
                        }
            } else {
                dropped.setVisible(false);
            }
        }
    }

    @Override
    public final Member findMemberOfType(MemberType memberType) {
        return super.findMemberOfType(memberType);
    }

    @Override
    public final void setItemClickListener(final LocationHomeScreen screen, final Member member, final RecyclerView.ViewHolder holder, final int pos) {
        // Binding runs before the listener is set. Setting the listener replaces any listener left
        // on a recycled item view.
        bindCheckInHolder(screen, member, holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A tap on the handler's own card always opens location history. A driver tapping
                // another card opens driver check-in for it. An admin tapping another card opens
                // history only if that card is a driver and ignores all others. Every other role
                // opens history for any card.
                if (!CheckInStrategy.this.member.equals(member)) {
                    if (GroupMember.isDriver(CheckInStrategy.this.member)) {
                        screen.goToDriverCheckInFrag(member);
                        return;
                    } else if (GroupMember.isAdmin(CheckInStrategy.this.member))
                        if (!GroupMember.isDriver(member))
                            return;
                }
                screen.goToLocationHistoryFragment(member);
            }
        });
    }

    @Override
    protected final void bindCheckInHolder(LocationHomeScreen screen, Member member, RecyclerView.ViewHolder holder) {
        // Holders of any other type are left untouched.
        if (holder instanceof LocationHomeScreen.CardAdapter.CheckInViewHolder) {
            LocationHomeScreen.CardAdapter.CheckInViewHolder viewHolder = (LocationHomeScreen.CardAdapter.CheckInViewHolder) holder;
            AvatarBuilder avatarBuilder;
            String tileText = member.checkAndGetName();
            viewHolder.name.setText(tileText);
            // Drivers and admins see member cards as a location icon that opens the card's
            // location log. All other cards show the first letter of the name, upper-cased, with
            // colour pair second as text colour and first as tile colour.
            if (GroupMember.isDriver(this.member) || GroupMember.isAdmin(this.member)) {
                if (GroupMember.isMember(member)) {
                    viewHolder.profilePic.setImageResource(R.drawable.icon_location);
                    viewHolder.profilePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            screen.goToGoogle(member.getLocationLog());
                        }
                    });
                } else {
                    // The listener is cleared because a recycled holder may still carry a
                    // location-icon listener from an earlier card.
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
            // A report time of 0 means none, so the text is cleared.
            if (viewHolder.checkInTypeText != null && member.getReportTime() > 0) {
                // Report time is epoch milliseconds, formatted through timeFormat.
                Date date = new Date(member.getReportTime());
                viewHolder.checkInTypeText.setText(timeFormat.format(date));
            } else if (viewHolder.checkInTypeText != null) {
                viewHolder.checkInTypeText.setText("");
            }
        }
    }
}
