package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.vehicle.app.vd.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Change password: the old password is checked, the new one is stored and later logins use it. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends ScreenTestSupport {

    private void fill(ChangePasswordActivity screen, String oldPassword, String newPassword, String confirm) {
        ((EditText) screen.findViewById(R.id.oldPasswordEt)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.newPasswordEt)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.confrimPasswordEt)).setText(confirm);
        screen.findViewById(R.id.changePasswordBt).performClick();
    }

    @Test
    public void theNewPasswordIsStoredAndTheNextAutomaticLoginUsesIt() throws Exception {
        storeLogin("demo@vd.example", "demo1234");
        final ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        fill(screen, "not-my-password", "secret99", "secret99");
        assertEquals(screen.getString(R.string.old_password_does_not_match), ShadowToast.getTextOfLatestToast());

        fill(screen, "demo1234", "secret99", "secret99");
        idleUntil("the change", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        assertEquals("secret99", Store.str(server.store().first("parents", "parentId", 1001L), "password"));
        assertEquals("secret99", prefs.getStringValue("password"));

        // the automatic login signs in with the new password
        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent home = awaitStartedActivity(HomeActivity.class);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aShortOrUnconfirmedPasswordIsRefused() {
        storeLogin("demo@vd.example", "demo1234");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        fill(screen, "demo1234", "abc", "abc");
        assertEquals(screen.getString(R.string.password_instractions), ShadowToast.getTextOfLatestToast());
        fill(screen, "demo1234", "secret99", "secret98");
        assertEquals(screen.getString(R.string.new_password_and_conform_password_must_be_match),
                ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue("demo1234".equals(Store.str(server.store().first("parents", "parentId", 1001L), "password")));
    }
}
