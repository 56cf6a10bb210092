/*
 * Tells whether the app holds a runtime permission, using whichever activity or context it was
 * built with.
 */
package com.daltano.app.familyhawkutil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public final class PermissionChecker {
    private AppCompatActivity activity;
    private Context context;

    public PermissionChecker(AppCompatActivity activity) {
        this.activity = activity;
    }

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public final boolean hasPermission(String permission) {
        // Below API 23 permissions are granted at install, so this returns true. Otherwise it
        // checks through the activity when one was given, and else through the context.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (this.activity != null ? this.activity.checkSelfPermission(permission) : ActivityCompat.checkSelfPermission(this.context, permission)) == PackageManager.PERMISSION_GRANTED : true;
    }
}
