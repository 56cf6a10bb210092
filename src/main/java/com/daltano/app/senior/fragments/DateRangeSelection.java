/*
 * Runs a date selector with two modes: one day stepped with previous and next buttons or picked in
 * a calendar dialog, and a from/to range picked in a range dialog. Single-day input passes through
 * checkCurrentAndHandle, checkMinAndHandle or checkMaxAndHandle, which clamp it against minDate
 * and maxDate. Each of these ends in showDate, which updates the label, currDate, startDate and
 * endDate and calls the Recorder's save, or in sendError. The range listener sets startDate and
 * endDate itself. Bounds, interval and mode should be set before setDateChangeCallback, because
 * that call runs the first selection.
 */
package com.daltano.app.senior.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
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

public class DateRangeSelection extends Fragment implements View.OnClickListener {

    /**
     * Clicking either tv_display_date or date_tv opens the single-day calendar dialog.
     */
    private TextView tv_display_date, date_tv;

    private Button btn_prev_date, btn_next_date;

    /**
     * Inflated once in onCreateView and reused afterwards. Until then it is null, so the
     * view-touching setters check it or tv_display_date first.
     */
    View fragView;
    TextView tv_from_display_date, tv_to_display_date;

    AppCompatActivity mActivity;
    /**
     * The selected day as dd-MM-yyyy text. The previous, next and dialog paths parse it back with
     * that same pattern, so every writer must keep it.
     */
    String currDate = null;

    /**
     * Epoch millis shared by both modes. The constructor sets them to midnight one month ago and
     * 23:59:59.999 today, and each accepted selection overwrites them.
     */
    long startDate = 0, endDate = 0;

    private Recorder dateChangeCallback;

    /**
     * Zero disables the lower bound in checkCurrentAndHandle and the single-day dialog.
     * checkMinAndHandle and the range picker instead read zero as the epoch instant.
     */
    private long minDate = 0;
    /**
     * When zero, the next button stops at the current instant and the single-day dialog at the end
     * of today. The range picker then gets no maximum.
     */
    private long maxDate = 0;
    /**
     * Added to a day's start to get the end passed to save on most single-day paths. With the
     * default of one day, 00:00 on a day gives an end of 00:00 on the following day.
     */
    private long interval = TimeUnit.DAYS.toMillis(1);
    /**
     * Sent through sendError when the lower bound blocks a move. It stays null unless
     * setErrorMessage is called.
     */
    private String errorMessage;

    private boolean isDateRangeEnabled = false;

    /**
     * Seeds startDate and endDate so the range labels and the first range dialog have values
     * before any selection is made.
     */
    public DateRangeSelection() {
        setDefaultDate();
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

    public boolean isDateRangeEnabled() {
        return isDateRangeEnabled;
    }

    /**
     * Applies the switch to the layout at once if it is already inflated. Otherwise onCreateView
     * applies it later.
     */
    public void setDateRangeEnabled(boolean isDateRangeEnabled) {
        this.isDateRangeEnabled = isDateRangeEnabled;
        handleViewChange();
    }

    /**
     * Exactly one of the two selector rows stays visible. Before onCreateView this does nothing,
     * which is why onCreateView calls it again.
     */
    private void handleViewChange() {
        if (fragView != null) {
            if (isDateRangeEnabled()) {
                fragView.findViewById(R.id.rl_date_selector).setVisibility(View.GONE);
                fragView.findViewById(R.id.ll_date_range_selector).setVisibility(View.VISIBLE);
            } else {
                fragView.findViewById(R.id.ll_date_range_selector).setVisibility(View.GONE);
                fragView.findViewById(R.id.rl_date_selector).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Storing the callback also starts the first selection, so the callback receives a range right
     * away.
     */
    public void setDateChangeCallback(Recorder dateChangeCallback) {
        this.dateChangeCallback = dateChangeCallback;
        if (isDateRangeEnabled()) {
            // In range mode this opens the range dialog at once with the stored startDate and
            // endDate.
            callDateRangePickerWithDefaultValues();
        } else if (dateChangeCallback != null && dateChangeCallback.read() != null && dateChangeCallback.read() != 0) {
            String pattern = "dd-MM-yyyy";
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            String date = format.format(dateChangeCallback.read());
            currDate = date;
            if (tv_display_date != null)
                tv_display_date.setText(date);
            // The label is set first, but checkCurrentAndHandle may replace it with the minDate
            // day or keep it and only send an error.
            checkCurrentAndHandle(dateChangeCallback.read());
        } else {
            setTodaysDate();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Later calls return the cached view, so the listeners and labels are not rebound and
        // currDate survives.
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.date_selector, container, false);
            mActivity = (AppCompatActivity) getActivity();
            init(fragView);
            handleViewChange();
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

        tv_from_display_date = fragmentView
                .findViewById(R.id.tv_from_display_date);
        tv_to_display_date = fragmentView
                .findViewById(R.id.tv_to_display_date);

        // Tapping the range row reopens the range dialog preset to the current startDate and
        // endDate.
        fragmentView.findViewById(R.id.ll_date_range_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDateRangePicker(getChildFragmentManager(), startDate, endDate);
            }
        });

        // Fills the from and to labels. Because the constructor already set both fields, the zero
        // branches in setDefaultDate run only if something reset them.
        setDefaultDate(startDate, endDate);
    }

    /**
     * Start is today at 00:00 moved back one calendar month. End is today at 23:59:59.999, so the
     * default range spans about a month plus today.
     */
    private void setDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MONTH, -1);

        setStartDate(calendar.getTimeInMillis());
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        endDate = calendar.getTimeInMillis();
    }

