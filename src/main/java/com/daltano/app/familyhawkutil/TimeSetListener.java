/*
 * Writes the picked hour and minute into the calendar that showDatePicker reset to midnight of the
 * picked day, so seconds and milliseconds are zero. It then reports the epoch milliseconds to the
 * callback unless the callback is null.
 */
package com.daltano.app.familyhawkutil;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.daltano.app.senior.callback.TimeCallback;

import java.util.Calendar;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private Calendar calendar;
    private TimeCallback callback;

    TimeSetListener(Calendar calendar, TimeCallback callback) {
        this.calendar = calendar;
        this.callback = callback;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        if (callback != null) {
            callback.onTimeout(calendar.getTimeInMillis());
        }
    }
}
