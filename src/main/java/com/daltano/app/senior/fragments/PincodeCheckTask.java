package com.daltano.app.senior.fragments;

import android.text.Editable;

import java.util.TimerTask;

/**
 * Runs on the Timer's background thread. Six characters start the postal lookup and any other
 * length shows a toast, both on the UI thread.
 */
final class PincodeCheckTask extends TimerTask {
    final PincodeTextWatcher owner;
    private Editable editable;

    PincodeCheckTask(final PincodeTextWatcher owner, final Editable editable) {
        super();
        this.owner = owner;
        this.editable = editable;
    }

    @Override
    public void run() {
        //user has stopped typing
        owner.typingStarted = false;
        // editable is the field's live text, so this checks its length when the task runs, not
        // when it was scheduled.
        if (editable.length() == 6) {
            // The lookup reads the field and starts a request, so it runs on the main thread.
            if(owner.fragment.mActivity != null) {
                owner.fragment.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        owner.fragment.getPostalDetails();
                    }
                });
            }
        } else {
            if(owner.fragment.mActivity != null) {
                owner.fragment.mActivity.runOnUiThread(new PincodeLengthToast(this));
            }
        }
    }
}
