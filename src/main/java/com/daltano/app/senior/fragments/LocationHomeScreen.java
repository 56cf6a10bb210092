package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.ApiClient.ApiResponse;
import com.daltano.app.familyhawkutil.ApiClient.ResponseCallback2;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.CircleMarkerTransform;
import com.daltano.app.familyhawkutil.DirectionsParser;
import com.daltano.app.familyhawkutil.DividerItemDecoration2;
import com.daltano.app.familyhawkutil.LatLngInterpolator;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.MessageType;
import com.daltano.app.familyhawkutil.ViewBinder;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.CheckInModel;
import com.daltano.app.junior.models.CustomLatLng;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.junior.models.UserCheckInModel;
import com.daltano.app.senior.activity.AfterHomeActivity;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.activity.HomeActivity;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.callback.Session;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.client.Position;
import com.daltano.app.senior.custom.ClientRegistry;
import com.daltano.app.senior.custom.LifecycleActivity;
import com.daltano.app.senior.custom.SharedObservable;
import com.daltano.app.senior.custom.SingleShowDialog;
import com.daltano.app.senior.custom.cards.BasicGroupHomeHandler;
import com.daltano.app.senior.custom.cards.CheckInCardHelper;
import com.daltano.app.senior.custom.cards.CheckInStrategy;
import com.daltano.app.senior.custom.cards.DriverCardHelper;
import com.daltano.app.senior.custom.cards.DriverStrategy;
import com.daltano.app.senior.custom.cards.GroupHomeHandler;
import com.daltano.app.senior.custom.cards.NearbyStrategy;
import com.daltano.app.senior.custom.cards.VehicleMemberPresenter;
import com.daltano.app.senior.custom.groups.BaseGroup;
import com.daltano.app.senior.custom.members.AdultMember;
import com.daltano.app.senior.custom.members.ChildMember;
import com.daltano.app.senior.custom.members.ContactMember;
import com.daltano.app.senior.custom.members.DriverMember;
import com.daltano.app.senior.custom.members.FamilyMember;
import com.daltano.app.senior.custom.members.GuestMember;
import com.daltano.app.senior.custom.members.Member;
import com.daltano.app.senior.custom.members.ParentMember;
import com.daltano.app.senior.custom.members.SimpleMember;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.custom.members.VehicleOwnerMember;
import com.daltano.app.views.CustomFontButton;
import com.daltano.app.views.CustomFontTextView;
import com.daltano.app.views.fab.FloatingActionButton;
import com.daltano.app.views.fab.FloatingActionMenu;
import com.github.capur16.digitspeedviewlib.DigitSpeedView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vehicle.app.vd.R;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the map (OnMapReadyCallback) and listens to ClientRegistry and SharedObservable
 * (Observer); it registers itself with both in onCreateView and removes itself in onDestroy, so a
 * new registration point needs a matching removal there.
 */
