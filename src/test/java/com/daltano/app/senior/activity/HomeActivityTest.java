package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.senior.fragments.BizDashboardFragment;
import com.daltano.app.senior.fragments.CurrentLocationFragment;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home dashboard: what HomeActivity shows for an admin, for a group member and for a user
 * without a group; switching the group from the drawer; logging out from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ScreenTestSupport {

    @Before
    public void allowLocation() {
        grantLocationPermissions();
    }

    private HomeActivity openHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private Fragment awaitHome(final HomeActivity home, final Class<? extends Fragment> type) throws Exception {
        idleUntil(type.getSimpleName() + " in the container", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.container));
            }
        });
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RadioButton groupButton(HomeActivity home, String groupName) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        RadioGroup groups = nav.getHeaderView(0).findViewById(R.id.rg_grouplist);
        for (int i = 0; i < groups.getChildCount(); i++) {
            RadioButton button = (RadioButton) groups.getChildAt(i);
            if (button.getText().toString().endsWith(groupName)) {
                return button;
            }
        }
        throw new AssertionError("no drawer entry for " + groupName);
    }

    @Test
    public void anAdminGetsTheBusinessDashboard() throws Exception {
        storeLogin("demo@vd.example", "demo1234");
        HomeActivity home = openHome();

        awaitHome(home, BizDashboardFragment.class);
        assertEquals(home.getString(R.string.dash_board), String.valueOf(home.getSupportActionBar().getTitle()));
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.item_admin_panel).isVisible());
        assertEquals(9, home.getGroupList().size());
        assertNotNull("the answer is kept for the next start", AppUtils.getParentUser().getFirstJsonCache());
        assertEquals("the unseen notifications, kept for the badge", 3, AppUtils.getParentUser().getNotificationCount());
    }

    @Test
    public void theStoredDashboardTheLauncherPassesOnShowsAtOnce() throws Exception {
        storeLogin("demo@vd.example", "demo1234");
        ParentUser user = AppUtils.getParentUser();
        user.setFirstJsonCache(server.call("POST", "/new-bizz-dashboard", "{\"parentId\":1001}").text());
        user.save();
        Robolectric.buildActivity(WelcomePageActivity.class).setup();
        Intent fromLauncher = awaitStartedActivity(HomeActivity.class);
        prefs.setServerUrl("http://127.0.0.1:9"); // no server: only the stored answer can show

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, fromLauncher).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BizDashboardFragment);
        assertEquals(9, home.getGroupList().size());
    }

    @Test
    public void aMemberSeesTheSelectedGroupAndSwitchesItFromTheDrawer() throws Exception {
        storeLogin("asha@vd.example", "asha1234");
        final HomeActivity home = openHome();

        final LocationHomeScreen screen = (LocationHomeScreen) awaitHome(home, LocationHomeScreen.class);
        assertEquals("Demo Sales Team", String.valueOf(home.getSupportActionBar().getTitle()));
        assertEquals(4, home.getGroupList().size());

        groupButton(home, "Rao Family").performClick();
        idleUntil("the family group", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Rao Family".equals(String.valueOf(home.getSupportActionBar().getTitle()));
            }
        });
        assertEquals(2001L, prefs.getLongValue("selectedGrpId"));
        assertEquals("Rao Family", screen.getGroupInfo().getGroupName());
    }

    @Test
    public void aUserWithoutAGroupSeesTheirOwnLocation() throws Exception {
        addAccountWithoutGroups("nora@vd.example", "nora1234");
        storeLogin("nora@vd.example", "nora1234");
        HomeActivity home = openHome();

        Fragment fragment = awaitHome(home, CurrentLocationFragment.class);
        View view = fragment.getView();
        assertNotNull(view.findViewById(R.id.tv_current_location));
        assertTrue(home.getGroupList().isEmpty());
        // the first time, the help overlay shows instead of the drawer until "got it"
        assertTrue(home.findViewById(R.id.rl_help).isShown());
        assertFalse(home.findViewById(R.id.drawer_layout).isShown());
        home.findViewById(R.id.btn_got_it).performClick();
        assertTrue(home.findViewById(R.id.drawer_layout).isShown());
        assertFalse(home.findViewById(R.id.rl_help).isShown());
    }

    @Test
    public void logOutFromTheDrawerEndsTheSessionAndClosesTheApp() throws Exception {
        storeLogin("demo@vd.example", "demo1234");
        JsonObject session = new JsonObject();
        session.addProperty("authToken", "home-test-token");
        session.addProperty("parentId", 1001);
        server.store().insert("sessions", session, null);
        HomeActivity home = openHome();
        awaitHome(home, BizDashboardFragment.class);

        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.log_out, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(prefs.isLoggedIn());
        assertTrue(home.isFinishing());
        Intent welcome = awaitStartedActivity(WelcomePageActivity.class);
        assertEquals(WelcomePageActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra("isClose", false));
        idleUntil("the server's logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().where("sessions", "parentId", 1001L).isEmpty();
            }
        });
    }
}
