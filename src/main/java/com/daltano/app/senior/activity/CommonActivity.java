/*
 * Hosts exactly one screen fragment inside a generic toolbar activity. It picks the fragment class
 * by comparing the intent's "frag_name" extra with each candidate's simple class name. setupViews
 * reads the extras and sets the toolbar title; then, unless an attached fragment already holds
 * that tag, it creates the matching fragment, gives it the whole extras bundle as arguments and
 * replaces the container's content with it under that same tag. A missing, empty or unmatched name
 * finishes the activity. The stored tag lets onOptionsItemSelected and onBackPressed find the
 * hosted fragment and give it the first chance at menu and back events, while activity results go
 * to every added fragment.
 */
package com.daltano.app.senior.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.custom.LifecycleActivity;
import com.daltano.app.senior.fragments.ABCDemoFragment;
import com.daltano.app.senior.fragments.AboutUs;
import com.daltano.app.senior.fragments.AddCarDeviceFragment;
import com.daltano.app.senior.fragments.AddCircleFragment;
import com.daltano.app.senior.fragments.AddMemberFrag;
import com.daltano.app.senior.fragments.AddNewBizRouteStopFrag;
import com.daltano.app.senior.fragments.AddOrEditOrderFrag;
import com.daltano.app.senior.fragments.AddRouteAndStopsFragment;
import com.daltano.app.senior.fragments.AddRouteFrag;
import com.daltano.app.senior.fragments.AddSecondaryEmailAddress;
import com.daltano.app.senior.fragments.AddSecretKeyFragment;
import com.daltano.app.senior.fragments.AddTemperatureBeaconFrag;
import com.daltano.app.senior.fragments.AdminDebugFrag;
import com.daltano.app.senior.fragments.AssetTrackingReport;
import com.daltano.app.senior.fragments.AssignPolygonFrag;
import com.daltano.app.senior.fragments.AssignPolygonNewFrag;
import com.daltano.app.senior.fragments.AssignRouteToParent;
import com.daltano.app.senior.fragments.AttendanceDetailFragment;
import com.daltano.app.senior.fragments.AttendanceReport;
import com.daltano.app.senior.fragments.AutoCareCarServicePlanTypeFragment;
import com.daltano.app.senior.fragments.AutoCareServiceCarFragment;
import com.daltano.app.senior.fragments.AutoServicePayAsYouGoFrag;
import com.daltano.app.senior.fragments.AutoServicePaymentFrag;
import com.daltano.app.senior.fragments.AutoServicePaymentSuccessFragment;
import com.daltano.app.senior.fragments.AutoServiceUserDetailFrag;
import com.daltano.app.senior.fragments.BrowserTab;
import com.daltano.app.senior.fragments.BuyBusinessGroupLicenseFragment;
import com.daltano.app.senior.fragments.CarIgnitionReportFragment;
import com.daltano.app.senior.fragments.CheckInFragment;
import com.daltano.app.senior.fragments.CreateOrderFormFrag;
import com.daltano.app.senior.fragments.CreatePOIFrag;
import com.daltano.app.senior.fragments.CurrentLocationFragment;
import com.daltano.app.senior.fragments.DetectTemperatureBeaconFrag;
import com.daltano.app.senior.fragments.DoorStatusReportFrag;
import com.daltano.app.senior.fragments.DownloadReportFrag;
import com.daltano.app.senior.fragments.DriverCheckInFrag;
import com.daltano.app.senior.fragments.DriverProfileFrag;
import com.daltano.app.senior.fragments.EwayBillSearchFrag;
import com.daltano.app.senior.fragments.FAQDetailFragment;
import com.daltano.app.senior.fragments.FAQFragment;
import com.daltano.app.senior.fragments.FindPOIFrag;
import com.daltano.app.senior.fragments.FuelDashboardFrag;
import com.daltano.app.senior.fragments.FuelDataInputFragment;
import com.daltano.app.senior.fragments.FuelDrainageReportFrag;
import com.daltano.app.senior.fragments.FuelLogReportFragment;
import com.daltano.app.senior.fragments.FuelSummaryReportFrag;
import com.daltano.app.senior.fragments.GenerateInviteCodeFragment;
import com.daltano.app.senior.fragments.GeoFencingDayReportFrag;
import com.daltano.app.senior.fragments.GeoFencingReportFrag;
import com.daltano.app.senior.fragments.GoogleMapFrag;
import com.daltano.app.senior.fragments.GroupGeneralSettings;
import com.daltano.app.senior.fragments.GroupInfoFragment;
import com.daltano.app.senior.fragments.GroupTimeSettingsFragment;
import com.daltano.app.senior.fragments.HelpFragment;
import com.daltano.app.senior.fragments.JoinCircleFragment;
import com.daltano.app.senior.fragments.LiveTrackAllMembersFrag;
import com.daltano.app.senior.fragments.Locate365AutoFragment;
import com.daltano.app.senior.fragments.LocationHistoryMemberFragment;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.daltano.app.senior.fragments.LocationMapDetailFragment;
import com.daltano.app.senior.fragments.LocationMapFragment;
import com.daltano.app.senior.fragments.LocationMaskingFrag;
import com.daltano.app.senior.fragments.LocationRecordFrag;
import com.daltano.app.senior.fragments.LocationTravelTimeFragment;
import com.daltano.app.senior.fragments.MaintenanceEntryFragment;
import com.daltano.app.senior.fragments.MaintenanceLogReportFragment;
import com.daltano.app.senior.fragments.MemberBillDetailFragment;
import com.daltano.app.senior.fragments.MemberListFrag;
import com.daltano.app.senior.fragments.NewBizCheckInReport;
import com.daltano.app.senior.fragments.NewBizDayAssignmentFrag;
import com.daltano.app.senior.fragments.NewBizMeetingCheckInFrag;
import com.daltano.app.senior.fragments.NewBizMeetingMavenCheckReport;
import com.daltano.app.senior.fragments.NewBizMeetingReportFrag;
import com.daltano.app.senior.fragments.NewBizMeetingSearchFrag;
import com.daltano.app.senior.fragments.NewBizRouteEditFrag;
import com.daltano.app.senior.fragments.NewBizRouteFrag;
import com.daltano.app.senior.fragments.NewBizRouteMemberAssignmentFrag;
import com.daltano.app.senior.fragments.NewBizRouteViewFrag;
import com.daltano.app.senior.fragments.NewBizzGroupCheckInFrag;
import com.daltano.app.senior.fragments.NotificationDetailFragment;
import com.daltano.app.senior.fragments.NotificationFragment;
import com.daltano.app.senior.fragments.NotificationSettingFrag;
import com.daltano.app.senior.fragments.OverSpeedReportFrag;
import com.daltano.app.senior.fragments.POIReport;
import com.daltano.app.senior.fragments.PackageDetailPageFragment;
import com.daltano.app.senior.fragments.PanicNotificationDetailFragment;
import com.daltano.app.senior.fragments.ParentProfileFragment;
import com.daltano.app.senior.fragments.PinCalibrationFrag;
import com.daltano.app.senior.fragments.RSAHistoryDetails;
import com.daltano.app.senior.fragments.RSAHistoryFrag;
import com.daltano.app.senior.fragments.RadiusPolygonFrag;
import com.daltano.app.senior.fragments.RoutePlanningFrag;
import com.daltano.app.senior.fragments.RouteReportFragment;
import com.daltano.app.senior.fragments.SearchDirectionFragment;
import com.daltano.app.senior.fragments.SearchGroupFragment;
import com.daltano.app.senior.fragments.ShareMyLocationFragment;
import com.daltano.app.senior.fragments.ShareVehicleLocationFrag;
import com.daltano.app.senior.fragments.SignatureFragment;
import com.daltano.app.senior.fragments.SingleRouteReassignmentFrag;
import com.daltano.app.senior.fragments.StartMeetingDesc;
import com.daltano.app.senior.fragments.SummaryFragment;
import com.daltano.app.senior.fragments.TaskReminderFrag;
import com.daltano.app.senior.fragments.TemperatureDeviceList;
import com.daltano.app.senior.fragments.TemperatureReportFrag;
import com.daltano.app.senior.fragments.VehicleDetailsFrag;
import com.daltano.app.senior.fragments.VehicleListFrag;
import com.daltano.app.senior.fragments.VehicleListTempDoorFrag;
import com.daltano.app.senior.fragments.ViewAssignedPolygonsFrag;
import com.daltano.app.senior.fragments.ViewCheckInsFrag;
import com.daltano.app.senior.fragments.ViewDistanceTravelledReportFrag;
import com.daltano.app.senior.fragments.ViewEncrptedDataFrag;
import com.daltano.app.senior.fragments.ViewGeoFencingReportFrag;
import com.daltano.app.senior.fragments.ViewImagesBizFrag;
import com.daltano.app.senior.fragments.ViewOrderListFrag;
import com.daltano.app.senior.fragments.ViewOrdersFrag;
import com.daltano.app.senior.fragments.ViewPolygonFrag;
import com.daltano.app.senior.fragments.ViewTemperatureFrag;
import com.daltano.app.senior.fragments.ViewTemperatureTabulerReportFeag;
import com.daltano.app.senior.fragments.ViewVehicleAnalyticsFrag;
import com.daltano.app.senior.fragments.ViewVehicleHistoryReportFrag;
import com.daltano.app.senior.fragments.WriteReportFragment;
import com.daltano.app.senior.fragments.ZoomImageFrag;
import com.daltano.app.vehicle.fragment.SingleVehicleHealthFragment;
import com.daltano.app.vehicle.fragment.VehicleDashboardFragment;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

/**
 * Hosts a single fragment, chosen by the simple class name passed in the "frag_name" extra.
 * The fragment's tag is that same name; unknown names close the screen.
 */
public class CommonActivity extends LifecycleActivity
{
    /**
     * Only its id is used: every transaction in this class replaces whatever sits in this
     * container, so the fragments created here never share it. It is assigned in setupViews right
     * after the layout is inflated, which must happen before any branch calls getId() on it.
     */
    private RelativeLayout mainContainer;
    /**
     * Holds the "frag_name" extra, which is also the tag of the hosted fragment. It is null until
     * setupViews runs and stays null when the intent carries no extras; in that case
     * onOptionsItemSelected and onBackPressed skip the fragment lookup and fall straight to
     * default handling.
     */
    private String currentFragmentTag = null;

