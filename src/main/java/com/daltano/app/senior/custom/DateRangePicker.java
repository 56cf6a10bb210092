package com.daltano.app.senior.custom;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.daltano.app.senior.callback.Recorder;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This {@link DateRangePicker} is used to store data of
 * the views used to select {@link DateRangePicker} Range.
 * It has to used in conjunction with {@link com.borax12.materialdaterangepicker.date.DatePickerDialog}
 */
public final class DateRangePicker {

    TextView fromView;
    TextView toView;

    long fromMillis = 0;
    long toMillis = 0;
    Recorder recorder;
    /**
     * The month values are passed straight to Calendar.set, so they must be 0-based.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePickerDialog view, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(fromYear, fromMonth, fromDay, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            DateRangePicker.this.fromMillis = calendar.getTimeInMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            Date fromTime = calendar.getTime();
            String fromText = dateFormat.format(fromTime);
            fromView.setText(fromText);

            // Reuses the same calendar. fromTime was already taken as a separate Date snapshot.
            calendar.set(toYear, toMonth, toDay, 23, 59, 59);

            DateRangePicker.this.toMillis = calendar.getTimeInMillis();
            Date toTime = calendar.getTime();
            // For a reversed range, the end becomes the end of the start day plus one month, shown
            // in the end view; the recorder is not called.
            if (fromTime.after(toTime)) {
                calendar.set(fromYear, fromMonth, fromDay, 23, 59, 59);
                calendar.add(Calendar.MONTH, 1);
                DateRangePicker.this.toMillis = calendar.getTimeInMillis();
                toView.setText(dateFormat.format(calendar.getTime()));
            } else {
                String toText = dateFormat.format(toTime);
                toView.setText(toText);
                // The recorder is notified only for an ordered range.
                if (recorder != null) {
                    recorder.save(fromText, fromMillis, toMillis);
                }
            }
        }
    };

    /**
     * Sets the default range, from the start of the day one month ago
     * to the end of today
     * @param rootView
     * @param fragmentManager
     */
    public DateRangePicker(View rootView, FragmentManager fragmentManager) {
        // The default start is midnight one month back. Calendar clamps the day, so the 31st maps
        // to the last day of a shorter month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MONTH, -1);
        fromMillis = calendar.getTimeInMillis();
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // The default end includes millisecond 999, unlike ends chosen in the dialog.
        calendar.set(Calendar.MILLISECOND, 999);
        toMillis = calendar.getTimeInMillis();
        bindViews(rootView, fragmentManager);
    }

    /**
     * Sets {@link DateRangePicker} Range to passed millies,
     * zero values are replaced by defaults in {@link #setRange(long, long)}
     * @param rootView
     * @param fromMillis
     * @param toMillis
     * @param fragmentManager
     */
    public DateRangePicker(View rootView, long fromMillis, long toMillis,
                           FragmentManager fragmentManager) {
        // Zero values are replaced by setRange(), which bindViews() calls.
        this.fromMillis = fromMillis;
        this.toMillis = toMillis;
        bindViews(rootView, fragmentManager);
    }

    public long getFromMillis() {
        return fromMillis;
    }

    public long getToMillis() {
        return toMillis;
    }

    public String getFromText() {
        return fromView.getText().toString();
    }

    public String getToText() {
        return toView.getText().toString();
    }

    public void setRangeListener(Recorder rangeListener) {
        this.recorder = rangeListener;
    }

    private void bindViews(View rootView, final FragmentManager fragmentManager) {
        fromView = rootView.findViewById(R.id.tv_from_display_date);
        toView = rootView.findViewById(R.id.tv_to_display_date);
        rootView.findViewById(R.id.ll_date_range).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Calendar
                        calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog();
                // The dialog opens on the currently stored range.
                datePickerDialog.initialize(dateSetListener, fromMillis, toMillis);
                Calendar minCalendar = Calendar.getInstance();
                // The earliest selectable date is the epoch.
                minCalendar.setTimeInMillis(0);
                datePickerDialog.setMinDate(minCalendar);
                datePickerDialog.setAutoHighlight(true);
                datePickerDialog.show(fragmentManager, "Datepickerdialog");
            }
        });
        // Must run after the views are found, because setRange() writes into them.
        setRange(fromMillis, toMillis);
    }

    /**
     * Sets {@link DateRangePicker} Range to passed millies,
     * a zero from value is replaced by the start of today
     * and a zero to value by the current time
     * @param fromMillis
     * @param toMillis
     */
    public void setRange(long fromMillis, long toMillis) {
        // A zero start becomes the start of today, not one month back as in the default
        // constructor.
        if (fromMillis == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.fromMillis = calendar.getTimeInMillis();
            fromMillis = this.fromMillis;
        } else {
            this.fromMillis = fromMillis;
        }
        if (toMillis == 0) {
            // A zero end becomes the current time, not the end of today.
            this.toMillis = System.currentTimeMillis();
            toMillis = this.toMillis;
        } else {
            this.toMillis = toMillis;
        }
        // The English locale keeps the day, month and year digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String fromText = dateFormat.format(new Date(fromMillis));
        fromView.setText(fromText);
        String toText = dateFormat.format(new Date(toMillis));
        toView.setText(toText);
    }

}
