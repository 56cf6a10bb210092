// Stand-in for Fabric (io.fabric.sdk:fabric, the base of Crashlytics), which no reachable registry
// serves: the base class of the kits that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit<Result> {
    /** Called by Fabric.with once the kit is started. */
    protected void onStart(Context context) {
    }
}
