// Stand-in for Fabric (io.fabric.sdk:fabric, the base of Crashlytics), which no reachable registry
// serves: the base class of the kits that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
