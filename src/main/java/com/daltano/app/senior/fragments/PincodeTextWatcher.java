/*
 * Debounces edits to the pin-code field: each non-empty change cancels the pending Timer and
 * schedules a PincodeCheckTask 2500 ms later, so only a 2.5-second pause runs the length check and
 * lookup. typingStarted is set here and cleared by the task.
 */
package com.daltano.app.senior.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.daltano.app.familyhawkutil.Logger;

import java.util.Timer;

final class PincodeTextWatcher implements TextWatcher {
    final ParentProfileFragment fragment;
    boolean typingStarted;
    private Timer timer;

    PincodeTextWatcher(ParentProfileFragment fragment) {
        this.fragment = fragment;

        this.typingStarted = false;
        this.timer = new Timer();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {

        if (!TextUtils.isEmpty(editable)) {
            if (!this.typingStarted) {
                Logger.log("start", "type");
                this.typingStarted = true;
            }

            // restart the delay so the check runs only once typing pauses
            this.timer.cancel();
            // A cancelled Timer cannot schedule again, so each edit makes a new one.
            this.timer = new Timer();
            this.timer.schedule(new PincodeCheckTask(this, editable), 2500);
        }
    }
}
