// Stand-in for MaterialDateRangePicker (com.borax12.materialdaterangepicker), which no reachable
// registry serves: a date-range dialog (support DialogFragment) with two platform DatePickers,
// "From" and "To"; OK hands both dates to the OnDateSetListener (months 0-based, as Calendar).
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener callback;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private Calendar minDate;
    private Calendar maxDate;
    private boolean autoHighlight;

    public DatePickerDialog() {
    }

    /** Opens on the range startMillis to endMillis. */
    public void initialize(OnDateSetListener callback, long startMillis, long endMillis) {
        this.callback = callback;
        start.setTimeInMillis(startMillis);
        end.setTimeInMillis(endMillis);
    }

    /** The earliest day either picker offers. */
    public void setMinDate(Calendar calendar) {
        minDate = (Calendar) calendar.clone();
    }

    /** The latest day either picker offers. */
    public void setMaxDate(Calendar calendar) {
        maxDate = (Calendar) calendar.clone();
    }

    /** With auto highlight, picking a start day after the end day moves the end day to it. */
    public void setAutoHighlight(boolean autoHighlight) {
        this.autoHighlight = autoHighlight;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        final DatePicker from = picker(content, "From", start);
        final DatePicker to = picker(content, "To", end);
        from.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                if (autoHighlight && compare(year, month, day, to.getYear(), to.getMonth(), to.getDayOfMonth()) > 0) {
                    to.updateDate(year, month, day);
                }
            }
        });
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(content);
        return new AlertDialog.Builder(getActivity())
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDateSet(DatePickerDialog.this, from.getYear(), from.getMonth(), from.getDayOfMonth(),
                                    to.getYear(), to.getMonth(), to.getDayOfMonth());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private DatePicker picker(LinearLayout content, String label, Calendar day) {
        TextView title = new TextView(getActivity());
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, 0);
        title.setText(label);
        content.addView(title);
        DatePicker picker = new DatePicker(getActivity());
        if (minDate != null) {
            picker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            picker.setMaxDate(maxDate.getTimeInMillis());
        }
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        content.addView(picker);
        return picker;
    }

    private static int compare(int year, int month, int day, int otherYear, int otherMonth, int otherDay) {
        return Integer.compare(year * 400 + month * 32 + day, otherYear * 400 + otherMonth * 32 + otherDay);
    }
}
