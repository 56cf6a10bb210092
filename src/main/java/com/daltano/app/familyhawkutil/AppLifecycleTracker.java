/*
 * Counts lifecycle callbacks from every activity to time each stretch of app use as an AppSession.
 * The first resume after a reset opens a session stamped with the current time. Once stopped
 * callbacks catch up with started ones, the counters reset and the session gets its end time and
 * is saved. homeActivityVisible is set when a HomeActivity is created and cleared when one is
 * destroyed. Every field is static, so all registered instances share them.
 */
package com.daltano.app.familyhawkutil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.daltano.app.junior.models.AppSession;
import com.daltano.app.senior.activity.HomeActivity;

public final class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static boolean homeActivityVisible = false;
    private static int pausedCount = 0;
    private static AppSession session;
    private static int startedCount = 0;
    private static int stoppedCount = 0;
    private static int resumedCount = 0;

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity instanceof HomeActivity) {
            homeActivityVisible = true;
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (activity instanceof HomeActivity) {
            homeActivityVisible = false;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        pausedCount++;
        Log.d("test", "application is in foreground: " + (resumedCount > pausedCount));
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // resumedCount is zero only before the first resume since the last reset, so one session
        // opens per foreground stretch.
        if (resumedCount == 0) {
            Log.d("TEST APP RESUMED", "application is in foreground: " + (resumedCount > pausedCount));
            session = new AppSession(System.currentTimeMillis());
        }
        resumedCount++;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        stoppedCount++;
        Log.d("test", "application is visible: " + (startedCount > stoppedCount));
        // Going from activity A to B keeps started ahead of stopped, because B starts before A
        // stops. The app counts as left only once every started activity has stopped, e.g. two
        // started and two stopped.
        if (startedCount <= stoppedCount) {
            stoppedCount = 0;
            startedCount = 0;
            pausedCount = 0;
            resumedCount = 0;
            // No session was started when every activity stopped before its first resume.
            if (session != null) {
                // The session is cleared after saving so that the next resume builds a fresh one.
                session.seteT(System.currentTimeMillis());
                session.save();
                session = null;
            }
        }
    }
}
