package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Registration: the form's checks, the new account, and the server's refusal of a taken email. */
@RunWith(RobolectricTestRunner.class)
public class OldRegisterActivityTest extends ScreenTestSupport {

    private void fill(OldRegisterActivity screen, String name, String email, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.et_register_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_register_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_register_mobile)).setText("9811112222");
        ((EditText) screen.findViewById(R.id.et_register_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_register_confirm_password)).setText(confirm);
        screen.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void aNewAccountIsCreatedAndTheUserGoesBackToSignIn() throws Exception {
        final OldRegisterActivity screen = Robolectric.buildActivity(OldRegisterActivity.class).setup().get();
        fill(screen, "Nina Paul", "nina@vd.example", "nina12345", "nina12345");

        idleUntil("the new account", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(screen.getString(R.string.register_done), ShadowToast.getTextOfLatestToast());
        JsonObject account = server.store().first("parents", "emailId", "nina@vd.example");
        assertNotNull(account);
        assertEquals("Nina Paul", Store.str(account, "parentName"));
        assertEquals("nina12345", Store.str(account, "password"));
    }

    @Test
    public void theFormAndTheServerRefuseWhatIsWrong() throws Exception {
        final OldRegisterActivity screen = Robolectric.buildActivity(OldRegisterActivity.class).setup().get();
        fill(screen, "Nina Paul", "nina@vd.example", "nina12345", "nina1234");
        EditText confirm = screen.findViewById(R.id.et_register_confirm_password);
        assertEquals(screen.getString(R.string.new_password_and_conform_password_must_be_match),
                String.valueOf(confirm.getError()));
        fill(screen, "Nina Paul", "nina-at-example", "nina12345", "nina12345");
        assertNotNull(((EditText) screen.findViewById(R.id.et_register_email)).getError());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(server.store().first("parents", "emailId", "nina@vd.example"));

        fill(screen, "Someone", "demo@vd.example", "demo12345", "demo12345");
        idleUntil("the server's refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "An account is already registered with demo@vd.example".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(screen.isFinishing());
    }
}
