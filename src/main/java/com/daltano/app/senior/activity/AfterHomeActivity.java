/*
 * Hosts one screen chosen at launch: the intent's "frag_name" extra names a fragment class by its
 * simple name, and setupViews matches it against a fixed chain of classes, builds that fragment
 * with the whole extras bundle as its arguments, and places it in the rl_main_blank container
 * under a tag equal to that name. The same name, kept in fragmentTag, lets onOptionsItemSelected
 * and onBackPressed find the fragment again and give it first say over menu and back events.
 * handleActivityResult forwards activity results to every added fragment. An empty or unmatched
 * name closes the activity at once, and the toolbar title comes from the "title" extra, falling
 * back to the name itself.
 */
package com.daltano.app.senior.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.daltano.app.senior.fragments.AddRouteAndStopsFragment;
import com.daltano.app.senior.fragments.AddRouteFrag;
import com.daltano.app.senior.fragments.AddSecondaryEmailAddress;
import com.daltano.app.senior.fragments.AddSecretKeyFragment;
import com.daltano.app.senior.fragments.AddTemperatureBeaconFrag;
import com.daltano.app.senior.fragments.AdminDebugFrag;
import com.daltano.app.senior.fragments.AssignPolygonFrag;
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
import com.daltano.app.senior.fragments.CurrentLocationFragment;
import com.daltano.app.senior.fragments.DetectTemperatureBeaconFrag;
import com.daltano.app.senior.fragments.DriverCheckInFrag;
import com.daltano.app.senior.fragments.DriverProfileFrag;
import com.daltano.app.senior.fragments.EwayBillSearchFrag;
import com.daltano.app.senior.fragments.FAQDetailFragment;
import com.daltano.app.senior.fragments.FAQFragment;
import com.daltano.app.senior.fragments.FuelDataInputFragment;
import com.daltano.app.senior.fragments.FuelLogReportFragment;
import com.daltano.app.senior.fragments.GenerateInviteCodeFragment;
import com.daltano.app.senior.fragments.GeoFencingDayReportFrag;
import com.daltano.app.senior.fragments.GeoFencingReportFrag;
import com.daltano.app.senior.fragments.GroupGeneralSettings;
import com.daltano.app.senior.fragments.GroupInfoFragment;
import com.daltano.app.senior.fragments.GroupTimeSettingsFragment;
import com.daltano.app.senior.fragments.HelpFragment;
import com.daltano.app.senior.fragments.JoinCircleFragment;
import com.daltano.app.senior.fragments.LiveTrackAllMembersFrag;
import com.daltano.app.senior.fragments.Locate365AutoFragment;
import com.daltano.app.senior.fragments.LocationHistoryMemberFragment;
import com.daltano.app.senior.fragments.LocationMapDetailFragment;
import com.daltano.app.senior.fragments.LocationMapFragment;
import com.daltano.app.senior.fragments.LocationRecordFrag;
import com.daltano.app.senior.fragments.LocationTravelTimeFragment;
import com.daltano.app.senior.fragments.MaintenanceEntryFragment;
import com.daltano.app.senior.fragments.MaintenanceLogReportFragment;
import com.daltano.app.senior.fragments.MemberBillDetailFragment;
import com.daltano.app.senior.fragments.MemberListFrag;
import com.daltano.app.senior.fragments.NewBizCheckInReport;
import com.daltano.app.senior.fragments.NewBizDayAssignmentFrag;
import com.daltano.app.senior.fragments.NewBizMeetingReportFrag;
import com.daltano.app.senior.fragments.NewBizMeetingSearchFrag;
import com.daltano.app.senior.fragments.NewBizRouteEditFrag;
import com.daltano.app.senior.fragments.NewBizRouteFrag;
import com.daltano.app.senior.fragments.NewBizRouteMemberAssignmentFrag;
import com.daltano.app.senior.fragments.NewBizRouteViewFrag;
import com.daltano.app.senior.fragments.NewBizzGroupCheckInFrag;
import com.daltano.app.senior.fragments.NotificationDetailFragment;
import com.daltano.app.senior.fragments.NotificationFragment;
import com.daltano.app.senior.fragments.PackageDetailPageFragment;
import com.daltano.app.senior.fragments.PanicNotificationDetailFragment;
import com.daltano.app.senior.fragments.ParentProfileFragment;
import com.daltano.app.senior.fragments.RSAHistoryDetails;
import com.daltano.app.senior.fragments.RSAHistoryFrag;
import com.daltano.app.senior.fragments.RoutePlanningFrag;
import com.daltano.app.senior.fragments.RouteReportFragment;
import com.daltano.app.senior.fragments.SearchDirectionFragment;
import com.daltano.app.senior.fragments.SearchGroupFragment;
import com.daltano.app.senior.fragments.ShareMyLocationFragment;
import com.daltano.app.senior.fragments.SignatureFragment;
import com.daltano.app.senior.fragments.StartMeetingDesc;
import com.daltano.app.senior.fragments.SummaryFragment;
import com.daltano.app.senior.fragments.TemperatureDeviceList;
import com.daltano.app.senior.fragments.TemperatureReportFrag;
import com.daltano.app.senior.fragments.VehicleListFrag;
import com.daltano.app.senior.fragments.ViewEncrptedDataFrag;
import com.daltano.app.senior.fragments.ViewGeoFencingReportFrag;
import com.daltano.app.senior.fragments.ViewImagesBizFrag;
import com.daltano.app.senior.fragments.ViewPolygonFrag;
import com.daltano.app.senior.fragments.WriteReportFragment;
import com.daltano.app.senior.fragments.ZoomImageFrag;
import com.vehicle.app.vd.R;

