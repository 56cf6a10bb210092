// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no reachable
// registry serves. Events and user data go to the log (tag "FA") instead of to Firebase.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.regex.Pattern;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    /** Event names: 1 to 40 letters, digits and underscores, starting with a letter. */
    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static FirebaseAnalytics instance;

    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs the event, or drops it with an error line when the name is not a valid event name. */
    public void logEvent(String name, Bundle params) {
        if (name == null || !EVENT_NAME.matcher(name).matches() || name.startsWith("firebase_")
                || name.startsWith("google_") || name.startsWith("ga_")) {
            Log.e(TAG, "Invalid event name, event dropped: " + name);
            return;
        }
        StringBuilder line = new StringBuilder("Logging event: ").append(name);
        if (params != null) {
            for (String key : params.keySet()) {
                line.append(", ").append(key).append('=').append(params.get(key));
            }
        }
        if (userId != null) {
            line.append(" (user ").append(userId).append(')');
        }
        Log.i(TAG, line.toString());
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "Setting user id: " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "Setting user property: " + name + "=" + value);
    }
}
