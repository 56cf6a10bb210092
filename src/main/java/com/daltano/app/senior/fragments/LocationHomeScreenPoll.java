package com.daltano.app.senior.fragments;

import android.os.Handler;

import java.util.TimerTask;

final class LocationHomeScreenPoll extends TimerTask {
    final LocationHomeScreen owner;
    private Handler handler;

    LocationHomeScreenPoll(LocationHomeScreen locationHomeScreen, Handler handler) {
        super();
        owner = locationHomeScreen;
        this.handler = handler;
    }

    public final void run() {
        // TimerTask runs on a timer thread; the handler moves the member poll onto its own thread.
        this.handler.post(new LocationHomeScreenPollTick(this));
    }
}
