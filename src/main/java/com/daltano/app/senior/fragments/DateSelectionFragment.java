/*
 * Runs a single-day date selector stepped with previous and next buttons or picked in a calendar
 * dialog, reporting each accepted day to a Recorder callback. Every input passes through
 * checkCurrentAndHandle, checkMinAndHandle or checkMaxAndHandle, which clamp against minDate and
 * maxDate and end in showDate, which updates the label and currDate and calls save, or in
 * sendError. currDate holds the day as dd-MM-yyyy text that later steps parse back. Bounds,
 * interval and error text should be set before setDateChangeCallback, since that call makes the
 * first selection.
 */
package com.daltano.app.senior.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.senior.callback.Recorder;
import com.vehicle.app.vd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateSelectionFragment extends Fragment implements View.OnClickListener {

    /**
     * Clicking either tv_display_date or date_tv opens the calendar dialog.
     */
    private TextView tv_display_date, date_tv;

    private Button btn_prev_date, btn_next_date;

    /**
     * Inflated once and reused. It stays null until onCreateView, so tv_display_date is checked
     * for null wherever it may be touched early.
     */
    View fragView;

    AppCompatActivity mActivity;
    /**
     * Null until setDateChangeCallback or setTodaysDate runs. The previous, next and dialog paths
     * parse it with the dd-MM-yyyy pattern.
     */
    String currDate = null;

    private Recorder dateChangeCallback;

    /**
     * Zero disables the lower bound in checkCurrentAndHandle and the dialog. checkMinAndHandle
     * instead reads zero as the epoch instant.
     */
    private long minDate = 0;
    /**
     * When zero, the next button stops at the current instant and the dialog at the end of today.
     */
    private long maxDate = 0;
    /**
     * Added to a day's start to get the end passed to save. With the default, 00:00 on a day gives
     * 00:00 on the following day.
     */
    private long interval = TimeUnit.DAYS.toMillis(1);
    private String errorMessage;

    public DateSelectionFragment() {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * Storing the callback starts the first selection at once: a non-null, non-zero read() value
     * becomes the starting day, and otherwise today is used.
     */
    public void setDateChangeCallback(Recorder dateChangeCallback) {
        this.dateChangeCallback = dateChangeCallback;
        if (dateChangeCallback != null && dateChangeCallback.read() != null && dateChangeCallback.read() != 0) {
            String pattern = "dd-MM-yyyy";
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            String date = format.format(dateChangeCallback.read());
            currDate = date;
            if (tv_display_date != null)
                tv_display_date.setText(date);
            // The label is set first, but this check may replace it with the minDate day or keep
            // it and only send an error.
            checkCurrentAndHandle(dateChangeCallback.read());
        } else {
            setTodaysDate();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Later calls return the cached view, so listeners are bound once and currDate survives.
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.new_range_selector, container, false);
            mActivity = (AppCompatActivity) getActivity();
            init(fragView);
        }
        return fragView;
    }

    private void init(View fragmentView) {
        date_tv = fragmentView.findViewById(R.id.date_tv);
        tv_display_date = fragmentView
                .findViewById(R.id.tv_display_date);
        btn_prev_date = fragmentView
                .findViewById(R.id.btn_prev_date);
        btn_next_date = fragmentView
                .findViewById(R.id.btn_next_date);

        date_tv.setOnClickListener(this);
        tv_display_date.setOnClickListener(this);
        btn_prev_date.setOnClickListener(this);
        btn_next_date.setOnClickListener(this);

        AppUtils3.applyFont(date_tv, "fonts/fontawesome-webfont.ttf");
        AppUtils3.applyFont(btn_next_date, "fonts/fontello.ttf");
        AppUtils3.applyFont(btn_prev_date, "fonts/fontello.ttf");
    }

    /**
     * The label uses the current date, while the day checked against minDate starts from
     * AppUtils.getStartOfDayMillis().
     */
    public void setTodaysDate() {
        String pattern = "dd-MM-yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        long todaySelection = AppUtils.getStartOfDayMillis();
        String date = format.format(new Date());
        currDate = date;
        if (tv_display_date != null)
            tv_display_date.setText(date);
        checkCurrentAndHandle(todaySelection);
    }


    /**
     * Unlike a range-holding selector, this keeps no start or end fields: the range goes only to
     * save, along with the date text.
     */
    private void showDate(String date, long startMillis, long endMillis) {
        if (tv_display_date != null)
            tv_display_date.setText(date);
        currDate = date;
        if (dateChangeCallback != null) {
            dateChangeCallback.save(date, startMillis, endMillis);
        }
    }

    /**
     * Errors reach the callback's write and are dropped when no callback is set.
     */
    private void sendError(String message) {
        if (dateChangeCallback != null) {
            dateChangeCallback.write(message);
        }
    }

    /**
     * Steps back one day from the given text. Example with minDate at 10-05 14:00 and date 11-05:
     * 10-05 00:00 is not after the bound and its text differs from 11-05, so 10-05 is shown from
     * minDate to 23:59:59.999. A further press reaches the equal-text case and sends the error.
     */
    private void checkMinAndHandle(String date) {
        Calendar cal = Calendar.getInstance();

        String pattern = "dd-MM-yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        try {
            Date tempDate = format.parse(date);
            cal.setTime(tempDate);
        } catch (ParseException e) {
            // On a parse failure cal keeps the current instant, so the step back starts from now.
            e.printStackTrace();
        }
        cal.add(Calendar.DATE, -1);

        Calendar minCalFromCallBack = Calendar.getInstance();
        minCalFromCallBack.setTimeInMillis(minDate);

        if (cal.after(minCalFromCallBack)) {
            String newDate = format.format(cal.getTime());
            showDate(newDate, cal.getTimeInMillis(), cal.getTimeInMillis() + interval);
        } else {
            String minDateFomCalanBack = format.format(minCalFromCallBack.getTime());
            // The current day already is the bound day, so nothing earlier can be shown.
            if (minDateFomCalanBack.equalsIgnoreCase(date)) {
                sendError(errorMessage);
            } else {
                minCalFromCallBack.set(Calendar.HOUR_OF_DAY, 23);
                minCalFromCallBack.set(Calendar.MINUTE, 59);
                minCalFromCallBack.set(Calendar.SECOND, 59);
                minCalFromCallBack.set(Calendar.MILLISECOND, 999);
                showDate(minDateFomCalanBack, minDate, minCalFromCallBack.getTimeInMillis());
            }
        }
    }


    /**
     * Example with minDate at 10-05 14:00 and milli at 10-05 00:00: milli is not after the bound,
     * but 11-05 00:00 is, so 10-05 is shown from minDate to 11-05 00:00. A milli more than a day
     * earlier sends the error.
     */
    private void checkCurrentAndHandle(long milli) {
        Calendar cal = Calendar.getInstance();
        String pattern = "dd-MM-yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        cal.setTimeInMillis(milli);
        if (minDate > 0) {
            Calendar minCalFromCallBack = Calendar.getInstance();
            minCalFromCallBack.setTimeInMillis(minDate);
            if (cal.after(minCalFromCallBack)) {
                String newDate = format.format(cal.getTime());
                showDate(newDate, cal.getTimeInMillis(), cal.getTimeInMillis() + interval);
            } else {
                cal.add(Calendar.DAY_OF_MONTH, 1);
                if (cal.after(minCalFromCallBack)) {
                    String minDateFomCalanBack = format.format(minCalFromCallBack.getTime());
                    showDate(minDateFomCalanBack, minDate, cal.getTimeInMillis());
                } else {
                    sendError(errorMessage);
                }
            }
        } else {
            String newDate = format.format(cal.getTime());
            showDate(newDate, cal.getTimeInMillis(), cal.getTimeInMillis() + interval);
        }
    }


    /**
     * Steps forward one day from currDate, limited by maxDate or, when that is zero, the current
     * instant. From today the next day's 00:00 is not before now, so "No record found" is sent.
     */
    private void checkMaxAndHandle() {
        Calendar cal = Calendar.getInstance();

        String pattern = "dd-MM-yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        try {
            Date tempDate = format.parse(currDate);
            cal.setTime(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.add(Calendar.DATE, 1);
        Calendar maxCalFromCallBack = Calendar.getInstance();
        if (maxDate > 0)
            maxCalFromCallBack.setTimeInMillis(maxDate);
        if (cal.before(maxCalFromCallBack)) {
            String newDate = format.format(cal.getTime());
            showDate(newDate, cal.getTimeInMillis(), cal.getTimeInMillis() + interval);
        } else {
            sendError("No record found");
        }
    }

    @Override
    public void onClick(View v) {

        // IllegalArgumentException raised here is printed instead of leaving the handler.
        try {
            Fragment par = getParentFragment();
            // Only a LocationHistoryMemberFragment parent triggers the analytics event. Navigation
            // runs for any parent.
            if (par != null && par instanceof LocationHistoryMemberFragment) {
                AppUtils3.logEvent("DATE_CHANGED_FROM_HISTORY_PAGE");
            }
            switch (v.getId()) {
                case R.id.btn_prev_date:
                    checkMinAndHandle(currDate);
                    break;
                case R.id.btn_next_date:
                    checkMaxAndHandle();
                    break;
                case R.id.date_tv:
                    Dialog dd1o = onCreateDialog(999);
                    dd1o.show();
                    break;
                case R.id.tv_display_date:
                    Dialog dd = onCreateDialog(999);
                    dd.show();
                    break;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only id 999 builds a dialog, and other ids return null.
     */
    protected Dialog onCreateDialog(int id) throws IllegalArgumentException {
        switch (id) {
            case 999:
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(tv_display_date.getWindowToken(), 0);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 0);

                String pattern = "dd-MM-yyyy";
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                try {
                    // The dialog opens on the currDate day, or on today if parsing fails.
                    Date tempDate = format.parse(currDate);
                    calendar.setTime(tempDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DatePickerDialog dialog = new DatePickerDialog(
                        mActivity,
                        myDateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                // Without maxDate the picker stops at the end of today.
                if (maxDate > 0)
                    dialog.getDatePicker().setMaxDate(maxDate);
                else {
                    Calendar maxCal = Calendar.getInstance();
                    maxCal.set(Calendar.HOUR_OF_DAY, 23);
                    maxCal.set(Calendar.MINUTE, 59);
                    maxCal.set(Calendar.SECOND, 59);
                    maxCal.set(Calendar.MILLISECOND, 999);
                    dialog.getDatePicker()
                            .setMaxDate(maxCal.getTimeInMillis());
                }

                // A zero minDate leaves the picker with no lower limit.
                if (minDate > 0)
                    dialog.getDatePicker().setMinDate(minDate);

                return dialog;
        }
        return null;
    }


    /**
     * Turns the picked day into 00:00:00.000 local time and applies the same minDate check as the
     * first selection.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(android.widget.DatePicker view,
                              int year, int month, int dayOfMonth) {

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            checkCurrentAndHandle(calendar.getTimeInMillis());
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
