package com.daltano.app.senior.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.models.ParentUser;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.ServerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.Store;

/**
 * What the start-job tests share besides ServerTest's server replacement: waiting on the main
 * looper for a request's answer or a started activity, a logged-in session as LoginActivity stores
 * it, and the texts and picture of a screen.
 */
public abstract class ScreenTestSupport extends ServerTest {

    protected Application app;
    protected ChildPreferences prefs;

    @Before
    public void openPreferences() {
        app = RuntimeEnvironment.getApplication();
        prefs = ChildPreferences.getInstance(app);
    }

    /** Runs the main looper until condition holds (requests answer on background threads). */
    protected static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + 15000000000L;
        while (System.nanoTime() < deadline) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** The next activity started from the app, or null. */
    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits until the activity of class target is started and returns its intent; other starts
     * before it (a permission request, for example) are passed over.
     */
    protected Intent awaitStartedActivity(final Class<? extends Activity> target) throws Exception {
        final Intent[] started = new Intent[1];
        idleUntil(target.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent = nextStartedActivity(); intent != null; intent = nextStartedActivity()) {
                    if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                        started[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return started[0];
    }

    /** Grants what HomeActivity asks for before it starts the location alarms. */
    protected void grantLocationPermissions() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The account from the seed, as the session LoginActivity stores after signing in. */
    protected void storeLogin(String email, String password) {
        JsonObject parent = null;
        for (JsonObject candidate : server.store().list("parents")) {
            if (email.equals(Store.str(candidate, "emailId"))) {
                parent = candidate;
            }
        }
        long parentId = Store.lng(parent, "parentId", 0);
        prefs.saveLoginState(email, parentId);
        prefs.saveString("password", password);
        prefs.setName(Store.str(parent, "parentName"));
        ParentUser user = new ParentUser();
        user.setEmailId(email);
        user.setParentId(parentId);
        user.setFirstName(Store.str(parent, "parentName"));
        user.save();
    }

    /** A user with no group: one more account in the server's store. */
    protected void addAccountWithoutGroups(String email, String password) {
        JsonObject parent = new JsonObject();
        parent.addProperty("parentId", 1999);
        parent.addProperty("emailId", email);
        parent.addProperty("password", password);
        parent.addProperty("parentName", "Nora Lone");
        parent.addProperty("mobileNo", "9800001999");
        server.store().insert("parents", parent, null);
    }

    /** The texts of the screen's shown text views (buttons and fields included), top to bottom. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            } else if (view instanceof EditText && textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file (with @GraphicsMode(NATIVE) on the test). */
    protected static File writeScreenshot(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