    /**
     * Builds the screen from the launching intent: layout and toolbar first, then the title, then
     * the fragment. The base class decides when this hook runs, and the method is final so
     * subclasses cannot change the dispatch. Every path ends in one of three ways: one fragment
     * transaction committed, an existing tagged fragment left in place, or finish().
     */
    @Override
    public final void setupViews()
    {
        // The layout has to be inflated first, because the two findViewById calls below look up
        // views inside it and would find nothing if they ran earlier.
        setContentView(R.layout.activity_common);
        // The rl_main_blank view is the single host for fragments; every replace call in this
        // class passes its id.
        mainContainer = findViewById(R.id.rl_main_blank);
        // Installs the layout's toolbar as the action bar, so the getSupportActionBar calls
        // further down configure this toolbar; they must run after this line.
        setSupportActionBar(findViewById(R.id.toolbar));

        // Extras are null when the intent was started without any; the tag then stays null and the
        // method ends in finish().
        Bundle intentBundle = getIntent().getExtras();
        // Stays null unless the caller supplied a "title" extra; null is what selects the
        // class-name fallback for the toolbar text.
        String subTitle = null;

        if (intentBundle != null)
        {
            // The value must be the exact simple class name of one of the fragments matched below,
            // e.g. "FAQFragment". String.equals is case-sensitive, so "faqfragment" matches
            // nothing and the activity closes.
            currentFragmentTag = intentBundle.getString("frag_name");
            // Optional display text for the toolbar. It is read from the same bundle that later
            // becomes the fragment's arguments, so the fragment sees this key as well.
            subTitle = intentBundle.getString("title");
        }

        // TextUtils.isEmpty is true for both null and "", so a missing extra, a null bundle and an
        // empty name all reach the finish() in the else branch without touching the action bar or
        // the fragment manager.
        if (!TextUtils.isEmpty(currentFragmentTag))
        {
            // Logs the requested name under the label CommonActivity before any transaction is
            // tried, so a name that later ends in finish() still shows up in the log.
            Logger.debug("CommonActivity", currentFragmentTag);
            // Shows the up arrow. A tap on it arrives in onOptionsItemSelected as
            // android.R.id.home, which closes this activity unless the hosted fragment consumes
            // the item first.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Only a null title triggers the fallback. With frag_name "AboutUs" and no title, the
            // toolbar reads AboutUs; a title extra of "" is not null and leaves the toolbar blank.
            if (subTitle == null)
            {
                getSupportActionBar().setTitle(currentFragmentTag);
            }
            else
            {
                // A caller-supplied title wins: frag_name "HelpFragment" with title "Help" shows
                // Help in the toolbar.
                getSupportActionBar().setTitle(subTitle);
            }

            // Looks for a fragment already holding this tag, for example one the fragment manager
            // restored after the activity was recreated. Building another would discard it,
            // because replace removes whatever the container holds, and the restored state would
            // be lost.
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);

            // A new fragment is built only when none is found or the one found is detached. If an
            // attached fragment with this tag exists, the whole block is skipped: no transaction
            // is committed and finish() is not reached, so that fragment keeps running with its
            // saved arguments.
            if(fragment==null  || fragment.isDetached())
            {
                // The chain is tested top to bottom and the first equal name wins, so of two
                // classes sharing a simple name in different packages, only the earlier branch
                // could ever be reached. A new screen needs its own branch above the final else,
                // or its name falls through to finish(). Example: "LocationMapFragment" matches
                // here and nothing further is compared.
                if (currentFragmentTag.equals(LocationMapFragment.class.getSimpleName()))
                {
                    // Created with the no-argument constructor, with all data passed through
                    // arguments; this is also how the fragment manager rebuilds fragments after
                    // recreation.
                    LocationMapFragment locationMapFragment = new LocationMapFragment();
                    // Every branch hands over the full extras bundle, so the fragment receives
                    // frag_name, title and any screen-specific keys together. The tag was read
                    // from this bundle, so the bundle cannot be null here and the arguments are
                    // always set.
                    if(intentBundle!=null)
                    {
                        // Arguments are set before the transaction, the only point where the
                        // fragment manager allows it; calling setArguments on a fragment that is
                        // already added throws.
                        locationMapFragment.setArguments(intentBundle);
                    }
                    // replace removes whatever the container holds and adds this fragment under
                    // the tag "LocationMapFragment", the string onBackPressed and
                    // onOptionsItemSelected later search for. commit only schedules the
                    // transaction, so the fragment is attached after this method returns.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),locationMapFragment, LocationMapFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(ParentProfileFragment.class.getSimpleName()))
                {
                    // Example: frag_name "ParentProfileFragment" with a title extra of "Profile"
                    // yields a ParentProfileFragment whose arguments hold both keys, and a toolbar
                    // reading Profile.
                    ParentProfileFragment parentProfileFragment = new ParentProfileFragment();
                    if(intentBundle!=null)
                    {
                        parentProfileFragment.setArguments(intentBundle);
                    }

                    // The tag must stay equal to the compared name. If they differed, the lookup
                    // at the top of setupViews would miss a restored instance and replace it with
                    // a fresh one, and the back and menu lookups would find nothing.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),parentProfileFragment, ParentProfileFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(AddCircleFragment.class.getSimpleName()))
                {
                    // AddCircleFragment gets everything it needs from the arguments set just
                    // below, which the fragment manager keeps with the fragment across recreation.
                    AddCircleFragment addCircleFragment = new AddCircleFragment();
                    if(intentBundle!=null)
                    {
                        addCircleFragment.setArguments(intentBundle);
                    }

                    // Tagged "AddCircleFragment". If this class extends CustomFragment, its
                    // onBackPressed gets the first say when the user presses back.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),addCircleFragment, AddCircleFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(JoinCircleFragment.class.getSimpleName()))
                {
                    // Example: frag_name "JoinCircleFragment" without a title puts
                    // JoinCircleFragment in the toolbar and routes here.
                    JoinCircleFragment joinCircleFragment = new JoinCircleFragment();
                    if(intentBundle!=null)
                    {
                        joinCircleFragment.setArguments(intentBundle);
                    }

                    // Once the transaction has run, menu items selected in this activity are first
                    // offered to this fragment through the tag lookup in onOptionsItemSelected.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),joinCircleFragment, JoinCircleFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(GenerateInviteCodeFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "GenerateInviteCodeFragment". The local variable's
                    // spelling plays no part; only the class's simple name, used for the tag
                    // below, matters for later lookups.
                    GenerateInviteCodeFragment generateInviceCodeFragment = new GenerateInviteCodeFragment();
                    if(intentBundle!=null)
                    {
                        generateInviceCodeFragment.setArguments(intentBundle);
                    }

                    // Committed with the tag "GenerateInviteCodeFragment", matching the name
                    // tested in this branch's condition.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),generateInviceCodeFragment, GenerateInviteCodeFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(LocationHistoryMemberFragment.class.getSimpleName()))
                {
                    // This branch opens the transaction before building the fragment, unlike the
                    // other branches. Nothing takes effect until commit on the last line, so the
                    // outcome is the same as theirs.
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Declared final, though no inner class captures it; the variable only feeds
                    // the replace call below.
                    final LocationHistoryMemberFragment locationHistoryMemberFragment = new LocationHistoryMemberFragment();
                    if(intentBundle!=null)
                    {
                        locationHistoryMemberFragment.setArguments(intentBundle);
                    }
                    // The transaction object from above is used exactly once; a transaction can be
                    // committed only a single time.
                    fragmentTransaction.replace(mainContainer.getId(),locationHistoryMemberFragment, LocationHistoryMemberFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(LocationMapDetailFragment.class.getSimpleName()))
                {
                    // Example: frag_name "LocationMapDetailFragment" gets its own branch even
                    // though it shares a prefix with LocationMapFragment, because equals compares
                    // whole strings and never prefixes.
                    LocationMapDetailFragment locationMapDetailFragment = new LocationMapDetailFragment();
                    if(intentBundle!=null)
                    {
                        locationMapDetailFragment.setArguments(intentBundle);
                    }
                    // Tagged "LocationMapDetailFragment", so a later launch with the same name
                    // finds it through findFragmentByTag.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),locationMapDetailFragment, LocationMapDetailFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(PanicNotificationDetailFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "PanicNotificationDetailFragment". Without a title
                    // extra the toolbar shows that full class name.
                    PanicNotificationDetailFragment panicNotificationDetailFragment = new PanicNotificationDetailFragment();
                    if(intentBundle!=null)
                    {
                        panicNotificationDetailFragment.setArguments(intentBundle);
                    }
                    // The container ends up holding only this fragment, because replace removes
                    // anything already there.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),panicNotificationDetailFragment, PanicNotificationDetailFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(LocationTravelTimeFragment.class.getSimpleName()))
                {
                    // Example: frag_name "LocationTravelTimeFragment" plus any further extras the
                    // caller added; all of them reach the fragment unchanged through setArguments.
                    LocationTravelTimeFragment locationTravelTimeFragment = new LocationTravelTimeFragment();
                    if(intentBundle!=null)
                    {
                        locationTravelTimeFragment.setArguments(intentBundle);
                    }
                    // Tagged "LocationTravelTimeFragment", matching the condition above.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),locationTravelTimeFragment, LocationTravelTimeFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(GroupTimeSettingsFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "GroupTimeSettingsFragment". Order in the chain
                    // matters only for duplicate simple names, and this one appears only once.
                    GroupTimeSettingsFragment groupTimeSettingsFragment = new GroupTimeSettingsFragment();
                    if(intentBundle!=null)
                    {
                        groupTimeSettingsFragment.setArguments(intentBundle);
                    }
                    // Committed under "GroupTimeSettingsFragment", the string the back and menu
                    // handlers look up.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),groupTimeSettingsFragment, GroupTimeSettingsFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(GroupInfoFragment.class.getSimpleName()))
                {
                    // Example: frag_name "GroupInfoFragment" with title "Group" gives toolbar text
                    // Group and a GroupInfoFragment whose arguments carry both keys.
                    GroupInfoFragment groupInfoFragment = new GroupInfoFragment();
                    if(intentBundle!=null)
                    {
                        groupInfoFragment.setArguments(intentBundle);
                    }
                    // The replace targets the single host container, so the fragment fills the
                    // area below the toolbar.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),groupInfoFragment, GroupInfoFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(GroupGeneralSettings.class.getSimpleName()))
                {
                    // GroupGeneralSettings has no Fragment suffix, so callers must send exactly
                    // "GroupGeneralSettings"; adding a suffix would fall through to finish().
                    GroupGeneralSettings groupGeneralSettings = new GroupGeneralSettings();
                    if(intentBundle!=null)
                    {
                        groupGeneralSettings.setArguments(intentBundle);
                    }
                    // Tagged with the suffix-free name, just as the condition compares it.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),groupGeneralSettings, GroupGeneralSettings.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(AddSecondaryEmailAddress.class.getSimpleName()))
                {
                    // Reached for frag_name "AddSecondaryEmailAddress", another class name without
                    // a Fragment suffix, which callers must reproduce exactly.
                    AddSecondaryEmailAddress addSecondaryEmailAddress = new AddSecondaryEmailAddress();
                    if(intentBundle!=null)
                    {
                        addSecondaryEmailAddress.setArguments(intentBundle);
                    }
                    // Committed under "AddSecondaryEmailAddress".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),addSecondaryEmailAddress, AddSecondaryEmailAddress.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AddRouteAndStopsFragment.class.getSimpleName()))
                {
                    // Example: frag_name "AddRouteAndStopsFragment" routes here, while
                    // "AddRouteFrag" is a different string and is handled much further down
                    // through openAddRouteFragment.
                    AddRouteAndStopsFragment addRouteAndStopsFragment = new AddRouteAndStopsFragment();
                    if(intentBundle!=null)
                    {
                        addRouteAndStopsFragment.setArguments(intentBundle);
                    }
                    // Tagged "AddRouteAndStopsFragment", distinct from the AddRouteFrag tag used
                    // by its helper.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),addRouteAndStopsFragment, AddRouteAndStopsFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AssignRouteToParent.class.getSimpleName()))
                {
                    // Reached for frag_name "AssignRouteToParent"; without a title the toolbar
                    // shows AssignRouteToParent.
                    AssignRouteToParent assignRouteToParent = new AssignRouteToParent();
                    if(intentBundle!=null)
                    {
                        assignRouteToParent.setArguments(intentBundle);
                    }
                    // Committed under "AssignRouteToParent".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),assignRouteToParent, AssignRouteToParent.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(RouteReportFragment.class.getSimpleName()))
                {
                    // Example: frag_name "RouteReportFragment" and title "Routes": the toolbar
                    // reads Routes and the fragment still sees frag_name among its arguments.
                    RouteReportFragment routeReportFragment = new RouteReportFragment();
                    if(intentBundle!=null)
                    {
                        routeReportFragment.setArguments(intentBundle);
                    }
                    // Tagged "RouteReportFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),routeReportFragment, RouteReportFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(CurrentLocationFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "CurrentLocationFragment".
                    CurrentLocationFragment currentLocationFragment = new CurrentLocationFragment();
                    if(intentBundle!=null)
                    {
                        currentLocationFragment.setArguments(intentBundle);
                    }
                    // replace on a container that holds nothing simply adds this fragment; nothing
                    // needs removing on a first launch.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),currentLocationFragment, CurrentLocationFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(FuelDataInputFragment.class.getSimpleName()))
                {
                    // From here the bracing style changes, but the steps are the same: create, set
                    // arguments, replace, commit. Example name: "FuelDataInputFragment".
                    FuelDataInputFragment fuelDataInputFragment = new FuelDataInputFragment();
                    if (intentBundle != null) {
                        fuelDataInputFragment.setArguments(intentBundle);
                    }
                    // Tagged "FuelDataInputFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), fuelDataInputFragment, FuelDataInputFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(MaintenanceEntryFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "MaintenanceEntryFragment".
                    MaintenanceEntryFragment maintenanceEntryFragment = new MaintenanceEntryFragment();
                    if (intentBundle != null) {
                        maintenanceEntryFragment.setArguments(intentBundle);
                    }
                    // Committed under "MaintenanceEntryFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), maintenanceEntryFragment, MaintenanceEntryFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(MaintenanceLogReportFragment.class.getSimpleName()))
                {
                    // Example: frag_name "MaintenanceLogReportFragment" is compared in full, so it
                    // cannot be confused with "MaintenanceEntryFragment" above.
                    MaintenanceLogReportFragment maintenanceLogReportFragment = new MaintenanceLogReportFragment();
                    if (intentBundle != null) {
                        maintenanceLogReportFragment.setArguments(intentBundle);
                    }
                    // Tagged "MaintenanceLogReportFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), maintenanceLogReportFragment, MaintenanceLogReportFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(FuelLogReportFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "FuelLogReportFragment".
                    FuelLogReportFragment fuelLogReportFragment = new FuelLogReportFragment();
                    if (intentBundle != null) {
                        fuelLogReportFragment.setArguments(intentBundle);
                    }
                    // Committed under "FuelLogReportFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), fuelLogReportFragment, FuelLogReportFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(AboutUs.class.getSimpleName()))
                {
                    // Example: frag_name "AboutUs" with no title puts AboutUs in the toolbar.
                    AboutUs aboutUs = new AboutUs();
                    if (intentBundle != null) {
                        aboutUs.setArguments(intentBundle);
                    }
                    // Tagged "AboutUs", the same suffix-free string as the condition.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), aboutUs, AboutUs.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(HelpFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "HelpFragment".
                    HelpFragment helpFragment = new HelpFragment();
                    if (intentBundle != null) {
                        helpFragment.setArguments(intentBundle);
                    }
                    // Committed under "HelpFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), helpFragment, HelpFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(ShareMyLocationFragment.class.getSimpleName()))
                {
                    // Example: frag_name "ShareMyLocationFragment"; the neighbouring
                    // ShareVehicleLocationFrag uses the shorter Frag suffix, and callers must send
                    // each name exactly.
                    ShareMyLocationFragment shareMyLocationFragment = new ShareMyLocationFragment();
                    if (intentBundle != null) {
                        shareMyLocationFragment.setArguments(intentBundle);
                    }
                    // Tagged "ShareMyLocationFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), shareMyLocationFragment, ShareMyLocationFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(ShareVehicleLocationFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "ShareVehicleLocationFrag".
                    ShareVehicleLocationFrag shareVehicleLocationFrag = new ShareVehicleLocationFrag();

                    if (intentBundle != null)
                    {
                        shareVehicleLocationFrag.setArguments(intentBundle);
                    }
                    // Committed under "ShareVehicleLocationFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), shareVehicleLocationFrag, ShareVehicleLocationFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NotificationFragment.class.getSimpleName()))
                {
                    // Example: frag_name "NotificationFragment". "NotificationDetailFragment" and
                    // "NotificationSettingFrag" are separate strings with their own branches.
                    NotificationFragment notificationFragment = new NotificationFragment();

                    if (intentBundle != null)
                    {
                        notificationFragment.setArguments(intentBundle);
                    }
                    // Tagged "NotificationFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), notificationFragment, NotificationFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NotificationDetailFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "NotificationDetailFragment".
                    NotificationDetailFragment notificationDetailFragment = new NotificationDetailFragment();

                    if (intentBundle != null)
                    {
                        notificationDetailFragment.setArguments(intentBundle);
                    }
                    // Committed under "NotificationDetailFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), notificationDetailFragment, NotificationDetailFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(BuyBusinessGroupLicenseFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "BuyBusinessGroupLicenseFragment"; the shorter
                    // variable name has no bearing on the tag.
                    BuyBusinessGroupLicenseFragment businessGroupLicenseFragment = new BuyBusinessGroupLicenseFragment();

                    if (intentBundle != null)
                    {
                        businessGroupLicenseFragment.setArguments(intentBundle);
                    }
                    // Tagged with the full class simple name, not the variable name.
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), businessGroupLicenseFragment, BuyBusinessGroupLicenseFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(BrowserTab.class.getSimpleName()))
                {
                    // Example: frag_name "BrowserTab" with no title shows BrowserTab in the
                    // toolbar.
                    BrowserTab tabs = new BrowserTab();
                    if (intentBundle != null)
                    {
                        tabs.setArguments(intentBundle);
                    }
                    // Committed under "BrowserTab".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), tabs, BrowserTab.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(WriteReportFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "WriteReportFragment".
                    WriteReportFragment writeReportFragment = new WriteReportFragment();
                    if (intentBundle != null)
                    {
                        writeReportFragment.setArguments(intentBundle);
                    }
                    // Tagged "WriteReportFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), writeReportFragment, WriteReportFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(SummaryFragment.class.getSimpleName()))
                {
                    // Example: frag_name "SummaryFragment" with title "Summary" shows Summary.
                    SummaryFragment summaryFragment = new SummaryFragment();
                    if (intentBundle != null)
                    {
                        summaryFragment.setArguments(intentBundle);
                    }
                    // Committed under "SummaryFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), summaryFragment, SummaryFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(StartMeetingDesc.class.getSimpleName()))
                {
                    // Reached for frag_name "StartMeetingDesc", a name without a Fragment or Frag
                    // suffix.
                    StartMeetingDesc startMeetingDesc = new StartMeetingDesc();
                    if (intentBundle != null)
                    {
                        startMeetingDesc.setArguments(intentBundle);
                    }
                    // Tagged "StartMeetingDesc".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), startMeetingDesc, StartMeetingDesc.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AttendanceReport.class.getSimpleName()))
                {
                    // Example: frag_name "AttendanceReport". "AttendanceDetailFragment" is tested
                    // next and is a different string.
                    AttendanceReport attendanceReport = new AttendanceReport();
                    if (intentBundle != null)
                    {
                        attendanceReport.setArguments(intentBundle);
                    }
                    // Committed under "AttendanceReport".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), attendanceReport, AttendanceReport.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AttendanceDetailFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "AttendanceDetailFragment".
                    AttendanceDetailFragment attendanceDetailFragment = new AttendanceDetailFragment();
                    if (intentBundle != null)
                    {
                        attendanceDetailFragment.setArguments(intentBundle);
                    }
                    // Tagged "AttendanceDetailFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), attendanceDetailFragment, AttendanceDetailFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(SearchDirectionFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "SearchDirectionFragment".
                    SearchDirectionFragment searchDirectionFragment = new SearchDirectionFragment();
                    if (intentBundle != null)
                    {
                        searchDirectionFragment.setArguments(intentBundle);
                    }
                    // Committed under "SearchDirectionFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), searchDirectionFragment, SearchDirectionFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(FAQFragment.class.getSimpleName()))
                {
                    // Example: frag_name "FAQFragment" with no title shows FAQFragment in the
                    // toolbar.
                    FAQFragment faqFragment = new FAQFragment();
                    if (intentBundle != null)
                    {
                        faqFragment.setArguments(intentBundle);
                    }
                    // Tagged "FAQFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), faqFragment, FAQFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(FAQDetailFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "FAQDetailFragment".
                    FAQDetailFragment faqDetailFragment = new FAQDetailFragment();
                    if (intentBundle != null)
                    {
                        faqDetailFragment.setArguments(intentBundle);
                    }
                    // Committed under "FAQDetailFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), faqDetailFragment, FAQDetailFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(CheckInFragment.class.getSimpleName()))
                {
                    // Example: frag_name "CheckInFragment". "DriverCheckInFrag" and
                    // "ViewCheckInsFrag" have their own branches further down.
                    CheckInFragment checkInFragment = new CheckInFragment();
                    if (intentBundle != null)
                    {
                        checkInFragment.setArguments(intentBundle);
                    }
                    // Tagged "CheckInFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), checkInFragment, CheckInFragment.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NewBizzGroupCheckInFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "NewBizzGroupCheckInFrag", spelled with the double z
                    // exactly as the class name is.
                    NewBizzGroupCheckInFrag newBizzGroupCheckInFrag = new NewBizzGroupCheckInFrag();
                    if (intentBundle != null)
                    {
                        newBizzGroupCheckInFrag.setArguments(intentBundle);
                    }
                    // Committed under "NewBizzGroupCheckInFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), newBizzGroupCheckInFrag, NewBizzGroupCheckInFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NewBizCheckInReport.class.getSimpleName()))
                {
                    // Reached for frag_name "NewBizCheckInReport".
                    NewBizCheckInReport newBizCheckInReport = new NewBizCheckInReport();
                    if (intentBundle != null)
                    {
                        newBizCheckInReport.setArguments(intentBundle);
                    }
                    // Tagged "NewBizCheckInReport".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), newBizCheckInReport, NewBizCheckInReport.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NewBizMeetingReportFrag.class.getSimpleName()))
                {
                    // Example: frag_name "NewBizMeetingReportFrag".
                    NewBizMeetingReportFrag newBizMeetingReportFrag = new NewBizMeetingReportFrag();
                    if (intentBundle != null)
                    {
                        newBizMeetingReportFrag.setArguments(intentBundle);
                    }
                    // Committed under "NewBizMeetingReportFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), newBizMeetingReportFrag, NewBizMeetingReportFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(RoutePlanningFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "RoutePlanningFrag".
                    RoutePlanningFrag routePlanningFrag = new RoutePlanningFrag();
                    if (intentBundle != null)
                    {
                        routePlanningFrag.setArguments(intentBundle);
                    }
                    // Tagged "RoutePlanningFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), routePlanningFrag, RoutePlanningFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NewBizDayAssignmentFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "NewBizDayAssignmentFrag".
                    NewBizDayAssignmentFrag newBizDayAssignmentFrag = new NewBizDayAssignmentFrag();
                    if (intentBundle != null)
                    {
                        newBizDayAssignmentFrag.setArguments(intentBundle);
                    }
                    // Committed under "NewBizDayAssignmentFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), newBizDayAssignmentFrag, NewBizDayAssignmentFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NewBizRouteMemberAssignmentFrag.class.getSimpleName()))
                {
                    // Example: frag_name "NewBizRouteMemberAssignmentFrag". It shares the
                    // NewBizRoute prefix with several branches, but only whole-string equality
                    // counts.
                    NewBizRouteMemberAssignmentFrag newBizRouteMemberAssignmentFrag = new NewBizRouteMemberAssignmentFrag();
                    if (intentBundle != null)
                    {
                        newBizRouteMemberAssignmentFrag.setArguments(intentBundle);
                    }
                    // Tagged "NewBizRouteMemberAssignmentFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), newBizRouteMemberAssignmentFrag, NewBizRouteMemberAssignmentFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NewBizRouteFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "NewBizRouteFrag".
                    NewBizRouteFrag newBizRouteFrag = new NewBizRouteFrag();
                    if (intentBundle != null)
                    {
                        newBizRouteFrag.setArguments(intentBundle);
                    }
                    // Committed under "NewBizRouteFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), newBizRouteFrag, NewBizRouteFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NewBizRouteEditFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "NewBizRouteEditFrag".
                    NewBizRouteEditFrag newBizRouteEditFrag = new NewBizRouteEditFrag();
                    if (intentBundle != null)
                    {
                        newBizRouteEditFrag.setArguments(intentBundle);
                    }
                    // Tagged "NewBizRouteEditFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), newBizRouteEditFrag, NewBizRouteEditFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(AddNewBizRouteStopFrag.class.getSimpleName()))
                {
                    // Example: frag_name "AddNewBizRouteStopFrag" with its stop data in the same
                    // extras; all of it reaches the fragment as arguments.
                    AddNewBizRouteStopFrag addNewBizRouteStopFrag = new AddNewBizRouteStopFrag();
                    if (intentBundle != null)
                    {
                        addNewBizRouteStopFrag.setArguments(intentBundle);
                    }
                    // Committed under "AddNewBizRouteStopFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), addNewBizRouteStopFrag, AddNewBizRouteStopFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NewBizMeetingSearchFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "NewBizMeetingSearchFrag".
                    NewBizMeetingSearchFrag newBizMeetingSearchFrag = new NewBizMeetingSearchFrag();
                    if (intentBundle != null)
                    {
                        newBizMeetingSearchFrag.setArguments(intentBundle);
                    }
                    // Tagged "NewBizMeetingSearchFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), newBizMeetingSearchFrag, NewBizMeetingSearchFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(NewBizRouteViewFrag.class.getSimpleName())) {
                    // Reached for frag_name "NewBizRouteViewFrag".
                    NewBizRouteViewFrag newBizRouteViewFrag = new NewBizRouteViewFrag();
                    if (intentBundle != null) {
                        newBizRouteViewFrag.setArguments(intentBundle);
                    }
                    // Committed under "NewBizRouteViewFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), newBizRouteViewFrag, NewBizRouteViewFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(LocationRecordFrag.class.getSimpleName()))
                {
                    // Example: frag_name "LocationRecordFrag".
                    LocationRecordFrag locationRecordFrag = new LocationRecordFrag();
                    if (intentBundle != null)
                    {
                        locationRecordFrag.setArguments(intentBundle);
                    }
                    // Tagged "LocationRecordFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), locationRecordFrag, LocationRecordFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(ViewImagesBizFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "ViewImagesBizFrag".
                    ViewImagesBizFrag viewImagesBizFrag = new ViewImagesBizFrag();
                    if (intentBundle != null)
                    {
                        viewImagesBizFrag.setArguments(intentBundle);
                    }
                    // Committed under "ViewImagesBizFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), viewImagesBizFrag, ViewImagesBizFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(TemperatureReportFrag.class.getSimpleName())) {
                    // Reached for frag_name "TemperatureReportFrag".
                    TemperatureReportFrag temperatureReportFrag = new TemperatureReportFrag();
                    if (intentBundle != null) {
                        temperatureReportFrag.setArguments(intentBundle);
                    }
                    // Tagged "TemperatureReportFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), temperatureReportFrag, TemperatureReportFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(AddTemperatureBeaconFrag.class.getSimpleName())) {
                    // Example: frag_name "AddTemperatureBeaconFrag".
                    AddTemperatureBeaconFrag addTemperatureBeaconFrag = new AddTemperatureBeaconFrag();
                    if (intentBundle != null) {
                        addTemperatureBeaconFrag.setArguments(intentBundle);
                    }
                    // Committed under "AddTemperatureBeaconFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), addTemperatureBeaconFrag, AddTemperatureBeaconFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(TemperatureDeviceList.class.getSimpleName())) {
                    // Reached for frag_name "TemperatureDeviceList".
                    TemperatureDeviceList temperatureDeviceList = new TemperatureDeviceList();
                    if (intentBundle != null) {
                        temperatureDeviceList.setArguments(intentBundle);
                    }
                    // Tagged "TemperatureDeviceList".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), temperatureDeviceList, TemperatureDeviceList.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(CarIgnitionReportFragment.class.getSimpleName())) {
                    // Reached for frag_name "CarIgnitionReportFragment".
                    CarIgnitionReportFragment carIgnitionReportFragment = new CarIgnitionReportFragment();
                    if (intentBundle != null) {
                        carIgnitionReportFragment.setArguments(intentBundle);
                    }
                    // Committed under "CarIgnitionReportFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), carIgnitionReportFragment, CarIgnitionReportFragment.class.getSimpleName()).commit();
                }

                else if(currentFragmentTag.equals(DetectTemperatureBeaconFrag.class.getSimpleName())) {
                    // Example: frag_name "DetectTemperatureBeaconFrag"; "AddTemperatureBeaconFrag"
                    // above is a different string.
                    DetectTemperatureBeaconFrag detectTemperatureBeaconFrag = new DetectTemperatureBeaconFrag();
                    if (intentBundle != null) {
                        detectTemperatureBeaconFrag.setArguments(intentBundle);
                    }
                    // Tagged "DetectTemperatureBeaconFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), detectTemperatureBeaconFrag, DetectTemperatureBeaconFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AdminDebugFrag.class.getSimpleName())) {
                    // Reached for frag_name "AdminDebugFrag". This activity applies no check of
                    // its own before showing it; any caller that sends this name gets this
                    // fragment.
                    AdminDebugFrag adminDebugFrag = new AdminDebugFrag();
                    if (intentBundle != null) {
                        adminDebugFrag.setArguments(intentBundle);
                    }
                    // Committed under "AdminDebugFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), adminDebugFrag, AdminDebugFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(SignatureFragment.class.getSimpleName())) {
                    // Reached for frag_name "SignatureFragment".
                    SignatureFragment signatureFragment = new SignatureFragment();
                    if (intentBundle != null) {
                        signatureFragment.setArguments(intentBundle);
                    }
                    // Tagged "SignatureFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), signatureFragment, SignatureFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(SearchGroupFragment.class.getSimpleName())) {
                    // Example: frag_name "SearchGroupFragment".
                    SearchGroupFragment searchGroupFragment = new SearchGroupFragment();
                    if (intentBundle != null) {
                        searchGroupFragment.setArguments(intentBundle);
                    }
                    // Committed under "SearchGroupFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), searchGroupFragment, SearchGroupFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(PackageDetailPageFragment.class.getSimpleName())) {
                    // Reached for frag_name "PackageDetailPageFragment".
                    PackageDetailPageFragment packageDetailPageFragment = new PackageDetailPageFragment();
                    if (intentBundle != null) {
                        packageDetailPageFragment.setArguments(intentBundle);
                    }
                    // Tagged "PackageDetailPageFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), packageDetailPageFragment, PackageDetailPageFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(MemberBillDetailFragment.class.getSimpleName())) {
                    // Reached for frag_name "MemberBillDetailFragment".
                    MemberBillDetailFragment memberBillDetailFragment = new MemberBillDetailFragment();
                    if (intentBundle != null) {
                        memberBillDetailFragment.setArguments(intentBundle);
                    }
                    // Committed under "MemberBillDetailFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), memberBillDetailFragment, MemberBillDetailFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(EwayBillSearchFrag.class.getSimpleName())) {
                    // Example: frag_name "EwayBillSearchFrag" with no title shows
                    // EwayBillSearchFrag in the toolbar.
                    EwayBillSearchFrag ewayBillSearchFrag = new EwayBillSearchFrag();
                    if (intentBundle != null) {
                        ewayBillSearchFrag.setArguments(intentBundle);
                    }
                    // Tagged "EwayBillSearchFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), ewayBillSearchFrag, EwayBillSearchFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AddCarDeviceFragment.class.getSimpleName())) {
                    // Reached for frag_name "AddCarDeviceFragment".
                    AddCarDeviceFragment addCarDeviceFragment = new AddCarDeviceFragment();
                    if (intentBundle != null) {
                        addCarDeviceFragment.setArguments(intentBundle);
                    }
                    // Committed under "AddCarDeviceFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), addCarDeviceFragment, AddCarDeviceFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(DriverCheckInFrag.class.getSimpleName())) {
                    // Reached for frag_name "DriverCheckInFrag".
                    DriverCheckInFrag driverCheckInFrag = new DriverCheckInFrag();
                    if (intentBundle != null) {
                        driverCheckInFrag.setArguments(intentBundle);
                    }
                    // Tagged "DriverCheckInFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), driverCheckInFrag, DriverCheckInFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(ViewPolygonFrag.class.getSimpleName())) {
                    // Example: frag_name "ViewPolygonFrag". "ViewAssignedPolygonsFrag" goes
                    // through a helper further down.
                    ViewPolygonFrag viewPolygonFrag = new ViewPolygonFrag();
                    if (intentBundle != null) {
                        viewPolygonFrag.setArguments(intentBundle);
                    }
                    // Committed under "ViewPolygonFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), viewPolygonFrag, ViewPolygonFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AssignPolygonFrag.class.getSimpleName())) {
                    // Reached for frag_name "AssignPolygonFrag". "AssignPolygonNewFrag" is a
                    // different string with its own helper.
                    AssignPolygonFrag assignPolygonFrag = new AssignPolygonFrag();
                    if (intentBundle != null) {
                        assignPolygonFrag.setArguments(intentBundle);
                    }
                    // Tagged "AssignPolygonFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), assignPolygonFrag, AssignPolygonFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(ViewGeoFencingReportFrag.class.getSimpleName())) {
                    // Reached for frag_name "ViewGeoFencingReportFrag".
                    ViewGeoFencingReportFrag viewGeoFencingReportFrag = new ViewGeoFencingReportFrag();
                    if (intentBundle != null) {
                        viewGeoFencingReportFrag.setArguments(intentBundle);
                    }
                    // Committed under "ViewGeoFencingReportFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), viewGeoFencingReportFrag, ViewGeoFencingReportFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(GeoFencingReportFrag.class.getSimpleName())) {
                    // Example: frag_name "GeoFencingReportFrag" matches here, not in the
                    // ViewGeoFencingReportFrag branch above, because equals needs the whole
                    // string.
                    GeoFencingReportFrag geoFencingReportFrag = new GeoFencingReportFrag();
                    if (intentBundle != null) {
                        geoFencingReportFrag.setArguments(intentBundle);
                    }
                    // Tagged "GeoFencingReportFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), geoFencingReportFrag, GeoFencingReportFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(GeoFencingDayReportFrag.class.getSimpleName())) {
                    // Reached for frag_name "GeoFencingDayReportFrag".
                    GeoFencingDayReportFrag geoFencingDayReportFrag = new GeoFencingDayReportFrag();
                    if (intentBundle != null) {
                        geoFencingDayReportFrag.setArguments(intentBundle);
                    }
                    // Committed under "GeoFencingDayReportFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), geoFencingDayReportFrag, GeoFencingDayReportFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(ZoomImageFrag.class.getSimpleName())) {
                    // Reached for frag_name "ZoomImageFrag".
                    ZoomImageFrag zoomImageFrag = new ZoomImageFrag();
                    if (intentBundle != null) {
                        zoomImageFrag.setArguments(intentBundle);
                    }
                    // Tagged "ZoomImageFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), zoomImageFrag, ZoomImageFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(DriverProfileFrag.class.getSimpleName())) {
                    // Example: frag_name "DriverProfileFrag".
                    DriverProfileFrag driverProfileFrag = new DriverProfileFrag();
                    if (intentBundle != null) {
                        driverProfileFrag.setArguments(intentBundle);
                    }
                    // Committed under "DriverProfileFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), driverProfileFrag, DriverProfileFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(VehicleListFrag.class.getSimpleName())) {
                    // Reached for frag_name "VehicleListFrag". "VehicleListTempDoorFrag" is
                    // matched later through its helper.
                    VehicleListFrag vehicleListFrag = new VehicleListFrag();
                    if (intentBundle != null) {
                        vehicleListFrag.setArguments(intentBundle);
                    }
                    // Tagged "VehicleListFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), vehicleListFrag, VehicleListFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AddSecretKeyFragment.class.getSimpleName())) {
                    // Reached for frag_name "AddSecretKeyFragment"; any keys it needs arrive
                    // through the arguments bundle like every other screen's.
                    AddSecretKeyFragment addSecretKeyFragment = new AddSecretKeyFragment();
                    if (intentBundle != null) {
                        addSecretKeyFragment.setArguments(intentBundle);
                    }
                    // Committed under "AddSecretKeyFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), addSecretKeyFragment, AddSecretKeyFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(ViewEncrptedDataFrag.class.getSimpleName())) {
                    // Reached for frag_name "ViewEncrptedDataFrag", spelled exactly as the class
                    // name is.
                    ViewEncrptedDataFrag viewEncrptedDataFrag = new ViewEncrptedDataFrag();
                    if (intentBundle != null) {
                        viewEncrptedDataFrag.setArguments(intentBundle);
                    }
                    // Tagged "ViewEncrptedDataFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), viewEncrptedDataFrag, ViewEncrptedDataFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(Locate365AutoFragment.class.getSimpleName())) {
                    // Example: frag_name "Locate365AutoFragment"; the digits are part of the
                    // compared string.
                    Locate365AutoFragment locate365AutoFragment = new Locate365AutoFragment();
                    if (intentBundle != null) {
                        locate365AutoFragment.setArguments(intentBundle);
                    }
                    // Committed under "Locate365AutoFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), locate365AutoFragment, Locate365AutoFragment.class.getSimpleName()).commit();
                }

                else if(currentFragmentTag.equals(AutoCareServiceCarFragment.class.getSimpleName())) {
                    // Reached for frag_name "AutoCareServiceCarFragment".
                    AutoCareServiceCarFragment autoCareServiceCarFragment = new AutoCareServiceCarFragment();
                    if (intentBundle != null) {
                        autoCareServiceCarFragment.setArguments(intentBundle);
                    }
                    // Tagged "AutoCareServiceCarFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), autoCareServiceCarFragment, AutoCareServiceCarFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AutoCareCarServicePlanTypeFragment.class.getSimpleName())) {
                    // Reached for frag_name "AutoCareCarServicePlanTypeFragment".
                    AutoCareCarServicePlanTypeFragment autoCareCarServicePlanTypeFragment = new AutoCareCarServicePlanTypeFragment();
                    if (intentBundle != null) {
                        autoCareCarServicePlanTypeFragment.setArguments(intentBundle);
                    }
                    // Committed under "AutoCareCarServicePlanTypeFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), autoCareCarServicePlanTypeFragment, AutoCareCarServicePlanTypeFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AutoServicePaymentFrag.class.getSimpleName())) {
                    // Example: frag_name "AutoServicePaymentFrag";
                    // "AutoServicePaymentSuccessFragment" next is a separate string.
                    AutoServicePaymentFrag autoServicePaymentFrag = new AutoServicePaymentFrag();
                    if (intentBundle != null) {
                        autoServicePaymentFrag.setArguments(intentBundle);
                    }
                    // Tagged "AutoServicePaymentFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), autoServicePaymentFrag, AutoServicePaymentFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AutoServicePaymentSuccessFragment.class.getSimpleName())) {
                    // Reached for frag_name "AutoServicePaymentSuccessFragment".
                    AutoServicePaymentSuccessFragment autoServicePaymentSuccessFragment = new AutoServicePaymentSuccessFragment();
                    if (intentBundle != null) {
                        autoServicePaymentSuccessFragment.setArguments(intentBundle);
                    }
                    // Committed under "AutoServicePaymentSuccessFragment".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), autoServicePaymentSuccessFragment, AutoServicePaymentSuccessFragment.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AutoServiceUserDetailFrag.class.getSimpleName())) {
                    // Reached for frag_name "AutoServiceUserDetailFrag".
                    AutoServiceUserDetailFrag autoServiceUserDetailFrag = new AutoServiceUserDetailFrag();
                    if (intentBundle != null) {
                        autoServiceUserDetailFrag.setArguments(intentBundle);
                    }
                    // Tagged "AutoServiceUserDetailFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), autoServiceUserDetailFrag, AutoServiceUserDetailFrag.class.getSimpleName()).commit();
                }
                else if(currentFragmentTag.equals(AutoServicePayAsYouGoFrag.class.getSimpleName())) {
                    // Reached for frag_name "AutoServicePayAsYouGoFrag", the last branch built
                    // inline.
                    AutoServicePayAsYouGoFrag autoServicePayAsYouGoFrag = new AutoServicePayAsYouGoFrag();
                    if (intentBundle != null) {
                        autoServicePayAsYouGoFrag.setArguments(intentBundle);
                    }
                    // Committed under "AutoServicePayAsYouGoFrag".
                    getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), autoServicePayAsYouGoFrag, AutoServicePayAsYouGoFrag.class.getSimpleName()).commit();
                }
                else if (currentFragmentTag.equals(AddMemberFrag.class.getSimpleName()))
                {
                    // From here each name is handed to a private helper that does the same create,
                    // set-arguments, replace and commit steps. The bundle passed along cannot be
                    // null here, because the tag was read from it.
                    openAddMemberFragment(intentBundle);
                }
                else if (currentFragmentTag.equals(MemberListFrag.class.getSimpleName()))
                {
                    // Example: frag_name "MemberListFrag" routes to openMemberListFragment, which
                    // tags the fragment "MemberListFrag".
                    openMemberListFragment(intentBundle);
                }
                else if (currentFragmentTag.equals(RSAHistoryFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "RSAHistoryFrag"; the helper tags it with that same
                    // string.
                    openRsaHistoryFragment(intentBundle);
                }
                else if (currentFragmentTag.equals(RSAHistoryDetails.class.getSimpleName()))
                {
                    // Reached for frag_name "RSAHistoryDetails".
                    openRsaHistoryDetails(intentBundle);
                }
                else if (currentFragmentTag.equals(AddRouteFrag.class.getSimpleName()))
                {
                    // Example: frag_name "AddRouteFrag" lands here, not in the
                    // AddRouteAndStopsFragment branch above.
                    openAddRouteFragment(intentBundle);
                }
                else if (currentFragmentTag.equals(LiveTrackAllMembersFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "LiveTrackAllMembersFrag".
                    openLiveTrackAllMembers(intentBundle);
                }
                else if (currentFragmentTag.equals(CreateOrderFormFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "CreateOrderFormFrag".
                    openCreateOrderForm(intentBundle);
                }
                else if (currentFragmentTag.equals(AddOrEditOrderFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "AddOrEditOrderFrag".
                    openAddOrEditOrder(intentBundle);
                }
                else if (currentFragmentTag.equals(ViewOrdersFrag.class.getSimpleName()))
                {
                    // Example: frag_name "ViewOrdersFrag"; "ViewOrderListFrag" is tested next and
                    // differs in the full string.
                    openViewOrders(intentBundle);
                }
                else if (currentFragmentTag.equals(ViewOrderListFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "ViewOrderListFrag".
                    openViewOrderList(intentBundle);
                }
                else if (currentFragmentTag.equals(FuelDashboardFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "FuelDashboardFrag".
                    openFuelDashboard(intentBundle);
                }
                else if (currentFragmentTag.equals(FuelDrainageReportFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "FuelDrainageReportFrag".
                    openFuelDrainageReport(intentBundle);
                }
                else if (currentFragmentTag.equals(FuelSummaryReportFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "FuelSummaryReportFrag".
                    openFuelSummaryReport(intentBundle);
                }
                else if (currentFragmentTag.equals(SingleRouteReassignmentFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "SingleRouteReassignmentFrag".
                    openSingleRouteReassignment(intentBundle);
                }
                else if (currentFragmentTag.equals(NewBizMeetingCheckInFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "NewBizMeetingCheckInFrag".
                    openNewBizMeetingCheckIn(intentBundle);
                }
                else if (currentFragmentTag.equals(NewBizMeetingMavenCheckReport.class.getSimpleName())) {
                    // Reached for frag_name "NewBizMeetingMavenCheckReport".
                    openNewBizMeetingMavenCheckReport(intentBundle);
                }
                else if (currentFragmentTag.equals(ViewCheckInsFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "ViewCheckInsFrag".
                    openViewCheckIns(intentBundle);
                }
                else if (currentFragmentTag.equals(AssignPolygonNewFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "AssignPolygonNewFrag".
                    openAssignPolygonNew(intentBundle);
                }
                else if (currentFragmentTag.equals(ViewAssignedPolygonsFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "ViewAssignedPolygonsFrag".
                    openViewAssignedPolygons(intentBundle);
                }
                else if (currentFragmentTag.equals(ABCDemoFragment.class.getSimpleName()))
                {
                    // Reached for frag_name "ABCDemoFragment".
                    openAbcDemoFragment(intentBundle);
                }
                else if (currentFragmentTag.equals(AssetTrackingReport.class.getSimpleName())) {
                    // Reached for frag_name "AssetTrackingReport".
                    openAssetTrackingReport(intentBundle);
                }
                else if (currentFragmentTag.equals(VehicleDashboardFragment.class.getSimpleName())) {
                    // This class comes from the vehicle.fragment package, but only its simple name
                    // "VehicleDashboardFragment" is compared, so the package never shows in
                    // frag_name.
                    openVehicleDashboard(intentBundle);
                }
                else if (currentFragmentTag.equals(SingleVehicleHealthFragment.class.getSimpleName())) {
                    // Reached for frag_name "SingleVehicleHealthFragment", which is also taken
                    // from the vehicle.fragment package and matched by simple name only.
                    openSingleVehicleHealth(intentBundle);
                }
                else if (currentFragmentTag.equals(CreatePOIFrag.class.getSimpleName())) {
                    // Reached for frag_name "CreatePOIFrag"; the capitals must match, so
                    // "CreatePoiFrag" falls through to finish().
                    openCreatePoi(intentBundle);
                }
                else if (currentFragmentTag.equals(FindPOIFrag.class.getSimpleName())) {
                    // Reached for frag_name "FindPOIFrag".
                    openFindPoi(intentBundle);
                }
                else if (currentFragmentTag.equals(POIReport.class.getSimpleName())) {
                    // Reached for frag_name "POIReport".
                    openPoiReport(intentBundle);
                }
                else if (currentFragmentTag.equals(GoogleMapFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "GoogleMapFrag".
                    openGoogleMap(intentBundle);
                }
                else if (currentFragmentTag.equals(DownloadReportFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "DownloadReportFrag".
                    openDownloadReport(intentBundle);
                }
                else if (currentFragmentTag.equals(LocationHomeScreen.class.getSimpleName()))
                {
                    // Reached for frag_name "LocationHomeScreen".
                    openLocationHomeScreen(intentBundle);
                }
                else if (currentFragmentTag.equals(VehicleDetailsFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "VehicleDetailsFrag".
                    openVehicleDetails(intentBundle);
                }
                else if (currentFragmentTag.equals(ViewDistanceTravelledReportFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "ViewDistanceTravelledReportFrag".
                    openViewDistanceTravelledReport(intentBundle);
                }
                else if (currentFragmentTag.equals(ViewVehicleHistoryReportFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "ViewVehicleHistoryReportFrag".
                    openViewVehicleHistoryReport(intentBundle);
                }
                else if (currentFragmentTag.equals(NotificationSettingFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "NotificationSettingFrag".
                    openNotificationSetting(intentBundle);
                }
                else if (currentFragmentTag.equals(ViewVehicleAnalyticsFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "ViewVehicleAnalyticsFrag".
                    openViewVehicleAnalytics(intentBundle);
                }
                else if (currentFragmentTag.equals(OverSpeedReportFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "OverSpeedReportFrag".
                    openOverSpeedReport(intentBundle);
                }
                else if (currentFragmentTag.equals(TaskReminderFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "TaskReminderFrag".
                    openTaskReminder(intentBundle);
                }
                else if (currentFragmentTag.equals(RadiusPolygonFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "RadiusPolygonFrag".
                    openRadiusPolygon(intentBundle);
                }
                else if (currentFragmentTag.equals(ViewTemperatureFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "ViewTemperatureFrag".
                    openViewTemperature(intentBundle);
                }
                else if (currentFragmentTag.equals(VehicleListTempDoorFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "VehicleListTempDoorFrag".
                    openVehicleListTempDoor(intentBundle);
                }
                else if (currentFragmentTag.equals(DoorStatusReportFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "DoorStatusReportFrag".
                    openDoorStatusReport(intentBundle);
                }
                else if (currentFragmentTag.equals(LocationMaskingFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "LocationMaskingFrag".
                    openLocationMasking(intentBundle);
                }
                else if (currentFragmentTag.equals(PinCalibrationFrag.class.getSimpleName()))
                {
                    // Reached for frag_name "PinCalibrationFrag".
                    openPinCalibration(intentBundle);
                }
                else if (currentFragmentTag.equals(ViewTemperatureTabulerReportFeag.class.getSimpleName()))
                {
                    // The helper's name uses "Tabular", but the string compared is the class's own
                    // simple name, "ViewTemperatureTabulerReportFeag", and callers must send
                    // exactly that.
                    openViewTemperatureTabularReport(intentBundle);
                }
                else {
                    // An unknown name closes the screen. The toolbar title was already set, so for
                    // a moment it may show the unmatched name, e.g. "Foo"; no transaction is
                    // committed.
                    finish();
                }
            }
        }
        else
        {
            // A missing, null or empty frag_name closes the activity. The layout is already
            // inflated, but the action bar is never configured and no fragment is added.
            finish();
        }
    }

    /**
     * Defers entirely to the superclass. In the support fragment library, that is where the result
     * of a request a fragment made through its own requestPermissions is routed back to that
     * fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Overrides the base class's result hook and fans each result out to the hosted fragments. It
     * is final so subclasses cannot stop the forwarding.
     */
    @Override
    public final void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // getFragments lists only the fragments added to this activity's own fragment manager.
        // Fragments nested inside them are not included, so they get results only if their parent
        // passes them on.
        ArrayList<Fragment> fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();

        // Every added fragment gets the result, not only the one under currentFragmentTag, so each
        // fragment has to check requestCode itself and ignore requests it did not start.
        for (Fragment fragment : fragments) {
            // Null entries are skipped, as are fragments that are no longer added, so a fragment
            // on its way out does not receive a result.
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The base class's refresh-start hook does nothing on this screen. Being final, it cannot be
     * given behaviour by a subclass, so any refresh logic lives in the hosted fragments.
     */
    @Override
    public final void startRefresh()
    {
        // no implementation.
    }

    /**
     * Its counterpart, the refresh-stop hook, is likewise an empty final override.
     */
    @Override
    public final void stopRefresh()
    {
        // no implementation.
    }

    /**
     * No resources are held at activity level; the container and toolbar belong to the view
     * hierarchy, so the base class's release hook has nothing to free here.
     */
    @Override
    public final void releaseResources()
    {
        // no implementation.
    }

    /**
     * Offers each menu item first to the hosted fragment, then handles the up arrow, then defers
     * to the superclass. A fragment that returns true for home therefore overrides the default
     * close behaviour.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Skips the lookup when no tag was ever read, which happens only if the activity is
        // finishing.
        if (!TextUtils.isEmpty(currentFragmentTag))
        {
            // Returns null when no fragment holds the tag, for example after an unknown name sent
            // the activity to finish().
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
            // true from the fragment means it consumed the item, so nothing else in this method
            // runs for it.
            if (fragment != null && fragment.onOptionsItemSelected(item))
            {
                return true;
            }
        }

        switch (item.getItemId())
        {
            // The up arrow enabled in setupViews arrives here and finishes this activity,
            // returning to whatever activity lies below it in the task.
            case android.R.id.home:
            {
                finish();
                return true;
            }
        }

        // Any other item the fragment did not consume is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the hosted fragment a chance to consume the back press before the default behaviour
     * runs. No transaction in this class adds to the back stack, so the default usually finishes
     * the activity.
     */
    @Override
    public void onBackPressed()
    {
        // With no stored tag there is nothing to ask, and the press goes straight to the default
        // handler.
        if (!TextUtils.isEmpty(currentFragmentTag)) {
            // Looks up the fragment by the same tag every transaction above assigns, so it finds
            // whichever screen this activity is hosting.
            final Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
            // Only fragments extending CustomFragment expose the boolean back hook; for any other
            // fragment class the press goes directly to the default handler.
            if (currentFragment != null && currentFragment instanceof CustomFragment) {
                // true means the fragment consumed the press, for example to close something of
                // its own, and the activity stays open.
                if (((CustomFragment)currentFragment).onBackPressed()) {
                    return;
                }
            }
        }

        // Reached when the fragment returned false or is not a CustomFragment.
        super.onBackPressed();
    }

    /**
     * Builds an AddMemberFrag from the launch extras and makes it the container's only content,
     * tagged "AddMemberFrag". It is called only from the dispatch in setupViews, where the bundle
     * is already known to be non-null.
     */
    private void openAddMemberFragment(Bundle intentBundle)
    {
        AddMemberFrag addMemberFrag = new AddMemberFrag();
        if(intentBundle!=null)
        {
            // As in the inline branches, the arguments must be set before the fragment is added;
            // calling setArguments after it is active throws.
            addMemberFrag.setArguments(intentBundle);
        }
        // The tag equals the name setupViews compared, so a restored instance is found on
        // recreation and no second one is created.
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),addMemberFrag, AddMemberFrag.class.getSimpleName()).commit();
    }

    /**
     * Same steps for MemberListFrag, tagged "MemberListFrag"; menu and back events reach it
     * through that tag.
     */
    private void openMemberListFragment(Bundle intentBundle)
    {
        MemberListFrag memberListFrag = new MemberListFrag();
        if(intentBundle!=null)
        {
            memberListFrag.setArguments(intentBundle);
        }
        // replace clears whatever the container holds before this fragment is added.
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),memberListFrag, MemberListFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds RSAHistoryFrag from the extras and commits it under "RSAHistoryFrag".
     */
    private void openRsaHistoryFragment(Bundle intentBundle)
    {
        RSAHistoryFrag rsaHistoryFrag = new RSAHistoryFrag();
        if(intentBundle!=null)
        {
            rsaHistoryFrag.setArguments(intentBundle);
        }
        // commit only schedules the work; the fragment is attached after setupViews has returned.
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),rsaHistoryFrag, RSAHistoryFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds RSAHistoryDetails, tagged with its own suffix-free simple name, "RSAHistoryDetails".
     */
    private void openRsaHistoryDetails(Bundle intentBundle)
    {
        RSAHistoryDetails rsaHistoryDetails = new RSAHistoryDetails();
        if(intentBundle!=null)
        {
            rsaHistoryDetails.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),rsaHistoryDetails, RSAHistoryDetails.class.getSimpleName()).commit();
    }

    /**
     * Builds AddRouteFrag under the tag "AddRouteFrag". That tag differs from
     * "AddRouteAndStopsFragment", so a lookup never mixes the two screens up.
     */
    private void openAddRouteFragment(Bundle intentBundle)
    {
        AddRouteFrag addRouteFrag = new AddRouteFrag();
        if(intentBundle!=null)
        {
            addRouteFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),addRouteFrag, AddRouteFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds LiveTrackAllMembersFrag with the extras as arguments and commits it under
     * "LiveTrackAllMembersFrag".
     */
    private void openLiveTrackAllMembers(Bundle intentBundle)
    {
        LiveTrackAllMembersFrag liveTrackAllMembersFrag = new LiveTrackAllMembersFrag();
        if(intentBundle!=null)
        {
            liveTrackAllMembersFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),liveTrackAllMembersFrag, LiveTrackAllMembersFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds CreateOrderFormFrag; like every helper, it passes the bundle through without reading
     * any key from it.
     */
    private void openCreateOrderForm(Bundle intentBundle){
        CreateOrderFormFrag createOrderFormFrag = new CreateOrderFormFrag();
        if(intentBundle!=null){
            createOrderFormFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),createOrderFormFrag, CreateOrderFormFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds AddOrEditOrderFrag. The bundle is handed over unread, so whatever keys the fragment
     * expects come from the caller's extras.
     */
    private void openAddOrEditOrder(Bundle intentBundle){
        AddOrEditOrderFrag addOrEditOrderFrag = new AddOrEditOrderFrag();
        if(intentBundle!=null){
            addOrEditOrderFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),addOrEditOrderFrag, AddOrEditOrderFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds ViewOrdersFrag, tagged "ViewOrdersFrag".
     */
    private void openViewOrders(Bundle intentBundle){
        ViewOrdersFrag viewOrdersFrag = new ViewOrdersFrag();
        if(intentBundle!=null){
            viewOrdersFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),viewOrdersFrag, ViewOrdersFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds ViewOrderListFrag, tagged "ViewOrderListFrag", a string distinct from the
     * ViewOrdersFrag tag.
     */
    private void openViewOrderList(Bundle intentBundle){
        ViewOrderListFrag viewOrderListFrag = new ViewOrderListFrag();
        if(intentBundle!=null){
            viewOrderListFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),viewOrderListFrag, ViewOrderListFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds SingleRouteReassignmentFrag and commits it under its simple name.
     */
    private void openSingleRouteReassignment(Bundle intentBundle){
        SingleRouteReassignmentFrag singleRouteReassignmentFrag = new SingleRouteReassignmentFrag();
        if(intentBundle!=null){
            singleRouteReassignmentFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),singleRouteReassignmentFrag, SingleRouteReassignmentFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds FuelDashboardFrag. Without a title extra, setupViews has already put
     * FuelDashboardFrag in the toolbar.
     */
    private void openFuelDashboard(Bundle intentBundle){
        FuelDashboardFrag fuelDashboardFrag = new FuelDashboardFrag();
        if(intentBundle!=null){
            fuelDashboardFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),fuelDashboardFrag, FuelDashboardFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds FuelDrainageReportFrag and commits it under "FuelDrainageReportFrag".
     */
    private void openFuelDrainageReport(Bundle intentBundle){
        FuelDrainageReportFrag fuelDrainageReportFrag = new FuelDrainageReportFrag();
        if(intentBundle!=null){
            fuelDrainageReportFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),fuelDrainageReportFrag, FuelDrainageReportFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds FuelSummaryReportFrag and commits it under "FuelSummaryReportFrag".
     */
    private void openFuelSummaryReport(Bundle intentBundle){
        FuelSummaryReportFrag fuelSummaryReportFrag = new FuelSummaryReportFrag();
        if(intentBundle!=null){
            fuelSummaryReportFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),fuelSummaryReportFrag, FuelSummaryReportFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds NewBizMeetingCheckInFrag, tagged with that simple name for the back and menu lookups.
     */
    private void openNewBizMeetingCheckIn(Bundle intentBundle)
    {
        NewBizMeetingCheckInFrag newBizMeetingCheckInFrag = new NewBizMeetingCheckInFrag();
        if(intentBundle!=null)
        {
            newBizMeetingCheckInFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),newBizMeetingCheckInFrag, NewBizMeetingCheckInFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds NewBizMeetingMavenCheckReport, tagged "NewBizMeetingMavenCheckReport".
     */
    private void openNewBizMeetingMavenCheckReport(Bundle intentBundle)
    {
        NewBizMeetingMavenCheckReport newBizMeetingMavenCheckReport = new NewBizMeetingMavenCheckReport();
        if(intentBundle!=null)
        {
            newBizMeetingMavenCheckReport.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),newBizMeetingMavenCheckReport, NewBizMeetingMavenCheckReport.class.getSimpleName()).commit();
    }

    /**
     * Builds ViewCheckInsFrag with the launch extras as its arguments.
     */
    private void openViewCheckIns(Bundle intentBundle)
    {
        ViewCheckInsFrag viewCheckInsFrag = new ViewCheckInsFrag();
        if(intentBundle!=null)
        {
            viewCheckInsFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),viewCheckInsFrag, ViewCheckInsFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds AssignPolygonNewFrag under its own tag, separate from the AssignPolygonFrag built
     * inline.
     */
    private void openAssignPolygonNew(Bundle intentBundle)
    {
        AssignPolygonNewFrag assignPolygonNewFrag = new AssignPolygonNewFrag();
        if(intentBundle!=null)
        {
            assignPolygonNewFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),assignPolygonNewFrag, AssignPolygonNewFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds ViewAssignedPolygonsFrag and commits it under its simple name.
     */
    private void openViewAssignedPolygons(Bundle intentBundle)
    {
        ViewAssignedPolygonsFrag viewAssignedPolygonsFrag = new ViewAssignedPolygonsFrag();
        if(intentBundle!=null)
        {
            viewAssignedPolygonsFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),viewAssignedPolygonsFrag, ViewAssignedPolygonsFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds AssetTrackingReport, a suffix-free name used unchanged as its tag.
     */
    private void openAssetTrackingReport(Bundle intentBundle)
    {
        AssetTrackingReport assetTrackingReport = new AssetTrackingReport();
        if(intentBundle!=null)
        {
            assetTrackingReport.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),assetTrackingReport, AssetTrackingReport.class.getSimpleName()).commit();
    }

    /**
     * Builds the VehicleDashboardFragment imported from the vehicle.fragment package; its tag is
     * the simple name only, without the package.
     */
    private void openVehicleDashboard(Bundle intentBundle)
    {
        VehicleDashboardFragment vehicleDashboardFragment = new VehicleDashboardFragment();
        if(intentBundle!=null)
        {
            vehicleDashboardFragment.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),vehicleDashboardFragment, VehicleDashboardFragment.class.getSimpleName()).commit();
    }

    /**
     * Builds SingleVehicleHealthFragment, also from the vehicle.fragment package, tagged by simple
     * name.
     */
    private void openSingleVehicleHealth(Bundle intentBundle)
    {
        SingleVehicleHealthFragment singleVehicleHealthFragment = new SingleVehicleHealthFragment();
        if(intentBundle!=null)
        {
            singleVehicleHealthFragment.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),singleVehicleHealthFragment, SingleVehicleHealthFragment.class.getSimpleName()).commit();
    }

    /**
     * Builds CreatePOIFrag; the tag keeps the uppercase POI exactly as the class name spells it.
     */
    private void openCreatePoi(Bundle intentBundle)
    {
        CreatePOIFrag createPOIFrag = new CreatePOIFrag();
        if(intentBundle!=null)
        {
            createPOIFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),createPOIFrag, CreatePOIFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds FindPOIFrag, tagged "FindPOIFrag".
     */
    private void openFindPoi(Bundle intentBundle)
    {
        FindPOIFrag findPOIFrag = new FindPOIFrag();
        if(intentBundle!=null)
        {
            findPOIFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),findPOIFrag, FindPOIFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds POIReport, tagged "POIReport".
     */
    private void openPoiReport(Bundle intentBundle)
    {
        POIReport poiReport = new POIReport();
        if(intentBundle!=null)
        {
            poiReport.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),poiReport, POIReport.class.getSimpleName()).commit();
    }

    /**
     * Builds GoogleMapFrag with the launch extras as arguments.
     */
    private void openGoogleMap(Bundle intentBundle)
    {
        GoogleMapFrag googleMapFrag = new GoogleMapFrag();
        if(intentBundle!=null)
        {
            googleMapFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),googleMapFrag, GoogleMapFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds DownloadReportFrag and commits it under "DownloadReportFrag".
     */
    private void openDownloadReport(Bundle intentBundle)
    {
        DownloadReportFrag downloadReportFrag = new DownloadReportFrag();
        if(intentBundle!=null)
        {
            downloadReportFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),downloadReportFrag, DownloadReportFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds LocationHomeScreen, a suffix-free name used as-is for its tag.
     */
    private void openLocationHomeScreen(Bundle intentBundle)
    {
        LocationHomeScreen locationHomeScreen = new LocationHomeScreen();
        if(intentBundle!=null)
        {
            locationHomeScreen.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),locationHomeScreen, LocationHomeScreen.class.getSimpleName()).commit();
    }

    /**
     * Builds VehicleDetailsFrag, tagged "VehicleDetailsFrag".
     */
    private void openVehicleDetails(Bundle intentBundle)
    {
        VehicleDetailsFrag vehicleDetailsFrag = new VehicleDetailsFrag();
        if(intentBundle!=null)
        {
            vehicleDetailsFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),vehicleDetailsFrag, VehicleDetailsFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds ViewDistanceTravelledReportFrag and commits it under its simple name.
     */
    private void openViewDistanceTravelledReport(Bundle intentBundle)
    {
        ViewDistanceTravelledReportFrag viewDistanceTravelledReportFrag = new ViewDistanceTravelledReportFrag();
        if(intentBundle!=null)
        {
            viewDistanceTravelledReportFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),viewDistanceTravelledReportFrag, ViewDistanceTravelledReportFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds ViewVehicleHistoryReportFrag and commits it under its simple name.
     */
    private void openViewVehicleHistoryReport(Bundle intentBundle)
    {
        ViewVehicleHistoryReportFrag viewVehicleHistoryReportFrag = new ViewVehicleHistoryReportFrag();
        if(intentBundle!=null)
        {
            viewVehicleHistoryReportFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),viewVehicleHistoryReportFrag, ViewVehicleHistoryReportFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds NotificationSettingFrag, whose tag differs from those of the NotificationFragment
     * screens built inline.
     */
    private void openNotificationSetting(Bundle intentBundle)
    {
        NotificationSettingFrag notificationSettingFrag = new NotificationSettingFrag();
        if(intentBundle!=null)
        {
            notificationSettingFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),notificationSettingFrag, NotificationSettingFrag.class.getSimpleName()).commit();
    }


    /**
     * Builds ViewVehicleAnalyticsFrag, tagged "ViewVehicleAnalyticsFrag".
     */
    private void openViewVehicleAnalytics(Bundle intentBundle)
    {
        ViewVehicleAnalyticsFrag viewVehicleAnalyticsFrag = new ViewVehicleAnalyticsFrag();
        if(intentBundle!=null)
        {
            viewVehicleAnalyticsFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),viewVehicleAnalyticsFrag, ViewVehicleAnalyticsFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds OverSpeedReportFrag, tagged "OverSpeedReportFrag".
     */
    private void openOverSpeedReport(Bundle intentBundle)
    {
        OverSpeedReportFrag overSpeedReportFrag = new OverSpeedReportFrag();
        if(intentBundle!=null)
        {
            overSpeedReportFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),overSpeedReportFrag, OverSpeedReportFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds TaskReminderFrag with the extras as its arguments.
     */
    private void openTaskReminder(Bundle intentBundle)
    {
        TaskReminderFrag taskReminderFrag = new TaskReminderFrag();
        if(intentBundle!=null)
        {
            taskReminderFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),taskReminderFrag, TaskReminderFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds RadiusPolygonFrag, tagged "RadiusPolygonFrag".
     */
    private void openRadiusPolygon(Bundle intentBundle)
    {
        RadiusPolygonFrag radiusPolygonFrag = new RadiusPolygonFrag();
        if(intentBundle!=null)
        {
            radiusPolygonFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),radiusPolygonFrag, RadiusPolygonFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds ViewTemperatureFrag; its tag differs from the ViewTemperatureTabulerReportFeag tag
     * built two helpers below.
     */
    private void openViewTemperature(Bundle intentBundle)
    {
        ViewTemperatureFrag viewTemperatureFrag = new ViewTemperatureFrag();
        if(intentBundle!=null)
        {
            viewTemperatureFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),viewTemperatureFrag, ViewTemperatureFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds VehicleListTempDoorFrag, tagged separately from the VehicleListFrag built inline.
     */
    private void openVehicleListTempDoor(Bundle intentBundle)
    {
        VehicleListTempDoorFrag vehicleListTempDoorFrag = new VehicleListTempDoorFrag();
        if(intentBundle!=null)
        {
            vehicleListTempDoorFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),vehicleListTempDoorFrag, VehicleListTempDoorFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds DoorStatusReportFrag and commits it under its simple name.
     */
    private void openDoorStatusReport(Bundle intentBundle)
    {
        DoorStatusReportFrag doorStatusReportFrag = new DoorStatusReportFrag();
        if(intentBundle!=null)
        {
            doorStatusReportFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),doorStatusReportFrag, DoorStatusReportFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds LocationMaskingFrag and commits it under its simple name.
     */
    private void openLocationMasking(Bundle intentBundle)
    {
        LocationMaskingFrag locationMaskingFrag = new LocationMaskingFrag();
        if(intentBundle!=null)
        {
            locationMaskingFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),locationMaskingFrag, LocationMaskingFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds PinCalibrationFrag, tagged "PinCalibrationFrag".
     */
    private void openPinCalibration(Bundle intentBundle)
    {
        PinCalibrationFrag pinCalibrationFrag = new PinCalibrationFrag();
        if(intentBundle!=null)
        {
            pinCalibrationFrag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),pinCalibrationFrag, PinCalibrationFrag.class.getSimpleName()).commit();
    }

    /**
     * Builds the fragment class ViewTemperatureTabulerReportFeag. The tag comes from the class's
     * simple name, not from this method's spelling, so it matches the string setupViews compared.
     */
    private void openViewTemperatureTabularReport(Bundle intentBundle)
    {
        ViewTemperatureTabulerReportFeag viewTemperatureTabulerReportFeag = new ViewTemperatureTabulerReportFeag();
        if(intentBundle!=null)
        {
            viewTemperatureTabulerReportFeag.setArguments(intentBundle);
        }
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(),viewTemperatureTabulerReportFeag, ViewTemperatureTabulerReportFeag.class.getSimpleName()).commit();
    }

    /**
     * Builds ABCDemoFragment. It uses a generic variable name, but the steps and the simple-name
     * tag follow the same pattern as every other helper.
     */
    private void openAbcDemoFragment(Bundle intentBundle)
    {
        ABCDemoFragment newFragment = new ABCDemoFragment();
        if (intentBundle != null)
        {
            newFragment.setArguments(intentBundle);
        }
        // The last transaction in this class; like the rest it commits without adding to the back
        // stack, so pressing back after this screen falls to onBackPressed's default handling.
        getSupportFragmentManager().beginTransaction().replace(mainContainer.getId(), newFragment, ABCDemoFragment.class.getSimpleName()).commit();
    }
}
