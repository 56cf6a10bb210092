package com.daltano.app.senior.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import backend.Store;

/** What the meeting, route and order screen tests share: a list row laid out, and a row's text. */
final class MeetingTestSupport {

    private MeetingTestSupport() {
    }

    /** The row at position, after laying the list out on a large screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The seed's "hours ago" records (Ravi's and Meera's attendance of today, Ravi's meeting at
     * Acme) kept within today when a test runs just after midnight.
     */
    static void keepSeedTimesToday(Store store) {
        long today = Store.dayStart(System.currentTimeMillis());
        for (long id : new long[]{7003, 7004, 7006}) {
            JsonObject meeting = store.first("meetings", "meetingId", id);
            for (String key : new String[]{"scheduleTime", "checkInTime", "checkOutTime"}) {
                if (meeting.has(key) && meeting.get(key).getAsLong() < today) {
                    meeting.addProperty(key, today);
                }
            }
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
