package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.ParentUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher sends a logged-in user home and everyone else to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest extends ScreenTestSupport {

    @Test
    public void aLoggedOutUserGoesToTheLoginScreen() {
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();

        Intent next = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isClose", true));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void afterALogoutTheLoginScreenIsToldToClose() {
        Intent intent = new Intent(app, WelcomePageActivity.class).putExtra("isClose", true);
        Robolectric.buildActivity(WelcomePageActivity.class, intent).setup();

        Intent next = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isClose", false));
    }

    @Test
    public void aLoggedInUserGoesHomeWithTheStoredDashboard() throws Exception {
        storeLogin("demo@vd.example", "demo1234");
        ParentUser user = AppUtils.getParentUser();
        user.setFirstJsonCache(server.call("POST", "/new-bizz-dashboard", "{\"parentId\":1001}").text());
        user.save();

        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();

        Intent next = nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isCache", false));
        assertEquals(1001, new JSONObject(next.getStringExtra("payLoad")).getLong("parentId"));
        assertFalse(next.getBooleanExtra("loadGroup", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theTrackingNotificationOpensTheGroupScreen() {
        storeLogin("demo@vd.example", "demo1234");
        Intent intent = new Intent(app, WelcomePageActivity.class).putExtra("isNotificationCall", true);
        Robolectric.buildActivity(WelcomePageActivity.class, intent).setup();

        Intent next = nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("loadGroup", false));
        assertFalse("no stored dashboard yet", next.hasExtra("payLoad"));
    }
}