public class LocationHomeScreen extends CustomFragment implements OnMapReadyCallback, Observer {
    static {
        // Runs once when the class is loaded, before any instance inflates its layout, so vector
        // drawables referenced from resources can be used by AppCompat widgets in the layouts
        // inflated below.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Bottom sheet behaviour attached to rcv_group in onCreateView; it stays null until then,
     * which is why setGroupInfo only touches it once mActivity has been set.
     */
    BottomSheetBehavior behavior;
    /**
     * The panic countdown dialog; panicAlertDialog creates a new one on each call, and it is
     * dismissed by the countdown finishing, by the cancel button or by onDestroy.
     */
    SingleShowDialog dialogPanic;
    /**
     * Strategy picked by group type in initController; it creates Member objects for each member
     * type, configures buttons and the menu, and attaches card click handling, so it must exist
     * before any server reply or card bind is processed.
     */
    GroupHomeHandler groupController;
    /**
     * View types returned by CardAdapter.getItemViewType and matched in onCreateViewHolder;
     * TYPE_FOOTER is the extra row that follows the last member in business groups, and any value
     * not listed falls to the footer holder.
     */
    protected final int TYPE_ADMIN = 0;
    protected final int TYPE_DRIVER = 1;
    protected final int TYPE_CHECKIN = 2;
    protected final int TYPE_VEHICLE = 3;
    protected final int TYPE_THREE_DOT = 4;
    protected final int TYPE_FOOTER = 5;

    /**
     * Created lazily by the first panicAlertDialog call and reused afterwards; start() restarts
     * the same 5-second countdown for each new dialog.
     */
    PanicCountDownTimer countDownTimer;
    private boolean isVehicleGroup = false;
    /**
     * Set from getActivity() in onCreateView and cleared in onDestroy; network and AsyncTask
     * callbacks test it for null to skip work after the fragment is gone, and volatile lets other
     * threads see the cleared value.
     */
    volatile LifecycleActivity mActivity;
    public GoogleMap mMap;
    public SupportMapFragment mapFragment;
    private final String TAG = Logger.makeLogTag(LocationHomeScreen.class);
    public BaseGroup groupInfo;
    /**
     * The one list shared by the adapter, the marker code, both JSON parsers and groupInfo
     * (setGroupInfo hands this same instance to the group). It is changed in place with clear and
     * add, never reassigned, so those references keep seeing the current members.
     */
    public volatile ArrayList<GroupMember> groupMembers = new ArrayList<>();
    /**
     * Member id to map marker. markLocations(true) clears and rebuilds it, the incremental path
     * reuses entries, checkAndRemoveMarker drops ids that left groupMembers, and
     * loadBitmapForMarker replaces entries when a vehicle icon arrives.
     */
    public LongSparseArray<Marker> mapPositions = new LongSparseArray<>();
    /**
     * Address cache of at most 100 entries keyed by CustomLatLng.toString(). A key mapped to null
     * means a geocoder lookup for that point is still running: getAddressFromLocation inserts null
     * before starting and replaces it with the result, or removes it on failure.
     */
    public Map<String, String> addressHashMap = AppUtils.createLruCache(100);
    Handler handler = new Handler();
    /**
     * When true the next redraw should be a full one; it is set by setGroupInfo, by the member
     * parsers when members appear or counts differ, and when a poll arrives before selfInfo is
     * known, and onMapReady passes it to markLocations.
     */
    boolean isFirstRun = true;
    /**
     * Counts getMemberList calls that found a request already in flight. Once it exceeds 2 the
     * pending request is cancelled and a new one is posted: with 10-second polling, three skipped
     * ticks (count 1, 2, 3) mean the fourth tick, about 40 seconds after the stuck request,
     * replaces it.
     */
    int count = 0;
    int vehicleTaskCount = 0;
    /**
     * Reset to 0 whenever startTimer creates a new timer and read through getLocationTimerCount.
     */
    int locationTimerCount = 0;
    /**
     * Group admin's parent id, copied from the payload's parentId by checkJsonAndFillAdapter.
     */
    public long adminId;
    /**
     * The signed-in user's parent id from ChildPreferences; a member whose parentId equals it is
     * taken as selfInfo, and it is sent as parentId in most requests.
     */
    public long parId;
    /**
     * Group id from the "selectedGrpId" argument, used only for the first fetch in onCreateView;
     * later fetches take the id from groupInfo.
     */
    private long groupId;
    /**
     * The member entry of the signed-in user, found by matching parentId; null until a database
     * load or refresh reply finds it, and setFlags clears it before each refresh so the reply must
     * find it again.
     */
    public Member selfInfo;
    TextView tv_sup_name;
    /**
     * Check-in state read from AppUtils.getCheckIn in onResume, in the adapter constructor and
     * after request 670; the footer row reads its meeting id, where 0 shows the start-meeting
     * label.
     */
    public CheckInModel checkInModel;
    public Menu menu;
    public View rl_checkinbox;
    public CustomFontTextView tv_checkin;
    public CustomFontTextView tv_checkin_type;

    public BottomSheetBehavior getBehavior() {
        return behavior;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * Casts the stored BaseGroup, so it throws ClassCastException when groupInfo holds another
     * BaseGroup subtype.
     */
    public GroupInfo getGroupInfo() {
        return (GroupInfo) groupInfo;
    }

    /**
     * Switches the screen to a group: shares the member list with it, keeps or replaces the
     * controller, restarts polling with a full redraw and collapses the sheet, then fills the list
     * from the local tables so cards and markers show before the server answers.
     */
    public void setGroupInfo(BaseGroup groupInfo) {
        this.groupInfo = groupInfo;
        // Gives the group the same list object this fragment edits, so later clear and add calls
        // here are visible through the group as well.
        groupInfo.setGroupMembers(groupMembers);
        // Runs before the member loop below because findMemberOfType and setMember are called on
        // the controller this picks.
        initController();

        // Only after onCreateView has run; before that fab_menu and behavior are null, and
        // onResume starts polling instead.
        if (mActivity != null) {
            // Stopping first makes startTimer build a new timer, whose first tick runs with no
            // delay and so fetches the new group at once.
            stopTimer();
            isFirstRun = true;
            fab_menu.close(false);
            startTimer();
            if (behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        // Reads cached member rows whose EWAY_ID is this group's id;
        // checkAndHandleJsonForSingleMember stores the group id through setEwayId and onDestroy
        // saves the members, so the rows come from the last teardown.
        List<GroupMember> memList = GroupMember.findWithQuery(GroupMember.class, "Select * from GROUP_MEMBER where EWAY_ID = ?", groupInfo.getGroupId() + "");

        ParentUser parentUser = AppUtils.getParentUser();

        // With no cached rows the current list is left as it is and no redraw happens here.
        if (memList.isEmpty())  return;

        groupMembers.clear();

        for (GroupMember groupMember : memList) {
            // The controller maps the stored member-type string to the Member subclass this group
            // type uses, and cloneFromAnotherModel copies the cached row's fields into it.
            Member member = groupController.findMemberOfType(AppConstants.MemberType.getMemberTypeFromString(groupMember.getMemberType()));

            member.cloneFromAnotherModel(groupMember);

            groupMembers.add(member);

            // Only the first cached location row for the member id is attached to the member.
            List<LocationLogParent> locationLogParentList = LocationLogParent.findWithQuery(LocationLogParent.class, "Select * from LOCATION_LOG_PARENT where MEMBER_ID = ?", member.getMemberId() + "");

            if (!locationLogParentList.isEmpty()) {
                LocationLogParent locationLogParent = locationLogParentList.get(0);
                member.setLocationLog(locationLogParent);
            }

            // The cached row of the signed-in user becomes selfInfo and is handed to the
            // controller, so cards and menus can be configured before a server reply.
            if (member.getParentId() == parentUser.getParentId()) {
                selfInfo = member;
                groupController.setMember(selfInfo);
            }
        }
        // isAdded avoids rebinding and marker work while the fragment is not attached to an
        // activity.
        if (isAdded())
            notifyDataSetChanged(true);
    }

    public int getLocationTimerCount() {
        return locationTimerCount;
    }

    /**
     * Keeps the existing controller when the old and new types parse to the same non-null
     * GroupType, only pointing it at the new group; any other case builds a new one. Example:
     * moving between two FAMILY groups reuses the NearbyStrategy, while FAMILY to VEHICLE creates
     * a VehicleMemberPresenter. A type string that parses to null gets the base GroupHomeHandler,
     * and a type outside the branches below leaves groupController as it was.
     */
    private void initController() {
        AppConstants.GroupType groupType = AppConstants.GroupType.getGroupTypeFromString(groupInfo.getGroupType());
        if (groupController != null) {
            AppConstants.GroupType existingGroupType = AppConstants.GroupType.getGroupTypeFromString(groupController.getGroupInfo().getGroupType());
            // A null type on either side or a change of type falls through to the branch chain
            // below.
            if (groupType == null || existingGroupType == null || !groupType.equals(existingGroupType)) {

            } else {
                groupController.setGroupInfo(groupInfo);
                return;
            }
        }

        if (groupType == null) {
            groupController = new GroupHomeHandler(groupInfo);
        } else if (groupType.equals(AppConstants.GroupType.FAMILY)) {
            groupController = new NearbyStrategy(groupInfo);
        } else if (groupType.equals(AppConstants.GroupType.FLASH)) {
            groupController = new NearbyStrategy(groupInfo);
        } else if (groupType.equals(AppConstants.GroupType.BUSINESS)) {
            groupController = new BasicGroupHomeHandler(groupInfo);
        } else if (groupType.equals(AppConstants.GroupType.COURIER)) {
            groupController = new DriverStrategy(groupInfo);
        } else if (groupType.equals(AppConstants.GroupType.SCHOOL)) {
            groupController = new DriverCardHelper(groupInfo);
        } else if (groupType.equals(AppConstants.GroupType.VEHICLE)) {
            groupController = new VehicleMemberPresenter(groupInfo);
        } else if (groupType.equals(AppConstants.GroupType.NEW_BIZZ) || groupType.equals(AppConstants.GroupType.NEWBIZ1)) {
            groupController = new CheckInCardHelper(groupInfo);
        } else if (groupType.equals(AppConstants.GroupType.EWAY)) {
            groupController = new DriverStrategy(groupInfo);
        } else if (groupType.equals(AppConstants.GroupType.JET)) {
            groupController = new CheckInStrategy(groupInfo);
        }
    }

    /**
     * Created once in onCreateView; notifyDataSetChanged does nothing until it exists.
     */
    private CardAdapter cardAdapter;
    public FloatingActionMenu fab_menu;
    public FloatingActionButton fab_invite, fab_directions, fab_rsa_request, fab_temperature_report, fab_delete_group,
            fab_ignition, fab_info, fab_add_member, fab_add_temperature;
    View fab_down;

    public ImageView fab_sos;

    public RecyclerView rcv_group;
    public CustomFontTextView panicTimeLeft;
    View ll_supervisor;
    private ChildPreferences sessionManager;

    /**
     * Inflates and wires the view once and caches it in returnView, so a later call (such as
     * coming back from the back stack) reuses the same view and listeners; mActivity is refreshed
     * on every call because it comes first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (LifecycleActivity) getActivity();
        // Everything inside runs once per fragment instance, including observer registration,
        // which onDestroy undoes.
        if (returnView == null) {
            AppUtils3.logEvent("HOME_SCREEN");
            returnView = inflater.inflate(R.layout.new_location_home_screen_bottom_layout, container, false);
            setHasOptionsMenu(true);
            sessionManager = ChildPreferences.getInstance(mActivity);
            // parId must be known before getMemberList builds its request body just below.
            parId = sessionManager.getParentId();
            if (getArguments() != null) {
                groupId = getArguments().getLong("selectedGrpId");
            }
            // First fetch without refresh; its callback drops the reply unless groupInfo is
            // already set and has this id, so it only takes effect when setGroupInfo ran before
            // the view was created.
            getMemberList(groupId, false);

            fab_menu = returnView.findViewById(R.id.fab_menu);
            fab_invite = returnView.findViewById(R.id.fab_invite);
            fab_directions = returnView.findViewById(R.id.fab_directions);
            // Navigates from this device's last fix to the fixed point held in
            // AppConstants.directionLatitude and directionLongitude; goToGoogle does nothing while
            // LocationTracker2 has no last fix.
            fab_directions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationLogParent destination = new LocationLogParent();
                    destination.setLatitude(AppConstants.directionLatitude);
                    destination.setLongitude(AppConstants.directionLongitude);
                    goToGoogle(destination);
                }
            });
            fab_rsa_request = returnView.findViewById(R.id.fab_rsa_request);
            fab_rsa_request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showDialog reads group type and member lists, so the button is ignored until
                    // a group is set.
                    if (groupInfo != null) {
                        showDialog();
                    }
                }
            });
            fab_delete_group = returnView.findViewById(R.id.fab_delete_group);
            fab_delete_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving needs selfInfo because removeGroupDialog sends the signed-in user's
                    // parentId to the server.
                    if (selfInfo != null) {
                        AppConstants.GroupType groupType = AppConstants.GroupType.getGroupTypeFromString(groupInfo.getGroupType());
                        if (groupType != null && groupType.equals(AppConstants.GroupType.EWAY)) {
                            // the group can only be left once no driver is on a journey
                            for (GroupMember member : groupMembers) {
                                // A driver with no check-in type does not block leaving; only a
                                // driver whose check-in type is set and is not COMPLETE_JOURNEY
                                // does.
                                if (member.isDriver() && member.getCheckInType() != null && !AppConstants.CheckInStatus.COMPLETE_JOURNEY.equals(member.getCheckInType())) {
                                    AppUtils.showToast(mActivity, "Please ask driver to complete journey");
                                    return;
                                }
                            }
                        }
                        removeGroupDialog(selfInfo);
                    }
                }
            });
            fab_down = returnView.findViewById(R.id.fab_down);
            AppUtils3.applyFont(fab_down, "fonts/fontawesome-webfont.ttf");
            fab_sos = returnView.findViewById(R.id.fab_sos);
            tv_sup_name = returnView.findViewById(R.id.tv_sup_name);
            ll_supervisor = returnView.findViewById(R.id.ll_supervisor);
            // Shared by the supervisor row and the call button and ignored while the group has no
            // admin mobile number. In JET groups a member who is not a driver and has a mobile
            // number of their own gets the confirm dialog of callDialogForCapacityViolation
            // instead of the dialer.
            View.OnClickListener callSupervisorListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getAdminMobile())) {
                        AppUtils3.logEvent("MEMBER_CALL");
                        if (groupInfo.getGroupType().equalsIgnoreCase(AppConstants.GroupType.JET.toString()) && selfInfo != null
                                && !selfInfo.getMemberType().equalsIgnoreCase(AppConstants.MemberType.DRIVER.toString())
                                && !TextUtils.isEmpty(selfInfo.getMobileNo())) {
                            callDialogForCapacityViolation(selfInfo.getMobileNo(), groupInfo.getAdminMobile(), groupInfo.getAdminName());
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + groupInfo.getAdminMobile()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed; 999 is the request code, and onActivityResult has
                        // no branch for it.
                        startActivityForResult(intent, 999);
                    }
                }
            };
            ll_supervisor.setOnClickListener(callSupervisorListener);
            View fabCall = returnView.findViewById(R.id.fab_call);
            fabCall.setOnClickListener(null);
            fabCall.setOnClickListener(callSupervisorListener);
            fab_temperature_report = returnView.findViewById(R.id.fab_temperature_report);
            fab_temperature_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both temperature buttons use the same guard as the call button: a group with
                    // an admin mobile number.
                    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getAdminMobile())) {
                        goToTemperatureReportFrag();
                    }
                }
            });
            fab_add_temperature = returnView.findViewById(R.id.fab_add_temperature);
            fab_add_temperature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getAdminMobile())) {
                        goToAddTemperatureBeaconFrag();
                    }
                }
            });
            fab_ignition = returnView.findViewById(R.id.fab_ignition);
            fab_ignition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop has no break, so the last vehicle member in list order is used;
                    // without any vehicle member a toast is shown instead.
                    GroupMember vehicleMember = null;
                    for (GroupMember member : groupMembers) {
                        if (member.isVehicle()) {
                            vehicleMember = member;
                        }
                    }
                    if (vehicleMember != null) {
                        goToCarIgnitionReportFragment(vehicleMember);
                        return;
                    }
                    AppUtils.showToastWithDuration(mActivity, "No OBD device found", Toast.LENGTH_LONG);
                }
            });
            fab_add_member = returnView.findViewById(R.id.fab_add_member);
            fab_info = returnView.findViewById(R.id.fab_info);
            fab_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupInfo != null) {
                        goToGroupInfoPage();
                    }
                }
            });
            fab_sos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panicAlertDialog();
                }
            });
            fab_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToInviteCode();
                }
            });
            tv_checkin = returnView.findViewById(R.id.tv_checkin);
            tv_checkin_type = returnView.findViewById(R.id.tv_checkin_type);
            rl_checkinbox = returnView.findViewById(R.id.rl_checkinbox);
            // Vertical list; the RecyclerView is also the bottom sheet, so the first card is what
            // shows when collapsed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rcv_group = returnView.findViewById(R.id.rcv_group);
            rcv_group.setLayoutManager(layoutManager);
            Drawable divider = ContextCompat.getDrawable(mActivity, R.drawable.divider_drawable);
            rcv_group.addItemDecoration(new DividerItemDecoration2(divider));
            cardAdapter = new CardAdapter();
            rcv_group.setAdapter(cardAdapter);
            // BottomSheetBehavior.from needs rcv_group to be a direct child of a CoordinatorLayout
            // with bottom sheet behaviour set in the layout; otherwise it throws
            // IllegalArgumentException.
            behavior = BottomSheetBehavior.from(rcv_group);
            // Peek height is one member row plus 20 pixels, so the collapsed sheet shows exactly
            // the first card; a row dimension of 200 px gives a 220 px peek.
            behavior.setPeekHeight(mActivity.getResources().getDimensionPixelSize(R.dimen.member_item_height) + 20);
            rcv_group.setNestedScrollingEnabled(true);
            fab_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
            // Map setup is asynchronous: onMapReady runs later and draws the markers then.
            initializeMap();
            // Both registrations are undone in onDestroy; update() only acts on ClientRegistry
            // notifications, which carry this device's positions.
            ClientRegistry.getInstance().addObserver(this);
            SharedObservable.getInstance().addObserver(this);
            // Binds whatever the list holds now; the map is normally not ready yet, so
            // markLocations does nothing until onMapReady calls it again.
            notifyDataSetChanged(true);
        }
        return returnView;
    }

    /**
     * The expand arrow is shown only when asked and with more than one member, since a single card
     * is already visible at peek height.
     */
    public void handleDownArrowVisibilty(boolean down) {
        if (down && groupMembers.size() > 1)
            fab_down.setVisibility(View.VISIBLE);
        else
            fab_down.setVisibility(View.GONE);
    }

    /**
     * Hands AppUtils.showConfirmDialog a Session whose getToken and getUser return the call-alert
     * strings, the latter ending with the admin name, and whose open() passes both mobile numbers
     * to AppUtils.runInBackground; close() does nothing.
     */
    public void callDialogForCapacityViolation(String madeCallMobile, String adminMobile, String adminName) {
        Session sessionCallPermissionCallback = new Session() {

            @Override
            public String getToken() {
                return mActivity.getString(R.string.call_alert);
            }

            @Override
            public String getUser() {
                return mActivity.getString(R.string.call_alert_pre_msg) + adminName;
            }

            @Override
            public void open() {
                AppUtils.runInBackground(new String[]{madeCallMobile, adminMobile});
            }

            @Override
            public void close() {
            }
        };
        AppUtils.showConfirmDialog(mActivity, sessionCallPermissionCallback);
    }

    /**
     * Pairs with onPause: the "my-event" receiver and the polling timer are active only while the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
                LocalBroadcastManager.getInstance(mActivity).
                        registerReceiver(mMessageReceiver,
                                new IntentFilter("my-event"));
        // startTimer does nothing when a timer already exists, so repeated resumes do not stack
        // timers.
        startTimer();
        // Re-read on every resume because check-in screens opened from here may have changed it.
        checkInModel = AppUtils.getCheckIn();
        super.onResume();
    }

    /**
     * Order matters: polling and observers stop first so no callback touches a map that is being
     * cleared, then the map listeners are dropped, then the local tables are rewritten from
     * memory, and mActivity is cleared last.
     */
    @Override
    public void onDestroy() {
        stopTimer();
        ClientRegistry.getInstance().deleteObserver(this);
        SharedObservable.getInstance().deleteObserver(this);
        mapPositions.clear();
        // Clearing the camera listeners releases the anonymous listeners that refer back to this
        // fragment.
        if (mMap != null) {
            mMap.clear();
            mMap.setOnCameraMoveListener(null);
            mMap.setOnCameraIdleListener(null);
            mMap = null;
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        if(dialogPanic != null){
            dialogPanic.dismiss();
        }
        // Deletes every cached member and location row, for all groups, before saving the current
        // list, so only the group on screen is restored by setGroupInfo next time.
        GroupMember.deleteAll(GroupMember.class);
        LocationLogParent.deleteAll(LocationLogParent.class);
        for (GroupMember member : groupMembers) {
            member.save();
        }
        // From here on pending network and AsyncTask callbacks see null and skip their work.
        mActivity = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Must mirror the registration in onResume; unregistering a receiver that was never
        // registered is ignored by LocalBroadcastManager.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
        stopTimer();
        super.onPause();
    }

    /**
     * The visibility setters below write straight to views found in onCreateView, so calling them
     * before that throws NullPointerException.
     */
    public void setFabInviteVisibility(int state) {
        fab_invite.setVisibility(state);
    }

    public void setFabTemperatureReportVisibility(int state) {
        fab_temperature_report.setVisibility(state);
    }

    public void setFabDirectionsVisibility(int state) {
        fab_directions.setVisibility(state);
    }

    public void setFabRSAVisibility(int state) {
        fab_rsa_request.setVisibility(state);
    }

    public void setFabAddTemperatureVisibility(int state) {
        fab_add_temperature.setVisibility(state);
    }

    public void setFabIgnitionVisibility(int state) {
        fab_ignition.setVisibility(state);
    }

    public void setFabDeleteVisibility(int state) {
        fab_delete_group.setVisibility(state);
    }

    public void setCheckInboxVisibility(int state) {
        rl_checkinbox.setVisibility(state);
    }

    public void setCallSupervisorVisibilityAndName(int state, String name) {
        ll_supervisor.setVisibility(state);
        tv_sup_name.setText(name);
    }

    public void setFab_sosVisibility(int state) {
        fab_sos.setVisibility(state);
    }

    public void setFabInfoVisibility(int state) {
        fab_info.setVisibility(state);
    }

    public void setFabAddMemberVisibility(int state) {
        fab_add_member.setVisibility(state);
    }

    /**
     * Replaces visibility, label and click listener together, so the last caller decides what the
     * add-member button does.
     */
    public void setFabAddMemberTitleAndClickListener(int state, String title, View.OnClickListener listner) {
        fab_add_member.setVisibility(state);
        fab_add_member.setLabelText(title);
        fab_add_member.setOnClickListener(listner);
    }

    /**
     * Puts placeholder text in both fields before hiding the box, so stale check-in text never
     * reappears when it is shown again.
     */
    public void resetCheckInbox() {
        tv_checkin.setText("N/A");
        tv_checkin_type.setText("N/A");
        setCheckInboxVisibility(View.GONE);
    }

    /**
     * Parameters shadow the fields of the same name, hence the this. prefix on the views.
     */
    public void setCheckInBox(String tv_checkin, String tv_checkin_type) {
        this.tv_checkin.setText(tv_checkin);
        this.tv_checkin_type.setText(tv_checkin_type);
        setCheckInboxVisibility(View.VISIBLE);
    }

    /**
     * Rebinds every card, then updates the markers: true clears and redraws the whole map, false
     * only moves or adds markers. Before onCreateView the adapter is null and the call does
     * nothing.
     */
    public void notifyDataSetChanged(boolean refreshAllMarker) {
        if (cardAdapter != null){
            cardAdapter.notifyDataSetChanged();
            markLocations(refreshAllMarker);
        }
    }

    /**
     * Sends a check-in for the first member whose stored NFC id equals the scanned one, using this
     * device's last fix; a tag that matches no member does nothing.
     */
    public void checkIfNfcPresent(String nfcId) {
        Logger.debug("NfcDetected", "000000--->" + nfcId);
        for (GroupMember groupMember : groupMembers) {
            if (groupMember.getNfcId() != null && groupMember.getNfcId().equals(nfcId)) {
                Logger.debug("NfcDetected", "1111111--->" + groupMember.getMemberId());
                sendCheckInViaNFCTAG(LocationTracker2.lastLog, groupMember.getMemberId());
                break;
            }
        }
    }

    /**
     * Confirms leaving the group; the positive button checks again that the fragment is active,
     * because the dialog can outlive it, and sends the request with isDeleteGroup set to true.
     */
    public void removeGroupDialog(final GroupMember groupMember) {
        if(mActivity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(mActivity.getResources().getString(R.string.do_you_want_to_leave_and_delete_this_group));
            builder.setCancelable(true);
            builder.setPositiveButton(mActivity.getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (AppUtils.isFragmentActive(LocationHomeScreen.this)) {
                                removeMemberFromGroup(groupMember, true);
                            }
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(mActivity.getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The member fetch in flight; getMemberList posts a new request only while this is null, and
     * the reply callback clears it.
     */
    private AsyncTask fetchGroupMemberTask = null;
    private AsyncTask<String, String, String> fetchVehicleMemberTask = null;

    /**
     * Posts one fetch of the group's latest member data. refresh=true resets flags, cancels any
     * pending request and rebuilds the list from the reply; refresh=false is the polling path,
     * which merges into the current list and is skipped while a request is in flight. A reply is
     * applied only if the group on screen still has the requested id.
     */
    protected void getMemberList(final long groupId, final boolean refresh) {

        // Also stops polls that arrive after the host activity has been destroyed but before
        // onDestroy ran here.
        if(mActivity == null || mActivity.isActivityDestroyed()) return;


        // A refresh never waits behind a poll: the pending request is cancelled so the one posted
        // below is the only reply that applies.
        if (refresh) {
            setFlags();
            count = 0;
            if (fetchGroupMemberTask != null) {
                fetchGroupMemberTask.cancel(true);
                fetchGroupMemberTask = null;
            }
        }

        // Frees the slot for a new request after more than two skipped calls, as traced at the
        // count field.
        if (count > 2) {
            if (fetchGroupMemberTask != null) {
                fetchGroupMemberTask.cancel(true);
                fetchGroupMemberTask = null;
            }
        }

        // Without network nothing is posted and count is left unchanged, so offline polls do not
        // count toward cancelling.
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupId", groupId);
            jsonObject.put("parentId", parId);
            // A fixed appVersion value is sent with every fetch, together with the current day
            // name.
            jsonObject.put("appVersion", 19);
            jsonObject.put("day", AppUtils.getCurrentDayName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        // A request is only posted when none is pending; otherwise this call only increments
        // count.
        if (fetchGroupMemberTask == null) {
            count = 0;
            fetchGroupMemberTask = apiClient.post("https://api.tracker.example/get/group-latest-locations", jsonObject, new ResponseCallback2() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Starts as refresh, so a refresh reply always ends in a full redraw; a poll
                    // reply takes the value returned by checkJsonAndRefreshData.
                    boolean hasDataChanged = refresh;

                    // Drops the reply when the fragment is gone or the user switched groups after
                    // the request was posted; groupId here is the captured parameter, not the
                    // field.
                    if(mActivity != null && groupInfo != null && groupId == groupInfo.getGroupId()) {
                        if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            try {
                                JSONObject json = new JSONObject(response.body);
                                if (json.has("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    // A refresh rebuilds the list from scratch; when the signed-in
                                    // user is no longer among the members and the host is
                                    // HomeActivity, the group is removed and the method returns
                                    // without redrawing.
                                    if (refresh) {
                                        groupMembers.clear();
                                        boolean stillAMember = checkJsonAndFillAdapter(json);
                                        if(!stillAMember) {
                                            if(mActivity instanceof HomeActivity){
                                                ((HomeActivity) mActivity).removeGroup((GroupInfo) groupInfo);
                                                return;
                                            }
                                        }
                                    } else {
                                        // A poll cannot be merged before selfInfo is known,
                                        // because checkJsonAndRefreshData calls selfInfo.equals;
                                        // it only flags a full redraw and returns.
                                        if (selfInfo == null) {
                                            isFirstRun = true;
                                            return;
                                        }
                                        hasDataChanged = checkJsonAndRefreshData(json);
                                    }
                                    // Runs only for a SUCCESS status, after the list has been
                                    // updated.
                                    changeUiAfterDataReceived(hasDataChanged);
                                } else if (json.has("err")) {
                                    // Error codes are acted on only when the error message is
                                    // non-empty. LICENSE_EXPIRED for an admin inside HomeActivity
                                    // replaces the content with an empty Fragment and calls
                                    // onLicenseExpired; GROUP_NOT_FOUND removes the group from
                                    // HomeActivity.
                                    JSONObject errObj = json.getJSONObject("err");
                                    final String errorMessage = errObj.getString("errorMessage");
                                    final String errorCode = errObj.getString("errorCode");

                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_LONG);
                                        if (!TextUtils.isEmpty(errorCode)) {
                                            if (errorCode.equalsIgnoreCase("LICENSE_EXPIRED") && mActivity instanceof HomeActivity && isAdmin) {
                                                ((HomeActivity) mActivity).showFragment(new Fragment(), Fragment.class.getSimpleName(), "");
                                                ((HomeActivity) mActivity).onLicenseExpired();
                                            }else if(errorCode.equalsIgnoreCase("GROUP_NOT_FOUND") && mActivity instanceof HomeActivity && groupId == groupInfo.getGroupId()){
                                                ((HomeActivity) mActivity).removeGroup((GroupInfo) groupInfo);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                // A payload that cannot be parsed for the group on screen removes
                                // that group from HomeActivity.
                                if(mActivity instanceof HomeActivity && groupId == groupInfo.getGroupId()){
                                    ((HomeActivity) mActivity).removeGroup((GroupInfo) groupInfo);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                // Logged to Crashlytics only when Fabric has been initialized.
                                if (Fabric.isInitialized())
                                    Crashlytics.logException(e);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (Fabric.isInitialized()) {
                                    Crashlytics.logException(e);
                                }
                            }
                            // Reached after every parse outcome, including the caught exceptions,
                            // so cards and markers reflect whatever was applied before a failure.
                            notifyDataSetChanged(hasDataChanged);
                        } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                            // A failed call only shows the message; the list is left as it was.
                            Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Clearing the reference lets the next poll post a fresh request.
                    fetchGroupMemberTask = null;
                    count = 0;
                }
            });
        } else {
            count++;
        }
    }

    /**
     * Prepares for a refresh: closes the button menu, recomputes isAdmin from the group's admin
     * id, lets the controller hide its buttons and forgets selfInfo so the reply must find the
     * user again. It needs groupInfo and groupController to be set.
     */
    private void setFlags() {
        fab_menu.close(false);
        isAdmin = groupInfo.getAdminId() == parId;

        groupController.hideFloatingButtons(this);
        selfInfo = null;
        handleDownArrowVisibilty(false);
    }

    /**
     * After a successful reply the controller updates the SOS button, and invalidating the options
     * menu makes onPrepareOptionsMenu run configureMenu again with the new data.
     */
    private void changeUiAfterDataReceived(boolean hasDataChanged) {
        groupController.updateSosVisibility(hasDataChanged, this);
        mActivity.supportInvalidateOptionsMenu();
        handleDownArrowVisibilty(true);

    }

    /**
     * For a member with a location whose fix is older than 15 minutes, replaces the shown address
     * with the "updated ..." text from AppUtils.getUpdatedTimeText and sets addressStatus to 0 so
     * the card does not geocode it; returns whether the text was replaced.
     */
    public boolean checkAndSetLastUpdatedTime(GroupMember memberInfo) {
        if (memberInfo.hasLocation() && checkIfLastUpdatedTimeIsRequired(memberInfo)) {
            memberInfo.getLocationLog().setAddressString(AppUtils.getUpdatedTimeText(mActivity, memberInfo.getLocationLog().getStartTime()).toString());
            memberInfo.setAddressStatus(0);
            return true;
        }
        return false;
    }

    public boolean checkIfLastUpdatedTimeIsRequired(GroupMember memberInfo) {
        // For a member with a location this is true when the start time is non-zero and more than
        // 15 minutes old: 20 minutes ago gives true, 10 minutes ago false, 0 false. When
        // hasLocation is false the first part is true and the result rests on the start time
        // alone, which still needs a non-null location log.
        return (!memberInfo.hasLocation() || memberInfo.getLocationLog().getStartTime() != 0) && memberInfo.getLocationLog().getStartTime() < System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(15);
    }

    /**
     * Copies each field that is present and non-null in one member's JSON into the member; missing
     * or null keys leave the old value, so a poll merge never erases data. isSelf decides whether
     * the location comes from this device or from the server.
     */
    public void checkAndHandleJsonForSingleMember(GroupMember groupMember, JSONObject object, boolean isSelf) throws JSONException {

        // Entries without memberId are identified by routeId, and checkJsonAndRefreshData matches
        // them the same way.
        if(!object.isNull("memberId")){
            groupMember.setMemberId(object.optLong("memberId"));
        } else if(!object.isNull("routeId")) {
            groupMember.setMemberId(object.optLong("routeId"));
        }

        // The name falls back to the e-mail id, which is then stored as the e-mail too.
        if (!object.isNull("firstName")) {
            groupMember.setName(object.getString("firstName"));
        } else if (!object.isNull("emailId")) {
            groupMember.setName(object.getString("emailId"));
            groupMember.setEmailId(object.getString("emailId"));
        }

        if (!object.isNull("mobileNo")) {
            groupMember.setMobileNo(object.getString("mobileNo"));
        }

        if (!object.isNull("tempTime")) {
            groupMember.setTempTime(object.optLong("tempTime"));
        }

        if (!object.isNull("temp")) {
            groupMember.setTemperature(object.optDouble("temp"));
        }

        if (!object.isNull("subMemberEmailId")) {
            groupMember.setSubMemberEmailId(object.getString("subMemberEmailId"));
        }

        if (!object.isNull("checkedInInfo")) {
            groupMember.setCheckInInfo(object.getString("checkedInInfo"));
        }

        if (!object.isNull("jetDriverId")) {
            groupMember.setJetDriverId(object.optLong("jetDriverId"));
        }

        if (!object.isNull("jetCheckInId")) {
            groupMember.setJetCheckInId(object.optLong("jetCheckInId"));
        }

        if (!object.isNull("assignedJetDrop")) {
            groupMember.setAssignedJetDrop(object.optBoolean("assignedJetDrop"));
        }

        // A check-in model is built only when chkType is present; otherwise the member keeps its
        // previous one.
        if (!object.isNull("chkType")) {

            UserCheckInModel userCheckInModel = new UserCheckInModel();
            UserCheckInModel.init(object, userCheckInModel);

            groupMember.setCheckInModel(userCheckInModel);
        }

        // JET and EWAY groups take the signed-in user's position from the server like everyone
        // else's.
        boolean needToUseServerLoc = groupInfo.getGroupType().equals(AppConstants.GroupType.JET.toString()) || groupInfo.getGroupType().equals(AppConstants.GroupType.EWAY.toString());

        // In other groups, for the signed-in user when not isMember and with a device fix, the
        // tracker's lastLog object itself becomes the member's location log, so later tracker
        // updates show through it; a meaningful server address is written into that object.
        if (isSelf && !needToUseServerLoc && !groupMember.isMember() && LocationTracker2.lastLog != null) {

            if (!object.isNull("address")) {
                String address = object.getString("address");
                // Empty addresses and "NA" in any case are ignored, so the previous address text
                // stays.
                if (!TextUtils.isEmpty(address) && !address.equalsIgnoreCase("NA")) {
                    LocationTracker2.lastLog.setAddressString(address);
                }
            }

            groupMember.setLocationLog(LocationTracker2.lastLog);

        } else {
            // Every other member's log is updated in place, or created on first sight, so fields
            // absent from the reply keep their old values.
            LocationLogParent locationLogParent = groupMember.getLocationLog();

            if(locationLogParent == null){
                locationLogParent = new LocationLogParent();
            }
            if (!object.isNull("address")) {
                String address = object.getString("address");
                if (!TextUtils.isEmpty(address) && !address.equalsIgnoreCase("NA")) {
                    locationLogParent.setAddressString(address);
                }
            }

            if (!object.isNull("latitude")) {
                // Coordinates are compared after AppUtils.roundTo4Places; only a changed value
                // sets addressStatus to -1, which makes the next card bind resolve a new address.
                double latitude = AppUtils.roundTo4Places(object.optDouble("latitude"));
                if(latitude != locationLogParent.getLatitude()) {
                    groupMember.setAddressStatus(-1);
                    locationLogParent.setLatitude(latitude);
                }
            }

            if (!object.isNull("longitude")) {
                double longitude = AppUtils.roundTo4Places(object.optDouble("longitude"));
                if(longitude != locationLogParent.getLongitude()) {
                    groupMember.setAddressStatus(-1);
                    locationLogParent.setLongitude(longitude);
                }
            }

            if (!object.isNull("startTime")) {
                locationLogParent.setStartTime(object.optLong("startTime"));
            }
            if (!object.isNull("endTime")) {
                locationLogParent.setEndTime(object.optLong("endTime"));
            }
            if (!object.isNull("speed")) {
                // The reply's speed is stored as a float on the log.
                locationLogParent.setSpeed((float) object.optDouble("speed"));
            }
            if (!object.isNull("batteryLevel")) {
                locationLogParent.setBatteryLevel(object.optInt("batteryLevel"));
            }

            groupMember.setLocationLog(locationLogParent);
        }

        if (!object.isNull("polyLine")) {
            groupMember.setRouteUrl(object.getString("polyLine"));
        }

        if (!object.isNull("checkInTypeOrdinal")) {
            groupMember.setCheckIn(object.optInt("checkInTypeOrdinal"));
        }

        if (!object.isNull("reportTime")) {
            groupMember.setReportTime(object.optLong("reportTime"));
        }
        if (!object.isNull("kidName")) {
            String kidName = object.getString("kidName");
            if (!TextUtils.isEmpty(kidName)) {
                groupMember.setKidName(kidName);
            }
        }

        if(!object.isNull("nfcTagId")){
            groupMember.setNfcId(object.optString("nfcTagId"));
        }

        if(!object.isNull("joinedDate")){
            groupMember.setJoinedDate(object.optLong("joinedDate"));
        }

        if(!object.isNull("parentImageUrl")){
            groupMember.setParentImageUrl(object.getString("parentImageUrl"));
        }

        if(!object.isNull("distancePolyLine")){
            groupMember.setDistanceUrl(object.getString("distancePolyLine"));
        }

        if(!object.isNull("flatNo")){
            groupMember.setFlatNo(object.getString("flatNo"));
        }

        if(!object.isNull("customerName")){
            groupMember.setCustomerName(object.getString("customerName"));
        }
        if(!object.isNull("vehicleNo")){
            groupMember.setVehicleNo(object.getString("vehicleNo"));
        }
        if(!object.isNull("customerMob")){
            groupMember.setCustomerMob(object.getString("customerMob"));
        }

        // Stores the group id as the EWAY id, the column setGroupInfo queries when it restores
        // cached members.
        groupMember.setEwayId(groupInfo.getGroupId());
        if(!object.isNull("ignitionEvent")){
            String status = object.getString("ignitionEvent");
            // "ON" in any case gives status 1, any other text 0, and a missing key keeps the old
            // status.
            if(!TextUtils.isEmpty(status) && status.equalsIgnoreCase("ON"))
                groupMember.setVehicleStatus(1);
            else
                groupMember.setVehicleStatus(0);
        }
    }

    /**
     * Rebuilds the member list from a full reply: copies admin data into groupInfo, creates a
     * Member per entry through the controller, marks selfInfo by parentId and fills each entry,
     * appending to groupMembers, which the caller has cleared. Returns false when the list is
     * missing, empty or lacks the signed-in user, which getMemberList treats as no longer being a
     * member.
     */
    protected boolean checkJsonAndFillAdapter(final JSONObject json) throws JSONException, NumberFormatException {
        JSONObject payLoad = json.getJSONObject("payLoad");

        Logger.debug("checkRefreshData", "------>" + payLoad.toString());

        if(payLoad.has("parentId")){
            groupInfo.setAdminId(payLoad.optLong("parentId"));
            adminId = payLoad.optLong("parentId");
        }

        // The admin name falls back to the admin's e-mail id.
        if(payLoad.has("adminName")){
            groupInfo.setAdminName(payLoad.getString("adminName"));
        } else if(payLoad.has("adminEmailId")){
            groupInfo.setAdminName(payLoad.getString("adminEmailId"));
        }

        if(payLoad.has("adminMobile")){
            groupInfo.setAdminMobile(payLoad.getString("adminMobile"));
        }

        if (payLoad.has("membersList") && payLoad.get("membersList") instanceof JSONArray) {
            JSONArray array = payLoad.getJSONArray("membersList");

            // An empty list is treated like a missing user: the caller removes the group, and
            // groupMembers stays empty.
            if (array.length() <= 0) return false;

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Member member = null;
                boolean isSelf = false;
                if (!object.isNull("memberType")) {
                    AppConstants.MemberType memberType = AppConstants.MemberType.getMemberTypeFromString(object.optString("memberType"));
                    // The memberType string picks the Member subclass, which later decides the
                    // card view type in getItemViewType.
                    member = groupController.findMemberOfType(memberType);
                    member.setMemberType(object.optString("memberType"));
                }

                if (!object.isNull("parentId")) {
                    member.setParentId(object.optLong("parentId"));
                    // The signed-in user's entry becomes selfInfo, goes to the controller and is
                    // filled with isSelf set, so its location can come from this device.
                    if (member.getParentId() == parId) {
                        selfInfo = member;
                        groupController.setMember(selfInfo);
                        isSelf = true;
                    }
                }

                checkAndHandleJsonForSingleMember(member, object, isSelf);

                groupMembers.add(member);
            }
            // Passes the list again after filling it; it is the same shared instance.
            groupInfo.setGroupMembers(groupMembers);

            if (payLoad.has("polyLine")){
                String routeUrl =  payLoad.getString("polyLine");
                // A blank route keeps the previous route URL, while a blank distance URL below
                // clears the stored one.
                if(!TextUtils.isEmpty(routeUrl)) {
                    groupInfo.setRouteUrl(routeUrl);
                }
            }
            if (payLoad.has("distancePolyLine")){
                String distanceURL =  payLoad.getString("distancePolyLine");
                if(!TextUtils.isEmpty(distanceURL)) {
                    groupInfo.setDistanceUrl(distanceURL);
                } else {
                    // With no distance URL, driver cards stop fetching travel times, since
                    // onBindViewHolder checks it.
                    groupInfo.setDistanceUrl(null);
                }
            }

            // Membership is decided by whether the loop above found the signed-in user.
            return checkIfUserIsStillMemberAndHandle();
        }
        return false;
    }

    /**
     * Merges a poll reply into the existing list: each entry is matched by memberId, or routeId,
     * against current members; unmatched entries are created and appended. Returns true when
     * members were added or counts differ. Members missing from the reply are not removed here.
     */
    protected boolean checkJsonAndRefreshData(final JSONObject json) throws JSONException, NumberFormatException {

        GroupMember member;
        JSONObject payLoad = json.getJSONObject("payLoad");
        boolean hasDataChanged = false;

        if (payLoad.has("membersList") && payLoad.get("membersList") instanceof JSONArray) {
            JSONArray array = payLoad.getJSONArray("membersList");

            // An empty list changes nothing and reports no change.
            if (array.length() <= 0) return false;

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                member = null;

                if (!object.isNull("memberId")) {
                    final long memberId = object.optLong("memberId");
                    for (GroupMember memberOfList : groupMembers) {
                        if (memberOfList.getMemberId() == memberId) {
                            member = memberOfList;
                            break;
                        }
                    }
                } else if(!object.isNull("routeId")) {
                    final long routeId = object.optLong("routeId");
                    for (GroupMember memberOfList : groupMembers) {
                        if (memberOfList.getMemberId() == routeId) {
                            member = memberOfList;
                            break;
                        }
                    }
                }

                // An unknown member is appended and forces a full redraw, since it has no marker
                // yet.
                if (member == null) {
                    if (!object.isNull("memberType")) {
                        AppConstants.MemberType memberType = AppConstants.MemberType.getMemberTypeFromString(object.optString("memberType"));
                        member = groupController.findMemberOfType(memberType);
                        member.setMemberType(object.optString("memberType"));
                    }
                    groupMembers.add(member);
                    isFirstRun = true;
                    hasDataChanged = true;

                    if (!object.isNull("parentId"))
                        member.setParentId(object.optLong("parentId"));

                }

                // The signed-in user's entry is filled with isSelf set, the same rule the full
                // rebuild applies; the caller has ensured selfInfo is not null.
                if (selfInfo.equals(member)) {
                    checkAndHandleJsonForSingleMember(member, object, true);
                } else {
                    checkAndHandleJsonForSingleMember(member, object, false);
                }

            }
            // Catches removals the loop cannot see: with 4 members held and 3 in the reply, the
            // counts differ and a full redraw runs, although the fourth member stays in the list.
            if (array.length() != groupMembers.size()) {
                isFirstRun = true;
                hasDataChanged = true;
            }

            if (payLoad.has("polyLine")){
                String routeUrl =  payLoad.getString("polyLine");
                if(!TextUtils.isEmpty(routeUrl))
                    groupInfo.setRouteUrl(routeUrl);
            }

            if (payLoad.has("distancePolyLine")){
                String distanceURL =  payLoad.getString("distancePolyLine");
                if(!TextUtils.isEmpty(distanceURL)) {
                    groupInfo.setDistanceUrl(distanceURL);
                } else {
                    groupInfo.setDistanceUrl(null);
                }
            }
            return hasDataChanged;
        }
        return false;
    }

    /**
     * Shows AddRSARequest as a dialog in the child fragment manager after removing any earlier
     * one, passing the group and its members. A school admin inside HomeActivity instead gets
     * their other school groups and the transferable members, but only when both lists are
     * non-empty.
     */
    void showDialog() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("AddRSARequest");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets back dismiss the dialog and pops the removal of the
        // earlier instance with it.
        ft.addToBackStack(null);

        Bundle bundle = new Bundle();
        bundle.putLong("parentId", parId);
        bundle.putSerializable("groupInfo", groupInfo);
        bundle.putSerializable("memberList", groupMembers);
        if (groupInfo.getGroupType().equals(AppConstants.GroupType.SCHOOL.toString()) && isAdmin && mActivity instanceof HomeActivity) {
            ArrayList<GroupMember> memberList = filterMemberList(groupMembers);
            ArrayList<GroupInfo> adminGroupList = filterAdminsSchoolGroups(((HomeActivity) mActivity).getGroupList());
            if (!adminGroupList.isEmpty() && !memberList.isEmpty()) {
                bundle.putSerializable("groupList", adminGroupList);
                bundle.putSerializable("memberList", memberList);
            }
        }
        bundle.putInt("num", 1);
        AddRSARequest.newInstance(bundle).show(ft, "AddRSARequest");
    }

    /**
     * Drops index entries for member ids no longer in groupMembers. Keys are gathered first and
     * removed afterwards, because removing while walking by index would shift the positions still
     * to be visited; the check compares every key with every member.
     */
    public void checkAndRemoveMarker() {
        List<Long> toRemoveIndex = new ArrayList<>();
        for (int i = 0; i < mapPositions.size(); i++) {
            long key = mapPositions.keyAt(i);
            boolean found = false;

            for(GroupMember memberInfo : groupMembers){
                if (memberInfo.getMemberId() == key) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                toRemoveIndex.add(key);
            }
        }

        for (long index : toRemoveIndex) {
            mapPositions.remove(index);
        }
    }

    /**
     * Membership is decided only by whether the latest full rebuild set selfInfo.
     */
    public boolean checkIfUserIsStillMemberAndHandle() {
        if (selfInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * Takes the map fragment from this fragment's layout; getMapAsync calls onMapReady later on
     * the main thread.
     */
    private void initializeMap() {
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        if (mapFragment.getView() != null) {
            mapFragment.getView().setClickable(false);
            mapFragment.getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Passing false lets the ancestors two levels up intercept touches again, and
                    // returning false leaves the event to the map itself.
                    mapFragment.getView().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    private View returnView;

    /**
     * Draws markers before the permission check so members show even without location permission;
     * the my-location layer and the camera listeners are set up only when fine or coarse location
     * is granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        this.mMap.getUiSettings().setScrollGesturesEnabled(true);
        this.mMap.getUiSettings().setZoomGesturesEnabled(true);
        markLocations(isFirstRun);
        this.mMap.setTrafficEnabled(true);
        if (mActivity != null
                && ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returns only when both permissions are missing; either one is enough for the
            // my-location layer.
            return;
        }
        this.mMap.setMyLocationEnabled(true);
        this.mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning true replaces the default re-centring on this device with a full
                // redraw, which ends by fitting the camera to the members or the group route.
                markLocations(true);
                return true;
            }
        });

        this.mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // For every group the map type follows the zoom: at 16 or more hybrid, below it
                // normal (15.5 gives normal, 16 hybrid). The type is set only when it differs,
                // since this listener runs on every camera move.
                if(groupInfo == null || !(groupInfo.isVehicle())) {
                    if (mMap.getCameraPosition().zoom >= 16) {
                        if (mMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    } else if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                } else {
                    if(groupInfo == null || groupInfo.isVehicle()) {
                        if (mMap.getCameraPosition().zoom >= 16) {
                            if (mMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            }
                        } else if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }else {
                        if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult) {
        super.onRequestPermissionsResult(RC, per, PResult);
        if (PResult.length > 0 && PResult[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                if (mMap != null) {
                    mMap.setMyLocationEnabled(true);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * show=true clears the map and the index and redraws every located member (vehicles through
     * loadBitmapForMarker, others with a letter icon at once), then draws routes and places the
     * camera. show=false prunes the index, animates existing markers of other members and adds
     * markers for members that have none. Exceptions are caught and printed, so a failed step
     * leaves a partly drawn map.
     */
    protected void markLocations(boolean show) {
        GroupMember memberInfo;
        try {
            if (mMap != null) {
                if (show) {

                    mMap.clear();
                    mapPositions.clear();
                    // Returns after clearing, so an empty group shows an empty map and the camera
                    // is not moved.
                    if (groupMembers == null || groupMembers.isEmpty()) {
                        return;
                    }
                    for (int i = 0; i < groupMembers.size(); i++) {
                        memberInfo = groupMembers.get(i);
                        if (memberInfo.hasLocation()) {
                            if (memberInfo.isVehicle()) {
                                    // Vehicle markers are added later, when their icon has loaded
                                    // in the background.
                                    loadBitmapForMarker(i);
                            } else{
                                String name = memberInfo.checkAndGetName().toUpperCase();
                                MarkerOptions options = new MarkerOptions()
                                        .position(new LatLng(memberInfo.getLocationLog().getLatitude(), memberInfo.getLocationLog().getLongitude()))
                                        .title(name);
                                // The icon shows the first letter of the upper-cased name in the
                                // member's colour combination.
                                Bitmap markerBitmap = AppUtils.createStyledMarkerBitmap(name.substring(0, 1), mActivity, memberInfo.getColorCombo());
                                options.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
                                Marker marker = mMap.addMarker(options);
                                // Index by member id so later updates can move this marker instead
                                // of redrawing.
                                mapPositions.put(memberInfo.getMemberId(), marker);
                            }
                        }

                        // Each member's own route is drawn as a separate polyline, except in
                        // NEW_BIZZ groups; the API key from resources is appended to the route
                        // URL.
                        if(!groupInfo.getGroupType().equals(AppConstants.GroupType.NEW_BIZZ.toString()) && !TextUtils.isEmpty(memberInfo.getRouteUrl())) {
                            setPolyLineCode(memberInfo.getRouteUrl() + "&key=" + mActivity.getResources().getString(R.string.google_api_key));
                        }
                    }

                    // With a group route the camera is not moved here: LocationHomeScreenRoute
                    // fetches and draws the route, then moves it once the map has loaded.
                    if(!TextUtils.isEmpty(groupInfo.getRouteUrl())) {
                        new LocationHomeScreenRoute(this, groupInfo.getRouteUrl() + "&key=" + mActivity.getResources().getString(R.string.google_api_key))
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // Without a group route the camera is placed now: vehicle groups centre on
                        // a vehicle and other groups fit their members.
                        animateCameraToStart();
                    }

                } else {

                    // Prune first so no id of a departed member gets reused below.
                    checkAndRemoveMarker();
                    for (int i = 0; i < groupMembers.size(); i++) {
                        memberInfo = groupMembers.get(i);
                        Marker oldMarker = mapPositions.get(memberInfo.getMemberId());
                        // The signed-in user's marker is skipped here because update() moves it
                        // from this device's live positions.
                        if (memberInfo.getParentId() != parId) {
                            if (oldMarker != null) {
                                // Hidden markers are left where they are.
                                if(oldMarker.isVisible()) {
                                    ViewBinder.animateMarker(oldMarker,
                                            new LatLng(memberInfo.getLocationLog().getLatitude(), memberInfo.getLocationLog().getLongitude()),
                                            new LatLngInterpolator.LinearLatLngInterpolator());
                                }
                            } else {
                                // A member without a marker gets one only when it has a location,
                                // the same rule as the full redraw.
                                if (memberInfo.hasLocation()) {
                                    if (memberInfo.isVehicle()) {
                                            loadBitmapForMarker(i);
                                    } else{
                                        String name = memberInfo.checkAndGetName().toUpperCase();
                                        MarkerOptions options = new MarkerOptions()
                                                .position(new LatLng(memberInfo.getLocationLog().getLatitude(), memberInfo.getLocationLog().getLongitude()))
                                                .title(name);
                                        Bitmap markerBitmap = AppUtils.createStyledMarkerBitmap(name.substring(0, 1), mActivity, memberInfo.getColorCombo());
                                        options.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
                                        Marker marker = mMap.addMarker(options);
                                        mapPositions.put(memberInfo.getMemberId(), marker);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a vehicle marker in the background: the car drawable for VEHICLE members, otherwise
     * the member's profile picture made round by CircleMarkerTransform. On the main thread it
     * replaces any marker for the member and falls back to a letter icon when no bitmap was
     * loaded.
     */
    public void loadBitmapForMarker(final int index) {
        new AsyncTask() {
            // Captured when the task is created, so the member does not change if the list shifts
            // while the image loads.
            GroupMember member = groupMembers.get(index);

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadBitmap();
            }

            @Override
            protected void onPostExecute(Object bitmap) {
                super.onPostExecute((Bitmap) bitmap);
                if (mActivity != null && member != null) {
                    // Removes the marker this member already has, so repeated loads do not stack
                    // markers.
                    if (mapPositions.get(member.getMemberId()) != null) {
                        mapPositions.get(member.getMemberId()).remove();
                    }
                    String name = member.checkAndGetName().toUpperCase();
                    // If the list shrank below the captured index meanwhile, no marker is added,
                    // leaving the member without one until the next full redraw.
                    if (groupMembers.size() > index) {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(new LatLng(member.getLocationLog().getLatitude(), member.getLocationLog().getLongitude()))
                                .title(name);
                        if (bitmap != null) {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap((Bitmap) bitmap));
                        } else {
                            Bitmap markerBitmap = AppUtils.createMarkerBitmap(name.substring(0, 1), mActivity, -1);
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
                        }
                        // The reply has arrived on the main thread, but the map is not checked
                        // here for having been released in onDestroy.
                        Marker marker = mMap.addMarker(markerOptions);
                        mapPositions.put(member.getMemberId(), marker);
                    }
                }
            }

            private Bitmap loadBitmap() {
                if (mActivity != null) {
                    try {
                        // Same index guard as on the main thread, checked before any network work.
                        if (groupMembers.size() <= index) return null;

                        if (member.getMemberType().equals(AppConstants.MemberType.VEHICLE.toString())) {
                            // Width 40 dp with height 0 keeps the aspect ratio; onlyScaleDown
                            // leaves smaller images unchanged, and the blocking get() is allowed
                            // here because this runs on a background thread.
                            return com.squareup.picasso.Picasso.with(mActivity.getApplicationContext())
                                    .load(R.drawable.car_gray)
                                    .resize(ViewUtils.dpToPx(40.0F), 0)
                                    .onlyScaleDown().get();
                        } else if (member.getParentImageUrl() != null) {
                            return com.squareup.picasso.Picasso.with(mActivity.getApplicationContext())
                                    .load("https://api.tracker.example" + member.getParentImageUrl())
                                    .resize(ViewUtils.dpToPx(60.0F), 0)
                                    .onlyScaleDown().transform(new CircleMarkerTransform(mActivity))
                                    .get();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Vehicle groups centre at zoom 14 on the first vehicle with a known position and fall back to
     * fitting all members; other groups centre at zoom 14 on a lone member with a known position,
     * do nothing when empty, and fit all members when there are two or more. Errors are caught and
     * printed.
     */
    public void animateCameraToStart() {
        try {
            if (groupInfo != null && groupInfo.isVehicle()) {
                boolean empty = true;
                for (GroupMember member : groupMembers) {
                    // A position counts as known when its latitude or longitude is not 0,
                    // so 0,0 is skipped.
                    if (member.isVehicle() && member.getLocationLog() != null && (member.getLocationLog().getLatitude() != 0 || member.getLocationLog().getLongitude() != 0)) {
                        // The first vehicle found wins, so with two vehicles the camera follows
                        // the one listed first.
                        CameraPosition position = new CameraPosition.Builder().target(new LatLng(member.getLocationLog().getLatitude(), member.getLocationLog().getLongitude())).zoom(14).build();
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                        empty = false;
                        break;
                    }
                }
                if (empty) {
                    moveCameraAccordingToAllMembers();
                }
                return;
            }
            if (groupMembers.size() <= 1) {
                // A lone member at 0,0 leaves the camera where it is.
                if (groupMembers.size() == 1 && (groupMembers.get(0).getLocationLog().getLatitude() != 0 || groupMembers.get(0).getLocationLog().getLongitude() != 0)) {
                    CameraPosition position = new CameraPosition.Builder().target(new LatLng(groupMembers.get(0).getLocationLog().getLatitude(), groupMembers.get(0).getLocationLog().getLongitude())).zoom(14).build();
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                }
                return;
            } else {
                moveCameraAccordingToAllMembers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the camera to all members with a known position with 100 px padding. The zoom is capped
     * at 14 during the move and the cap is lifted once the camera stops, so two members a few
     * metres apart do not end zoomed in all the way, yet the user can zoom further later.
     */
    public void moveCameraAccordingToAllMembers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        GroupMember member;
        boolean empty = true;
        for (int i = 0; i < groupMembers.size(); i++) {
            member = groupMembers.get(i);
            // Same known-position rule as animateCameraToStart: latitude or longitude must be
            // non-zero.
            if (member.getLocationLog().getLatitude() != 0 || member.getLocationLog().getLongitude() != 0) {
                builder.include(new LatLng(member.getLocationLog().getLatitude(), member.getLocationLog().getLongitude()));
                empty = false;
            }
        }
        // With no known position the camera is left untouched.
        if (!empty) {

            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
            // The idle listener removes itself after lifting the zoom cap, so later idles do not
            // reset the user's zoom limits.
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (mMap != null) {
                        mMap.resetMinMaxZoomPreference();
                        mMap.setOnCameraIdleListener(null);
                    }
                }
            });

            // limits the zoom of the bounds fit; lifted again once the camera is idle
            mMap.setMaxZoomPreference(14.0f);

            // Moves without animation; the zoom cap set above applies to this move.
            mMap.moveCamera(cu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The controller picks which items show, using the menu stored by onCreateOptionsMenu;
        // this runs again after every supportInvalidateOptionsMenu call.
        if(menu != null && groupInfo != null){
            groupController.configureMenu(this);
        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host first, so only this fragment's menu is shown; the stored
        // reference lets getMenu reach it.
        menu.clear();
        inflater.inflate(R.menu.location_home_screen, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Turns menu ids into check-in requests or navigation. Most branches first require GPS on,
     * asking with AppUtils.requestLocationSettings and returning true, and then need
     * LocationTracker2's last fix; without a fix they do nothing. Returns false for every other
     * path except the vehicle-group branch of loc_work.
     */
    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.item_ready) {

            if (groupInfo != null) {
                if (!AppUtils.isGpsEnabled(mActivity)) {
                    AppUtils.requestLocationSettings(mActivity, 801);
                    return true;
                } else {
                    if (LocationTracker2.lastLog != null) {
                        // Drivers send a driver check-in with READY; everyone else, including when
                        // selfInfo is null, sends a member check-in.
                        if (selfInfo != null && selfInfo.isDriver()) {
                            sendCheckInDataOfJetCarDriver(LocationTracker2.lastLog, AppConstants.CheckInStatus.READY);
                        } else {
                            sendCheckInDataOfJetCarMember(LocationTracker2.lastLog, AppConstants.CheckInStatus.READY);
                        }
                    }
                }
            }
        } else if (item.getItemId() == R.id.item_unavailable) {
            if (groupInfo != null) {
                if (!AppUtils.isGpsEnabled(mActivity)) {
                    AppUtils.requestLocationSettings(mActivity, 801);
                    return true;
                } else {
                    if (LocationTracker2.lastLog != null) {

                        if (selfInfo != null && selfInfo.isDriver()) {
                            sendCheckInDataOfJetCarDriver(LocationTracker2.lastLog, AppConstants.CheckInStatus.UNAVAILABLE);
                        } else {
                            sendCheckInDataOfJetCarMember(LocationTracker2.lastLog, AppConstants.CheckInStatus.UNAVAILABLE);
                        }
                    }
                }
            }

        } else if (item.getItemId() == R.id.item_picked_up) {
            if (groupInfo != null) {
                if (!AppUtils.isGpsEnabled(mActivity)) {
                    AppUtils.requestLocationSettings(mActivity, 801);
                    return true;
                } else {
                    if (LocationTracker2.lastLog != null) {
                        // Members report PICKED_UP, drivers report START_JOURNEY through the
                        // driver endpoint, and others send nothing.
                        if (selfInfo != null && (selfInfo.isMember())) {
                            sendCheckInDataOfJetCarMember(LocationTracker2.lastLog, AppConstants.CheckInStatus.PICKED_UP);
                        }else if (GroupMember.isDriver(selfInfo)){
                            sendCheckInDataOfJetCarDriver(LocationTracker2.lastLog, AppConstants.CheckInStatus.START_JOURNEY);
                        }
                    }
                }
            }

        } else if (item.getItemId() == R.id.item_dropped) {
            if (groupInfo != null) {
                if (!AppUtils.isGpsEnabled(mActivity)) {
                    AppUtils.requestLocationSettings(mActivity, 801);
                    return true;
                } else {
                    if (LocationTracker2.lastLog != null) {
                        // Only members can report DROPPED from this item.
                        if (selfInfo != null && (selfInfo.isMember())) {
                            sendCheckInDataOfJetCarMember(LocationTracker2.lastLog, AppConstants.CheckInStatus.DROPPED);
                        }
                    }
                }
            }

        } else if (item.getItemId() == R.id.item_near_by_checkin) {

            if (groupInfo != null) {
                if (!AppUtils.isGpsEnabled(mActivity)) {
                    AppUtils.requestLocationSettings(mActivity, 801);
                    return true;
                } else {
                    if (LocationTracker2.lastLog != null) {
                        // New-business groups open the report screen with request 100, which
                        // onActivityResult ignores; other groups open CheckInFragment with 667,
                        // whose OK result restarts polling.
                        if (groupInfo.isNewBiz()) {
                            Intent intent = new Intent(mActivity, CommonActivity.class);
                            intent.putExtra("frag_name", WriteReportFragment.class.getSimpleName());
                            intent.putExtra("parentId", parId);
                            intent.putExtra("groupId", groupInfo.getGroupId());
                            intent.putExtra("groupMember", selfInfo);
                            intent.putExtra("title", "Check In");
                            intent.putExtra("latitude", LocationTracker2.lastLog.getLatitude());
                            intent.putExtra("longitude", LocationTracker2.lastLog.getLongitude());
                            intent.putExtra("groupType", groupInfo.getGroupType());
                            startActivityForResult(intent, 100);

                        } else {
                            Intent intent = new Intent(mActivity, CommonActivity.class);
                            intent.putExtra("frag_name", CheckInFragment.class.getSimpleName());
                            intent.putExtra("parentId", parId);
                            intent.putExtra("groupId", groupInfo.getGroupId());
                            intent.putExtra("groupMember", selfInfo);
                            intent.putExtra("title", "Check In");
                            intent.putExtra("latitude", LocationTracker2.lastLog.getLatitude());
                            intent.putExtra("longitude", LocationTracker2.lastLog.getLongitude());
                            intent.putExtra("groupType", groupInfo.getGroupType());
                            startActivityForResult(intent, 667);
                        }
                    }
                }
            }

        } else if (item.getItemId() == R.id.fuel_log) {
            if (groupInfo != null) {
                goToFuelLogReportFragment();
            }
        } else if (item.getItemId() == R.id.maintenance_log) {
            if (groupInfo != null) {
                goToMaintenanceLogReportFragment();
            }
        } else if (item.getItemId() == R.id.route_log) {
            if (groupInfo != null) {
                goToRouteReportFragment();
            }
        } else if (item.getItemId() == R.id.grp_info) {
            if (groupInfo != null) {
                goToGroupInfoPage();
            }
        } else if (item.getItemId() == R.id.loc_work) {
            if (!AppUtils.isGpsEnabled(mActivity)) {
                AppUtils.requestLocationSettings(mActivity, 801);
                return true;
            } else {
                if (LocationTracker2.lastLog != null && groupInfo != null) {
                    // Drivers check in without needing a selection: SCHOOL reports REACHED_SCHOOL,
                    // EWAY reports START_JOURNEY, and vehicle groups send COMPLETE_JOURNEY for the
                    // first vehicle member and return true; everyone else opens CheckInFragment.
                    if (selfInfo != null && selfInfo.isDriver()) {
                        if (groupInfo.getGroupType().equals(AppConstants.GroupType.SCHOOL.toString())) {
                            sendCheckInDataOfDriverToServer(LocationTracker2.lastLog, AppConstants.CheckInStatus.REACHED_SCHOOL.toString(), false);
                        } else if(groupInfo.getGroupType().equals(AppConstants.GroupType.EWAY.toString())){
                            sendCheckInDataOfDriverToServer(LocationTracker2.lastLog, AppConstants.CheckInStatus.START_JOURNEY.toString(), false);
                        } else if(groupInfo.isVehicle()){
                            for (GroupMember member : groupMembers){
                                if(member.isVehicle()){
                                    sendCheckInDataOfVehicleGroupDriver(member, LocationTracker2.lastLog, AppConstants.CheckInStatus.COMPLETE_JOURNEY);
                                    return true;
                                }
                            }
                        }
                        for (GroupMember groupMember : groupMembers) {
                            // Resets every card's selection so the ticks clear; each iteration
                            // rebinds all cards.
                            groupMember.setSelected(-1);
                            notifyDataSetChanged(false);
                        }
                    } else {
                        Intent intent = new Intent(mActivity, CommonActivity.class);
                        intent.putExtra("frag_name", CheckInFragment.class.getSimpleName());
                        intent.putExtra("parentId", parId);
                        intent.putExtra("groupId", groupInfo.getGroupId());
                        intent.putExtra("groupMember", selfInfo);
                        intent.putExtra("title", "Check In");
                        intent.putExtra("latitude", LocationTracker2.lastLog.getLatitude());
                        intent.putExtra("longitude", LocationTracker2.lastLog.getLongitude());
                        intent.putExtra("groupType", groupInfo.getGroupType());
                        startActivityForResult(intent, 667);
                    }
                }
            }
        } else if (item.getItemId() == R.id.loc_home) {
            if (!AppUtils.isGpsEnabled(mActivity)) {
                AppUtils.requestLocationSettings(mActivity, 801);
                return true;
            } else {
                if (LocationTracker2.lastLog != null && groupInfo != null) {
                    // Drivers are detected here by comparing the type string, where other items
                    // use isDriver. SCHOOL sends STARTED_FROM_SCHOOL without a selection; COURIER
                    // and EWAY send UNAVAILABLE for the selected members, whose absence shows a
                    // toast.
                    if (selfInfo != null && selfInfo.getMemberType().equals(AppConstants.MemberType.DRIVER.toString())) {
                        if (groupInfo.getGroupType().equals(AppConstants.GroupType.SCHOOL.toString())) {
                            sendCheckInDataOfDriverToServer(LocationTracker2.lastLog, AppConstants.CheckInStatus.STARTED_FROM_SCHOOL.toString(), false);
                        } else if (groupInfo.getGroupType().equals(AppConstants.GroupType.COURIER.toString())) {
                            sendCheckInDataOfDriverToServer(LocationTracker2.lastLog, AppConstants.CheckInStatus.UNAVAILABLE.toString(), true);
                        } else if (groupInfo.getGroupType().equals(AppConstants.GroupType.EWAY.toString())) {
                            sendCheckInDataOfDriverToServer(LocationTracker2.lastLog, AppConstants.CheckInStatus.UNAVAILABLE.toString(), true);
                        }
                        for (GroupMember groupMember : groupMembers) {
                            groupMember.setSelected(-1);
                            notifyDataSetChanged(false);
                        }
                    } else {
                        // Non-drivers in vehicle groups send START_JOURNEY for the first vehicle
                        // member instead of opening the check-in screen.
                        if(groupInfo.isVehicle()){
                            for (GroupMember member : groupMembers){
                                if(member.isVehicle()){
                                    sendCheckInDataOfVehicleGroupDriver(member, LocationTracker2.lastLog, AppConstants.CheckInStatus.START_JOURNEY);
                                    break;
                                }
                            }
                        }  else {
                            Intent intent = new Intent(mActivity, CommonActivity.class);
                            intent.putExtra("frag_name", CheckInFragment.class.getSimpleName());
                            intent.putExtra("parentId", parId);
                            intent.putExtra("groupMember", selfInfo);
                            intent.putExtra("groupId", groupInfo.getGroupId());
                            intent.putExtra("title", "Check In");
                            intent.putExtra("latitude", LocationTracker2.lastLog.getLatitude());
                            intent.putExtra("longitude", LocationTracker2.lastLog.getLongitude());
                            intent.putExtra("groupType", groupInfo.getGroupType());
                            startActivityForResult(intent, 667);
                        }
                    }
                }
            }
        } else if (item.getItemId() == R.id.loc_picked) {
            if (!AppUtils.isGpsEnabled(mActivity)) {
                AppUtils.requestLocationSettings(mActivity, 801);
                return true;
            } else {
                if (LocationTracker2.lastLog != null) {
                    // SCHOOL marks the selected members as PICKED_UP; EWAY opens the bill detail
                    // of exactly one selected member and then clears all selections.
                    if (groupInfo.getGroupType().equals(AppConstants.GroupType.SCHOOL.toString())) {
                        sendCheckInDataOfDriverToServer(LocationTracker2.lastLog, AppConstants.CheckInStatus.PICKED_UP.toString(), true);
                    } else if(groupInfo.getGroupType().equals(AppConstants.GroupType.EWAY.toString())){
                        handleTransactionCompleteCheckin();
                        for (GroupMember groupMember : groupMembers) {
                            groupMember.setSelected(-1);
                            notifyDataSetChanged(false);
                        }
                    }
                }
            }
        } else if (item.getItemId() == R.id.loc_dropped) {
            if (!AppUtils.isGpsEnabled(mActivity)) {
                AppUtils.requestLocationSettings(mActivity, 801);
                return true;
            } else {
                if (LocationTracker2.lastLog != null) {
                    if (groupInfo.getGroupType().equals(AppConstants.GroupType.SCHOOL.toString())) {
                        sendCheckInDataOfDriverToServer(LocationTracker2.lastLog, AppConstants.CheckInStatus.DROPPED.toString(), true);
                    } else if(groupInfo.getGroupType().equals(AppConstants.GroupType.EWAY.toString())){
                        // EWAY journeys may end only when every member passing isMember has
                        // TRANSACTION_COMPLETED or UNAVAILABLE: with three packages, two completed
                        // and one without a check-in type, the toast asks for updates and nothing
                        // is sent.
                        boolean isTransactionCompleted = true;
                        for(GroupMember groupMember : groupInfo.getGroupMembers()){
                            if(groupMember.isMember() && (groupMember.getCheckInType() == null ||
                                    !(groupMember.getCheckInType().equals(AppConstants.CheckInStatus.TRANSACTION_COMPLETED)
                                            || groupMember.getCheckInType().equals(AppConstants.CheckInStatus.UNAVAILABLE)))){
                                isTransactionCompleted = false;
                                break;
                            }
                        }

                        if(isTransactionCompleted){
                            sendCheckInDataOfDriverToServer(LocationTracker2.lastLog, AppConstants.CheckInStatus.COMPLETE_JOURNEY.toString(), false);
                        } else {
                            AppUtils.showToast(mActivity, "Please update all package status");
                        }
                    }
                }
            }
        } else if (item.getItemId() == R.id.loc_absent) {
            if (!AppUtils.isGpsEnabled(mActivity)) {
                AppUtils.requestLocationSettings(mActivity, 801);
                return true;
            } else {
                if (LocationTracker2.lastLog != null) {
                    // Marks the selected members ABSENT whatever the group type; without a
                    // selection sendCheckInDataOfDriverToServer shows a toast.
                    sendCheckInDataOfDriverToServer(LocationTracker2.lastLog, AppConstants.CheckInStatus.ABSENT.toString(), true);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs exactly one card selected (selected == 1): a second selected card shows a toast and
     * stops, and no selection does nothing.
     */
    public void handleTransactionCompleteCheckin() {
        GroupMember groupMemberA = null;
        for (GroupMember groupMember : groupMembers) {
            if (groupMember.getSelected() == 1) {
                if (groupMemberA == null) {
                    groupMemberA = groupMember;
                } else {
                    AppUtils3.showToast(mActivity, "Please select only one member and try again", Toast.LENGTH_LONG);
                    return;
                }
            }
        }

        if (groupMemberA != null) {
            goToMemberBillDetailFragment(groupMemberA);
        }
    }

    /**
     * Opens the bill detail with request code 672; onActivityResult clears all selections when it
     * returns, whatever the result.
     */
    public void goToMemberBillDetailFragment(GroupMember groupMember) {
        if (groupInfo != null) {
            Intent intent = new Intent(mActivity, CommonActivity.class);
            intent.putExtra("frag_name", MemberBillDetailFragment.class.getSimpleName());
            intent.putExtra("parentId", parId);
            intent.putExtra("memberInfo", groupMember);
            intent.putExtra("selfInfo", selfInfo);
            intent.putExtra("title", "Package Details");
            intent.putExtra("parentId", parId);
            intent.putExtra("groupId", groupInfo.getGroupId());
            intent.putExtra("groupType", groupInfo.getGroupType());
            startActivityForResult(intent, 672);
        }
    }

    /**
     * Dispatches results of the screens started here: 659 invite code, 661 group info, 667
     * check-in, 670 new-business check-in, 672 bill detail and 673 driver check-in. 687 carries a
     * selectedGrpId extra and is handled even before a group is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 687) {
            if (data != null) {
                long groupId = data.getLongExtra("selectedGrpId", 0);
                // Saves the chosen group id before fetching it with refresh, so the choice is kept
                // for later sessions.
                ChildPreferences.getInstance(mActivity).saveLong("selectedGrpId", groupId);
                getMemberList(groupId, true);
            }
        } else {
            if (groupInfo != null) {

                if (requestCode == 659) {
                    // Coming back from the invite screen triggers one poll without refresh.
                    getMemberList(groupInfo.getGroupId(), false);
                } else if (requestCode == 661) {
                    if (data != null) {
                        boolean isAudioBeep = data.getBooleanExtra("isAdEnabled", true);
                        // Only a false extra changes the flag; a true or missing extra leaves it
                        // as it was.
                        if (!isAudioBeep) {
                            groupInfo.setAdEnabled(false);
                        }
                        String name = data.getStringExtra("newGroupName");
                        // A renamed group makes HomeActivity select it again by id, which assumes
                        // the host is HomeActivity.
                        if (!TextUtils.isEmpty(name)) {
                            groupInfo.setGroupName(name);
                            ((HomeActivity) mActivity).selectGroup(groupInfo.getGroupId());
                        }
                    }
                } else if (requestCode == 667) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Restarting makes the new timer's first tick poll at once, so the new
                        // check-in shows without waiting up to 10 seconds.
                        stopTimer();
                        startTimer();
                    }
                } else if (requestCode == 670) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Re-reads the check-in state so the footer row switches between start and
                        // end meeting.
                        checkInModel = AppUtils.getCheckIn();
                        notifyDataSetChanged(false);
                    }
                }  else if (requestCode == 673) {
                    if (resultCode == Activity.RESULT_OK) {
                        // After the driver check-in screen a full refresh rebuilds the list,
                        // resetting flags and selfInfo.
                        getMemberList(groupInfo.getGroupId(), true);

                    }
                }else if (requestCode == 672) {
                    for (GroupMember groupMember : groupMembers) {
                        groupMember.setSelected(-1);
                        notifyDataSetChanged(false);
                    }
                }
            }

        }
    }

    /**
     * Shows the signed-in user's last check-in from a "----"-separated text: part 1 holds the time
     * in milliseconds and part 2 the type shown beside it, so at least three parts are needed. A
     * zero time or a shorter text leaves the box as it was, and only a null selfInfo resets it.
     */
    public void handleSchoolGroupUI() {
        if (selfInfo != null) {
            if (!TextUtils.isEmpty(selfInfo.getCheckInInfo())) {
                String checkinInfo = selfInfo.getCheckInInfo();
                String[] value = checkinInfo.split("----");
                Logger.debug("Long--->", "--->" + selfInfo.getCheckInInfo());
                if (value != null && value.length > 2) {
                    String checkInTime = value[1];
                    if (!TextUtils.isEmpty(checkInTime) && checkInTime != null) {
                        // A non-numeric time part throws NumberFormatException from here.
                        long timeInMillis = Long.parseLong(checkInTime);
                        if (timeInMillis != 0) {
                            Date date = new Date(timeInMillis);
                            // Formats hours and minutes in the device's default time zone with
                            // English digits.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                            String timeString = dateFormat.format(date);

                            setCheckInBox(timeString, value[2]);
                        }
                    }
                }
            }
        } else {
            resetCheckInbox();
        }
    }
    /**
     * Handles "my-event" local broadcasts carrying check_in=true: shows any error message, polls
     * again, plays the default ringtone for ERR08, then clears every selection and rebinds. It is
     * registered only between onResume and onPause.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("my-event")) {
                boolean data = intent.getBooleanExtra("check_in", false);
                if(data){
                    String errorMessage = intent.getStringExtra("errorMessage");
                    String errorCode = intent.getStringExtra("errCode");
                    if (!TextUtils.isEmpty(errorMessage)) {
                        AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                        if (groupInfo != null) {
                            getMemberList(groupInfo.getGroupId(), false);
                        }
                        if (!TextUtils.isEmpty(errorCode)) {
                            if (errorCode.equalsIgnoreCase("ERR08")) {
                                AppUtils.playDefaultRingtone(mActivity);
                            }
                        }
                    }

                    for (GroupMember groupMember : groupMembers) {
                        groupMember.setSelected(-1);
                    }
                    notifyDataSetChanged(false);

                }
            }
        }
    };

    /**
     * Sends a driver check-in of type addressType for the selected members and this device's
     * position. check=true requires at least one selection and trims the trailing comma: cards 12
     * and 15 selected give "12,15". On success the list is polled again and all selections are
     * cleared.
     */
    public void sendCheckInDataOfDriverToServer(final LocationLogParent lastLocation, String addressType, boolean check) {
        if(mActivity != null) {
            StringBuilder memberList = new StringBuilder();
            for (GroupMember groupMember : groupMembers) {
                if (groupMember.getSelected() == 1) {
                    memberList.append(groupMember.getMemberId()).append(",");
                }
            }

            if(check) {
                // Without a selection the toast is shown and nothing is sent.
                if (memberList.length() <= 0) {
                    AppUtils3.showToast(mActivity, "Please select members and try again", Toast.LENGTH_LONG);
                    return;
                } else {
                    memberList.deleteCharAt(memberList.length() - 1);
                }
            }

            // Not cancellable, so the user waits for the reply; it is dismissed in the callback or
            // on the network check below.
            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(false);
            progressDialog.show();
            if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
                AppUtils3.showInternetAlert(mActivity);
                progressDialog.dismiss();
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("parentId", parId);
                if (groupInfo != null) {
                    jsonObject.put("groupId", groupInfo.getGroupId());
                }
                // The member list is sent only when non-empty; the driver's member id goes with it
                // when selfInfo is known.
                if (memberList.length() > 0) {
                    jsonObject.put("memberlist", memberList.toString());
                }
                if (selfInfo != null) {
                    jsonObject.put("driverMemberId", selfInfo.getMemberId());
                }
                jsonObject.put("latitude", lastLocation.getLatitude());
                jsonObject.put("longitude", lastLocation.getLongitude());
                jsonObject.put("addressType", addressType);
                jsonObject.put("locationProvider", lastLocation.getProvider());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiClient.getInstance(mActivity).post("https://api.tracker.example/process-checkin", jsonObject, new ResponseCallback2() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (mActivity != null) {
                                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                    try {
                                        JSONObject json = new JSONObject(response.body);
                                        if (json.has("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                                            if(groupInfo != null) {
                                                getMemberList(groupInfo.getGroupId(), false);
                                            }
                                            for (GroupMember groupMember : groupMembers) {
                                                groupMember.setSelected(-1);
                                            }
                                            notifyDataSetChanged(false);
                                        } else if (json.has("err")) {
                                            JSONObject errObj = json.getJSONObject("err");

                                            // This endpoint's error object uses the key errCode;
                                            // the fetch in getMemberList reads errorCode.
                                            if (!errObj.isNull("errCode")) {
                                                String errorCode = errObj.getString("errCode");
                                                if (!TextUtils.isEmpty(errorCode)) {
                                                    if (errorCode.equalsIgnoreCase("ERR08")) {
                                                        AppUtils.playDefaultRingtone(mActivity);
                                                    }
                                                }
                                            }

                                            String errorMessage = errObj.getString("errorMessage");
                                            AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                                }

                                // Dismissed only while mActivity is still set, since the whole
                                // callback is skipped after onDestroy.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Sends a JET driver check-in with the status name and the driver's member and JET driver ids;
     * on success a toast is shown and the list polled again. An ERR08 error shows no toast, any
     * other error shows its message.
     */
    public void sendCheckInDataOfJetCarDriver(final LocationLogParent lastLocation, AppConstants.CheckInStatus checkInStatus) {
        if(mActivity != null) {
            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(mActivity.getString(R.string.checking_in));
            progressDialog.show();
            if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
                AppUtils3.showInternetAlert(mActivity);
                progressDialog.dismiss();
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("parentId", parId);
                if (groupInfo != null) {
                    jsonObject.put("groupId", groupInfo.getGroupId());
                }
                if (selfInfo != null) {
                    jsonObject.put("driverMemberId", selfInfo.getMemberId());
                    jsonObject.put("jetDriverId", selfInfo.getJetDriverId());
                }
                jsonObject.put("latitude", lastLocation.getLatitude());
                jsonObject.put("longitude", lastLocation.getLongitude());
                jsonObject.put("type", checkInStatus.toString());
                jsonObject.put("locationProvider", lastLocation.getProvider());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiClient.getInstance(mActivity).post("https://api.tracker.example/jet/driver-checkin", jsonObject, new ResponseCallback2() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (mActivity != null) {
                                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                    try {
                                        JSONObject json = new JSONObject(response.body);
                                        if (json.has("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                                            AppUtils3.showToast(mActivity, "Checkin Successful", Toast.LENGTH_LONG);
                                            getMemberList(groupInfo.getGroupId(), false);
                                        } else if (json.has("err")) {
                                            JSONObject errObj = json.getJSONObject("err");
                                            String errorMessage = errObj.getString("errorMessage");
                                            String errorCode = errObj.getString("errorCode");
                                            if (errorCode.equalsIgnoreCase("ERR08")) {
                                            } else {
                                                AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                                }

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Sends a vehicle-group check-in for the given vehicle member's OBD serial id, with this
     * device's position and the status name; the signed-in user's member id goes with it when
     * known.
     */
    public void sendCheckInDataOfVehicleGroupDriver(GroupMember member, final LocationLogParent lastLocation, AppConstants.CheckInStatus checkInStatus) {
        if(mActivity != null) {
            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(mActivity.getString(R.string.checking_in));
            progressDialog.show();
            if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
                AppUtils3.showInternetAlert(mActivity);
                progressDialog.dismiss();
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("parentId", parId);
                if (groupInfo != null) {
                    jsonObject.put("groupId", groupInfo.getGroupId());
                }
                jsonObject.put("latitude", lastLocation.getLatitude());
                jsonObject.put("longitude", lastLocation.getLongitude());
                jsonObject.put("type", checkInStatus.toString());
                jsonObject.put("locationProvider", lastLocation.getProvider());
                jsonObject.put("obdSerialId", member.getObdSerialId());
                if (selfInfo != null) {
                    jsonObject.put("memberId", selfInfo.getMemberId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiClient.getInstance(mActivity).post("https://api.tracker.example/car/check-in", jsonObject, new ResponseCallback2() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (mActivity != null) {
                                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                    try {
                                        JSONObject json = new JSONObject(response.body);
                                        if (json.has("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                                            AppUtils3.showToast(mActivity, "Checkin Successful", Toast.LENGTH_LONG);
                                            getMemberList(groupInfo.getGroupId(), false);
                                        } else if (json.has("err")) {
                                            JSONObject errObj = json.getJSONObject("err");
                                            String errorMessage = errObj.getString("errorMessage");
                                            AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                                }

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Sends a JET member check-in. All member fields are added only when selfInfo is known,
     * otherwise just parentId and groupId go out. The JET driver id comes from the first member
     * whose type string is DRIVER.
     */
    public void sendCheckInDataOfJetCarMember(final LocationLogParent lastLocation, AppConstants.CheckInStatus checkInStatus) {
        if(mActivity != null) {
            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(mActivity.getString(R.string.checking_in));
            progressDialog.show();
            if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
                AppUtils3.showInternetAlert(mActivity);
                progressDialog.dismiss();
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("parentId", parId);
                if (groupInfo != null) {
                    jsonObject.put("groupId", groupInfo.getGroupId());
                }
                if (selfInfo != null) {
                    jsonObject.put("memberId", selfInfo.getMemberId());
                    jsonObject.put("type", checkInStatus.toString());
                    jsonObject.put("jetCheckInId", selfInfo.getJetCheckInId());
                    GroupMember member = null;
                    for (GroupMember groupMember : groupMembers) {
                        if (!TextUtils.isEmpty(groupMember.getMemberType()) && groupMember.getMemberType().equals(AppConstants.MemberType.DRIVER.toString())) {
                            member = groupMember;
                            break;
                        }
                    }
                    if(member != null) {
                        jsonObject.put("jetDriverId", member.getJetDriverId());
                    }
                    // checkinBy is the fixed value "M" for this endpoint, and time is the device
                    // clock in milliseconds.
                    jsonObject.put("checkinBy", "M");
                    jsonObject.put("time", System.currentTimeMillis());
                    jsonObject.put("latitude", lastLocation.getLatitude());
                    jsonObject.put("longitude", lastLocation.getLongitude());
                    // Replaces the earlier "type" value with the enum itself; org.json writes
                    // non-JSON values through toString, so the name sent is the same.
                    jsonObject.put("type", checkInStatus);
                    jsonObject.put("locationProvider", lastLocation.getProvider());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiClient.getInstance(mActivity).post("https://api.tracker.example/jet/member-checkin", jsonObject, new ResponseCallback2() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (mActivity != null) {
                                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                    try {
                                        JSONObject json = new JSONObject(response.body);
                                        if (json.has("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                                            AppUtils3.showToast(mActivity, "CheckIn Successful", Toast.LENGTH_LONG);
                                            getMemberList(groupInfo.getGroupId(), false);
                                        } else if (json.has("err")) {

                                            JSONObject errObj = json.getJSONObject("err");
                                            String errorMessage = errObj.getString("errorMessage");

                                            AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }
            );
        }
    }

    public void sendCheckInViaNFCTAG(final LocationLogParent lastLocation, Long tagMemberId) {

        // Without a known position of this device there is nothing to check in with.
        if(mActivity != null && lastLocation != null) {


            if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
                AppUtils3.showInternetAlert(mActivity);
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("parentId", parId);
                if (groupInfo != null) {
                    jsonObject.put("groupId", groupInfo.getGroupId());
                }
                // The same comma-separated form as the other check-ins (a List would go as "[12]").
                jsonObject.put("memberlist", String.valueOf(tagMemberId));
                // The enum is written through its toString like the other check-in types; there is
                // no progress dialog, and errors are not shown.
                jsonObject.put("latitude", lastLocation.getLatitude());
                jsonObject.put("longitude", lastLocation.getLongitude());
                jsonObject.put("addressType", AppConstants.CheckInStatus.NFCTAG);
                jsonObject.put("locationProvider", lastLocation.getProvider());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiClient.getInstance(mActivity).post("https://api.tracker.example/process-checkin", jsonObject, new ResponseCallback2() {
                @Override
                public void onResponse(ApiResponse response) {
                    // The stored check-in shows in the member list after the refresh.
                    if (mActivity != null && response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS && groupInfo != null) {
                        // Failures and error replies are silent; only a successful reply triggers
                        // the refresh.
                        getMemberList(groupInfo.getGroupId(), false);
                    }
                }
            });
        }
    }

    /**
     * Opens navigation from this device's last fix to the given point; the request is dropped
     * while LocationTracker2 has no fix.
     */
    public void goToGoogle(LocationLogParent lastLocation) {
        if (LocationTracker2.lastLog != null) {
            AppUtils.openGoogleNavigation(mActivity, AppUtils.formatLatLng(LocationTracker2.lastLog.getLatitude(), LocationTracker2.lastLog.getLongitude()), AppUtils.formatLatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        }
    }

    /**
     * ChildPreferences.checkOrRequestPermission is asked for fine and then coarse location; with
     * fine granted and coarse missing, AppUtils.hasLocationPermissions is called, and without fine
     * nothing further happens here.
     */
    public void goToGoogle(Location location, LocationLogParent loc) {

        if (ChildPreferences.checkOrRequestPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (ChildPreferences.checkOrRequestPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AppUtils.openGoogleNavigation(mActivity, AppUtils.formatLatLng(location.getLatitude(), location.getLongitude()), AppUtils.formatLatLng(loc.getLatitude(), loc.getLongitude()));
            } else {
                AppUtils.hasLocationPermissions(mActivity, true, false);
            }
        }
    }

    /**
     * Member and group ids are added only when selfInfo is known; request code 100 has no branch
     * in onActivityResult.
     */
    public void goToFuelLogReportFragment() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", FuelLogReportFragment.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", LocationHomeScreen.this.mActivity.getResources().getString(R.string.fuel_log));
        if (selfInfo != null) {
            intent.putExtra("memberId", selfInfo.getMemberId());
            intent.putExtra("parentId", parId);
            intent.putExtra("groupId", groupInfo.getGroupId());
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Adds the name of the member with the newest valid temperature reading: a value above -1000
     * and a time above 0. Ties go to the later member because the compare uses <=, so with A and B
     * both at time 100, B's name is sent.
     */
    public void goToTemperatureReportFrag() {

        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", TemperatureDeviceList.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", LocationHomeScreen.this.mActivity.getResources().getString(R.string.temperature_log));
        if (selfInfo != null) {
            intent.putExtra("memberId", selfInfo.getMemberId());
            intent.putExtra("groupId", groupInfo.getGroupId());
            GroupMember member = null;
            for (GroupMember groupMember : groupMembers) {
                if (groupMember.getTemperature() != null && groupMember.getTemperature() > -1000 && groupMember.getTempTime() > 0) {
                    if (member == null || member.getTempTime() <= groupMember.getTempTime()) {
                        member = groupMember;
                    }
                }
            }
            if (member != null) {
                intent.putExtra("name", member.getName());
            }

            intent.putExtra("groupId", groupInfo.getGroupId());

        }
        startActivityForResult(intent, 100);
    }

    public void goToAddTemperatureBeaconFrag() {

        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", DetectTemperatureBeaconFrag.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", LocationHomeScreen.this.mActivity.getResources().getString(R.string.add_temperature_beacon));
        if (selfInfo != null) {
            intent.putExtra("memberId", selfInfo.getMemberId());
            intent.putExtra("parentId", parId);
            intent.putExtra("groupId", groupInfo.getGroupId());
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Passes the vehicle member's parentId, not the signed-in user's, along with the group's name,
     * id and creation time.
     */
    public void goToCarIgnitionReportFragment(GroupMember member) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", CarIgnitionReportFragment.class.getSimpleName());
        intent.putExtra("title", groupInfo.getGroupName());
        intent.putExtra("groupId", groupInfo.getGroupId());
        intent.putExtra("createdTime", groupInfo.getCreatedTime());
        intent.putExtra("parentId", member.getParentId());
        startActivityForResult(intent, 116);
    }

    public void goToMaintenanceLogReportFragment() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", MaintenanceLogReportFragment.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", LocationHomeScreen.this.mActivity.getResources().getString(R.string.maintainence_log));
        if (selfInfo != null) {
            intent.putExtra("memberId", selfInfo.getMemberId());
            intent.putExtra("parentId", parId);
            intent.putExtra("groupId", groupInfo.getGroupId());
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Needs only the group id; request code 116 has no branch in onActivityResult.
     */
    public void goToRouteReportFragment() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", RouteReportFragment.class.getSimpleName());
        intent.putExtra("title", LocationHomeScreen.this.mActivity.getResources().getString(R.string.view_route_report));
        intent.putExtra("groupId", groupInfo.getGroupId());
        startActivityForResult(intent, 116);
    }

    public void goToGroupInfoPage() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", GroupInfoFragment.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", LocationHomeScreen.this.mActivity.getResources().getString(R.string.group_info));
        intent.putExtra("groupInfo", groupInfo);
        // A school admin's transfer list (members other than drivers and attenders) replaces the
        // full member list.
        intent.putExtra("memberList", groupMembers);
        // The replacement happens only for school admins inside HomeActivity and only when both
        // filtered lists are non-empty.
        if (groupInfo.getGroupType().equals(AppConstants.GroupType.SCHOOL.toString()) && isAdmin && mActivity instanceof HomeActivity) {
            ArrayList<GroupMember> memberList = filterMemberList(groupMembers);
            ArrayList<GroupInfo> adminGroupList = filterAdminsSchoolGroups(((HomeActivity) mActivity).getGroupList());
            if (!adminGroupList.isEmpty() && !memberList.isEmpty()) {
                intent.putExtra("groupList", adminGroupList);
                intent.putExtra("memberList", memberList);
            }
        }
        // Request code 661 lets onActivityResult pick up a renamed group or a disabled ad flag.
        startActivityForResult(intent, 661);
    }

    /**
     * Returns the SCHOOL groups the signed-in user administers, minus the group on screen, which
     * is excluded by reference.
     */
    public ArrayList<GroupInfo> filterAdminsSchoolGroups(List<BaseGroup> groupInfos) {
        ArrayList<GroupInfo> allGroups = new ArrayList<>();
        for (GroupInfo groupInfo : groupInfos) {
            if (groupInfo.getAdminId() == parId && groupInfo.getGroupType().equals(AppConstants.GroupType.SCHOOL.toString())) {
                if (groupInfo != this.groupInfo) {
                    allGroups.add(groupInfo);
                }
            }
        }
        return allGroups;
    }

    /**
     * Keeps members other than the signed-in user, drivers and attenders; type strings are
     * compared exactly, not ignoring case.
     */
    public ArrayList<GroupMember> filterMemberList(List<GroupMember> members) {
        ArrayList<GroupMember> allMembers = new ArrayList<>();
        for (GroupMember member : members) {
            if (member.getParentId() != parId && !member.getMemberType().equals(AppConstants.MemberType.DRIVER.toString()) && !member.getMemberType().equals(AppConstants.MemberType.ATTENDER.toString())) {
                allMembers.add(member);
            }
        }
        return allMembers;
    }

    /**
     * Returns with request code 659, which triggers a poll.
     */
    public void goToInviteCode() {
        if (groupInfo != null) {
            Intent intent = new Intent(mActivity, CommonActivity.class);
            intent.putExtra("frag_name", GenerateInviteCodeFragment.class.getSimpleName());
            intent.putExtra("groupId", groupInfo.getGroupId());
            intent.putExtra("grpName", groupInfo.getGroupName());
            intent.putExtra("groupInfo", groupInfo);
            intent.putExtra("title", LocationHomeScreen.this.mActivity.getResources().getString(R.string.invite_code_for) + " " + groupInfo.getGroupName());
            startActivityForResult(intent, 659);
        }
    }

    public void goToLocationHistoryFragment(GroupMember groupMember) {
        if (groupInfo != null) {
            Intent intent = new Intent(mActivity, CommonActivity.class);
            intent.putExtra("frag_name", LocationHistoryMemberFragment.class.getSimpleName());
            intent.putExtra("parentId", parId);
            intent.putExtra("memberInfo", groupMember);
            intent.putExtra("title", "Location History");
            intent.putExtra("groupType", groupInfo.getGroupType());
            if (selfInfo != null) {
                intent.putExtra("selfInfo", selfInfo);
            }
            startActivityForResult(intent, 100);
        }
    }

    /**
     * A build for which AppUtils.isMavenBuild holds opens NewBizMeetingCheckInFrag in
     * CommonActivity; every other build opens NewBizzGroupCheckInFrag in AfterHomeActivity.
     * Request code 670 makes onActivityResult reload the check-in state.
     */
    public void goToNewBizzGroupCheckInFrag(GroupMember memberInfo) {
        if (groupInfo != null) {
            Intent intent;

            if(AppUtils.isMavenBuild(mActivity)){
                intent = new Intent(mActivity, CommonActivity.class);
                intent.putExtra("frag_name", NewBizMeetingCheckInFrag.class.getSimpleName());
            } else if (AppUtils.isBusinessBuild(mActivity)){
                intent = new Intent(mActivity, AfterHomeActivity.class);
                intent.putExtra("frag_name", NewBizzGroupCheckInFrag.class.getSimpleName());
            }else{
                intent = new Intent(mActivity, AfterHomeActivity.class);
                intent.putExtra("frag_name", NewBizzGroupCheckInFrag.class.getSimpleName());
            }
            intent.putExtra("parentId", parId);
            if (memberInfo != null) {
                intent.putExtra("memberInfo", memberInfo);
            }
            intent.putExtra("title", "Check in");
            intent.putExtra("groupType", groupInfo.getGroupType());
            intent.putExtra("meetingType", groupInfo.getMeetingType());
            intent.putExtra("groupInfo", groupInfo);
            if (selfInfo != null) {
                intent.putExtra("selfInfo", selfInfo);
            }
            startActivityForResult(intent, 670);
        }
    }

    public void goToDriverCheckInFrag(GroupMember memberInfo) {
        if (groupInfo != null) {
            // Blocks opening the screen when the member's last check-in is FORCE_DROPPED,
            // UNAVAILABLE, or DROPPED by the member themself; a DROPPED made by another member
            // type still opens it. Unknown status or check-in-by strings skip the checks.
            if (memberInfo != null && memberInfo.getCheckInModel() != null && !TextUtils.isEmpty(memberInfo.getCheckInModel().getChkType())) {
                AppConstants.CheckInStatus checkInStatus = AppConstants.CheckInStatus.getCheckInFromString(memberInfo.getCheckInModel().getChkType());
                AppConstants.MemberType checkInBy = AppConstants.MemberType.getMemberTypeFromString(memberInfo.getCheckInModel().getChkInBy());
                if (checkInStatus != null && checkInBy != null) {
                    if (checkInStatus.equals(AppConstants.CheckInStatus.FORCE_DROPPED)) {
                        AppUtils.showToast(mActivity, "Member already force dropped");
                        return;
                    } else if (checkInStatus.equals(AppConstants.CheckInStatus.DROPPED) && checkInBy.equals(AppConstants.MemberType.MEMBER)) {
                        AppUtils.showToast(mActivity, "Member already dropped");
                        return;
                    }
                    else if(checkInStatus.equals(AppConstants.CheckInStatus.UNAVAILABLE)){
                        AppUtils.showToast(mActivity, "Member is unavailable for pickup");
                        return;
                    }
                }
            }

            Intent intent = new Intent(mActivity, CommonActivity.class);
            intent.putExtra("frag_name", DriverCheckInFrag.class.getSimpleName());
            intent.putExtra("parentId", parId);
            if (memberInfo != null) {
                intent.putExtra("memberInfo", memberInfo);
            }
            intent.putExtra("groupInfo", groupInfo);
            intent.putExtra("title", memberInfo.getName());
            intent.putExtra("groupType", groupInfo.getGroupType());
            intent.putExtra("meetingType", groupInfo.getMeetingType());
            intent.putExtra("groupId", groupInfo.getGroupId());
            intent.putExtra("adminId", groupInfo.getAdminId());
            if (selfInfo != null) {
                intent.putExtra("selfInfo", selfInfo);
            }
            // Request code 673 makes onActivityResult run a full refresh.
            startActivityForResult(intent, 673);
        }
    }

    /**
     * Asks the server to remove the member, or with isDeleteGroup to leave and delete the group.
     * On success, removing the signed-in user removes the whole group from HomeActivity, and
     * removing anyone else removes that member's marker; the card itself is removed by
     * showRemoveMemberDialog.
     */
    public void removeMemberFromGroup(final GroupMember memberInfo, boolean isDeleteGroup) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        // The dialog is shown before the network check, so it must be dismissed on this path too.
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            progressDialog.dismiss();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        try {
            jsonObject.put("groupId", groupInfo.getGroupId());
            jsonObject.put("parentId", memberInfo.getParentId());
            jsonObject.put("groupType", groupInfo.getGroupType());
            jsonObject.put("isDeleteGroup", isDeleteGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post("https://api.tracker.example/parent/leave-group", jsonObject, new ResponseCallback2() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (mActivity != null) {
                            if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                if (!TextUtils.isEmpty(response.body)) {
                                    try {
                                        JSONObject json = new JSONObject(response.body);
                                        if (json.has("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                                            if (memberInfo.getParentId() == parId && mActivity instanceof HomeActivity) {
                                                ((HomeActivity) mActivity).removeGroup((GroupInfo) groupInfo);
                                            } else {
                                                if (mapPositions.get(memberInfo.getMemberId()) != null) {
                                                    mapPositions.get(memberInfo.getMemberId()).remove();
                                                    mapPositions.remove(memberInfo.getMemberId());
                                                }
                                            }
                                        } else if (json.has("err")) {
                                            JSONObject errObj = json.getJSONObject("err");
                                            String errorMessage = errObj.getString("errorMessage");
                                            if (!TextUtils.isEmpty(errorMessage)) {
                                                AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Created by startTimer and cancelled by stopTimer; a null value means polling is stopped.
     */
    private Timer locationTime;
    private TimerTask locationTimerTask;

    /**
     * cancel stops future ticks and purge drops cancelled tasks; setting null lets the next
     * startTimer build a fresh Timer, since a cancelled one cannot schedule again.
     */
    private void stopTimer() {
        if (locationTime != null) {
            locationTime.cancel();
            locationTime.purge();
            locationTime = null;
        }
    }

    /**
     * Does nothing while a timer exists, so repeated resumes do not start parallel pollers.
     */
    private void startTimer() {
        if (locationTime == null) {
            locationTimerCount = 0;
            locationTime = new Timer();
            // Each tick posts a LocationHomeScreenPollTick to a Handler created here, which moves
            // getMemberList to the thread that called startTimer: the main thread for onResume
            // and setGroupInfo.
            locationTimerTask = new LocationHomeScreenPoll(this, new Handler());

            // Delay 0 runs the first tick at once and the period gives one tick every 10,000 ms.
            // Fixed-rate scheduling runs ticks missed during a stall back to back afterwards;
            // getMemberList only counts those that find a request in flight.
            locationTime.scheduleAtFixedRate(locationTimerTask, 0L, 10000L);
        }
    }

    /**
     * Sends one of two command strings for the given parentId, picked by isON; there is no network
     * check before posting, and a null response shows the generic server error.
     */
    public void sendMobilizeDataToServer(boolean isON, long parentId) {

        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", parentId);
            if (isON) {
                jsonObject.put("command", "RELAY,0#");
            } else {
                jsonObject.put("command", "RELAY,1#");
            }

        } catch (JSONException e) {

        }

        apiClient.post("https://api.tracker.example/vehicle/command", jsonObject, new ResponseCallback2() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (mActivity != null) {

                            if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {

                                if (response.body != null) {

                                    try {
                                        JSONObject json = new JSONObject(response.body);
                                        if (json.has("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                                            AppUtils3.showToast(mActivity, "SUCCESS", Toast.LENGTH_LONG);

                                        } else if (json.has("err")) {
                                            JSONObject errObj = json.getJSONObject("err");
                                            String errorMessage = errObj.getString("errorMessage");

                                            AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                            }

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Acts only on ClientRegistry notifications carrying a Position, outside COURIER groups, and
     * only while the fragment is visible. On the UI thread it moves the signed-in user's marker
     * and, when the rounded position changed, updates their log, rebinds the cards and re-centres
     * single-member groups.
     */
    @Override
    public void update(Observable observable, final Object data) {


        if(mActivity != null) {
            if (observable instanceof ClientRegistry){
                if (data != null && groupInfo != null && !groupInfo.getGroupType().equalsIgnoreCase(AppConstants.GroupType.COURIER.toString())) {
                    final Position position = (Position) data;
                    if (this.isVisible()) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());

                                if (selfInfo != null) {
                                    boolean isJETOrEWAYEnum = groupInfo.getGroupType().equals(AppConstants.GroupType.JET.toString()) || groupInfo.getGroupType().equals(AppConstants.GroupType.EWAY.toString());

                                    // JET and EWAY members keep the server's position, matching
                                    // the rule in checkAndHandleJsonForSingleMember.
                                    boolean isJetOrEwayMember = (isJETOrEWAYEnum && selfInfo.isMember());

                                    boolean isFlag = false;
                                    // Set only when the rounded position differs from the stored
                                    // one; no cards are rebound otherwise.
                                    boolean noLActChange = false;

                                    if (!selfInfo.isVehicle() && !isJetOrEwayMember) {

                                        Marker marker = mapPositions.get(selfInfo.getMemberId());

                                        if (marker != null && marker.isVisible()) {
                                            // Animation lasts TimeUnit.SECONDS.toMillis(2) / 10 =
                                            // 200 ms, short enough to finish before the next
                                            // position arrives.
                                            ViewBinder.animateMarkerWithDuration(marker, latLng, new LatLngInterpolator.LinearLatLngInterpolator(), TimeUnit.SECONDS.toMillis(2) / 10);
                                        } else {
                                            // A missing or hidden marker leads to a full redraw
                                            // below, so the marker is recreated.
                                            isFlag = true;
                                        }

                                        double latitude = AppUtils.roundTo4Places(latLng.latitude);
                                        double longitude = AppUtils.roundTo4Places(latLng.longitude);
                                        // Both stay 0 when there is no log yet, so any non-zero
                                        // first fix counts as a change.
                                        double selfLastLat = 0;
                                        double selfLastLong = 0;
                                        LocationLogParent locationLogParent = selfInfo.getLocationLog();
                                        if(locationLogParent == null){
                                            selfInfo.setLocationLog(new LocationLogParent());
                                        } else {
                                            selfLastLat = AppUtils.roundTo4Places(selfInfo.getLocationLog().getLatitude());
                                            selfLastLong = AppUtils.roundTo4Places(selfInfo.getLocationLog().getLongitude());
                                        }

                                        if (latitude != selfLastLat || longitude != selfLastLong) {
                                            selfInfo.getLocationLog().setLatitude(latitude);
                                            selfInfo.getLocationLog().setLongitude(longitude);
                                            selfInfo.getLocationLog().setBatteryLevel(position.getBatteryLevel());
                                            selfInfo.getLocationLog().setStartTime(position.getTime());
                                            // -1 makes the next card bind resolve the address for
                                            // the new position.
                                            selfInfo.setAddressStatus(-1);
                                            noLActChange = true;
                                        }
                                    }

                                    if (noLActChange) {
                                        if (cardAdapter != null) {
                                            cardAdapter.notifyDataSetChanged();
                                            markLocations(isFlag);
                                        }

                                        // A single-member group re-centres on this device at zoom
                                        // 14 after each move.
                                        if (groupMembers.size() == 1) {
                                            if (mMap != null) {
                                                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(14).build();
                                                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else {
            Logger.debug("LocationHomeScreen", "pubnub callback mActivity is null");
        }
    }

    /**
     * Fetches a directions response in the background, decodes the first route's overview polyline
     * and draws it red, 10 px wide. Any failure or an empty result draws nothing, and several
     * calls add several polylines.
     */
    public void setPolyLineCode(final String url) {

        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }

        new AsyncTask<String, String, List<LatLng>>() {
            @Override
            protected List<LatLng> doInBackground(String... params) {
                try {
                    String json = ApiClient.fetchUrl(url);

                    JSONObject object = new JSONObject(json);
                    JSONArray routes = object.optJSONArray("routes");

                    // Only the first route is used; a response without routes or without an
                    // overview returns null.
                    if (routes != null && routes.optJSONObject(0) != null && routes.optJSONObject(0).optJSONObject("overview_polyline") != null) {
                        String code = routes.optJSONObject(0).optJSONObject("overview_polyline").optString("points");
                        return decodePolyline(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<LatLng> decodedPoints) {
                super.onPostExecute(decodedPoints);
                if (mMap != null && decodedPoints != null && !decodedPoints.isEmpty()) {
                    PolylineOptions polyLine = new PolylineOptions();
                    polyLine.color(Color.RED);
                    polyLine.width(10);
                    polyLine.addAll(decodedPoints);
                    mMap.addPolyline(polyLine);
                }
            }

            // decodes an encoded polyline of the directions response
            private List<LatLng> decodePolyline(String encoded) {
                // Each value is stored as 5-bit chunks offset by 63, the 0x20 bit marking that
                // more chunks follow; the lowest bit of the result marks a negative value and the
                // rest is the magnitude. Values are deltas summed into lat and lng and divided by
                // 1E5. Example: "A@" gives 'A' = 65 - 63 = 2, even, so lat += 1, and '@' = 1, odd,
                // so lng += ~0 = -1, that is the point 0.00001, -0.00001.
                List<LatLng> points = new ArrayList<>();
                int index = 0;
                int lat = 0;
                int lng = 0;
                while (index < encoded.length()) {
                    int shift = 0;
                    int result = 0;
                    int value;
                    do {
                        value = encoded.charAt(index++) - 63;
                        result |= (value & 0x1f) << shift;
                        shift += 5;
                    } while (value >= 0x20);
                    lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

                    shift = 0;
                    result = 0;
                    do {
                        value = encoded.charAt(index++) - 63;
                        result |= (value & 0x1f) << shift;
                        shift += 5;
                    } while (value >= 0x20);
                    lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

                    points.add(new LatLng(lat / 1E5, lng / 1E5));
                }
                return points;
            }
        }.execute(new String[0]);
    }

    /**
     * Fetches distance and duration from the distance URL in the background with
     * DirectionsParser.summarize and writes them into the holder passed in; a failed fetch leaves
     * both fields as empty strings.
     */
    public void getTravelTime(final String distanceUrlF, final CardAdapter.DriverViewHolder holder) {
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }

        new AsyncTask<String, String, String>() {
            MarkerOptions markerOptions = new MarkerOptions();
            String distance = "";
            String duration = "";

            @Override
            protected String doInBackground(String... params) {

                return fetchTravelInfo();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (mActivity != null) {

                    // From API 17 the text is not set once the host activity is destroyed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed()) return;

                    holder.latitudeText.setText(mActivity.getResources().getString(R.string.distance_from_you) + " " + distance);
                    holder.longitudeText.setText(mActivity.getResources().getString(R.string.eta_lbl) + duration);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            private String fetchTravelInfo() {

                try {
                    String output = ApiClient.fetchUrl(distanceUrlF);

                    JSONObject jsonObject = new JSONObject(output);

                    new DirectionsParser();

                    HashMap<String, String> distanceInfo = DirectionsParser.summarize(jsonObject);
                    distance = distanceInfo.get("distance");
                    duration = distanceInfo.get("duration");

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();

    }

    /**
     * Shows a non-cancellable dialog and starts the 5-second countdown; when the countdown ends,
     * PanicCountDownTimer sends the panic message, and the cancel button stops it with a snackbar.
     * One timer is shared by all dialogs, so start() restarts the count each time.
     */
    public void panicAlertDialog(){
        dialogPanic = new SingleShowDialog(mActivity);
        dialogPanic.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPanic.setContentView(R.layout.panic_alert);
        dialogPanic.setCancelable(false);
        dialogPanic.setCanceledOnTouchOutside(false);

        panicTimeLeft = dialogPanic.findViewById(R.id.panic_time_left);
        CustomFontButton btnCancelPanic = dialogPanic.findViewById(R.id.panic_cancel);
        if(countDownTimer == null){
            // 5000 ms total with 1000 ms ticks; each tick writes the remaining whole seconds into
            // panicTimeLeft.
            countDownTimer = new PanicCountDownTimer(5000, 1000);
        }
        countDownTimer.start();
        dialogPanic.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel (DialogInterface dialog){
                countDownTimer.cancel();
                dialogPanic.dismiss();
            }
        });
        btnCancelPanic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View view){
                if(mActivity != null){
                    countDownTimer.cancel();
                    AppUtils.showSnackbar(mActivity, mActivity.getResources().getString(R.string.panic_message_canceled));
                }
                if(dialogPanic != null){
                    dialogPanic.dismiss();
                }

            }
        });

        dialogPanic.show();

    }

  /**
   * Builds the panic request; without selfInfo a snackbar asks for a valid group, yet the request
   * is still sent with only parentId. Without network a retry prompt is shown whose start() sends
   * the same JSON.
   */
  public void sendPanicMessagePubNub() {

      final JSONObject jsonObject = new JSONObject();
      try {
          jsonObject.put("parentId", parId);
          if (selfInfo != null) {
              jsonObject.put("type", MessageType.PANIC_REQUEST.ordinal());
              jsonObject.put("memberId", selfInfo.getMemberId());
          } else {
              AppUtils.showSnackbar(mActivity, mActivity.getResources().getString(R.string.pls_select_valig_group));
          }
          if (!AppUtils2.isNetworkConnected(mActivity)) {
              Lifecycle lifecycle = new Lifecycle() {


                  @Override
                  public void start() {
                      sendPanicMsgViaUrl(jsonObject);
                  }

                  @Override
                  public void stop() {
                  }
              };
              AppUtils3.showInternetRetry(mActivity, lifecycle);
          } else {
              sendPanicMsgViaUrl(jsonObject);
          }



      } catch (JSONException e) {
          e.printStackTrace();
      }


  }

    /**
     * Posts the panic JSON; success shows a toast, a failure shows the server message and a null
     * response shows the generic server error.
     */
    public void sendPanicMsgViaUrl(JSONObject jsonObject) {
        ApiClient.getInstance(mActivity).post("https://api.tracker.example/panic-feature", jsonObject, new ResponseCallback2() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (mActivity != null) {
                            if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                if (!TextUtils.isEmpty(response.body)) {
                                    try {
                                        JSONObject json = new JSONObject(response.body);
                                        if (json.has("status") && json.getString("status").equalsIgnoreCase("SUCCESS")) {
                                            AppUtils3.showToast(mActivity, "Panic message sent", Toast.LENGTH_SHORT);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        );
    }

    private boolean isAdmin = false;

    private boolean isFromGroup = false;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getItemId();
        return super.onContextItemSelected(item);
    }

    /**
     * Geocodes a member's position on a pool thread. onPreExecute stores null under the position
     * key to mark the lookup as running; success writes the address to the member's log, to the
     * TextView only if its tag is still this member, and into the cache, while failure removes the
     * key so a later bind can retry.
     */
    public void getAddressFromLocation(final GroupMember member, final TextView txtLocationName) {

        @SuppressWarnings("unchecked") AsyncTask<String, String, String> task = new AsyncTask() {
            CustomLatLng latLng;

            @Override
            protected Object doInBackground(Object[] params) {

                return lookupAddress();
            }

            @Override
            protected void onPostExecute(Object object) {
                String addressFromCurrentLocation = (String) object;
                super.onPostExecute(addressFromCurrentLocation);
                if (mActivity != null && !TextUtils.isEmpty(addressFromCurrentLocation)) {
                    member.getLocationLog().setAddressString(addressFromCurrentLocation);
                    Object memberInfoT = txtLocationName.getTag();
                    if (memberInfoT != null && memberInfoT.equals(member)) {
                        txtLocationName.setText(addressFromCurrentLocation);
                    }
                    addressHashMap.put(latLng.toString(), addressFromCurrentLocation);
                    return;
                }
                if (addressHashMap.containsKey(latLng.toString())) {
                    addressHashMap.remove(latLng.toString());
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Computed on the main thread before the background work, so the key matches the
                // position at the time the lookup started.
                latLng = new CustomLatLng(member.getLocationLog().getLatitude(), member.getLocationLog().getLongitude());
                addressHashMap.put(latLng.toString(), null);
            }

            private String lookupAddress() {
                // Raises this pool thread's priority so addresses show sooner.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
                try {
                    if (mActivity != null) {
                        Locale locale = mActivity.getResources().getConfiguration().locale;
                        if (locale == null) {
                            locale = Locale.getDefault();
                        }
                        Geocoder geocoder;
                        List<Address> addresses;
                        geocoder = new Geocoder(mActivity, locale);
                        // Asks for one result; the Geocoder throws IOException when its service is
                        // unavailable, which is caught below.
                        addresses = geocoder.getFromLocation(member.getLocationLog().getLatitude(), member.getLocationLog().getLongitude(), 1);
                        StringBuilder stringBuilder = new StringBuilder("");
                        Address address = null;
                        if (addresses != null && addresses.size() > 0) {
                            address = addresses.get(0);
                        }

                        if (address != null) {
                            int i = 0;
                            while (i <= address.getMaxAddressLineIndex()) {
                                // Joins every address line with ", ": lines "1 Main St" and
                                // "Springfield" give "1 Main St, Springfield" once the trailing
                                // separator is cut below.
                                stringBuilder.append(address.getAddressLine(i)).append(", ");
                                i++;
                            }
                        }

                        // An empty builder has nothing to cut and is returned as an empty string,
                        // which onPostExecute treats as a failure.
                        if (stringBuilder.length() >= 2) {
                            stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
                        }
                        return stringBuilder.toString();
                    }
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        // The thread pool lets several lookups run at once; plain execute would run them one after
        // another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            task.execute(new String[0]);
        }
    }

    /**
     * Confirms removing a member, or leaving when the member is the signed-in user; the positive
     * button checks that the fragment is still active before sending.
     */
    public void showRemoveMemberDialog(final GroupMember memberInfo, final int position) {
        if(mActivity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            if (parId == memberInfo.getParentId()) {
                builder.setMessage(mActivity.getResources().getString(R.string.do_you_want_to_leave));
            } else {
                builder.setMessage(mActivity.getResources().getString(R.string.do_you_want_to_remove));
            }
            builder.setCancelable(true);
            builder.setPositiveButton(mActivity.getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (AppUtils.isFragmentActive(LocationHomeScreen.this)) {
                                removeMemberFromGroup(memberInfo, false);
                                // The row is removed locally right away, without waiting for the
                                // server. Removing by member covers a list that changed since the
                                // row was bound.
                                if (groupMembers.remove(memberInfo)) {
                                    cardAdapter.notifyDataSetChanged();
                                }
                            }
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(mActivity.getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * One card per member, plus a footer row for BUSINESS and NEW_BIZZ groups once selfInfo is
     * known. The view type depends on the classes of both the signed-in user and the row's member,
     * and every bind ends by letting the controller attach click handling.
     */
    public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Reads the check-in state because the footer bind needs checkInModel.
         */
        public CardAdapter() {
            checkInModel = AppUtils.getCheckIn();
        }

        /**
         * TYPE_FOOTER and any type not listed get the add-meeting holder. The speedometer row
         * inflates with the parent's context, the others with mActivity.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            if (viewType == TYPE_ADMIN) {
                View v = LayoutInflater.from(mActivity).inflate(R.layout.item_admin_member, parent, false);
                return new ContextMenuViewHolder(v);
            } else if (viewType == TYPE_CHECKIN) {
                View v = LayoutInflater.from(mActivity).inflate(R.layout.item_check_in_member, parent, false);
                return new CheckInViewHolder(v);
            } else if (viewType == TYPE_THREE_DOT) {
                View v = LayoutInflater.from(mActivity).inflate(R.layout.item_new_biz_member, parent, false);
                return new ThreeDotViewHolder(v);
            } else if (viewType == TYPE_DRIVER) {
                View v = LayoutInflater.from(mActivity).inflate(R.layout.item_driver_member, parent, false);
                return new DriverViewHolder(v);
            }else if(viewType == TYPE_VEHICLE){
                View v = LayoutInflater.from(context).inflate(R.layout.item_speedo_meter, parent, false);
                return new SpeedoMeterViewHolder(v);
            }
            View v = LayoutInflater.from(mActivity).inflate(R.layout.item_add_new_meeting, parent, false);
            return new AddMeetingViewHolder(v);
        }

        /**
         * Three members in a business group with selfInfo set give 4 rows, and position 3 is the
         * footer; without selfInfo there is no footer.
         */
        @Override
        public int getItemCount() {
            if (selfInfo != null && groupInfo != null && (groupInfo.getGroupType().equalsIgnoreCase(AppConstants.GroupType.BUSINESS.toString())
                    || groupInfo.getGroupType().equalsIgnoreCase(AppConstants.GroupType.NEW_BIZZ.toString()))) {
                return groupMembers.size() + 1;
            } else {
                return groupMembers.size();
            }
        }


        /**
         * The footer test comes first so the extra position never indexes groupMembers. An
         * AdultMember user sees their own card as admin and every other card as check-in. Driver,
         * family and child users see three-dot cards for family and contact members, for their own
         * family card, and for child members respectively. Otherwise adults show as driver,
         * vehicles as speedometer and vehicle owners as check-in. instanceof checks run in order,
         * so a subclass is caught by the first branch it matches.
         */
        @Override
        public int getItemViewType(int position) {
            boolean isItemFooter = position == groupMembers.size();

            if (isItemFooter) {
                return TYPE_FOOTER;
            }
            if (selfInfo instanceof AdultMember) {
                if (groupMembers.get(position).equals(selfInfo)) {
                    return TYPE_ADMIN;
                } else
                    return TYPE_CHECKIN;
            } else if (selfInfo instanceof GuestMember) {
                Member member = (Member) groupMembers.get(position);
                if (member instanceof AdultMember) {
                    return TYPE_DRIVER;
                }else if(member instanceof VehicleMember) {
                    return TYPE_VEHICLE;
                }else if (member instanceof VehicleOwnerMember) {
                    return TYPE_CHECKIN;
                } else {
                    return TYPE_ADMIN;
                }
            } else if (selfInfo instanceof SimpleMember) {
                Member member = (Member) groupMembers.get(position);
                if (member instanceof AdultMember) {
                    return TYPE_DRIVER;
                }else if(member instanceof VehicleMember) {
                    return TYPE_VEHICLE;
                }else if (member instanceof VehicleOwnerMember) {
                    return TYPE_CHECKIN;
                } else {
                    return TYPE_ADMIN;
                }
            } else if (selfInfo instanceof ParentMember) {
                Member member = (Member) groupMembers.get(position);
                if (member instanceof AdultMember) {
                    return TYPE_DRIVER;
                }else if(member instanceof VehicleMember) {
                    return TYPE_VEHICLE;
                }else if (member instanceof VehicleOwnerMember) {
                    return TYPE_CHECKIN;
                } else {
                    return TYPE_ADMIN;
                }
            } else if(selfInfo instanceof DriverMember) {
                Member member = (Member) groupMembers.get(position);
                if (member instanceof FamilyMember) {
                    return TYPE_THREE_DOT;
                } else if (member instanceof ContactMember){
                    return TYPE_THREE_DOT;
                } else if (member instanceof AdultMember) {
                    return TYPE_DRIVER;
                } else if(member instanceof VehicleMember) {
                    return TYPE_VEHICLE;
                }else if (member instanceof VehicleOwnerMember) {
                    return TYPE_CHECKIN;
                } else {
                    return TYPE_ADMIN;
                }
            } else if (selfInfo instanceof FamilyMember) {
                Member member = (Member) groupMembers.get(position);
                if (member instanceof FamilyMember && selfInfo.equals(member)) {
                    return TYPE_THREE_DOT;
                } else if (member instanceof AdultMember) {
                    return TYPE_DRIVER;
                } else if(member instanceof VehicleMember) {
                    return TYPE_VEHICLE;
                }else if (member instanceof VehicleOwnerMember) {
                    return TYPE_CHECKIN;
                } else {
                    return TYPE_CHECKIN;
                }
            } else if (selfInfo instanceof ChildMember) {
                Member member = (Member) groupMembers.get(position);
                if(member instanceof ChildMember) {
                    return TYPE_THREE_DOT;
                }else if (member instanceof AdultMember) {
                    return TYPE_DRIVER;
                } else if(member instanceof VehicleMember) {
                    return TYPE_VEHICLE;
                }else if (member instanceof VehicleOwnerMember) {
                    return TYPE_CHECKIN;
                } else {
                    return TYPE_ADMIN;
                }
            } else {
                Member member = (Member) groupMembers.get(position);
                if (member instanceof AdultMember) {
                    return TYPE_DRIVER;
                } else if(member instanceof VehicleMember) {
                    return TYPE_VEHICLE;
                }else if (member instanceof VehicleOwnerMember) {
                    return TYPE_CHECKIN;
                } else {
                    return TYPE_DRIVER;
                }
            }
        }

        /**
         * Binds the footer, speedometer, admin, three-dot, driver or check-in layout by holder
         * class; holder classes extend each other, so the order of the instanceof checks decides
         * which branch a holder takes.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof AddMeetingViewHolder) {
                AddMeetingViewHolder viewHolder = (AddMeetingViewHolder) holder;
                viewHolder.label.setTextColor(Color.WHITE);
                // Meeting id 0 means no meeting is running: green start label; any other id shows
                // the red end label.
                if (checkInModel.getMeetingId() == 0) {
                    viewHolder.label.setText(mActivity.getString(R.string.start_meeting));
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.green_500));
                } else {
                    viewHolder.label.setText(mActivity.getString(R.string.end_meeting));
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.error_red));
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToNewBizzGroupCheckInFrag(null);
                    }
                });
                return;
            }
            // Only reached for member rows, because the footer returned above.
            Member memberInfo = (Member) groupMembers.get(position);
            if (holder instanceof SpeedoMeterViewHolder) {
                final SpeedoMeterViewHolder speedHolder = (SpeedoMeterViewHolder) holder;
                if (!TextUtils.isEmpty(memberInfo.getName())) {
                    speedHolder.name.setText(memberInfo.getName());
                } else if (!TextUtils.isEmpty(memberInfo.getEmailId())) {
                    speedHolder.name.setText(memberInfo.getEmailId());
                }

                // Same address protocol as bindLastLocation: an empty address resolves one, -1
                // shows the stale text and resolves again, and any other status shows the stored
                // text.
                if (memberInfo.getLocationLog() != null) {
                    if (TextUtils.isEmpty(memberInfo.getLocationLog().getAddressString())) {
                        resolveAddress(memberInfo, speedHolder);
                        memberInfo.setAddressStatus(0);
                    } else {
                        if (memberInfo.getAddressStatus() == -1) {
                            speedHolder.latitudeText.setText(memberInfo.getLocationLog().getAddressString());
                            memberInfo.setAddressStatus(0);
                            resolveAddress(memberInfo, speedHolder);
                        } else {
                            speedHolder.latitudeText.setText(memberInfo.getLocationLog().getAddressString());
                        }
                    }
                }
            } else if (holder instanceof ContextMenuViewHolder) {
                ContextMenuViewHolder contextMenuHolder = (ContextMenuViewHolder) holder;

                bindLastLocation(memberInfo, contextMenuHolder);
                if (memberInfo.isDeleteVisible()) {
                    contextMenuHolder.trashButton.setVisibility(View.VISIBLE);
                } else {
                    contextMenuHolder.trashButton.setVisibility(View.INVISIBLE);
                }

                bindDeleteButton(contextMenuHolder, memberInfo, position);
            } else if (holder instanceof ThreeDotViewHolder) {
                ThreeDotViewHolder threeDotHolder = (ThreeDotViewHolder) holder;

                bindLastLocation(memberInfo, threeDotHolder);
            } else if (holder instanceof DriverViewHolder) {
                DriverViewHolder driverHolder = (DriverViewHolder) holder;

                // Clears text and tag first because holders are recycled, and a late address or
                // travel-time result must not land on the wrong member.
                driverHolder.latitudeText.setTag(null);
                driverHolder.latitudeText.setText("");
                driverHolder.longitudeText.setText("");
                // Travel time is fetched again on every bind while the group has a distance URL.
                if(!TextUtils.isEmpty(groupInfo.getDistanceUrl())) {
                    getTravelTime(groupInfo.getDistanceUrl() + "&key=" + mActivity.getResources().getString(R.string.google_api_key), driverHolder);
                }

                if (memberInfo.isDeleteVisible()) {
                    driverHolder.trashButton.setVisibility(View.VISIBLE);
                } else {
                    driverHolder.trashButton.setVisibility(View.INVISIBLE);
                }

                bindDeleteButton(driverHolder, memberInfo, position);
            } else if (holder instanceof CheckInViewHolder) {
                CheckInViewHolder checkInHolder = (CheckInViewHolder) holder;

                if (memberInfo.getCheckInType() != null) {
                    // Shows only the first character of the check-in type's name.
                    checkInHolder.checkInTypeText.setText("" + memberInfo.getCheckInType().toString().charAt(0));
                } else {
                    checkInHolder.checkInTypeText.setText(null);
                }

                // -1 means not selected and hides the tick; any other value shows it.
                if (memberInfo.getSelected() == -1) {
                    checkInHolder.tick.setVisibility(View.GONE);
                } else {
                    checkInHolder.tick.setVisibility(View.VISIBLE);
                }

                bindLastLocation(memberInfo, checkInHolder);
            }

            // Runs last for every member row, so the controller can override listeners set above.
            groupController.setItemClickListener(LocationHomeScreen.this, memberInfo, holder, position);
        }

        /**
         * Shows the member's address: an empty one starts a lookup, status -1 shows the stale text
         * and starts a new lookup, and any other status shows the stored text. Battery state is
         * shown only on driver-style holders, including the three-dot and admin ones.
         */
        private void bindLastLocation(GroupMember memberInfo, CheckInViewHolder holder) {
            if (memberInfo.getLocationLog() != null) {

                LocationLogParent loc = memberInfo.getLocationLog();
                if (holder instanceof DriverViewHolder) {
                    setBatteryIcon((DriverViewHolder) holder, loc.getBatteryLevel());
                }

                if (TextUtils.isEmpty(loc.getAddressString())) {
                    resolveAddress(memberInfo, holder);
                    memberInfo.setAddressStatus(0);
                } else {

                    if (memberInfo.getAddressStatus() != -1) {
                        holder.latitudeText.setText(loc.getAddressString());
                    } else {
                        holder.latitudeText.setText(loc.getAddressString());
                        memberInfo.setAddressStatus(0);
                        resolveAddress(memberInfo, holder);
                    }

                }
            } else {
                if (holder instanceof DriverViewHolder) {
                    // A member without a log shows battery 0 and an empty address.
                    setBatteryIcon((DriverViewHolder) holder, 0);
                }
                holder.latitudeText.setTag(null);
                holder.latitudeText.setText("");
            }
        }

        /**
         * Picks the highest icon whose bound the level does not exceed: 45 shows the 50 icon, 81
         * the 90 icon, and 20 or less, including 0, the 20 icon. The last branch takes every level
         * above 80, so an icon is set for any input.
         */
        private void setBatteryIcon(DriverViewHolder holder, int battary) {
            holder.batteryText.setText("" + battary);
            if (battary <= 20) {
                holder.batteryImage.setImageResource(R.drawable.battery_20_black_24dp);
            } else if (battary <= 30) {
                holder.batteryImage.setImageResource(R.drawable.battery_30_black_24dp);
            } else if (battary <= 50) {
                holder.batteryImage.setImageResource(R.drawable.battery_50_black_24dp);
            } else if (battary <= 60) {
                holder.batteryImage.setImageResource(R.drawable.battery_60_black_24dp);
            } else if (battary <= 80) {
                holder.batteryImage.setImageResource(R.drawable.battery_80_black_24dp);
            } else if (battary > 80) {
                holder.batteryImage.setImageResource(R.drawable.battery_90_black_24dp);
            }
        }

        /**
         * The position is captured at bind time and passed to showRemoveMemberDialog, which
         * removes the member itself.
         */
        private void bindDeleteButton(DriverViewHolder holder, final Member memberInfo, final int position) {
            // Rebinding replaces the listener, so the last bind's member and position are used.
            holder.trashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveMemberDialog(memberInfo, position);
                }
            });
        }

        /**
         * Uses the address cache before the geocoder. A cached address is shown and stored on the
         * member; a cached null means a lookup is running, so the text is blanked, the key removed
         * and checked again after 2 seconds, and only a successful lookup puts it back. A miss
         * tags the view with the member, shows the old text and starts a lookup.
         */
        private void resolveAddress(final GroupMember memberInfo, final CheckInViewHolder holder) {
            if (memberInfo.hasLocation()) {
                final CustomLatLng latLng = new CustomLatLng(memberInfo.getLocationLog().getLatitude(), memberInfo.getLocationLog().getLongitude());
                if (addressHashMap.containsKey(latLng.toString())) {
                    holder.latitudeText.setTag(null);
                    String address = addressHashMap.get(latLng.toString());
                    if (!TextUtils.isEmpty(address)) {
                        holder.latitudeText.setText(address);
                        memberInfo.getLocationLog().setAddressString(address);
                    } else {
                        // a lookup is still running, check its result again later
                        holder.latitudeText.setText("");
                        addressHashMap.remove(latLng.toString());
                        final Runnable runnable = new Runnable() {
                            public void run() {
                                if (addressHashMap.containsKey(latLng.toString())) {
                                    holder.latitudeText.setTag(null);
                                    String address = addressHashMap.get(latLng.toString());
                                    if (!TextUtils.isEmpty(address)) {
                                        holder.latitudeText.setText(address);
                                        memberInfo.getLocationLog().setAddressString(address);
                                    }
                                }
                            }
                        };

                        holder.latitudeText.postDelayed(runnable, 2000);
                    }
                } else {
                    // The tag ties this view to the member; getAddressFromLocation writes its
                    // result only while the tag still equals that member.
                    holder.latitudeText.setTag(memberInfo);
                    holder.latitudeText.setText(memberInfo.getLocationLog().getAddressString());
                    getAddressFromLocation(memberInfo, holder.latitudeText);
                }
            } else {
                holder.latitudeText.setTag(null);
                holder.latitudeText.setText("");
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever rows shift.
            return position;
        }

        /**
         * Adds the battery views and the trash button used by driver, three-dot and admin rows.
         */
        public class DriverViewHolder extends CheckInViewHolder {
            public CustomFontTextView batteryText;
            public CustomFontTextView trashButton;
            public ImageView batteryImage;

            public DriverViewHolder(View view) {
                super(view);
                batteryText = view.findViewById(R.id.battery_tv);
                trashButton = view.findViewById(R.id.ivTrash);
                batteryImage = view.findViewById(R.id.batImageView);
            }
        }

        /**
         * Adds the three-dot text on top of the driver holder's views.
         */
        public class ThreeDotViewHolder extends DriverViewHolder {
            public CustomFontTextView  threeDotsText;

            public ThreeDotViewHolder(View view) {
                super(view);
                batteryText = view.findViewById(R.id.battery_tv);
                threeDotsText = view.findViewById(R.id.tv_three_dots);
                batteryImage = view.findViewById(R.id.batImageView);
            }
        }

        /**
         * Holds the speed display and three-dot text for vehicle rows.
         */
        public class SpeedoMeterViewHolder extends CheckInViewHolder {
            public DigitSpeedView speedView;
            public CustomFontTextView  threeDotsText;
            public View speedLayout;

            public SpeedoMeterViewHolder(View view) {
                super(view);
                speedView = view.findViewById(R.id.speedView);
                speedLayout = view.findViewById(R.id.rl_speedView);
                threeDotsText = view.findViewById(R.id.tv_three_dots);
            }
        }

        /**
         * The long-press menu lists its two items only when the row view has a tag; selecting
         * either returns true, marking the click handled with no other action.
         */
        final class ContextMenuViewHolder extends DriverViewHolder implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
            public ContextMenuViewHolder(View v) {
                super(v);
                v.setOnCreateContextMenuListener(this);
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("Select The Action");
                if (v.getTag() != null) {
                    MenuItem itemAssignDriver = menu.add(Menu.NONE, 0, 0, "Assign Driver");
                    itemAssignDriver.setOnMenuItemClickListener(this);

                    MenuItem itemAssignLady = menu.add(Menu.NONE, 1, 0, "Assign Lady Attendant");
                    itemAssignLady.setOnMenuItemClickListener(this);
                }
                Logger.debug("LocationHomeScreen", menu + "---" + v.getId() + "----------" + menuInfo);
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        return true;
                    case 1:
                        return true;
                    default:
                        break;
                }


                return false;
            }
        }

        /**
         * Base holder shared by all member rows; views whose id is missing from a layout stay
         * null, since findViewById returns null.
         */
        public class CheckInViewHolder extends RecyclerView.ViewHolder {
            public CustomFontTextView name;
            public ImageView profilePic;
            public CustomFontTextView tick;
            public CustomFontTextView latitudeText;
            public CustomFontTextView longitudeText;
            public CustomFontTextView checkInTypeText;
            public CustomFontTextView dateText;

            public CheckInViewHolder(View view) {
                super(view);
                profilePic = view.findViewById(R.id.iv_prof_pic);
                name = view.findViewById(R.id.tv_prof_name);
                tick = view.findViewById(R.id.ivTick);
                latitudeText = view.findViewById(R.id.tv_last_loc_latitude);
                longitudeText = view.findViewById(R.id.tv_last_loc_longitude);
                checkInTypeText = view.findViewById(R.id.tvCheckInType);
                dateText = view.findViewById(R.id.tvDate);
            }
        }

        /**
         * Footer row holder; its label switches between the start and end meeting text.
         */
        final class AddMeetingViewHolder extends RecyclerView.ViewHolder {

            public TextView label;

            public AddMeetingViewHolder(View view) {
                super(view);
                label = view.findViewById(R.id.tv_label);
            }
        }
    }

    /**
     * Drives the panic dialog: each tick updates the seconds text, and the finish sends the
     * message and closes the dialog.
     */
    private final class PanicCountDownTimer extends CountDownTimer {

        public PanicCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Sends only while a dialog exists and SingleShowDialog.firstShow is false; otherwise
            // the finish does nothing.
            if (dialogPanic != null && !SingleShowDialog.firstShow) {
                sendPanicMessagePubNub();
                dialogPanic.dismiss();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 3,999 ms left shows "3 Seconds".
            panicTimeLeft.setText("Panic Message Sending in " + millisUntilFinished / 1000 + " Seconds");
        }
    }
}
