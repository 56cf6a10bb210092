package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.daltano.app.junior.child.ChildLoginActivity;
import com.vehicle.app.vd.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in, the refusals, the automatic re-login, and the ways on from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ScreenTestSupport {

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(LoginActivity login, String email, String password) {
        login.emailLayout.getEditText().setText(email);
        login.passwordLayout.getEditText().setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    private int openSessions() {
        return server.store().list("sessions").size();
    }

    @Test
    public void theDemoUserSignsInAndGoesHome() throws Exception {
        LoginActivity login = open();
        signIn(login, "demo@vd.example", "demo1234");

        Intent home = awaitStartedActivity(HomeActivity.class);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login.isFinishing());
        assertTrue(prefs.isLoggedIn());
        assertEquals(1001L, (long) prefs.getParentId());
        assertEquals("demo1234", prefs.getStringValue("password"));
        assertEquals("Demo Admin", prefs.getName());
        assertEquals(1, openSessions());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = open();
        signIn(login, "demo@vd.example", "wrong-password");

        idleUntil("the server's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "The email or password is incorrect".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(nextStartedActivity());
        assertFalse(prefs.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyEmailOrPasswordIsRefusedWithoutAsking() throws Exception {
        LoginActivity login = open();
        signIn(login, "", "demo1234");
        assertEquals(login.getString(R.string.please_enter_email), ShadowToast.getTextOfLatestToast());

        signIn(login, "demo@vd.example", "");
        assertEquals(login.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());

        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, openSessions());
        assertNull(nextStartedActivity());
    }

    @Test
    public void aStoredLoginSignsInAgainByItself() throws Exception {
        storeLogin("asha@vd.example", "asha1234");
        open();

        Intent home = awaitStartedActivity(HomeActivity.class);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, openSessions());
        assertEquals(1002L, (long) prefs.getParentId());
    }

    @Test
    public void registerAndContinueAsChildOpenTheirScreens() {
        LoginActivity login = open();
        login.findViewById(R.id.layoutRegister).performClick();
        assertEquals(OldRegisterActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.tvContinueAsChild).performClick();
        assertEquals(ChildLoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anIsCloseStartFinishesAtOnce() {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("isClose", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(login.isFinishing());
    }
}
