package com.daltano.app.senior.custom;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A start and an end time of day, each picked with a time dialog, shown as two tappable texts in
 * a container of a layout (its children are replaced). Times are kept as minutes after midnight
 * (getStartTime, getEndTime), the unit of GroupTimeSettingModel: "09:00 AM" is 540, "07:00 PM" is
 * 1140.
 */
public class TimeRangeSelector {

    /**
     * setMode values: 12-hour clock ("09:00 AM") or 24-hour clock ("09:00").
     */
    public static final int MODE_12_HOUR = 0;
    public static final int MODE_24_HOUR = 1;

    private static final int MINUTES_PER_DAY = 24 * 60;

    private final Context context;
    private final TextView startView;
    private final TextView endView;
    private int mode = MODE_12_HOUR;
    private long startTime;
    private long endTime;

    public TimeRangeSelector(Context context, View container) {
        this.context = context;
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        startView = newTimeText(context);
        endView = newTimeText(context);
        TextView dash = new TextView(context);
        dash.setText(" - ");
        row.addView(startView);
        row.addView(dash);
        row.addView(endView);
        group.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickStart();
            }
        });
        endView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickEnd();
            }
        });
        refresh();
    }

    private static TextView newTimeText(Context context) {
        TextView textView = new TextView(context);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setClickable(true);
        return textView;
    }

    /**
     * MODE_12_HOUR (0, the default) or MODE_24_HOUR (1): the clock the texts and dialogs use.
     */
    public void setMode(int mode) {
        this.mode = mode == MODE_24_HOUR ? MODE_24_HOUR : MODE_12_HOUR;
        refresh();
    }

    /**
     * Sets both times from text in either clock, "hh:mm AM/PM" or "HH:mm". A text that is neither
     * leaves that time as it was.
     */
    public void setTimeRange(String start, String end) {
        Long startMinutes = parseMinutes(start);
        Long endMinutes = parseMinutes(end);
        if (startMinutes != null) {
            startTime = startMinutes;
        }
        if (endMinutes != null) {
            endTime = endMinutes;
        }
        refresh();
    }

    /**
     * Start in minutes after midnight (0 to 1439).
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * End in minutes after midnight (0 to 1439).
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Minutes after midnight of "09:00 AM", "9:00 pm" or "21:00"; null for anything else.
     */
    static Long parseMinutes(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        String[] patterns = {"hh:mm a", "HH:mm"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            try {
                Date date = format.parse(trimmed.toUpperCase(Locale.ENGLISH));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return (long) (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
            } catch (ParseException e) {
                // try the other clock
            }
        }
        return null;
    }

    /**
     * Text of a time in the current clock, e.g. 1140 gives "07:00 PM" or "19:00".
     */
    String format(long minutes) {
        long inDay = ((minutes % MINUTES_PER_DAY) + MINUTES_PER_DAY) % MINUTES_PER_DAY;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, (int) (inDay / 60));
        calendar.set(Calendar.MINUTE, (int) (inDay % 60));
        String pattern = mode == MODE_24_HOUR ? "HH:mm" : "hh:mm a";
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar.getTime());
    }

    private void refresh() {
        startView.setText(format(startTime));
        endView.setText(format(endTime));
    }

    private void pickStart() {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startTime = hourOfDay * 60 + minute;
                refresh();
            }
        }, (int) (startTime / 60), (int) (startTime % 60), mode == MODE_24_HOUR).show();
    }

    private void pickEnd() {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                endTime = hourOfDay * 60 + minute;
                refresh();
            }
        }, (int) (endTime / 60), (int) (endTime % 60), mode == MODE_24_HOUR).show();
    }
}