/**
 * Single-container host activity: every screen it shows is a fragment, and which one is decided
 * entirely by the launch intent, so callers open a screen by starting this activity with
 * "frag_name" set to the target fragment's simple class name and any data that fragment reads
 * placed in the same extras.
 */
public class AfterHomeActivity extends LifecycleActivity {
	
	/**
	 * Container view that every replace transaction targets. Only one fragment is hosted at a
	 * time, because each replace swaps out whatever the container held before.
	 */
	private RelativeLayout mainLayout;

	/**
	 * Simple class name of the hosted fragment, read from the "frag_name" extra. It also serves as
	 * the FragmentManager tag for that fragment, so the lookups in onOptionsItemSelected and
	 * onBackPressed depend on it matching the tag used in the replace call. It stays null when the
	 * intent has no extras, and then both handlers skip the fragment lookup and fall straight to
	 * default handling.
	 */
	private String fragmentTag = null;

	/**
	 * Builds the screen from the launch intent in four steps: inflate the layout and toolbar, read
	 * the name and title extras, set up the action bar, then create and commit the named fragment
	 * unless one already sits under that tag. Any path that cannot produce a fragment ends in
	 * finish(), so the activity never stays open with an empty container.
	 */
	@Override
	public final void setupViews() {
		// The layout has to be set before the findViewById calls below, because both the container
		// and the toolbar come from activity_common.
		setContentView(R.layout.activity_common);

		mainLayout = findViewById(R.id.rl_main_blank);
		// Installing the toolbar as the support action bar is what makes the getSupportActionBar()
		// calls below return it. Clicks on its up arrow come back to onOptionsItemSelected as
		// android.R.id.home.
		setSupportActionBar(findViewById(R.id.toolbar));
		String title = null;
		// getExtras() gives null when the intent carries no extras. In that case fragmentTag and
		// title both stay null, and the emptiness check below sends the activity to finish().
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The value must be a class's exact simple name, for example "HelpFragment". Case
			// matters, and so does the whole string.
			fragmentTag = extras.getString("frag_name");
			title = extras.getString("title");
		}
		// TextUtils.isEmpty treats null and "" alike, so a missing key, a null value and an empty
		// string all take the else branch at the bottom and close the activity.
		if (!TextUtils.isEmpty(fragmentTag)) {
			Logger.debug("AfterHomeActivity", fragmentTag);
			// Shows the up arrow. Pressing it finishes the whole activity (see
			// onOptionsItemSelected) rather than stepping back inside it.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// Only a null title falls back to the fragment name, so a launch with frag_name
			// "HelpFragment" and no title shows "HelpFragment" in the toolbar. An explicit empty
			// title "" is not null and is used as given, which leaves the toolbar title blank.
			if (title == null) {
				getSupportActionBar().setTitle(fragmentTag);
			} else {
				getSupportActionBar().setTitle(title);
			}
			// Looks for a fragment already registered under this name. One can exist when the
			// FragmentManager has restored its fragments before this runs, for example after the
			// activity is recreated.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					fragmentTag);
			// A fresh instance is created only when nothing is registered under the tag or the
			// registered one is detached. An attached fragment found here is left alone, so
			// restoring state does not stack a second copy on top of the first. A detached one is
			// replaced by a new instance, and any state held in the old instance is not carried
			// over.
			if (fragment == null || fragment.isDetached()) {
				String fragmentName = fragmentTag;
				// Each branch follows the same recipe: construct the fragment with its no-argument
				// constructor, pass it the launch extras as arguments, and replace the container's
				// content under a tag equal to the matched name. Because the tag equals
				// fragmentTag, the later tag lookups find it. Matching uses String.equals, so
				// "LocationMapFragment" lands here while "LocationMapDetailFragment" skips this
				// branch and matches its own further down.
				if (fragmentName
						.equals(LocationMapFragment.class.getSimpleName())) {
					Fragment lFragment = new LocationMapFragment();
					// Without braces, this if governs only the setArguments call. The transaction
					// lines after it run whether or not extras exist.
					if (extras != null)
						lFragment.setArguments(extras);
					// Each branch gets its own manager reference and opens its own transaction.
					// Nothing is shared between branches, and only one branch runs per call.
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// replace removes anything already in the container before adding the new
					// fragment. commit() only schedules the transaction, so a findFragmentByTag
					// call made immediately afterwards in the same pass may not see the fragment
					// yet.
					ft.replace(mainLayout.getId(), lFragment,
							LocationMapFragment.class.getSimpleName()).commit();
				} else if (fragmentName
						.equals(ParentProfileFragment.class.getSimpleName())) {
					// The arguments bundle is the whole extras set, so besides caller data it also
					// carries the "frag_name" and "title" keys the activity itself consumed.
					Fragment lFragment = new ParentProfileFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							ParentProfileFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AddCircleFragment.class
						.getSimpleName())) {
					// Arguments are attached while the fragment is still unattached, as the
					// support library requires. Setting them after the fragment's state has been
					// saved would throw.
					Fragment lFragment = new AddCircleFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AddCircleFragment.class.getSimpleName()).commit();
				} else if (fragmentName.equals(JoinCircleFragment.class
						.getSimpleName())) {
					// The fragment's arguments are kept with its saved state, so a
					// JoinCircleFragment recreated by the framework gets back the same extras it
					// was launched with.
					Fragment lFragment = new JoinCircleFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							JoinCircleFragment.class.getSimpleName()).commit();
				} else if (fragmentName
						.equals(GenerateInviteCodeFragment.class.getSimpleName())) {
					// The tag is written as the class's simple name rather than as the
					// fragmentName variable. The two are equal here only because this branch was
					// entered through an equals() test on that very name.
					Fragment lFragment = new GenerateInviteCodeFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							GenerateInviteCodeFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName
						.equals(LocationHistoryMemberFragment.class
								.getSimpleName())) {
					// Unlike the branches around it, this one opens the transaction before
					// constructing the fragment. The order has no effect, because nothing is
					// queued until replace is called.
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					Fragment lFragment = new LocationHistoryMemberFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					ft.replace(mainLayout.getId(), lFragment,
							LocationHistoryMemberFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName
						.equals(LocationMapDetailFragment.class.getSimpleName())) {
					// A detail screen and its list or map screen live in separate branches with
					// distinct tags, so each launch of this activity hosts exactly one of them,
					// never both.
					Fragment lFragment = new LocationMapDetailFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							LocationMapDetailFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName
						.equals(PanicNotificationDetailFragment.class
								.getSimpleName())) {
					// Only the class name picks the fragment. Every other piece of data the panic
					// detail screen needs must arrive in the intent extras, because this activity
					// adds nothing to the bundle.
					Fragment lFragment = new PanicNotificationDetailFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							PanicNotificationDetailFragment.class
									.getSimpleName()).commit();
				} else if (fragmentName
						.equals(LocationTravelTimeFragment.class
								.getSimpleName())) {
					// If the caller sends a name with stray whitespace, such as
					// "LocationTravelTimeFragment ", equals() fails here and in every other
					// branch, and the activity closes through the final else.
					Fragment lFragment = new LocationTravelTimeFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							LocationTravelTimeFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName
						.equals(GroupTimeSettingsFragment.class
								.getSimpleName())) {
					// The group settings screens (time settings, info, general settings) are
					// separate branches. Each one becomes the sole content of its own launch.
					Fragment lFragment = new GroupTimeSettingsFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							GroupTimeSettingsFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(GroupInfoFragment.class
						.getSimpleName())) {
					Fragment lFragment = new GroupInfoFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							GroupInfoFragment.class.getSimpleName()).commit();
				} else if (fragmentName.equals(GroupGeneralSettings.class
						.getSimpleName())) {
					Fragment lFragment = new GroupGeneralSettings();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							GroupGeneralSettings.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AddSecondaryEmailAddress.class
						.getSimpleName())) {
					// The arguments reference the same Bundle instance that was read from the
					// intent just above. No copy is made at this point.
					Fragment lFragment = new AddSecondaryEmailAddress();
					if (extras != null) {
						lFragment.setArguments(extras);
					}

					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AddSecondaryEmailAddress.class.getSimpleName())
							.commit();
				} else if (fragmentName
						.equals(AddRouteAndStopsFragment.class.getSimpleName())) {
					// All imported fragment classes share one package, so their simple names are
					// unique. The order of this chain therefore changes only how many comparisons
					// run, never which branch is chosen.
					Fragment lFragment = new AddRouteAndStopsFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AddRouteAndStopsFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AssignRouteToParent.class
						.getSimpleName())) {
					Fragment lFragment = new AssignRouteToParent();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AssignRouteToParent.class.getSimpleName()).commit();
				} else if (fragmentName
						.equals(RouteReportFragment.class.getSimpleName())) {
					// Report screens are hosted the same way as input screens. Nothing in this
					// activity tells the two kinds apart.
					Fragment lFragment = new RouteReportFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							RouteReportFragment.class.getSimpleName()).commit();

				} else if (fragmentName
						.equals(CurrentLocationFragment.class.getSimpleName())) {
					// The hosted fragment is registered under the fragmentTag value, so later menu
					// and back events are routed to this CurrentLocationFragment instance.
					Fragment lFragment = new CurrentLocationFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							CurrentLocationFragment.class.getSimpleName())
							.commit();

				} else if (fragmentName
						.equals(FuelDataInputFragment.class.getSimpleName())) {
					// The fuel and maintenance entry and report screens each get their own branch.
					// A caller switches between them by starting a new activity instance with a
					// different frag_name.
					Fragment lFragment = new FuelDataInputFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							FuelDataInputFragment.class.getSimpleName())
							.commit();

				} else if (fragmentName
						.equals(MaintenanceEntryFragment.class.getSimpleName())) {
					Fragment lFragment = new MaintenanceEntryFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							MaintenanceEntryFragment.class.getSimpleName())
							.commit();

				} else if (fragmentName
						.equals(MaintenanceLogReportFragment.class
								.getSimpleName())) {
					Fragment lFragment = new MaintenanceLogReportFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							MaintenanceLogReportFragment.class.getSimpleName())
							.commit();

				} else if (fragmentName
						.equals(FuelLogReportFragment.class.getSimpleName())) {
					Fragment lFragment = new FuelLogReportFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							FuelLogReportFragment.class.getSimpleName())
							.commit();

				} else if (fragmentName.equals(AboutUs.class.getSimpleName())) {
					// Unlike most branches, there is no blank line between the argument step and
					// the transaction, but the steps and their order match the rest.
					Fragment lFragment = new AboutUs();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AboutUs.class.getSimpleName()).commit();
				} else if (fragmentName.equals(HelpFragment.class
						.getSimpleName())) {
					Fragment lFragment = new HelpFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							HelpFragment.class.getSimpleName()).commit();
				} else if (fragmentName
						.equals(ShareMyLocationFragment.class.getSimpleName())) {
					// The toolbar title set earlier stays as it is after this fragment is
					// committed. Any change to it has to come from the fragment itself.
					Fragment lFragment = new ShareMyLocationFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							ShareMyLocationFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(NotificationFragment.class
						.getSimpleName())) {
					// "NotificationFragment" and "NotificationDetailFragment" share a prefix, but
					// since equals() compares whole strings, each name reaches only its own
					// branch.
					Fragment lFragment = new NotificationFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NotificationFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName
						.equals(NotificationDetailFragment.class
								.getSimpleName())) {
					Fragment lFragment = new NotificationDetailFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NotificationDetailFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName
						.equals(BuyBusinessGroupLicenseFragment.class
								.getSimpleName())) {
					// The replace here adds nothing to the back stack, so a back press with no
					// other back-stack entries closes the activity instead of revealing an earlier
					// fragment.
					Fragment lFragment = new BuyBusinessGroupLicenseFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							BuyBusinessGroupLicenseFragment.class
									.getSimpleName()).commit();
				} else if (fragmentName
						.equals(BrowserTab.class.getSimpleName())) {
					// BrowserTab is one of the names that does not end in "Fragment" or "Frag".
					// Callers must send the exact simple name, "BrowserTab", with no suffix added.
					Fragment lFragment = new BrowserTab();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							BrowserTab.class.getSimpleName()).commit();
				} else if (fragmentName.equals(WriteReportFragment.class
						.getSimpleName())) {
					Fragment lFragment = new WriteReportFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							WriteReportFragment.class.getSimpleName()).commit();
				} else if (fragmentName
						.equals(SummaryFragment.class.getSimpleName())) {
					// A class renamed in the fragments package changes the string callers must
					// send. An old name still used in an intent falls through to finish().
					Fragment lFragment = new SummaryFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							SummaryFragment.class.getSimpleName()).commit();
				} else if (fragmentName
						.equals(StartMeetingDesc.class.getSimpleName())) {
					Fragment lFragment = new StartMeetingDesc();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							StartMeetingDesc.class.getSimpleName()).commit();
				} else if (fragmentName
						.equals(AttendanceReport.class.getSimpleName())) {
					// AttendanceReport and AttendanceDetailFragment are matched independently.
					// Launching the detail requires a separate start of this activity carrying
					// that name.
					Fragment lFragment = new AttendanceReport();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AttendanceReport.class.getSimpleName()).commit();
				} else if (fragmentName
						.equals(AttendanceDetailFragment.class.getSimpleName())) {
					Fragment lFragment = new AttendanceDetailFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AttendanceDetailFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName
						.equals(SearchDirectionFragment.class.getSimpleName())) {
					Fragment lFragment = new SearchDirectionFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							SearchDirectionFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(FAQFragment.class
						.getSimpleName())) {
					// "FAQFragment" matches here. A lower-case "faqfragment" matches no branch,
					// because equals() is case-sensitive, and the activity closes.
					Fragment lFragment = new FAQFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							FAQFragment.class.getSimpleName()).commit();
				} else if (fragmentName.equals(FAQDetailFragment.class
						.getSimpleName())) {
					Fragment lFragment = new FAQDetailFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							FAQDetailFragment.class.getSimpleName()).commit();
				} else if (fragmentName
						.equals(CheckInFragment.class.getSimpleName())) {
					// CheckInFragment and NewBizzGroupCheckInFrag are distinct names. Note the
					// double "z" in the latter, which callers must reproduce exactly.
					Fragment lFragment = new CheckInFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							CheckInFragment.class.getSimpleName()).commit();
				} else if (fragmentName
						.equals(NewBizzGroupCheckInFrag.class.getSimpleName())) {
					Fragment lFragment = new NewBizzGroupCheckInFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NewBizzGroupCheckInFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(NewBizCheckInReport.class
						.getSimpleName())) {
					Fragment lFragment = new NewBizCheckInReport();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NewBizCheckInReport.class.getSimpleName()).commit();
				} else if (fragmentName.equals(NewBizMeetingReportFrag.class
						.getSimpleName())) {
					// The NewBiz screens that follow (meeting report, route planning, day and
					// member assignment, route create, edit and view, stop add, meeting search)
					// use the same construct, arguments and replace recipe as every other branch.
					Fragment lFragment = new NewBizMeetingReportFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NewBizMeetingReportFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName
						.equals(RoutePlanningFrag.class.getSimpleName())) {
					Fragment lFragment = new RoutePlanningFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							RoutePlanningFrag.class.getSimpleName()).commit();
				} else if (fragmentName.equals(NewBizDayAssignmentFrag.class
						.getSimpleName())) {
					Fragment lFragment = new NewBizDayAssignmentFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NewBizDayAssignmentFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName
						.equals(NewBizRouteMemberAssignmentFrag.class
								.getSimpleName())) {
					// The tag string here spans two source lines but evaluates to the same single
					// simple name used in the equals() test above.
					Fragment lFragment = new NewBizRouteMemberAssignmentFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NewBizRouteMemberAssignmentFrag.class
									.getSimpleName()).commit();
				} else if (fragmentName.equals(NewBizRouteFrag.class
						.getSimpleName())) {
					Fragment lFragment = new NewBizRouteFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NewBizRouteFrag.class.getSimpleName()).commit();
				} else if (fragmentName.equals(NewBizRouteEditFrag.class
						.getSimpleName())) {
					Fragment lFragment = new NewBizRouteEditFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NewBizRouteEditFrag.class.getSimpleName()).commit();
				} else if (fragmentName.equals(AddNewBizRouteStopFrag.class
						.getSimpleName())) {
					// Adding a new screen means adding another else-if in this style before the
					// final else, and importing the class. A name with no branch falls to
					// finish().
					Fragment lFragment = new AddNewBizRouteStopFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AddNewBizRouteStopFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(NewBizMeetingSearchFrag.class
						.getSimpleName())) {
					Fragment lFragment = new NewBizMeetingSearchFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NewBizMeetingSearchFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(NewBizRouteViewFrag.class
						.getSimpleName())) {
					Fragment lFragment = new NewBizRouteViewFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							NewBizRouteViewFrag.class.getSimpleName()).commit();
				} else if (fragmentName.equals(LocationRecordFrag.class
						.getSimpleName())) {
					// Fragments are always created fresh in a branch. Existing instances are
					// reused only through the tag check made before this chain.
					Fragment lFragment = new LocationRecordFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							LocationRecordFrag.class.getSimpleName()).commit();
				} else if (fragmentName.equals(ViewImagesBizFrag.class
						.getSimpleName())) {
					Fragment lFragment = new ViewImagesBizFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							ViewImagesBizFrag.class.getSimpleName()).commit();
				} else if (fragmentName.equals(TemperatureReportFrag.class
						.getSimpleName())) {
					// The temperature report, beacon add, device list and beacon detect screens
					// each follow the same single-fragment hosting with the caller's extras.
					Fragment lFragment = new TemperatureReportFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							TemperatureReportFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AddTemperatureBeaconFrag.class
						.getSimpleName())) {
					Fragment lFragment = new AddTemperatureBeaconFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AddTemperatureBeaconFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(TemperatureDeviceList.class
						.getSimpleName())) {
					Fragment lFragment = new TemperatureDeviceList();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							TemperatureDeviceList.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(CarIgnitionReportFragment.class
						.getSimpleName())) {
					// The ignition report receives whatever vehicle or date data the caller placed
					// in the extras. This activity neither reads nor validates it.
					Fragment lFragment = new CarIgnitionReportFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							CarIgnitionReportFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(DetectTemperatureBeaconFrag.class
						.getSimpleName())) {
					Fragment lFragment = new DetectTemperatureBeaconFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							DetectTemperatureBeaconFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AdminDebugFrag.class.getSimpleName())) {
					// No condition beyond the name match is checked before this fragment is
					// created.
					Fragment lFragment = new AdminDebugFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AdminDebugFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(SignatureFragment.class
						.getSimpleName())) {
					// The tag registered here is "SignatureFragment". Both onBackPressed and
					// onOptionsItemSelected look this instance up by that string.
					Fragment lFragment = new SignatureFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							SignatureFragment.class.getSimpleName()).commit();
				} else if (fragmentName.equals(SearchGroupFragment.class
						.getSimpleName())) {
					Fragment lFragment = new SearchGroupFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							SearchGroupFragment.class.getSimpleName()).commit();
				} else if (fragmentName.equals(PackageDetailPageFragment.class
						.getSimpleName())) {
					// The package detail and member bill detail screens read their subject from
					// the arguments bundle, which is the caller's extras unchanged.
					Fragment lFragment = new PackageDetailPageFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							PackageDetailPageFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(MemberBillDetailFragment.class
						.getSimpleName())) {
					Fragment lFragment = new MemberBillDetailFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							MemberBillDetailFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(EwayBillSearchFrag.class
						.getSimpleName())) {
					Fragment lFragment = new EwayBillSearchFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							EwayBillSearchFrag.class.getSimpleName()).commit();
				} else if (fragmentName.equals(AddCarDeviceFragment.class
						.getSimpleName())) {
					// The device add screen is the container's only child. Replacing it later
					// would require another replace call against the same container id.
					Fragment lFragment = new AddCarDeviceFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AddCarDeviceFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(DriverCheckInFrag.class
						.getSimpleName())) {
					Fragment lFragment = new DriverCheckInFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							DriverCheckInFrag.class.getSimpleName()).commit();
				} else if (fragmentName.equals(ViewPolygonFrag.class
						.getSimpleName())) {
					// "ViewPolygonFrag" and "AssignPolygonFrag" share a suffix, and exact matching
					// keeps them apart.
					Fragment lFragment = new ViewPolygonFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							ViewPolygonFrag.class.getSimpleName()).commit();
				} else if (fragmentName.equals(AssignPolygonFrag.class
						.getSimpleName())) {
					Fragment lFragment = new AssignPolygonFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AssignPolygonFrag.class.getSimpleName()).commit();
				} else if (fragmentName.equals(ViewGeoFencingReportFrag.class
						.getSimpleName())) {
					// Three geofencing names appear in sequence: "ViewGeoFencingReportFrag"
					// contains "GeoFencingReportFrag" as a substring, but equals() never confuses
					// them.
					Fragment lFragment = new ViewGeoFencingReportFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							ViewGeoFencingReportFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(GeoFencingReportFrag.class
						.getSimpleName())) {
					Fragment lFragment = new GeoFencingReportFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							GeoFencingReportFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(GeoFencingDayReportFrag.class
						.getSimpleName())) {
					Fragment lFragment = new GeoFencingDayReportFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							GeoFencingDayReportFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(ZoomImageFrag.class
						.getSimpleName())) {
					// ZoomImageFrag gets its image reference, if any, only through the extras.
					// This activity supplies none itself.
					Fragment lFragment = new ZoomImageFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							ZoomImageFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(DriverProfileFrag.class
						.getSimpleName())) {
					Fragment lFragment = new DriverProfileFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							DriverProfileFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(VehicleListFrag.class
						.getSimpleName())) {
					Fragment lFragment = new VehicleListFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							VehicleListFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AddSecretKeyFragment.class
						.getSimpleName())) {
					// The secret-key and encrypted-data screens are hosted exactly like the
					// others. This activity does not inspect their arguments.
					Fragment lFragment = new AddSecretKeyFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AddSecretKeyFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(ViewEncrptedDataFrag.class
						.getSimpleName())) {
					Fragment lFragment = new ViewEncrptedDataFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							ViewEncrptedDataFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(Locate365AutoFragment.class
						.getSimpleName())) {
					// "Locate365AutoFragment" contains digits, and callers must send them verbatim
					// for the match to succeed.
					Fragment lFragment = new Locate365AutoFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							Locate365AutoFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AutoCareServiceCarFragment.class
						.getSimpleName())) {
					Fragment lFragment = new AutoCareServiceCarFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AutoCareServiceCarFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AutoCareCarServicePlanTypeFragment.class
						.getSimpleName())) {
					// The plan-type, payment, payment-success, user-detail and pay-as-you-go
					// branches that follow are each standalone. Moving from one to the next means
					// a new launch of this activity, or the fragment replacing itself.
					Fragment lFragment = new AutoCareCarServicePlanTypeFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AutoCareCarServicePlanTypeFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AutoServicePaymentFrag.class
						.getSimpleName())) {
					Fragment lFragment = new AutoServicePaymentFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AutoServicePaymentFrag.class.getSimpleName())
							.commit();
				}  else if (fragmentName.equals(AutoServicePaymentSuccessFragment.class
						.getSimpleName())) {
					// An extra space before this else-if has no effect on matching. The branch
					// works like its neighbours.
					Fragment lFragment = new AutoServicePaymentSuccessFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AutoServicePaymentSuccessFragment.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AutoServiceUserDetailFrag.class
						.getSimpleName())) {
					Fragment lFragment = new AutoServiceUserDetailFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AutoServiceUserDetailFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AutoServicePayAsYouGoFrag.class
						.getSimpleName())) {
					Fragment lFragment = new AutoServicePayAsYouGoFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AutoServicePayAsYouGoFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AddMemberFrag.class
						.getSimpleName())) {
					// A member add launch and a member list launch produce separate activity
					// instances, each hosting one fragment.
					Fragment lFragment = new AddMemberFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AddMemberFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(MemberListFrag.class
						.getSimpleName())) {
					Fragment lFragment = new MemberListFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							MemberListFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(RSAHistoryFrag.class
						.getSimpleName())) {
					// "RSAHistoryFrag" and "RSAHistoryDetails" share the prefix "RSAHistory". Each
					// is reached only by its full name.
					Fragment lFragment = new RSAHistoryFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							RSAHistoryFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(RSAHistoryDetails.class
						.getSimpleName())) {
					Fragment lFragment = new RSAHistoryDetails();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							RSAHistoryDetails.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(AddRouteFrag.class
						.getSimpleName())) {
					Fragment lFragment = new AddRouteFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							AddRouteFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(LiveTrackAllMembersFrag.class
						.getSimpleName())) {
					// The live-tracking screen gets the same argument treatment as the rest. Any
					// member or group identifiers it uses must be supplied in the extras.
					Fragment lFragment = new LiveTrackAllMembersFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							LiveTrackAllMembersFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(CreateOrderFormFrag.class
						.getSimpleName())) {
					Fragment lFragment = new CreateOrderFormFrag();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							CreateOrderFormFrag.class.getSimpleName())
							.commit();
				} else if (fragmentName.equals(ABCDemoFragment.class
						.getSimpleName())) {
					// This is the last name compared. A frag_name that reaches this point has
					// already been tested against every earlier class name in the chain.
					Fragment lFragment = new ABCDemoFragment();
					if (extras != null) {
						lFragment.setArguments(extras);
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(mainLayout.getId(), lFragment,
							ABCDemoFragment.class.getSimpleName())
							.commit();
				} else {
					// Reached when the name matches no known class. The activity closes without
					// showing anything, and no error is reported, even though the toolbar title
					// was already set above.
					finish();
				}
			}
		} else {
			// Reached when frag_name is missing or empty. The activity ends before any fragment
			// lookup or transaction is attempted.
			finish();
		}
	}

	/**
	 * Only delegates to the superclass. FragmentActivity routes results of permission requests
	 * made by a fragment back to that fragment, and nothing is added at the activity level.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Delivers each activity result to every fragment currently added, not only to the one that
	 * started the request. Each fragment must therefore check requestCode itself and ignore
	 * results that are not its own.
	 */
	@Override
	public final void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		for (Fragment f : getSupportFragmentManager().getFragments()) {
		    // Null slots in the list returned by getFragments() are skipped, as are fragments that
		    // are no longer, or not yet, added, so only live fragments receive the callback.
		    if (f != null && f.isAdded()) {
		        f.onActivityResult(requestCode, resultCode, data);
		    }
		}
	}

	/**
	 * Gives the hosted fragment the first chance at any menu item. The up arrow then closes the
	 * activity, and everything else falls to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With no tag there is no fragment to ask, so the event goes straight to the switch below.
		if (!TextUtils.isEmpty(fragmentTag)) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					fragmentTag);
			// The lookup can come back null, for example if the replace committed in setupViews
			// has not executed yet. In that case the fragment is simply not consulted.
			if (fragment != null) {
				// Returning true from the fragment consumes the event, so even android.R.id.home
				// does not reach the finish() below. A fragment can use this to intercept the up
				// arrow.
				if (fragment.onOptionsItemSelected(item)) {
					return true;
				}
			}
		}
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up ends the whole activity and returns to whatever started it. It does not step back
			// through fragment history within this activity.
			finish();
			return true;
		}
		// Items that are neither consumed by the fragment nor the home id go to the default
		// handling, which returns false unless the base class handles them.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back events are offered first to the hosted fragment, but only when it is a CustomFragment.
	 * Other fragment types never see the event here.
	 */
	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(fragmentTag)) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					fragmentTag);
			if (fragment != null) {

				// CustomFragment.onBackPressed returning true means the fragment fully handled the
				// press, such as closing an internal panel, and the activity must not also process
				// it.
				if (fragment instanceof CustomFragment) {
					CustomFragment customFragment = (CustomFragment) fragment;
					if (customFragment.onBackPressed()) {
						return;
					}
				}
			}
		}
		// Without a veto, default handling runs. It pops a fragment back-stack entry if one
		// exists, and otherwise finishes the activity. Since setupViews adds nothing to the back
		// stack, only entries pushed by the fragment itself would be popped.
		super.onBackPressed();
	}

	/**
	 * Empty override of a base-class hook. Being final, no subclass can add refresh behaviour at
	 * this level.
	 */
	@Override
	public final void startRefresh() {
	}

	/**
	 * Also empty and final, matching startRefresh. Any stop logic would have to live in the hosted
	 * fragment.
	 */
	@Override
	public final void stopRefresh() {
	}

	/**
	 * Empty and final. The activity holds no resources of its own beyond its views and the
	 * fragment it hosts, which the framework tears down.
	 */
	@Override
	public final void releaseResources() {
	}

}
