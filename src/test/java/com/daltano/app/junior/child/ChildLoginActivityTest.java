package com.daltano.app.junior.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.daltano.app.senior.activity.LoginActivity;
import com.daltano.app.senior.activity.ScreenTestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Continue as child: the invite code links this phone to the group as a child member. */
@RunWith(RobolectricTestRunner.class)
public class ChildLoginActivityTest extends ScreenTestSupport {

    private ChildLoginActivity linkWith(String inviteCode, String name) {
        ChildLoginActivity screen = Robolectric.buildActivity(ChildLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_child_invite_code)).setText(inviteCode);
        ((EditText) screen.findViewById(R.id.et_child_name)).setText(name);
        screen.findViewById(R.id.btn_child_login).performClick();
        return screen;
    }

    private static String status(ChildLoginActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_child_status)).getText().toString();
    }

    @Test
    public void theInviteCodeLinksThePhoneToTheGroup() throws Exception {
        final ChildLoginActivity screen = linkWith("FAM2001", "Tara");
        idleUntil("the link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Tara is linked to Rao Family".equals(status(screen));
            }
        });

        JsonObject child = null;
        for (JsonElement member : Store.array(server.store().first("groups", "groupId", 2001L), "members")) {
            if ("Tara".equals(Store.str(member.getAsJsonObject(), "kidName"))) {
                child = member.getAsJsonObject();
            }
        }
        assertNotNull(child);
        assertEquals(Store.lng(child, "memberId", -1), (long) prefs.getChildId());
        assertEquals(Store.str(child, "childKey"), prefs.getChildKey());

        // opened again, the screen shows the link
        assertEquals("Tara is linked to Rao Family",
                status(Robolectric.buildActivity(ChildLoginActivity.class).setup().get()));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndParentLoginIsOneTapAway() throws Exception {
        ChildLoginActivity screen = linkWith("NOPE42", "Tara");
        idleUntil("the server's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "The invite code NOPE42 is not valid".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(prefs.getChildKey());

        screen.findViewById(R.id.tv_child_parent_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
