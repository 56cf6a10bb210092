/*
 * Reports the shared calendar's time to the callback whenever the time dialog from
 * showDateTimePicker is dismissed, set or not, and skips a null callback.
 */
package com.daltano.app.familyhawkutil;

import android.content.DialogInterface;

import com.daltano.app.senior.callback.TimeCallback;

import java.util.Calendar;

final class DismissListener implements DialogInterface.OnDismissListener {
    private TimeCallback callback;
    private Calendar calendar;

    DismissListener(TimeCallback callback, Calendar calendar) {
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
