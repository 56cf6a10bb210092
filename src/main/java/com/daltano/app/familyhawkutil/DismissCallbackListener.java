/*
 * Reports the shared calendar's time to the callback whenever the time dialog from showDatePicker
 * is dismissed, whether or not a time was set, and does nothing when the callback is null.
 */
package com.daltano.app.familyhawkutil;

import android.content.DialogInterface;

import com.daltano.app.senior.callback.TimeCallback;

import java.util.Calendar;

final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    private TimeCallback callback;
    private Calendar calendar;

    DismissCallbackListener(TimeCallback callback, Calendar calendar) {
        this.callback = callback;
        this.calendar = calendar;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (callback != null) {
            callback.onTimeout(calendar.getTimeInMillis());
        }
    }
}