    /**
     * A zero argument is replaced: start becomes today at 00:00 and end the current instant. Any
     * other value is stored as given.
     */
    public void setDefaultDate(long start, long end) {

        if (start == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            setStartDate(calendar.getTimeInMillis());
            start = getStartDate();
        } else {
            setStartDate(start);
        }

        if (end == 0) {
            endDate = System.currentTimeMillis();
            end = endDate;
        } else {
            this.endDate = end;
        }

        String pattern = "dd-MM-yyyy";

        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);

        String dateString = format.format(new Date(start));
        // Requires the range labels bound by init, so this only works once the view exists.
        tv_from_display_date.setText(dateString);
        dateString = format.format(new Date(end));
        tv_to_display_date.setText(dateString);
    }


    /**
     * The label shows the current date, while the selection checked against minDate starts from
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
     * Keeps the label, currDate and both range fields in step, then reports the date text and
     * range to save when a callback is set.
     */
    private void showDate(String date, long startMillis, long endMillis) {
        if (tv_display_date != null)
            tv_display_date.setText(date);
        currDate = date;
        setStartDate(startMillis);
        endDate = endMillis;
        if (dateChangeCallback != null) {
            dateChangeCallback.save(date, startMillis, endMillis);
        }
    }

    /**
     * Errors go through write on the callback and are dropped when no callback is set.
     */
    private void sendError(String message) {
        if (dateChangeCallback != null) {
            dateChangeCallback.write(message);
        }
    }

    /**
     * Steps back one day from the given dd-MM-yyyy text. Example with minDate at 10-05 14:00 and
     * date 11-05: the candidate 10-05 00:00 is not after the minimum, and its text differs from
     * 11-05, so 10-05 is shown from minDate to 23:59:59.999. Pressing again gives 09-05, whose
     * bound text equals the current 10-05, so the error is sent.
     */
    private void checkMinAndHandle(String date) {
        Calendar cal = Calendar.getInstance();

        String pattern = "dd-MM-yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        try {
            Date tempDate = format.parse(date);
            cal.setTime(tempDate);
        } catch (ParseException e) {
            // If parsing fails, cal keeps the current instant and the step back starts from now.
            e.printStackTrace();
        }
        cal.add(Calendar.DATE, -1);

        Calendar minCalFromCallBack = Calendar.getInstance();
        // With minDate at zero this is the epoch, so the step back is allowed for any later day.
        minCalFromCallBack.setTimeInMillis(minDate);

        if (cal.after(minCalFromCallBack)) {
            String newDate = format.format(cal.getTime());
            showDate(newDate, cal.getTimeInMillis(), cal.getTimeInMillis() + interval);
        } else {
            String minDateFomCalanBack = format.format(minCalFromCallBack.getTime());
            // The current day is already the bound day, so there is nothing earlier to show.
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


    public void callDateRangePickerWithDefaultValues() {
        // Uses the child fragment manager, so the fragment must be attached when this runs.
        callDateRangePicker(getChildFragmentManager(), startDate, endDate);
    }

    private void callDateRangePicker(FragmentManager manager, Long startDat, long endDate) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog();

        // The library dialog opens preset to the given start and end millis. Selections come back
        // through onDateChangedListener.
        dpd.initialize(onDateChangedListener, startDat, endDate);
        Calendar minCal = Calendar.getInstance();

        minCal.setTimeInMillis(minDate);
        // The minimum is always applied, and a zero minDate means the epoch.
        dpd.setMinDate(minCal);
        // The same Calendar is reused for the maximum only after setMinDate has been given it.
        if (maxDate > 0) {
            minCal.setTimeInMillis(maxDate);
            dpd.setMaxDate(minCal);
        }
        dpd.setAutoHighlight(true);
        dpd.show(manager, "Datepickerdialog");
    }


    DatePickerDialog.OnDateSetListener onDateChangedListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int sYear, int sMonthOfYear, int sDayOfMonth, int eYear, int eMonthOfYear, int eDayOfMonth) {
            Calendar startCalendar = Calendar.getInstance();
            // This set call does not touch milliseconds, so startDate keeps the milliseconds of
            // the current instant.
            startCalendar.set(sYear, sMonthOfYear, sDayOfMonth, 0, 0, 0);
            startDate = startCalendar.getTimeInMillis();

            String pattern = "dd-MM-yyyy";
            final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            Date sDate = startCalendar.getTime();
            // str is the start day's text, and it is also the date text passed to save.
            String str = format.format(sDate);
            tv_from_display_date.setText(str);
            // The same calendar instance is reused for the end of the range
            Calendar endCalendar = startCalendar;
            endCalendar.set(eYear, eMonthOfYear, eDayOfMonth, 23, 59, 59);
            endDate = endCalendar.getTimeInMillis();
            Date eDate = endCalendar.getTime();

            if (sDate.after(eDate)) {
                // End before start: the range ends one month after the start day
                startCalendar.set(sYear, sMonthOfYear, sDayOfMonth, 23, 59, 59);
                startCalendar.add(Calendar.MONTH, 1);
                endDate = startCalendar.getTimeInMillis();
                // The to label shows the computed end. save is not called in this branch, so the
                // callback keeps its previous range. Example: start 10-05 with end 01-05 leaves
                // endDate at 10-06 23:59:59, shown as 10-06.
                tv_to_display_date.setText(format.format(startCalendar.getTime()));
            } else {
                String endStr = format.format(eDate);
                tv_to_display_date.setText(endStr);
                // Only a range whose end is not before its start reaches save, with the start at
                // 00:00:00 and the end at 23:59:59.
                if (dateChangeCallback != null) {
                    dateChangeCallback.save(str, startDate, endDate);
                }
            }
        }
    };


    /**
     * Shows the day at milli unless it falls on or before minDate. Example with minDate at 10-05
     * 14:00 and milli at 10-05 00:00: milli is not after the bound, but one day later, 11-05
     * 00:00, is, so 10-05 is shown from minDate to 11-05 00:00. A milli more than a day before the
     * bound sends the error.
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
     * Steps forward one day from currDate. With maxDate at zero the limit is the current instant:
     * from yesterday, today at 00:00 is before now and is shown, while from today, tomorrow at
     * 00:00 is not, so "No record found" is sent.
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
        // A non-zero maxDate replaces the default limit of the current instant.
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

        // IllegalArgumentException from the handlers or dialog creation is printed instead
        // of leaving the click handler.
        try {
            Fragment par = getParentFragment();
            // The analytics event is logged only when the parent fragment is a
            // LocationHistoryMemberFragment. Navigation itself runs for any parent.
            if (par != null && par instanceof LocationHistoryMemberFragment) {
                AppUtils3.logEvent("DATE_CHANGED_FROM_HISTORY_PAGE");
            }
            switch (v.getId()) {
                case R.id.btn_prev_date:
                    // Stepping back relies on currDate holding dd-MM-yyyy text set by an earlier
                    // selection.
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
     * Only id 999 builds a dialog, and any other id returns null.
     */
    protected Dialog onCreateDialog(int id) throws IllegalArgumentException {
        switch (id) {
            case 999:
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the dialog opens, using the display label's
                // window token.
                inputMethodManager.hideSoftInputFromWindow(tv_display_date.getWindowToken(), 0);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 0);

                String pattern = "dd-MM-yyyy";
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                try {
                    // The dialog opens on the currDate day. If that text fails to parse, it opens
                    // on today.
                    Date tempDate = format.parse(currDate);
                    calendar.setTime(tempDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(
                        mActivity,
                        myDateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                // With no maxDate the picker stops at the end of today, so future days cannot be
                // chosen.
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

                // Unlike checkMinAndHandle, a zero minDate leaves the picker with no lower limit.
                if (minDate > 0)
                    dialog.getDatePicker().setMinDate(minDate);

                return dialog;
        }
        return null;
    }


    /**
     * Turns the picked day into 00:00:00.000 local time and runs it through the same minDate check
     * as the initial selection.
     */
    private android.app.DatePickerDialog.OnDateSetListener myDateListener = new android.app.DatePickerDialog.OnDateSetListener() {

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

    /**
     * Start of the current range in epoch millis, written by both modes.
     */
    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    /**
     * End of the current range, either the start plus interval, a day's last millisecond, or the
     * range picker's computed end.
     */
    public long getEndDate() {
        return endDate;
    }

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
