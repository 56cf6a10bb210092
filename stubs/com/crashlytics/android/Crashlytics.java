// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no reachable registry
// serves. Reports go to the log (tag "CrashlyticsCore") with the user set here, not to a server;
// as with the real kit, nothing is reported before Fabric.with(context, new Crashlytics()).
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    private static final String TAG = "CrashlyticsCore";
    private static String userIdentifier;
    private static String userName;
    private static String userEmail;

    public static void logException(Throwable throwable) {
        if (!Fabric.isInitialized()) {
            Log.w(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) prior to logging exceptions.");
            return;
        }
        if (throwable == null) {
            Log.w(TAG, "Crashlytics is ignoring a request to log a null exception.");
            return;
        }
        Log.e(TAG, "Non-fatal exception (user " + userIdentifier + ", " + userName + ", " + userEmail + ")", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
