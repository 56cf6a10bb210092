package com.daltano.app.senior.fragments;

import android.os.Handler;

import java.util.TimerTask;

final class LocationHomeScreen$21 extends TimerTask {
    final LocationHomeScreen owner;
    private Handler handler;

    LocationHomeScreen$21(LocationHomeScreen locationHomeScreen, Handler handler) {
        owner = locationHomeScreen;
        super();
        this.handler = handler;
    }

    public final void run() {
        // TimerTask runs on a timer thread; the handler moves the member poll onto its own thread.
        this.handler.post(new LocationHomeScreen$21$1(this));
    }
}
