package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.daltano.app.senior.fragments.BizDashboardFragment;
import com.vehicle.app.vd.R;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a user would (README: `mvn -q test -Dtest=StartAppTest`): the server
 * replacement runs, the app's server setting points at it, and the launcher opens. Each screen on
 * the way home (launcher, login, home, the home's drawer) is printed as the texts it shows (also
 * to target/start-screens.txt) and drawn to target/start-*.png. It signs in as the demo user, or
 * as -Dstart.email / -Dstart.password.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends ScreenTestSupport {

    private int shots;
    private final StringBuilder screens = new StringBuilder();

    private void print(String line) {
        System.out.println(line);
        screens.append(line).append('\n');
    }

    private void show(String name, Activity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        File png = writeScreenshot(activity, "target/start-" + (++shots) + "-" + name + ".png");
        print("=== " + name + " (" + activity.getClass().getSimpleName() + ") ===");
        for (String text : visibleTexts(activity)) {
            print("  " + text);
        }
        print("  -> " + png.getPath());
    }

    @Test
    public void startTheAppAndSignIn() throws Exception {
        String email = System.getProperty("start.email", "demo@vd.example");
        String password = System.getProperty("start.password", "demo1234");
        grantLocationPermissions();
        print("server replacement at " + server.baseUrl() + "; signing in as " + email);

        Activity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        show("welcome", welcome);

        Intent toLogin = awaitStartedActivity(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.emailLayout.getEditText().setText(email);
        login.passwordLayout.getEditText().setText(password);
        show("login", login);
        login.findViewById(R.id.email_sign_in_button).performClick();

        Intent toHome = awaitStartedActivity(HomeActivity.class);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        idleUntil("the home dashboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentById(R.id.container) != null;
            }
        });
        Thread.sleep(300);
        show("home", home);

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        show("drawer", home);
        FileWriter out = new FileWriter("target/start-screens.txt");
        try {
            out.write(screens.toString());
        } finally {
            out.close();
        }

        assertTrue(prefs.isLoggedIn());
        if ("demo@vd.example".equals(email)) {
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BizDashboardFragment);
            assertEquals(4, shots);
        }
    }
}
