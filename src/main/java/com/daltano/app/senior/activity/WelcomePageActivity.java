package com.daltano.app.senior.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A logged-in user goes on to HomeActivity, everyone else to LoginActivity; this
 * screen then finishes.
 *
 * Extras it is started with:
 * - "isClose" (AppUtils.logoutUser: true after the user's own logout, false when the server ended
 *   the session) is passed on to LoginActivity, which finishes at once when it is true: the app
 *   closes after a logout, and shows the login screen when the user has to sign in again.
 * - "isNotificationCall" (CoreService's tracking notification) opens the selected group's screen
 *   ("loadGroup"), also for an admin whose home is otherwise the business dashboard.
 *
 * HomeActivity gets the last dashboard answer of this user, when one is stored, as "payLoad" with
 * "isCache": it shows that at once and fetches a fresh one.
 */
public class WelcomePageActivity extends AppCompatActivity {

    private static final String TAG = "WelcomePageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Intent intent = getIntent();
        ChildPreferences prefs = ChildPreferences.getInstance(this);
        Intent next;
        if (prefs.isLoggedIn()) {
            next = new Intent(this, HomeActivity.class);
            String cachedPayload = cachedDashboard(prefs.getParentId());
            if (cachedPayload != null) {
                next.putExtra("payLoad", cachedPayload);
                next.putExtra("isCache", true);
            }
            if (intent.getBooleanExtra("isNotificationCall", false)) {
                next.putExtra("loadGroup", true);
            }
        } else {
            next = new Intent(this, LoginActivity.class);
            next.putExtra("isClose", intent.getBooleanExtra("isClose", false));
        }
        startActivity(next);
        finish();
    }

    /**
     * The payLoad of the dashboard answer HomeActivity stored last, when it belongs to this user;
     * null otherwise.
     */
    private static String cachedDashboard(Long parentId) {
        String cache = AppUtils.getParentUser().getFirstJsonCache();
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        try {
            JSONObject payLoad = new JSONObject(cache).optJSONObject("payLoad");
            if (payLoad != null && parentId != null && payLoad.optLong("parentId", -1) == parentId) {
                return payLoad.toString();
            }
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        return null;
    }
}
