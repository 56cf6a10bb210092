// Stand-in for Fabric (io.fabric.sdk:fabric, the base of Crashlytics), which no reachable registry
// serves: Fabric.with starts Fabric; isInitialized tells whether that has happened.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile Fabric singleton;

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric();
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
