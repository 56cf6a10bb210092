/*
 * Writes the picked hour and minute into the calendar shared with showDateTimePicker's date
 * dialog, keeping its date, seconds and milliseconds. It then reports the resulting epoch
 * milliseconds to the callback unless the callback is null.
 */
package com.daltano.app.familyhawkutil;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.daltano.app.senior.callback.TimeCallback;

import java.util.Calendar;

final class TimeSelectListener implements TimePickerDialog.OnTimeSetListener {
    private Calendar calendar;
    private TimeCallback callback;

    TimeSelectListener(Calendar calendar, TimeCallback callback) {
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
