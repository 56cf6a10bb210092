/*
 * Sets up the group home screen for a check-in style group, deciding for each viewer role what
 * each card shows and where a tap leads. The home screen calls configureMenu to show the
 * attendance item and the call-supervisor control. It calls setItemClickListener for each card to
 * fill the check-in text, wire the three-dot popup and the card tap, and bindCheckInHolder sets
 * the name and picture. Every launch goes to CommonActivity, with a "frag_name" extra naming the
 * fragment to show and request code 100, 670 or 659. The inherited member field is the viewer, and
 * it is compared with each card's member throughout.
 */
package com.daltano.app.senior.custom.cards;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.custom.AvatarBuilder;
import com.daltano.app.senior.custom.members.Member;
import com.daltano.app.senior.custom.members.ParentMember;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.custom.members.AdultMember;
import com.daltano.app.senior.custom.members.ChildMember;
import com.daltano.app.senior.custom.members.ContactMember;
import com.daltano.app.senior.custom.members.DriverMember;
import com.daltano.app.senior.custom.members.FamilyMember;
import com.daltano.app.senior.custom.members.GuestMember;
import com.daltano.app.senior.custom.members.VehicleOwnerMember;
import com.daltano.app.senior.fragments.AddRouteFrag;
import com.daltano.app.senior.fragments.AssetTrackingReport;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.daltano.app.senior.fragments.NewBizMeetingMavenCheckReport;
import com.daltano.app.senior.fragments.NewBizMeetingSearchFrag;
import com.daltano.app.senior.fragments.ViewEncrptedDataFrag;
import com.daltano.app.senior.model.IntPair;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CheckInCardHelper extends BasicGroupHomeHandler {

    /**
     * Formats the report time as a 12-hour clock with an AM/PM marker, so 14:05 becomes "02:05
     * PM". Locale.ENGLISH keeps the marker the same whatever the device language is.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    /**
     * Formats the report date as a two-digit day, a two-digit month and a four-digit year, joined
     * by hyphens.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);


    public CheckInCardHelper(GroupInfo groupInfo) {
        super(groupInfo);
    }

    @Override
    public void hideFloatingButtons(LocationHomeScreen screen) {
        super.hideFloatingButtons(screen);

    }

    /**
     * Runs the base behaviour first, then recomputes the delete flags only on an update call, so
     * other calls leave the flags as they were.
     */
    @Override
    public void updateSosVisibility(boolean isUpdateInstance, LocationHomeScreen screen) {
        super.updateSosVisibility(isUpdateInstance, screen);
        if (isUpdateInstance) {
            refreshDeleteVisibility();
        }
    }


    /**
     * Does nothing when the screen has no menu. The call-supervisor control is hidden when the
     * viewer is the admin or when the admin has no mobile number, and is shown otherwise, always
     * with the admin's name.
     */
    @Override
    public void configureMenu(LocationHomeScreen screen) {
        final Menu menu = screen.getMenu();
        if (menu != null) {
            final MenuItem nearByCheckInMenu = menu.findItem(R.id.item_near_by_checkin);
            if (nearByCheckInMenu != null) {
                nearByCheckInMenu.setVisible(true);
                nearByCheckInMenu.setTitle(R.string.attendance);
            }

            if (GroupMember.isAdmin(CheckInCardHelper.this.member)) {
                screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
            } else if (TextUtils.isEmpty(groupInfo.getAdminMobile()))
                screen.setCallSupervisorVisibilityAndName(View.GONE, groupInfo.getAdminName());
            else
                screen.setCallSupervisorVisibilityAndName(View.VISIBLE, groupInfo.getAdminName());
        }
    }

    /**
     * Works in three steps: three-dot holders get a popup menu, check-in holders get their time or
     * type text and then the name and picture, and every holder gets a card tap handler. pos is
     * passed on only to the remove dialog.
     */
    @Override
    public void setItemClickListener(final LocationHomeScreen screen, final Member member, final RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof LocationHomeScreen.CardAdapter.ThreeDotViewHolder) {
            final LocationHomeScreen.CardAdapter.ThreeDotViewHolder threeDotHolder = (LocationHomeScreen.CardAdapter.ThreeDotViewHolder) holder;
            threeDotHolder.threeDotsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each tap and anchored to the tapped dots view, so
                    // its items always reflect the viewer's current role.
                    PopupMenu popup = new PopupMenu(screen.getActivity(), v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // For the meeting and report items, the title passed on as memName is
                            // the tapped menu item's own label, not the card member's name.
                            if (item.getItemId() == R.id.item_delete) {
                                screen.showRemoveMemberDialog(member, pos);
                            } else if (item.getItemId() == R.id.item_add_meeting) {
                                final CharSequence title = item.getTitle();
                                final String memName = title.toString();
                                openRouteScreen(screen, member, memName);
                            } else if (item.getItemId() == R.id.item_view_meeting) {
                                final CharSequence title = item.getTitle();
                                final String memName = title.toString();
                                final Intent startIntent = new Intent(screen.getActivity(), CommonActivity.class);
                                // A Maven build opens the Maven check report. A business build, or
                                // any other build, opens the meeting search fragment.
                                if (AppUtils.isMavenBuild(screen.getActivity())) {
                                    startIntent.putExtra("frag_name", NewBizMeetingMavenCheckReport.class.getSimpleName());
                                } else if (AppUtils.isBusinessBuild(screen.getActivity())) {
                                    startIntent.putExtra("frag_name", NewBizMeetingSearchFrag.class.getSimpleName());
                                } else {
                                    final String className;
                                    className = NewBizMeetingSearchFrag.class.getSimpleName();
                                    startIntent.putExtra("frag_name", className);
                                }
                                startIntent.putExtra("title", memName);
                                startIntent.putExtra("type", "ALL");
                                startIntent.putExtra("groupInfo", groupInfo);
                                startIntent.putExtra("memberType", member.getMemberType());
                                startIntent.putExtra("parentId", member.getParentId());
                                startIntent.putExtra("memberInfo", member);
                                // The start of the current day, taken from AppUtils, is passed as
                                // the report's start time.
                                startIntent.putExtra("startTime", AppUtils.getStartOfDayMillis());
                                // Uses the same request code 100 as the report item below, so the
                                // screen cannot tell the two results apart by code.
                                screen.startActivityForResult(startIntent, 100);
                            } else if (item.getItemId() == R.id.item_view_report) {
                                final CharSequence title = item.getTitle();
                                final String memName = title.toString();
                                final Intent startIntent = new Intent(screen.getActivity(), CommonActivity.class);
                                startIntent.putExtra("frag_name", AssetTrackingReport.class.getSimpleName());

                                startIntent.putExtra("title", memName);
                                startIntent.putExtra("groupInfo", groupInfo);
                                startIntent.putExtra("memberType", member.getMemberType());
                                startIntent.putExtra("parentId", member.getParentId());
                                startIntent.putExtra("memberInfo", member);
                                startIntent.putExtra("startTime", AppUtils.getStartOfDayMillis());
                                screen.startActivityForResult(startIntent, 100);
                            }
                            // Returning false reports the click as not consumed. The chosen action
                            // has already been started by this point.
                            return false;
                        }
                    });
                    // An admin viewer always gets delete. It also gets add and view meetings on a
                    // regular member's card, or add meeting and view report on a hardware card. A
                    // non-admin viewer who is a member gets add and view meetings on any card. Any
                    // other viewer gets an empty popup.
                    if (CheckInCardHelper.this.member.isAdmin()) {
                        // Every item uses group 1 and order 1, so the order among them comes from
                        // the order in which they are added.
                        popup.getMenu().add(1, R.id.item_delete, 1, screen.getString(R.string.delete));
                        if (member.isMember()) {
                            screen.getActivity();
                            AppUtils.isDevBuild();
                            popup.getMenu().add(1, R.id.item_add_meeting, 1, screen.getString(R.string.add_meeting));
                            screen.getActivity();
                            AppUtils.isDevBuild();
                            popup.getMenu().add(1, R.id.item_view_meeting, 1, screen.getString(R.string.view_meetings));
                        } else if (member.isHardware()) {
                            screen.getActivity();
                            AppUtils.isDevBuild();
                            popup.getMenu().add(1, R.id.item_add_meeting, 1, screen.getString(R.string.add_meeting));
                            popup.getMenu().add(1, R.id.item_view_report, 1, screen.getString(R.string.view_report));
                        }
                    } else if (CheckInCardHelper.this.member.isMember()) {
                        screen.getActivity();
                        AppUtils.isDevBuild();
                        popup.getMenu().add(1, R.id.item_add_meeting, 1, screen.getString(R.string.add_meeting));
                        screen.getActivity();
                        AppUtils.isDevBuild();
                        popup.getMenu().add(1, R.id.item_view_meeting, 1, screen.getString(R.string.view_meetings));
                    }

                    popup.show();
                }
            });
        }
        if (holder instanceof LocationHomeScreen.CardAdapter.CheckInViewHolder) {
            final LocationHomeScreen.CardAdapter.CheckInViewHolder checkInHolder = (LocationHomeScreen.CardAdapter.CheckInViewHolder) holder;
            if (checkInHolder.checkInTypeText != null) {
                // When a check-in record exists, only the first character of its type string is
                // shown, so a type "IN" shows as "I", and the date line is hidden.
                if (member.hasCheckInModel()) {
                    if (checkInHolder.dateText != null)
                        checkInHolder.dateText.setVisibility(View.GONE);
                    checkInHolder.checkInTypeText.setText("" + member.getCheckInModel().getChkType().charAt(0));
                } else {
                    // reported later than the first 59 seconds of today
                    if (member.getReportTime() > AppUtils.getStartOfDayMillis() + 59000L) {
                        // A report from an earlier day, or a report time of 0, fails this test and
                        // gets blank text. So any date shown here is always the current day's
                        // date.
                        Date reportDate = new Date(member.getReportTime());
                        if (checkInHolder.dateText != null) {
                            checkInHolder.dateText.setVisibility(View.VISIBLE);
                            checkInHolder.dateText.setText(dateFormat.format(reportDate));
                        }
                        checkInHolder.checkInTypeText.setText(timeFormat.format(reportDate));
                    } else {
                        if (checkInHolder.dateText != null) {
                            checkInHolder.dateText.setVisibility(View.GONE);
                        }
                        checkInHolder.checkInTypeText.setText("");
                    }
                }
            }
            // Runs after the check-in text is set, and it replaces the name and picture for the
            // same holder.
            bindCheckInHolder(screen, member, holder);
        }

        // Tapping a place card starts a check-in. An encrypted group goes through startCheckIn,
        // and any other group goes to the screen's check-in fragment. Any card that is not a place
        // opens that member's location history.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (GroupMember.isPlace(member)) {
                    if (groupInfo.isEncryption())
                        startCheckIn(screen, member);
                    else
                        screen.goToNewBizzGroupCheckInFrag(member);
                } else {
                    screen.goToLocationHistoryFragment(member);
                }
            }
        });
    }

    /**
     * An admin viewer sees a location icon on place cards and a letter avatar on all other cards.
     * A non-admin viewer sees the location icon on any other member's card or any place card, and
     * a letter avatar on their own card and on the rest. The listener is cleared in the avatar
     * branches because recycled holders would otherwise keep a tap handler from an earlier card.
     */
    @Override
    protected void bindCheckInHolder(LocationHomeScreen screen, Member member, RecyclerView.ViewHolder holder) {
        if (holder instanceof LocationHomeScreen.CardAdapter.CheckInViewHolder) {
            final LocationHomeScreen.CardAdapter.CheckInViewHolder checkInHolder = (LocationHomeScreen.CardAdapter.CheckInViewHolder) holder;
            final String name = member.checkAndGetName();
            checkInHolder.name.setText(name);
            if (GroupMember.isAdmin(CheckInCardHelper.this.member)) {
                if (GroupMember.isPlace(member)) {
                    checkInHolder.profilePic.setImageResource(R.drawable.icon_location);
                    checkInHolder.profilePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the card member's location log through the screen's map
                            // handler.
                            screen.goToGoogle(member.getLocationLog());
                        }
                    });
                } else {
                    checkInHolder.profilePic.setOnClickListener(null);
                    final IntPair colorCombo = member.getColorCombo();
                    // The avatar letter is the first character of the name in upper case, so
                    // "ravi" gives "R". The pair's second value sets the text colour, and its
                    // first value is passed to build.
                    final AvatarBuilder withText = AvatarBuilder.builder().beginConfig()
                            .textColor(colorCombo.getSecond()).endConfig()
                            .build(name.substring(0, 1).toUpperCase(), colorCombo.getFirst());
                    checkInHolder.profilePic.setImageDrawable(withText);
                }
            } else {
                // Uses equals against the viewer, so the viewer's own card always falls to the
                // avatar branch, even when the viewer is a member.
                if (!member.equals(CheckInCardHelper.this.member) && (GroupMember.isMember(member) || GroupMember.isPlace(member))) {
                    checkInHolder.profilePic.setImageResource(R.drawable.icon_location);
                    checkInHolder.profilePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
            }
        }
    }

    /**
     * Does nothing when groupInfo is null. The card member is optional and is added only when it
     * is non-null. The viewer goes in as "selfInfo", and the result returns with request code 670.
     */
    public void startCheckIn(final LocationHomeScreen screen, final GroupMember member) {
        if (groupInfo != null) {
            final Intent startIntent = new Intent(screen.getActivity(), CommonActivity.class);
            startIntent.putExtra("frag_name", ViewEncrptedDataFrag.class.getSimpleName());
            startIntent.putExtra("parentId", screen.parId);
            startIntent.putExtra("groupId", groupInfo.getGroupId());
            if (member != null) {
                startIntent.putExtra("memberInfo", member);
            }
            startIntent.putExtra("title", "Check in");
            startIntent.putExtra("groupType", groupInfo.getGroupType());
            startIntent.putExtra("meetingType", groupInfo.getMeetingType());
            startIntent.putExtra("selfInfo", CheckInCardHelper.this.member);
            screen.startActivityForResult(startIntent, 670);
        }
    }

    /**
     * An admin viewer turns delete on for every group member. This cast requires each entry in the
     * group list to be a Member. A customer viewer turns it on only for themselves. For any other
     * role nothing is changed, and existing flags are not reset to false.
     */
    @Override
    public void refreshDeleteVisibility() {
        if (GroupMember.isAdmin(CheckInCardHelper.this.member)) {
            // make delete of all members visible
            final List<GroupMember> members = groupInfo.getGroupMembers();
            for (GroupMember m : members) {
                ((Member) m).setDeleteVisible(true);
            }
        } else if (GroupMember.isCustomer(CheckInCardHelper.this.member)) {
            CheckInCardHelper.this.member.setDeleteVisible(true);
        }
    }

    /**
     * The build type passed on is 1 for Maven, 2 for business and 0 otherwise. The current day's
     * name from AppUtils is included, and the result returns with request code 659.
     */
    public void openRouteScreen(LocationHomeScreen screen, GroupMember member,String memName) {
        final Intent startIntent = new Intent(screen.getActivity(), CommonActivity.class);
        screen.getActivity();
        AppUtils.isDevBuild();
        startIntent.putExtra("frag_name", AddRouteFrag.class.getSimpleName());
        final int buildType;
        if (AppUtils.isMavenBuild(screen.getActivity())) {
            buildType = 1;
        } else if (AppUtils.isBusinessBuild(screen.getActivity())) {
            buildType = 2;
        } else {
            screen.getActivity();
            AppUtils.isDevBuild();
            buildType = 0;
        }
        startIntent.putExtra("buildType", buildType);
        startIntent.putExtra("parentId", screen.parId);
        startIntent.putExtra("title", memName);
        startIntent.putExtra("memberId", member.getMemberId());
        startIntent.putExtra("name", member.checkAndGetName());
        startIntent.putExtra("day", AppUtils.getCurrentDayName());
        startIntent.putExtra("groupInfo", groupInfo);
        startIntent.putExtra("selfInfo", CheckInCardHelper.this.member);
        startIntent.putExtra("memberInfo", member);
        screen.startActivityForResult(startIntent, 659);
    }

    /**
     * A null type, or any type not listed below, falls through to a GuestMember. DRIVER and
     * ATTENDER both produce an AdultMember.
     */
    @Override public Member findMemberOfType(final AppConstants.MemberType memberType) {
        if(memberType!=null) {
            if (memberType.equals(AppConstants.MemberType.GROUP_ADMIN))
                return new DriverMember();
            else if (memberType.equals(AppConstants.MemberType.MEMBER))
                return new FamilyMember();
            else if (memberType.equals(AppConstants.MemberType.SUBMEMBER))
                return new ParentMember();
            else if (memberType.equals(AppConstants.MemberType.DRIVER))
                return new AdultMember();
            else if (memberType.equals(AppConstants.MemberType.ATTENDER))
                return new AdultMember();
            else if (memberType.equals(AppConstants.MemberType.VEHICLE))
                return new VehicleMember();
            else if (memberType.equals(AppConstants.MemberType.PLACE))
                return new VehicleOwnerMember();
            else if (memberType.equals(AppConstants.MemberType.CUSTOMER))
                return new ChildMember();
            else if(memberType.equals(AppConstants.MemberType.HW_ASSET))
                return new ContactMember();
        }
        return new GuestMember();
    }


}
