package com.daltano.app.senior.custom;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity which forwards its lifecycle callbacks to abstract hooks
 */
public abstract class LifecycleActivity extends AppCompatActivity {

    /**
     * Fallback flag for API levels below 17, which lack isDestroyed().
     */
    private boolean destroyed = false;

    /**
     * Below API 17, this turns true only after releaseResources() has returned.
     */
    public final boolean isActivityDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return this.isDestroyed();
        }
        return destroyed;
    }

    /**
     * The lifecycle methods are final, so subclasses customise behaviour only through the abstract
     * hooks below.
     */
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    protected final void onDestroy() {
        super.onDestroy();
        // On API levels below 17, isActivityDestroyed() still returns false inside
        // releaseResources(). From 17 on, it is already true there.
        releaseResources();
        destroyed = true;
    }

    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    protected final void onPause() {
        super.onPause();
        // stopRefresh and startRefresh pair with every pause and resume, not only the first ones.
        stopRefresh();
    }

    protected final void onResume() {
        super.onResume();
        startRefresh();
    }

    /**
     * called in `onCreate` after calling `super.onCreate(savedInstanceState)`
     */
    public abstract void setupViews();

    /**
     * called in `onActivityResult` after calling `super.onActivityResult(requestCode, resultCode, data)`
     */
    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * called in `onResume` after calling `super.onResume()`
     */
    public abstract void startRefresh();

    /**
     * called in `onPause` after calling `super.onPause()`
     */
    public abstract void stopRefresh();

    /**
     * called in `onDestroy` after calling `super.onDestroy()`
     */
    public abstract void releaseResources();
}
