package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vehicle.app.vd.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Forgot password: the reset request, its message, and the way back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest extends ScreenTestSupport {

    @Test
    public void aKnownEmailGetsAResetMailAndReturnsToLogin() throws Exception {
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.etForgotEmail)).setText("demo@vd.example");
        forgot.findViewById(R.id.btnContinue).performClick();

        idleUntil("the reset message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView message = forgot.findViewById(R.id.snackbar_text);
                return message != null && message.getText().toString().contains("mail will be sent");
            }
        });
        assertEquals(1, server.store().where("passwordResets", "emailId", "demo@vd.example").size());
        assertFalse("the message stays until it has been shown", forgot.isFinishing());

        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Intent login = awaitStartedActivity(LoginActivity.class);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void anUnknownEmailIsToldAndTheScreenStays() throws Exception {
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.etForgotEmail)).setText("nobody@vd.example");
        forgot.findViewById(R.id.btnContinue).performClick();

        idleUntil("the server's refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return forgot.findViewById(R.id.snackbar_text) != null;
            }
        });
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse("the user can correct the address", forgot.isFinishing());
        assertNull(nextStartedActivity());
        assertTrue(server.store().list("passwordResets").isEmpty());
    }

    @Test
    public void anInvalidEmailIsRefusedOnTheScreen() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = forgot.findViewById(R.id.etForgotEmail);
        email.setText("not-an-email");
        forgot.findViewById(R.id.btnContinue).performClick();

        assertEquals("Please Enter Valid Email Id", String.valueOf(email.getError()));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(server.store().list("passwordResets").isEmpty());
        assertNull(nextStartedActivity());
    }
}
