/*
 * Runs the main signed-in screen: a navigation drawer whose header holds an auto-scrolling advert
 * banner with dots, a radio list of the user's groups, and buttons to create or join a group.
 * Startup goes through setupViews, which reads any login payload from the launching intent via
 * handleIntent and otherwise posts a dashboard request; either path ends in applyLoginPayload,
 * which shows the admin dashboard, rebuilds groupList through loadGroups and picks the current
 * group with selectGroup. Child screens run in CommonActivity under request codes, and
 * handleActivityResult reloads or reselects groups from the ids they return. The shared
 * preferences key selectedGrpId and the groupLoadPending flag decide which group's home screen is
 * shown and when. Local broadcasts and NFC tag dispatch are switched on in startRefresh and off in
 * stopRefresh.
 */
package com.daltano.app.senior.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupTimeSettingModel;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.client.AutostartReceiver;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.custom.LifecycleActivity;
import com.daltano.app.senior.custom.groups.BaseGroup;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.fragments.AboutUs;
import com.daltano.app.senior.fragments.AddCarDeviceFragment;
import com.daltano.app.senior.fragments.AddCircleFragment;
import com.daltano.app.senior.fragments.AdminDebugFrag;
import com.daltano.app.senior.fragments.AssignPolygonFrag;
import com.daltano.app.senior.fragments.BizDashboardFragment;
import com.daltano.app.senior.fragments.BrowserTab;
import com.daltano.app.senior.fragments.CreatePOIFrag;
import com.daltano.app.senior.fragments.CurrentLocationFragment;
import com.daltano.app.senior.fragments.DownloadReportFrag;
import com.daltano.app.senior.fragments.FAQFragment;
import com.daltano.app.senior.fragments.FindPOIFrag;
import com.daltano.app.senior.fragments.FuelDashboardFrag;
import com.daltano.app.senior.fragments.GroupGeneralSettings;
import com.daltano.app.senior.fragments.JoinCircleFragment;
import com.daltano.app.senior.fragments.Locate365AutoFragment;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.daltano.app.senior.fragments.LocationMaskingFrag;
import com.daltano.app.senior.fragments.LocationRecordFrag;
import com.daltano.app.senior.fragments.NewBizMeetingSearchFrag;
import com.daltano.app.senior.fragments.NotificationFragment;
import com.daltano.app.senior.fragments.ParentProfileFragment;
import com.daltano.app.senior.fragments.PinCalibrationFrag;
import com.daltano.app.senior.fragments.ShareMyLocationFragment;
import com.daltano.app.senior.fragments.ShareVehicleLocationFrag;
import com.daltano.app.senior.fragments.ViewGeoFencingReportFrag;
import com.daltano.app.senior.model.DashboardModel;
import com.daltano.app.views.AutoScrollViewPager;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends LifecycleActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Per-user preferences, assigned in setupViews; most handlers read the parent id and the
     * selectedGrpId key from here, so none of them may run before setupViews.
     */
    ChildPreferences prefs;

    /**
     * Set to this in setupViews and onNewIntent and cleared in releaseResources; network callbacks
     * and the receiver test it for null so that late responses do nothing once resources are
     * released.
     */
    AppCompatActivity activity;
    /**
     * Copied from the isAdmin field of the last applied payload and stays false until a payload
     * carries that field; it is forwarded to the polygon screen.
     */
    private boolean isAdmin;
    DrawerLayout drawerLayout;
    /**
     * Gate read by showGroupHome: it switches to a group's home screen only while this is true.
     * handleIntent resets it from the launching intent, and group picks, returned results and
     * non-cached payloads set it to true.
     */
    private boolean groupLoadPending = false;
    public boolean isGroupLoadPending() {
        return groupLoadPending;
    }
    public void setGroupLoadPending(boolean pending) {
        groupLoadPending = pending;
    }

    /**
     * Groups shown in the drawer radio list. loadGroups appends to it, so callers clear it first
     * when reloading; selectGroup sorts it in place and the receiver appends newly created groups.
     */
    List<BaseGroup> groupList = new ArrayList<>();
    public List<BaseGroup> getGroupList() {
        return groupList;
    }
    /**
     * Local broadcast receiver built in the constructor, registered in startRefresh and
     * unregistered in stopRefresh.
     */
    private BroadcastReceiver receiver;
    private NavigationView navigationView;
    private RadioGroup groupRadioGroup;

    /**
     * Both listeners are built here instead of in setupViews so that the fields already hold them
     * when setupViews attaches the page listener and startRefresh registers the receiver.
     */
    public HomeActivity() {
        pageChangeListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

            }

            // To set bullet/dots below view pager for each item

            @Override
            public void onPageSelected(int i) {
                // Resets every dot to the unselected image and then marks the dot at the new page
                // index; this relies on dotViews holding one entry per adapter page, as set up by
                // setupDots.
                for (int j = 0; j < dotCount ; j++)
                    dotViews[j].setImageResource(R.drawable.nonselecteditem_dot);

                dotViews[i].setImageResource(R.drawable.selecteditem_dot);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        // Handles the local broadcast actions registered in startRefresh; the action is compared
        // with equals, so an intent with no action would throw here.
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("LocationHomeScreen", "Intent------>" + intent.getAction());
                // A newly created group arrives serialised in the groupInfo extra; it is saved,
                // added to the list and the radio list is rebuilt around the stored selection.
                if(intent.getAction().equals("newGroup"))
                {
                    BaseGroup group = (BaseGroup) intent.getSerializableExtra("groupInfo");
                    if(group != null)
                    {
                        group.save();
                        groupList.add(group);
                        long id = prefs.getLongValue("selectedGrpId");
                        // While a load is pending the flag is cleared for the call, so selectGroup
                        // rebuilds the radio buttons but showGroupHome does not switch screens;
                        // the flag is then restored so a later selection still loads a home
                        // screen.
                        if(isGroupLoadPending()) {
                            setGroupLoadPending(false);
                            selectGroup(id);
                            setGroupLoadPending(true);
                        } else
                            selectGroup(id);
                    }
                } else if(intent.getAction().equals("notification"))
                {
                    if(activity != null) {
                        // Passing -1 makes consumeNotifications subtract a negative number, so the
                        // stored count goes up by one; for example 4 unread becomes 5 and the
                        // badge shows 5.
                        consumeNotifications(-1);
                    }
                } else if(intent.getAction().equals("gpsResolution"))
                {
                    if(activity != null) {
                        // The resolvable location-settings error arrives serialised in the intent
                        // and is started against this activity, so the system dialog answers
                        // through onActivityResult with request code 674.
                        ResolvableApiException resolvableApiException = (ResolvableApiException) intent.getSerializableExtra("resolvableApiException");
                        try {
                            resolvableApiException.startResolutionForResult(activity, 674);
                        } catch (IntentSender.SendIntentException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Finds the counter view inside the notification menu item's action view. A positive count is
     * written as text and shown; zero or a negative count hides the whole badge view instead of
     * showing a number.
     */
    private void updateNotificationBadge(int menuId, int count)
    {
        View notificationView = navigationView.getMenu().findItem(R.id.nav_notification).getActionView();
        TextView notificationCounter = notificationView.findViewById(R.id.tv_counter);
        String countText = null;
        if(count > 0) {
            countText = "" + count;
            notificationCounter.setText(count > 0 ? countText : null);
            notificationView.setVisibility(View.VISIBLE);
        } else
        {
            notificationView.setVisibility(View.GONE);
        }
    }

    /**
     * Subtracts the given count from the stored unread count, saves it and refreshes the badge.
     * For example 7 stored and 3 seen leaves 4; the result is not clamped, so seeing more than
     * stored can leave a negative count, which hides the badge.
     */
    private void consumeNotifications(int count)
    {
        ParentUser user = AppUtils.getParentUser();
        int reducedCount = user.getNotificationCount() - count;
        user.setNotificationCount(reducedCount);
        user.save();
        updateNotificationBadge(R.id.nav_notification, reducedCount);
    }

    /**
     * With the drawer open, Back only closes it; otherwise the default behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if(drawerLayout != null)
        {
            if(drawerLayout.isDrawerOpen(Gravity.START))
            {
                closeDrawer();
            } else
            {
                super.onBackPressed();
            }
        }
    }

    /**
     * Most menu items open CommonActivity with a frag_name extra naming the fragment class and a
     * title extra. Request code 100 has no branch in handleActivityResult, so those results are
     * ignored; the codes 662 and 669 are matched there and trigger notification or group updates.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.item_biz_fuel_dashboard:
                // The dialog stays up until the vehicle response arrives; it is only dismissed
                // inside the callback, and only while activity is still set.
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(getResources().getString(R.string.loading_message));
                progressDialog.show();
                ApiClient fuelClient = ApiClient.getInstance(activity);
                JSONObject fuelRequest = new JSONObject();
                try {
                    fuelRequest.put("parentId", ChildPreferences.getInstance(activity).getParentId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posts the parent id and, on a success status, turns each entry of the payLoad
                // array into a VehicleMember and hands the list to the fuel dashboard screen.
                fuelClient.post("https://app.tracking-service.example/vehicle/view/all",
                        fuelRequest, new ApiClient.ResponseCallback2() {
                            @Override
                            public void onResponse(ApiClient.ApiResponse response)
                            {
                                // A response that arrives after releaseResources finds activity
                                // null and is dropped, dialog included.
                                if(activity != null) {
                                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                        if (response.body != null) {
                                            try {
                                                JSONObject object = new JSONObject(response.body);
                                                // The body must carry status equal to SUCCESS in any
                                                // letter case; otherwise an err object supplies the
                                                // message for a long toast.
                                                if (object.has("status") && object.getString("status").equalsIgnoreCase("SUCCESS")) {
                                                    if (object.has("payLoad")) {
                                                        JSONArray vehicles = object.getJSONArray("payLoad");
                                                        ArrayList<VehicleMember> list = new ArrayList<>();
                                                        for (int i = 0; i < vehicles.length(); i++) {
                                                            JSONObject vehicleJson = vehicles.getJSONObject(i);
                                                            VehicleMember model = new VehicleMember();
                                                            // The member is passed both as receiver and
                                                            // argument, so init fills this same object from the
                                                            // vehicle JSON.
                                                            model.init(model, vehicleJson);
                                                            list.add(model);
                                                        }

                                                        Intent vehicleList = new Intent(activity, CommonActivity.class);
                                                        vehicleList.putExtra("frag_name", FuelDashboardFrag.class.getSimpleName());
                                                        vehicleList.putExtra("title", activity.getResources().getString(R.string.fuel_dashboard));
                                                        // The whole list goes into the intent as one extra,
                                                        // so VehicleMember has to be serialisable for the
                                                        // intent to be delivered.
                                                        vehicleList.putExtra("fuelDashboard", list);
                                                        activity.startActivity(vehicleList);
                                                    }
                                                } else if (object.has("err")) {
                                                    String message = object.getJSONObject("err").getString("errorMessage");
                                                    AppUtils3.showToast(activity, message, Toast.LENGTH_LONG);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                        Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                                    }
                                    // Any of the three outcomes above, success, failure message or
                                    // generic server error toast, ends by dismissing the dialog.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        });
                        break;
            case R.id.item_device_calibration:

                Intent deviceCalibration = new Intent(activity, CommonActivity.class);
                deviceCalibration.putExtra("frag_name", PinCalibrationFrag.class.getSimpleName());
                deviceCalibration.putExtra("title",getResources().getString(R.string.device_calibration));

                // The calibration screen runs under code 100, so nothing in handleActivityResult
                // reacts to its result.
                startActivityForResult(deviceCalibration, 100);
                break;
            case R.id.item_admin_debug:
                Intent adminDebugIntent = new Intent(activity, CommonActivity.class);
                adminDebugIntent.putExtra("frag_name", AdminDebugFrag.class.getSimpleName());
                adminDebugIntent.putExtra("parentId",  ChildPreferences.getInstance(activity).getParentId());
                adminDebugIntent.putExtra("title", activity.getResources().getString(R.string.temperature_status));
                startActivityForResult(adminDebugIntent, 100);
                break;
            case R.id.item_location_masking: {
                Intent locationMasking = new Intent(activity, CommonActivity.class);
                locationMasking.putExtra("frag_name", LocationMaskingFrag.class.getSimpleName());
                locationMasking.putExtra("title", getResources().getString(R.string.location_masking));
                startActivityForResult(locationMasking, 100);
                break;
            }
            case R.id.item_locate_auto_services:
                Intent locate365Auto = new Intent(this, CommonActivity.class);
                locate365Auto.putExtra("frag_name", Locate365AutoFragment.class.getSimpleName());
                locate365Auto.putExtra("title", getResources().getString(R.string.locate_365_auto));
                startActivityForResult(locate365Auto, 100);
                break;

            case R.id.item_location_logs:

                Intent locationLogsIntent = new Intent(activity, CommonActivity.class);
                locationLogsIntent.putExtra("frag_name", LocationRecordFrag.class.getSimpleName());
                locationLogsIntent.putExtra("title", getResources().getString(R.string.location_log));
                locationLogsIntent.putExtra("parentId", prefs.getParentId());
                startActivityForResult(locationLogsIntent, 100);
                break;
            case R.id.item_create_polygon:
                Intent createPolygonIntent = new Intent(activity, CommonActivity.class);
                createPolygonIntent.putExtra("frag_name", LocationRecordFrag.class.getSimpleName());
                createPolygonIntent.putExtra("title", getResources().getString(R.string.location_log));
                // The admin flag from the last payload goes with this request so the opened screen
                // can tell admin users apart.
                createPolygonIntent.putExtra("isAdmin", isAdmin);
                createPolygonIntent.putExtra("parentId", prefs.getParentId());
                startActivityForResult(createPolygonIntent, 100);
                break;

            case R.id.item_view_report: {
                String meetingTitle = activity.getString(R.string.meeting);
                Intent report = new Intent(activity, CommonActivity.class);
                report.putExtra("frag_name", NewBizMeetingSearchFrag.class.getSimpleName());
                report.putExtra("title", meetingTitle);
                report.putExtra("parentId", ChildPreferences.getInstance(activity).getParentId());
                startActivityForResult(report, 100);
            }
            break;

            case R.id.item_view_download_report: {
                String meetingTitle = activity.getString(R.string.report);
                Intent report = new Intent(activity, CommonActivity.class);
                report.putExtra("frag_name", DownloadReportFrag.class.getSimpleName());
                report.putExtra("title", meetingTitle);
                startActivityForResult(report, 100);
            }
            break;
            case R.id.item_assign_polygon:
                Intent assignPolygon = new Intent(activity, CommonActivity.class);
                assignPolygon.putExtra("frag_name", AssignPolygonFrag.class.getSimpleName());
                assignPolygon.putExtra("parentId", prefs.getParentId());
                assignPolygon.putExtra("title",getResources().getString(R.string.assign_polygon));
                startActivityForResult(assignPolygon, 100);
                break;
            case R.id.item_proximity:
                Intent proximity = new Intent(activity, ProximityActivity.class);
                startActivity(proximity);
                break;

            case R.id.item_geo_fencing_report:
                Intent geofencingReport = new Intent(activity, CommonActivity.class);
                geofencingReport.putExtra("frag_name", ViewGeoFencingReportFrag.class.getSimpleName());
                geofencingReport.putExtra("parentId", prefs.getParentId());
                geofencingReport.putExtra("title",getResources().getString(R.string.view_geo_fencing_report));
                startActivityForResult(geofencingReport, 100);
                break;

            case R.id.item_create_poi:
                Intent createPOIIntent = new Intent(activity, CommonActivity.class);
                createPOIIntent.putExtra("frag_name", CreatePOIFrag.class.getSimpleName());
                createPOIIntent.putExtra("title", getResources().getString(R.string.create_poi));
                createPOIIntent.putExtra("parentId", prefs.getParentId());
                startActivityForResult(createPOIIntent, 100);
                break;

            case R.id.item_find_poi:
                Intent findPOIIntent = new Intent(activity, CommonActivity.class);
                findPOIIntent.putExtra("frag_name", FindPOIFrag.class.getSimpleName());
                findPOIIntent.putExtra("title", getResources().getString(R.string.find_poi));
                findPOIIntent.putExtra("parentId", prefs.getParentId());
                startActivityForResult(findPOIIntent, 100);
                break;

            case R.id.item_biz_dashboard: {
                // Reuses the dashboard fragment already registered under its tag, so any data
                // already loaded into it is kept.
                showFragment(findBizDashboard(), BizDashboardFragment.class.getSimpleName(),
                        activity.getString(R.string.dash_board));
            }
            break;
            case R.id.help: {
                Intent help = new Intent(activity, CommonActivity.class);
                help.putExtra("frag_name", FAQFragment.class.getSimpleName());
                help.putExtra("title", getString(R.string.help));
                startActivityForResult(help, 100);
            }
            break;

            case R.id.changePassword: {
                Intent changePassword = new Intent(activity, ChangePasswordActivity.class);
                startActivity(changePassword);
            }
            break;

            case R.id.item_add_car_device:
                Intent addCarDevice = new Intent(activity, CommonActivity.class);
                addCarDevice.putExtra("frag_name", AddCarDeviceFragment.class.getSimpleName());
                addCarDevice.putExtra("parentId", prefs.getParentId());
                addCarDevice.putExtra("title",getResources().getString(R.string.add_car_device));
                // Code 669 shares the group-reload branch in handleActivityResult with the create
                // and join screens, so adding a car device refreshes the group list.
                startActivityForResult(addCarDevice, 669);
                break;
            case R.id.log_out:
                AppUtils.showLogoutDialog(this);
                break;

            case R.id.about_us: {
                Intent intent = new Intent(activity, CommonActivity.class);
                intent.putExtra("frag_name", AboutUs.class.getSimpleName());
                intent.putExtra("title", getResources().getString(R.string.about));
                startActivityForResult(intent, 100);
            }
            break;

            case R.id.nav_profile:
                Intent parentProfile = new Intent(activity, CommonActivity.class);
                parentProfile.putExtra("frag_name", ParentProfileFragment.class.getSimpleName());
                parentProfile.putExtra("title", getString(R.string.profile));
                startActivityForResult(parentProfile, 100);
                break;

            case R.id.nav_notification:
                Intent notification = new Intent(activity, CommonActivity.class);
                notification.putExtra("frag_name", NotificationFragment.class.getSimpleName());
                notification.putExtra("title", getResources().getString(R.string.notification));
                notification.putExtra("parentId", prefs.getParentId());
                // Code 662 lets the notification screen return a seenCount, which is then
                // subtracted from the badge.
                startActivityForResult(notification, 662);
                break;
            case R.id.nav_group_settings:
                openGroupSettings();
                break;

            case R.id.share_location:
                Intent sendLocation = new Intent(activity, CommonActivity.class);
                sendLocation.putExtra("parentId",ChildPreferences.getInstance(activity).getParentId());
                sendLocation.putExtra("frag_name", ShareMyLocationFragment.class.getSimpleName());
                sendLocation.putExtra("url", "https://app.tracking-service.example/live-location-link");
                sendLocation.putExtra("title", getResources().getString(R.string.share_my_location));
                startActivityForResult(sendLocation, 100);
                break;

            case R.id.share_vehicles_location:
                Intent shareVehicleLocation = new Intent(activity, CommonActivity.class);
                shareVehicleLocation.putExtra("parentId", ChildPreferences.getInstance(activity).getParentId());
                shareVehicleLocation.putExtra("frag_name", ShareVehicleLocationFrag.class.getSimpleName());
                shareVehicleLocation.putExtra("url", "https://app.tracking-service.example/driver-live-location-link");
                shareVehicleLocation.putExtra("title", getResources().getString(R.string.share_my_vehicle_location));
                startActivityForResult(shareVehicleLocation, 100);
                break;

        }
        // Every item, matched or not, closes the drawer and reports the selection as handled.
        closeDrawer();
        return true;
    }

    public void closeDrawer() {
        if(drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Puts the fragment into the container under the given tag, which is what findLocationScreen
     * and findBizDashboard later look up, and sets the toolbar title; getSupportActionBar is
     * assumed non-null here.
     */
    public void showFragment(Fragment fragment, String tag, String title)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment existingFrag = getSupportFragmentManager().findFragmentById(R.id.container);
        if(existingFrag == null)
            transaction.replace(R.id.container, fragment, tag);
        else
            transaction.replace(R.id.container, fragment, tag);
        // A plain commit throws IllegalStateException after the state has been saved, so it is
        // only used while resumed is true; otherwise the commit is allowed to lose state instead
        // of failing.
        if(resumed)
        {
            try
            {
                transaction.commit();
            } catch (IllegalStateException exp)
            {
                exp.printStackTrace();
            }
        }
        else
            transaction.commitAllowingStateLoss();
        getSupportActionBar().setTitle(title);
    }

    /**
     * Menu clicks go to the fragment in the container when it is a CustomFragment, and its answer
     * is returned as is.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if(frag != null && frag instanceof CustomFragment)
        {
            return ((CustomFragment)frag).onMenuItemClicked(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager adapter for the advert banners in the navigation header.
     */
    public final class AdvertPagerAdapter extends PagerAdapter
    {
        /**
         * Used only to get the inflater for page views; image loading and clicks use the outer
         * activity instead.
         */
        private Context context;
        /**
         * Banner entries, each read for imageLink, url and an optional title.
         */
        private JSONArray advertArray;

        /**
         * A null or empty list is replaced by a built-in list of banners parsed from the literal
         * below, so the pager is never built empty from missing server data.
         */
        public AdvertPagerAdapter(Context context, JSONArray advertArray)
        {
            this.context = context;
            try {
                if (advertArray == null) {
                    advertArray = new JSONArray("[{\"id\":5,\"imageLink\":\"https://s3.ap-south-1.amazonaws.com/advertisebanners/employee_tracking.jpg\",\"url\":\"http://tracking-service.example/#/deli\"},{\"id\":6,\"imageLink\":\"https://s3.ap-south-1.amazonaws.com/advertisebanners/vehicle_tracking.jpg\",\"url\":\"http://tracking-service.example/#vehicle\"},{\"id\":3,\"imageLink\":\"https://s3.ap-south-1.amazonaws.com/advertisebanners/tracker_RSA.png\",\"url\":\"http://tracking-service.example/#/rsa\"}]");
                } else if (advertArray.length() == 0) {
                    advertArray = new JSONArray("[{\"id\":5,\"imageLink\":\"https://s3.ap-south-1.amazonaws.com/advertisebanners/employee_tracking.jpg\",\"url\":\"http://tracking-service.example/#/deli\"},{\"id\":6,\"imageLink\":\"https://s3.ap-south-1.amazonaws.com/advertisebanners/vehicle_tracking.jpg\",\"url\":\"http://tracking-service.example/#vehicle\"},{\"id\":3,\"imageLink\":\"https://s3.ap-south-1.amazonaws.com/advertisebanners/tracker_RSA.png\",\"url\":\"http://tracking-service.example/#/rsa\"}]");
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                this.advertArray = new JSONArray();
            }

            // Whatever list the checks above produced, the server one or the built-in one, becomes
            // the adapter's data.
            this.advertArray = advertArray;
        }

        /**
         * The dot count in setupDots is taken from this value, so both always agree for one
         * adapter.
         */
        @Override
        public int getCount() {return advertArray.length();}

        /**
         * Each page object returned by instantiateItem is its own view, so identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {return view == object;}

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.pager_item, container, false);
            ImageView advertImage = view.findViewById(R.id.img_pager_item);

            try {
                // The bound check keeps a position past the end from throwing; such a page is
                // still added, just empty.
                if(advertArray != null && advertArray.length() > position) {
                    JSONObject item = advertArray.getJSONObject(position);
                    // Missing or JSON-null fields become null so the emptiness checks below skip
                    // them instead of using the text null.
                    String imgLink = item.isNull("imageLink") ? null : item.getString("imageLink");
                    final String url = item.isNull("url") ? null : item.getString("url");
                    final String title = item.isNull("title") ? null : item.getString("title");
                    if (!TextUtils.isEmpty(imgLink)) {
                        // Picasso resizes the image to 300 by 200 pixels and shows a placeholder
                        // while it loads; an entry without imageLink keeps the layout's default
                        // image.
                        Picasso.with(activity).load(imgLink).placeholder(R.drawable.png_material_bg).resize(300, 200).into(advertImage);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A banner without a url does nothing when tapped; with one it opens
                            // the browser screen with the title, or Details if none is given.
                            if (!TextUtils.isEmpty(url)) {
                                Intent intent = new Intent(activity, CommonActivity.class);
                                intent.putExtra("frag_name", BrowserTab.class.getSimpleName());
                                if (TextUtils.isEmpty(title)) {
                                    intent.putExtra("title", "Details");
                                } else {
                                    intent.putExtra("title", title);
                                }
                                intent.putExtra("TAB_TAG", "1");
                                intent.putExtra("URL", url);
                                startActivityForResult(intent, 100);
                            }
                        }
                    });
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            // The page must be attached here; destroyItem later removes the same object.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast needs the pager_item layout to have a LinearLayout root, otherwise it
            // throws when a page is destroyed.
            container.removeView((LinearLayout) object);
        }
    }

    //-------- Initialization of variables for view pager to set bullet/dots below view pager
    private AutoScrollViewPager introPager;

    /**
     * Container in the drawer header that holds one dot image per banner.
     */
    private LinearLayout dotsLayout;
    /**
     * Number of banners, fixed when setupDots runs.
     */
    private int dotCount;
    /**
     * One dot per page, indexed like the pager, so onPageSelected can index it directly.
     */
    private ImageView[] dotViews ;
    /**
     * Adapter for the banner pager, built once in setupViews.
     */
    private AdvertPagerAdapter advertAdapter;
    /**
     * Created in the constructor and attached to the pager in setupViews.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    // Method to initialize bullet/dots in view pager
    private void setupDots()
    {
        // Appends one dot per banner to dotsLayout without clearing it first, and marks the first
        // as selected. For example three banners give three dots with dot 0 selected, matching the
        // pager's first page.
        dotCount = advertAdapter.getCount();
        dotViews = new ImageView[dotCount];
        for (int i = 0; i < dotCount ; i++)
        {
            dotViews[i] = new ImageView(this);
            dotViews[i].setImageResource(R.drawable.nonselecteditem_dot);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the gap is 4 pixels on each side whatever the screen
            // density.
            int margin = 4;
            params.setMargins(margin, 0, margin, 0);

            dotsLayout.addView(dotViews[i], params);
        }

        if(dotCount>0)
            dotViews[0].setImageResource(R.drawable.selecteditem_dot);
    }
    //------- Method Ended to initialize bullet/dots in view pager

    private View navHeaderView;
    /**
     * Left null when the device has no NFC or NFC is switched off, which turns off tag dispatch in
     * startRefresh and stopRefresh.
     */
    private NfcAdapter nfcAdapter;
    /**
     * True only between onResumeFragments and onSaveInstanceState; showFragment reads it to pick
     * the commit method.
     */
    private boolean resumed;

    @Override
    public void setupViews() {
        setContentView(R.layout.activity_home);

        // Must be set before anything below, since the listeners, prefs lookup and network
        // callbacks all go through activity.
        activity = this;
        resumed = false;

        AppUtils3.logPageView("HOME_SCREEN", null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.dash_board));
        }
        AppUtils.applyStatusBarStyle(activity);
        prefs = ChildPreferences.getInstance(activity);
        // The crash reporter's user fields are only set once the Fabric SDK reports it is
        // initialised; the name is skipped when empty.
        if(io.fabric.sdk.android.Fabric.isInitialized()) {
            Crashlytics.setUserEmail(prefs.getEmail());
            if(!TextUtils.isEmpty(prefs.getName()))
                Crashlytics.setUserName(prefs.getName());
            Crashlytics.setUserIdentifier(prefs.getAndroidDeviceId());
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setUserId(prefs.getAndroidDeviceId());
        firebaseAnalytics.setUserProperty("emailId", prefs.getEmail());
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle is tied to the toolbar so its icon opens the drawer; the overrides only call
        // through to the default behaviour.
        final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(activity,
                drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            @Override
            public void onDrawerSlide(final View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        if(drawerLayout != null) {
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
        }
        // Syncs the toggle icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        navigationView =  findViewById(R.id.nav_view);
        if(navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }
        // A null tint list leaves menu icons in their own colours instead of the theme tint.
        navigationView.setItemIconTintList((ColorStateList) null);

        navHeaderView = navigationView.getHeaderView(0);
        View headerView = navHeaderView;
        // Initialization of layout
        JSONArray slides = null;
        // Advert links are stored as a JSON string on the user; if it fails to parse, slides stays
        // null and the adapter falls back to its built-in banners.
        ParentUser user = AppUtils.getParentUser();
        if(user.getAdvertiseLinks() != null)
        {
            try {
                slides = new JSONArray(user.getAdvertiseLinks());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        advertAdapter = new AdvertPagerAdapter(this, slides);

        introPager =  headerView.findViewById(R.id.pager_introduction);
        dotsLayout = headerView.findViewById(R.id.viewPagerCountDots);
        introPager.setAdapter(advertAdapter);
        // The page listener reads dotViews, which setupDots fills right after; it only runs on
        // page changes, so the order is harmless.
        introPager.addOnPageChangeListener(pageChangeListener);
        setupDots();

        // The banner advances on its own every 5000 ms.
        introPager.startAutoScroll(5000);

        // Layout for multiple groupInfo
        groupRadioGroup = navHeaderView.findViewById(R.id.rg_grouplist);
        navHeaderView.findViewById(R.id.group_arrow_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Layout for creating a group
        navHeaderView.findViewById(R.id.btn_create_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent addCircle = new Intent(activity, CommonActivity.class);
                addCircle.putExtra("frag_name", AddCircleFragment.class.getSimpleName());
                addCircle.putExtra("parentId", prefs.getParentId());
                addCircle.putExtra("title",getResources().getString(R.string.add_group));
                // Code 658 routes the new group's id back through the group-reload branch of
                // handleActivityResult.
                startActivityForResult(addCircle, 658);
            }
        });
        // Layout to join a Group
        navHeaderView.findViewById(R.id.btn_join_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                openJoinCircle(null);
            }
        });

        // A present but disabled adapter is dropped here, so foreground tag dispatch is never
        // turned on for it.
        NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        if(nfcManager != null) {
            nfcAdapter = nfcManager.getDefaultAdapter();
            if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                nfcAdapter = null;
            }
        }

        // When the intent carried a payload it was applied already; a fetch then runs only if
        // isCache is set, and it passes true so the fresh payload refreshes the dashboard in place
        // instead of showing it again. Without a payload the dashboard is fetched as a normal
        // load.
        if(handleIntent(getIntent()))
        {
            boolean isCache = getIntent().getBooleanExtra("isCache", false);
            if(isCache)
                fetchDashboard(isCache);
        } else
        {
            fetchDashboard(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The return value is ignored here, so a payload in a new intent is applied but no
        // dashboard fetch follows.
        handleIntent(intent);
        super.onNewIntent(intent);
        activity = this;
        // Only intents from tag dispatch carry this extra; other intents skip the NFC block.
        Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Logger.dump("onNewIntent: " + nfcTag + "-->" + intent);
        if(nfcTag != null) {
            AppUtils.showSnackbar(activity, getResources().getString(R.string.message_tag_detected));
            Ndef ndefTag = Ndef.get(nfcTag);

            if (ndefTag != null) {
                try {
                    // The tag must be connected before reading, and the finally block closes it
                    // whatever the outcome.
                    ndefTag.connect();
                    NdefMessage ndefMessage = ndefTag.getNdefMessage();
                    if (ndefMessage != null) {
                        // Only the first NDEF record is read as text.
                        String message = AppUtils3.readNdefText(ndefMessage.getRecords()[0]);
                        Logger.dump("readFromNFC: " + message);
                        LocationHomeScreen mHomeScreen = findLocationScreen();
                        // findLocationScreen may return a fresh, unattached fragment, which is not
                        // visible, so a tag read with no home screen on display is ignored.
                        if(!TextUtils.isEmpty(message) && mHomeScreen.isVisible()) {
                            mHomeScreen.checkIfNfcPresent(message);
                        }
                    } else
                        AppUtils.showSnackbar(activity, "Empty Tag");
                } catch (IOException | FormatException e)
                {
                    e.printStackTrace();
                } finally {
                    // cleanup
                    try {
                        ndefTag.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The dashboard request in flight; fetchDashboard skips new requests while it is set, and
     * releaseResources cancels it.
     */
    AsyncTask pendingTask = null;

    /**
     * Returns true when a request was started or one is already running, and false when offline,
     * in which case a retry dialog is shown that calls this method again or finishes the activity.
     * The loadGroup flag reaches applyLoginPayload as loadedFromCache.
     */
    private boolean fetchDashboard(final boolean loadGroup) {
        if(ConnectivityReceiver.isNetworkAvailable(activity)) {
            JSONObject object = new JSONObject();
            // Truncates now to local midnight, so at 14:30 dayStart is 00:00 of today; its day
            // name is sent to the server.
            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            long dayStart = now.getTimeInMillis();
            long dayEnd = System.currentTimeMillis();
            try {
                object.put("parentId", ChildPreferences.getInstance(activity)
                        .getParentId());
                object.put("day", AppUtils.getDayName(dayStart));
                // A fixed version value is sent both as currentVersion and appVersion.
                object.put("currentVersion", 19);
                object.put("sendGroupData", true);
                object.put("buildType", getString(R.string.build_type));
                object.put("appVersion", 19);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only one dashboard request runs at a time; a call while one is pending sends nothing
            // but still returns true.
            if(pendingTask == null) {
                pendingTask = ApiClient.getInstance(activity).post("https://app.tracking-service.example/new-bizz-dashboard",
                        object, new ApiClient.ResponseCallback2() {
                            @Override
                            public void onResponse(ApiClient.ApiResponse response) {
                                // Cleared first so that any outcome, including failure, allows the
                                // next fetch.
                                pendingTask = null;
                                if (response != null && (response.statusCode == ApiClient.ApiResponse.SUCCESS)) {
                                    if (activity != null) {
                                        try {
                                            JSONObject object = new JSONObject(response.body);
                                            if (object.has("status") && !object.getString("status")
                                                    .equalsIgnoreCase("null") && object.getString("status")
                                                    .equalsIgnoreCase("success")) {

                                                if (object.has("payLoad")) {
                                                    ParentUser parentUser = AppUtils.getParentUser();
                                                    // The raw body is stored on the user as a cache
                                                    // before the payload is applied, and the user is
                                                    // saved after.
                                                    parentUser.setFirstJsonCache(response.body);
                                                    JSONObject payload = object.getJSONObject("payLoad");
                                                    applyLoginPayload(payload, loadGroup, parentUser);
                                                    parentUser.save();
                                                }
                                            }
                                        } catch (JSONException exp) {
                                            exp.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
            }

        } else
        {
            Lifecycle lifeCycle = new Lifecycle()
            {
                @Override
                public void start() {
                    fetchDashboard(loadGroup);
                }

                @Override
                public void stop() {
                    finish();
                }
            };
            AppUtils3.showInternetRetry(activity, lifeCycle);
            return false;
        }
        return true;
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationServices(boolean checkGps, boolean askForAll)
    {
        Set<String> permissions = new HashSet<>();
        
        if (!AppUtils3.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity))
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!AppUtils3.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, activity))
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!permissions.isEmpty()) {
            // Runtime requests exist from Android M on; on older versions the method just returns
            // when a permission is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), ChildPreferences.PERMISSION_REQUEST_CODE);
            }
            return;
        }
        if(!AppUtils.isGpsEnabled(activity)) {
            AppUtils.scheduleIdleAlarm(activity, 801);
        }
        TextUtils.isEmpty(prefs.getTempBeaconId());
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The same request code and target intent return the same PendingIntent, so repeated calls
        // replace the alarm rather than add another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 655,
                new Intent(activity, AutostartReceiver.class), 0);
        // Inexact repeating alarm that wakes the device, first firing about one second from now
        // and then at the tracker's minimum interval.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 1000, LocationTracker2.minIntervalMs.get(),
                pendingIntent);
    }

    /**
     * Rebuilds the saved groups from the server array and derives one combined tracking window
     * from all their time settings; an empty or null array leaves everything untouched. It only
     * appends to groupList, so callers clear the list first.
     */
    private void loadGroups(JSONArray groupArray) throws JSONException
    {
        if (groupArray != null && groupArray.length() > 0) {
            List<GroupTimeSettingModel> groupTimeSettingModels = new ArrayList<>();
            // Start begins at 1440 and end at 0 so the first configuration always replaces both
            // and later ones widen the window.
            int startTime = 1440;
            int endTime = 0;

            // Location services are started whenever at least one group exists.
            startLocationServices(true,false);
            // All saved GroupInfo rows are deleted before the loop saves the new ones, so groups
            // missing from the server array disappear from storage.
            GroupInfo.deleteAll(GroupInfo.class);
            Set<String> daysList = new HashSet<>();

            for (int i = 0; i < groupArray.length(); i++) {
                BaseGroup group = null;
                JSONObject object = groupArray.getJSONObject(i);
                if(object.has("groupType"))
                {
                    String type = object.getString("groupType");
                    // The group subclass comes from the groupType value; without that field group
                    // stays null and initJson receives null.
                    group = AppUtils.getGroupForType(type);
                    group.setGroupType(type);
                }
                GroupInfo.initJson(object, group, activity);
                if(group.getConfigList() != null) {
                    groupTimeSettingModels.addAll(group.getConfigList());
                }
                groupList.add(group);
            }
            // Takes the earliest start and latest end over all configs. For example configs 540 to
            // 1020 and 480 to 960 give a window of 480 to 1020.
            for (GroupTimeSettingModel model: groupTimeSettingModels) {
                daysList.add(model.getDays());
                if (startTime > model.getStartTime())
                    startTime = (int)model.getStartTime();
                if (endTime < model.getEndTime())
                    endTime = (int)model.getEndTime();
            }

            // With no configs the values stay at 1440 and 0, so the window is skipped; endTime
            // above 0 also means daysList is not empty, which the substring below needs.
            if (startTime > 0 && endTime > 0) {
                GroupTimeSettingModel timeModel = AppUtils.getGroupTimeSetting();
                if (timeModel == null)
                    timeModel = new GroupTimeSettingModel();
                StringBuilder builder = new StringBuilder();
                // Each day value becomes a comma-separated entry and MON_FRI expands to five days.
                // For example a set of MON_FRI and SAT yields MON,TUE,WED,THU,FRI,SAT, or with SAT
                // first, as HashSet order is not fixed.
                for (String days: daysList) {
                    if(days.equalsIgnoreCase("MON_FRI")) {
                        builder.append("MON");
                        builder.append(",");
                        builder.append("TUE");
                        builder.append(",");
                        builder.append("WED");
                        builder.append(",");
                        builder.append("THU");
                        builder.append(",");
                        builder.append("FRI");
                        builder.append(",");
                    } else {
                        builder.append(days);
                        builder.append(",");
                    }
                }
                // Drops the trailing comma that the loop always leaves.
                timeModel.setDays(builder.substring(0, builder.length() - 1));
                timeModel.setStartTime(startTime);
                timeModel.setEndTime(endTime);
                timeModel.save();
            }
        }
    }

    /**
     * Sorts the groups, marks the one with the given id as selected, or the first when the id is 0
     * or not found, rebuilds the drawer radio list and asks showGroupHome to show it. An empty
     * list only clears the radio buttons.
     */
    public void selectGroup(long selectedGroup)
    {
        if(groupList.isEmpty()) {
            groupRadioGroup.removeAllViews();
            return;
        }
        BaseGroup baseGroup = null;
        closeDrawer();
        // Names are compared in lower case, so the list is in case-insensitive order; each element
        // is cast to GroupInfo, so the list must hold only GroupInfo objects.
        Collections.sort(groupList, new Comparator() {
            @Override
            public int compare(Object grp1, Object grp2) {
                GroupInfo group1 = (GroupInfo) grp1;
                GroupInfo group2 = (GroupInfo) grp2;
                return group1.getGroupName().toLowerCase().compareTo(group2.getGroupName().toLowerCase());
            }
        });
        // An id of 0 means no stored choice; the first group by name is taken and its id stored.
        if (selectedGroup == 0) {
            groupList.get(0).setSelected(1);
            baseGroup = groupList.get(0);
            prefs.saveLong("selectedGrpId", baseGroup.getGroupId());
        } else {
            for (BaseGroup group: groupList) {
                if (selectedGroup == group.getGroupId()) {
                    group.setSelected(1);
                    baseGroup = group;
                } else {
                    group.setSelected(0);
                }
            }
        }
        // Ensure default is set
        if (baseGroup == null)
        {
            // Reached when the stored id matches no group, for example after a group was removed
            // elsewhere; the first group becomes the choice and its id is stored.
            groupList.get(0).setSelected(1);
            baseGroup = groupList.get(0);
            prefs.saveLong("selectedGrpId", baseGroup.getGroupId());
        }
        // Old buttons are removed before new ones are added; the group-level listener is cleared
        // because each button gets its own click handler.
        groupRadioGroup.removeAllViews();
        groupRadioGroup.setOnCheckedChangeListener(null);
        // Two state sets, unchecked and checked, which pair with the two colours below for the
        // button tint.
        int colors[][] = {
                {-android.R.attr.state_checked},
                {android.R.attr.state_checked},
        };
        int selClr = Color.rgb(0xF2,0x51,0x70);
        int textColors[] = {
                Color.DKGRAY, selClr
        };
        final ColorStateList textColorList = new ColorStateList(colors, textColors);
        for (int i=0; i<groupList.size(); i++) {
            AppCompatRadioButton radButton = new AppCompatRadioButton(activity);
            final GroupInfo grpInfo = (GroupInfo) groupList.get(i);

            // Business and school groups get an icon glyph before the name, drawn with an icon
            // font applied to the button.
            if (grpInfo.getGroupType().equalsIgnoreCase(AppConstants.GroupType.BUSINESS.toString())
                    || grpInfo.getGroupType().equalsIgnoreCase(AppConstants.GroupType.SCHOOL.toString())) {
                String text = activity.getResources().getString(R.string.icon_rupee);
                radButton.setText(text + "  " + grpInfo.getGroupName());
                AppUtils3.applyFont(radButton , "fonts/fontello.ttf");
            } else
                radButton.setText(grpInfo.getGroupName());
            // The view id is the list index, so ids repeat each time the list is rebuilt but stay
            // unique inside the group.
            radButton.setId(i);
            radButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            android.support.v4.widget.CompoundButtonCompat.setButtonTintList(radButton, textColorList);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(grpInfo.isGroupSelected()){
                radButton.setChecked(true);
            }
            else {
                radButton.setChecked(false);
            }
            groupRadioGroup.addView(radButton, layoutParams);
            radButton.setPadding(0, 20 ,0 , 20);
            // The group id is stored as a boxed long; removeGroup finds buttons by this tag, and
            // findViewWithTag compares with equals.
            radButton.setTag(grpInfo.getGroupId());

            radButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With several groups, the tapped group is marked selected, stored and shown,
                    // and all others are cleared; with one group that single group is reselected.
                    if(groupList.size() > 1)
                    {
                        final long grpId  = (long) view.getTag();
                        for(BaseGroup group : groupList)
                        {
                            if(grpId == group.getGroupId())
                            {
                                group.setSelected(1);
                                prefs.saveLong("selectedGrpId", group.getGroupId());
                                groupLoadPending = true;
                                showGroupHome(group);
                                radButton.setChecked(true);
                            }
                            else{
                                group.setSelected(0);
                            }
                        }
                        drawerLayout.closeDrawers();
                    } else
                    {
                        groupList.get(0).setSelected(1);
                        prefs.saveLong("selectedGrpId", groupList.get(0).getGroupId());
                        groupLoadPending = true;
                        showGroupHome(groupList.get(0));
                    }
                }
            });
        }
        // Nothing changes on screen unless groupLoadPending is true; this is how a list rebuild
        // can happen without leaving the current screen.
        showGroupHome(baseGroup);
    }

    /**
     * Deletes the group from storage, removes its radio button and list entry, then selects the
     * first remaining group or, when none remains, stores 0 and shows the current location screen.
     */
    public void removeGroup(GroupInfo group)
    {
        group.delete();
        if (groupRadioGroup != null) {
            View grpView = groupRadioGroup.findViewWithTag(group.getGroupId());
            if (grpView != null) {
                groupRadioGroup.removeView(grpView);
            }
        }
        groupList.remove(group);
        if(groupList.size() > 0)
        {
            BaseGroup firstGroup = groupList.get(0);

            // The first group's button is found by its id tag and checked, so the radio list
            // matches the new selection.
            View grpView = groupRadioGroup.findViewWithTag(firstGroup.getGroupId());
            if(grpView != null && grpView instanceof RadioButton)
            {
                grpView.setVisibility(View.VISIBLE);
                ((RadioButton)grpView).setChecked(true);
            }
            prefs.saveLong("selectedGrpId", firstGroup.getGroupId());
            showGroupHome(firstGroup);
        } else
        {
            // Storing 0 makes the next selectGroup pick the first group by name.
            prefs.saveLong("selectedGrpId", 0L);
            showHomeFragment();
        }
    }

    /**
     * Shows the current location screen, with a full-screen help image on top the first time; a
     * failed bitmap decode skips the help.
     */
    private void showHomeFragment() {
        int showHelp = prefs.getHelpCurrentLocation();

        // The shown count is raised after display, so the help only appears while it has never
        // been shown.
        if(showHelp <= 0)
        {
            final View gotIt  = findViewById(R.id.btn_got_it);
            final View helpLayout  = findViewById(R.id.rl_help);
            ImageView helpImage = findViewById(R.id.iv_help);

            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            Bitmap bitmap = AppUtils2.decodeSampledBitmap(activity.getResources(), R.drawable.
                    create_join_help, displayMetrics.widthPixels, displayMetrics.heightPixels);
            if(bitmap != null)
            {
                helpImage.setImageBitmap(bitmap);
                helpLayout.setVisibility(View.VISIBLE);
                // The drawer is hidden while the help image covers the screen and shown again when
                // the button is tapped.
                drawerLayout.setVisibility(View.INVISIBLE);
                gotIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpLayout.setVisibility(View.INVISIBLE);
                        drawerLayout.setVisibility(View.VISIBLE);
                    }
                });
                prefs.setHelpCurrentLocation(showHelp +1) ;
                gotIt.bringToFront();
            }
        }
        showFragment(new CurrentLocationFragment(),
                CurrentLocationFragment.class.getSimpleName(), getResources()
                        .getString(R.string.app_name));
    }

    /**
     * Does nothing unless a group is given and groupLoadPending is set. It then points the
     * location home screen at the group, puts it in the container if it is not visible, sets the
     * title and may show the group help once.
     */
    public void showGroupHome(BaseGroup group)
    {
        if(group != null && groupLoadPending)
        {
            LocationHomeScreen mHomeScreen = findLocationScreen();
            // The group is only handed over when it differs from the one the screen already holds.
            if(mHomeScreen.getGroupInfo() == null || !mHomeScreen.getGroupInfo().equals(group)) {
                mHomeScreen.setGroupInfo(group);
            }
            // A fresh screen from findLocationScreen is not visible, so it is always added here.
            if(!mHomeScreen.isVisible())
                showFragment(mHomeScreen, LocationHomeScreen.class.getSimpleName(), group.getGroupName());
            getSupportActionBar().setTitle(group.getGroupName());
            closeDrawer();
            int showHelp = prefs.getHelpGroup();

            // Uses its own counter, so the group help is shown once, apart from the current
            // location help.
            if(showHelp <= 0)
            {
                final View gotIt  = findViewById(R.id.btn_got_it);
                final View helpLayout  = findViewById(R.id.rl_help);
                ImageView helpImage = findViewById(R.id.iv_help);

                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                Bitmap bitmap = AppUtils2.decodeSampledBitmap(activity.getResources(), R.drawable.group_help,
                        displayMetrics.widthPixels, displayMetrics.heightPixels);
                if(bitmap != null)
                {
                    helpImage.setImageBitmap(bitmap);
                    helpLayout.setVisibility(View.VISIBLE);
                    drawerLayout.setVisibility(View.INVISIBLE);
                    gotIt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helpLayout.setVisibility(View.INVISIBLE);
                            drawerLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    prefs.setHelpGroup(showHelp +1) ;
                    gotIt.bringToFront();
                }
            }
        }
    }

    /**
     * Returns the fragment already registered under the home screen tag, or a new unattached one
     * when none exists or another type holds the tag.
     */
    private LocationHomeScreen findLocationScreen()
    {
        Fragment existingFrag = getSupportFragmentManager().
                findFragmentByTag(LocationHomeScreen.class.getSimpleName());
        LocationHomeScreen mHomeScreen = null;
        if(existingFrag == null)
            mHomeScreen = new LocationHomeScreen();
        else if(existingFrag instanceof LocationHomeScreen)
            mHomeScreen = (LocationHomeScreen) existingFrag;
        else
            mHomeScreen = new LocationHomeScreen();
        return mHomeScreen;
    }

    /**
     * Same lookup as findLocationScreen for the dashboard, so dashboard data set earlier survives
     * when the fragment is shown again.
     */
    private BizDashboardFragment findBizDashboard()
    {
        Fragment existingFrag = getSupportFragmentManager().
                findFragmentByTag(BizDashboardFragment.class.getSimpleName());
        BizDashboardFragment mDashboard = null;
        if(existingFrag == null)
            mDashboard = new BizDashboardFragment();
        else if(existingFrag instanceof BizDashboardFragment)
            mDashboard = (BizDashboardFragment) existingFrag;
        else
            mDashboard = new BizDashboardFragment();
        return mDashboard;
    }

    /**
     * Opens the join screen, prefilled with the invite code when one is given; code 658 sends the
     * joined group back to the group-reload branch.
     */
    private void openJoinCircle(final String inviteCode) {
        Intent joinRace = new Intent(activity, CommonActivity.class);
        joinRace.putExtra("frag_name", JoinCircleFragment.class.getSimpleName());
        joinRace.putExtra("parentId", prefs.getParentId());
        joinRace.putExtra("title",getResources().getString(R.string.enter_invite_code_title));
        if(!TextUtils.isEmpty(inviteCode))
            joinRace.putExtra("inviteCode", inviteCode);
        startActivityForResult(joinRace, 658);
    }

    /**
     * Code 663 makes handleActivityResult reselect the stored group after an OK result with data.
     */
    public void openGroupSettings() {
        Intent groupSettings = new Intent(activity, CommonActivity.class);
        groupSettings.putExtra("frag_name", GroupGeneralSettings.class.getSimpleName());
        groupSettings.putExtra("parentId", prefs.getParentId());
        groupSettings.putExtra("title", getResources().getString(R.string.group_settings));
        startActivityForResult(groupSettings, 663);
    }

    /**
     * The server refused the admin's home data because the licence has expired: the group
     * settings screen shows the expiry and offers the renewal (or logout).
     */
    public void onLicenseExpired() {
        // The screen runs under code 663, so an OK result with data reselects the stored group
        // when it closes.
        openGroupSettings();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case ChildPreferences.PERMISSION_REQUEST_CODE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    startLocationServices(true, false);
                    LocationHomeScreen mHomeScreen = findLocationScreen();
                    if(mHomeScreen.isAdded())
                        mHomeScreen.onRequestPermissionsResult(requestCode,permissions,grantResults);
                } else
                {
                    Toast.makeText(activity, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void startRefresh()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("newGroup");
        filter.addAction("Tagging");
        filter.addAction("notification");
        filter.addAction("gpsResolution");
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, filter);
        if (nfcAdapter != null) {
            IntentFilter[] filters = new IntentFilter[1];
            filters[0] = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            IntentFilter tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            IntentFilter ndefFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            filters = new IntentFilter[]{filters[0], tagFilter, ndefFilter};
            // The single-top flag brings tag intents back into this instance through onNewIntent
            // instead of starting a new activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, filters, null);
        }
    }

    @Override
    public void stopRefresh()
    {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(activity);
    }

    @Override
    public void releaseResources()
    {
        if(pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        activity = null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, final Intent data)
    {
        if ((requestCode == 658 || requestCode == 659 || requestCode == 669) && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    groupLoadPending = true;
                    // A result without the extra gives 0, so selectGroup falls back to the first
                    // group.
                    final long id = data.getLongExtra("selectedGrpId", 0);
                    ChildPreferences.getInstance(activity).saveLong("selectedGrpId", (id));
                    if (ConnectivityReceiver.isNetworkAvailable(activity)) {
                        ApiClient apiClient = ApiClient.getInstance(activity);
                        // Builds a GET query and trims the final ampersand, giving parentId=P and
                        // currentVersion=19 joined by one ampersand for a parent id P.
                        StringBuffer requestBuffer = new StringBuffer("https://app.tracking-service.example/parent/get-groups-list?");
                        requestBuffer.append("parentId=").append(prefs.getParentId().toString()).append("&");
                        requestBuffer.append("currentVersion=").append("19").append("&");
                        final String request = requestBuffer.substring(0, requestBuffer.length() - 1);
                        apiClient.post(request, null, ApiClient.METHOD_GET, new ApiClient.ResponseCallback2() {
                            @Override
                            public void onResponse(ApiClient.ApiResponse response) {
                                if (activity != null) {
                                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                        Logger.dump("" + response.body);
                                        // The list is cleared as soon as a success arrives, before
                                        // parsing, so a malformed body leaves no groups.
                                        groupList.clear();
                                        try {
                                            JSONObject object = new JSONObject(response.body);
                                            if (object.has("status") && object.getString("status")
                                                    .equalsIgnoreCase("success") && object.has("payLoad")) {
                                                JSONObject payload = object.getJSONObject("payLoad");
                                                // Business member limits are stored only when the
                                                // payload includes them.
                                                if(payload.has("remainingBusinessLimit")) {
                                                    int businessLimit = payload.optInt("remainingBusinessLimit");
                                                    prefs.setCurrentBusinessMembers(businessLimit);
                                                }
                                                if(payload.has("maxBusinessLimit")) {
                                                    int maxBusinessLimit = payload.optInt("maxBusinessLimit");
                                                    prefs.setMaxBusinessMembers(maxBusinessLimit);
                                                }
                                                loadGroups(payload.getJSONArray("groupList"));
                                            }
                                        } catch (JSONException exp) {
                                            exp.printStackTrace();
                                        }
                                        // Runs even when parsing failed; with an empty list
                                        // selectGroup only clears the radio buttons.
                                        selectGroup(id);
                                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                        Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } else {
                        AppUtils3.showInternetAlert(activity);
                    }
                }
        } else if(requestCode == CurrentLocationFragment.REQUEST_LOCATION_SETTINGS) {
            // The location-settings result is forwarded to the current location fragment when it
            // is attached under its tag.
            Fragment existingFrag = getSupportFragmentManager().
                    findFragmentByTag(CurrentLocationFragment.class.getSimpleName());
            if(existingFrag != null) {
                existingFrag.onActivityResult(requestCode, resultCode, data);
            }
        } else if(requestCode == 662) {
            if(data != null) {
                // The notification screen reports how many items were seen; zero or a missing
                // extra leaves the badge as it is.
                int seenCount = data.getIntExtra("seenCount", 0);
                if(seenCount > 0) {
                    consumeNotifications(seenCount);
                }
            }
        } else if(requestCode == 663) {
            // The group id is read from preferences, not the result intent, so the settings screen
            // must have stored any change there itself.
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    long id = prefs.getLongValue("selectedGrpId");
                    selectGroup(id);
                }
            }
        }  else if(requestCode == 678) {
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    // Codes 678 and 687 select the returned group directly from the current list,
                    // with no server reload.
                    groupLoadPending = true;
                    long id = data.getLongExtra("selectedGrpId", 0);
                    ChildPreferences.getInstance(activity).saveLong("selectedGrpId", (id));
                    selectGroup(id);
                }
            }
        } else if(requestCode == 687) {
            if(resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    groupLoadPending = true;
                    long id = data.getLongExtra("selectedGrpId", 0);
                    ChildPreferences.getInstance(activity).saveLong("selectedGrpId", (id));
                    selectGroup(id);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // From here on a plain commit would throw, so showFragment switches to
        // commitAllowingStateLoss.
        resumed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResumeFragments() {
        // Fragments are resumed and state can be committed again.
        super.onResumeFragments();
        resumed = true;
    }

    // Returns true when the intent carried a payload that was applied
    private boolean handleIntent(Intent intent)
    {
        // Defaults to false and becomes true only when a payload string is present and parses as
        // JSON.
        boolean fetchDash = false;
        if(intent == null) return false;
        String data = intent.getDataString();
        // Overwritten on every intent, so a new intent without the loadGroup extra turns the
        // pending flag off.
        groupLoadPending = intent.getBooleanExtra("loadGroup", false);
        String loginPayload = intent.getStringExtra("payLoad");
        if(!TextUtils.isEmpty(loginPayload))
        {
            fetchDash = true;
            try {
                JSONObject object = new JSONObject(loginPayload);
                ParentUser parentUser = AppUtils.getParentUser();
                // Applied as a non-cached load, so an admin payload shows the dashboard and a
                // group list triggers a screen switch.
                applyLoginPayload(object, false, parentUser);
                parentUser.save();
            } catch (JSONException e) {
                // An unparseable payload counts as not applied, so setupViews fetches the
                // dashboard instead.
                fetchDash = false;
                e.printStackTrace();
            }
        } else
        {
            fetchDash = false;
        }

        String urlRef = null;
        if(!TextUtils.isEmpty(data)) {
            Uri uri = Uri.parse(data);
            if (uri != null) {
                // The last path segment of an incoming link serves as an invite code or referrer;
                // for example a path ending in ABC123 gives ABC123.
                urlRef = uri.getLastPathSegment();
            }
        }

        // A signed-in user with a link goes straight to the join screen with its code; otherwise a
        // shared plain-text intent may carry a groupId to store as the selection.
        if(prefs.isLoggedIn()) {
            if (!TextUtils.isEmpty(data)) {
                Uri uri = Uri.parse(data);
                if (uri != null && !TextUtils.isEmpty(urlRef)) {
                    openJoinCircle(urlRef);
                }
            } else
            {
                String action = intent.getAction();
                String type = intent.getType();
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    if ("text/plain".equals(type)) {
                        String groupId = intent.getStringExtra("groupId");
                        if (groupId != null) {
                            Logger.debug("TAG", "FlashGroup--->" + groupId);
                            try {
                                // A non-numeric groupId is logged and ignored, keeping the stored
                                // selection.
                                long id = Long.parseLong(groupId);
                                prefs.saveLong("selectedGrpId", id);
                            } catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else
        {
            // A user who is not signed in has the link code saved as referrer and is sent to the
            // welcome screen in a new, cleared task, and this activity finishes.
            if(!TextUtils.isEmpty(urlRef)) {
                ChildPreferences.getInstance(this).setReferrer(urlRef);
            }
            Intent gotoWelcome = new Intent(activity, WelcomePageActivity.class);
            gotoWelcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(gotoWelcome);
            finish();
        }
        return fetchDash;
    }

    /**
     * Applies a dashboard payload: admin flag and dashboard view, the group list with the current
     * selection, and the notification count. When loadedFromCache is true an admin dashboard is
     * refreshed in place and the group screen is not forced open.
     */
    private void applyLoginPayload(JSONObject payload, boolean loadedFromCache, ParentUser parentUser)
            throws JSONException
    {
        int bizGroups = 0;
        if(payload.has("isAdmin"))
        {
            // optBoolean gives false when the value is not a boolean, which hides the admin menu
            // and clears the admin type.
            isAdmin = payload.optBoolean("isAdmin");
            if(isAdmin)
                parentUser.setAdminType(isAdmin +"");
            else
                parentUser.setAdminType(null);
            if (isAdmin)
            {
                BizDashboardFragment dashboardFragment = findBizDashboard();
                DashboardModel model = dashboardFragment.getDataModel();
                // A new model means the dashboard has no data yet, so it is told to skip its own
                // load and use the payload; an existing model is reparsed and its own load is
                // allowed.
                if (model == null) {
                    model = new DashboardModel();
                    dashboardFragment.setDataModel(model);
                    dashboardFragment.setSkipDataLoad(true);
                } else
                    dashboardFragment.setSkipDataLoad(false);
                // The parser returns a count that decides below whether the group screen is forced
                // open.
                bizGroups = model.parseFromJson(payload);
                if (loadedFromCache)
                    dashboardFragment.notifyDataSetChanged();
                else
                    showFragment(dashboardFragment, BizDashboardFragment.class.getSimpleName(),
                            activity.getString(R.string.dash_board));
                // The admin panel menu item is shown only for admins.
                navigationView.getMenu().findItem(R.id.item_admin_panel).setVisible(true);
            } else
            {
                navigationView.getMenu().findItem(R.id.item_admin_panel).setVisible(false);
            }
        }

        // Only a real JSON array replaces the groups; a missing or non-array groupList leaves them
        // as they were.
        if (payload.has("groupList") && payload.get("groupList") instanceof JSONArray) {
            JSONArray groupArray = payload.getJSONArray("groupList");

            groupList.clear();
            loadGroups(groupArray);
            long id = prefs.getLongValue("selectedGrpId");
            // With no business groups, a fresh load sets the pending flag so selectGroup opens the
            // group's home screen, and an empty list falls back to the current location screen.
            if(bizGroups <= 0)
            {
                if(!loadedFromCache) {
                    groupLoadPending = true;
                }
                if (groupList.size() == 0) {
                    showHomeFragment();
                }
            }
            // Runs whether or not groups were loaded; with an empty list it only clears the radio
            // buttons.
            selectGroup(id);
        }
        int notiCount;
        if(payload.has("notificationCount"))
        {
            // optInt gives 0 for a value that is not a number, which hides the badge.
            notiCount = payload.optInt("notificationCount");
        } else
        {
            notiCount = 0;
        }
        updateNotificationBadge(R.id.nav_notification, notiCount);
        // on the caller's instance, which the caller saves after this
        parentUser.setNotificationCount(notiCount);
        // The count is saved on the caller's instance here as well as by the caller.
        parentUser.save();
    }
}
