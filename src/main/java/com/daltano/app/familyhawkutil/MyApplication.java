package com.daltano.app.familyhawkutil;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.daltano.app.senior.custom.NearableScanner;
import com.orm.SugarContext;

import io.fabric.sdk.android.Fabric;

/**
 * The app's Application class. It opens the Sugar ORM database the models are stored in,
 * starts Crashlytics (the code checks Fabric.isInitialized() before reporting), registers
 * AppLifecycleTracker to record foreground sessions, gives ApiClient the context its static
 * forms use, and starts NearableScanner, whose beacon manager the beacon screens share.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    /** The running application; null before onCreate. */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SugarContext.init(this);
        Fabric.with(this, new Crashlytics());
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        ApiClient.getInstance(this);
        NearableScanner.startNearableScan(this);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }
}
