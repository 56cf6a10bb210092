// Stand-in for the Estimote Android SDK (com.estimote:sdk, "coresdk"), which no reachable registry
// serves. With no Bluetooth scanning in the stand-in there is nothing to ask the user for, so the
// requirements are always met and no dialog is shown.
package com.estimote.coresdk.common.requirements;

import android.app.Activity;

public class SystemRequirementsChecker {
    private SystemRequirementsChecker() {
    }

    public static boolean checkWithDefaultDialogs(Activity activity) {
        return true;
    }
}
