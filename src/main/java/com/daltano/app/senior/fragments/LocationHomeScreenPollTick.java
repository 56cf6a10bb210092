package com.daltano.app.senior.fragments;

final class LocationHomeScreenPollTick implements Runnable {
    private LocationHomeScreenPoll timerTask;

    LocationHomeScreenPollTick(LocationHomeScreenPoll timerTask) {
        this.timerTask = timerTask;
    }

    public final void run() {
        // Polls only with a group and an activity, when resumed or, on the first run, merely
        // visible.
        if (this.timerTask.owner.groupInfo != null && this.timerTask.owner.mActivity != null && ((this.timerTask.owner.isVisible() && this.timerTask.owner.isFirstRun) || this.timerTask.owner.isResumed())) {
            this.timerTask.owner.locationTimerCount = this.timerTask.owner.locationTimerCount + 1;
            this.timerTask.owner.getMemberList(this.timerTask.owner.groupInfo.getGroupId(), this.timerTask.owner.isFirstRun);
            // Later ticks therefore need the fragment resumed.
            this.timerTask.owner.isFirstRun = false;
        }
    }
}
