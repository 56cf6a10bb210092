package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.daltano.app.junior.models.GroupMember;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Before;
import org.junit.Test;

import backend.Store;

import static com.daltano.app.senior.fragments.MeetingTestSupport.row;
import static com.daltano.app.senior.fragments.MeetingTestSupport.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The attendance report and one member's detail (AttendanceReport, AttendanceDetailFragment), and
 * the day's check-in report (NewBizCheckInReport).
 */
public class AttendanceReportsTest extends ServerTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void seedTimesOfToday() {
        MeetingTestSupport.keepSeedTimesToday(server.store());
    }

    private static Bundle window(long parentId, long start, long end) {
        Bundle extras = new Bundle();
        extras.putLong("parentId", parentId);
        extras.putLong("startTime", start);
        extras.putLong("endTime", end);
        return extras;
    }

    @Test
    public void todaysAttendanceListsTheTeamAndARowOpensTheMembersDays() {
        loginAsDemo();
        long today = Store.dayStart(System.currentTimeMillis());
        final AttendanceReport report = openScreen("AttendanceReport", window(DEMO_PARENT_ID, today, 0));
        waitUntil(() -> report.businessModels.size() == 3);
        RecyclerView list = report.getView().findViewById(R.id.rcv_attendance_report);
        assertEquals("Ravi Kumar", text(row(list, 0), R.id.tv_mem_name));
        assertEquals(report.getString(R.string.present), text(row(list, 0), R.id.tv_time));
        assertEquals("Asha Rao", text(row(list, 2), R.id.tv_mem_name));
        assertEquals(report.getString(R.string.absent), text(row(list, 2), R.id.tv_time));

        row(list, 0).performClick();
        Intent detail = shadowOf(report.getActivity()).getNextStartedActivity();
        assertEquals("AttendanceDetailFragment", detail.getStringExtra("frag_name"));
        assertEquals(1004, detail.getLongExtra("parentId", 0));
        assertEquals(today, detail.getLongExtra("startTime", 0));
    }

    @Test
    public void aMembersDaysShowCheckInAndCheckOutAndNoCheckOutWhileTheDayIsOpen() {
        loginAsDemo();
        long today = Store.dayStart(System.currentTimeMillis());
        final AttendanceDetailFragment detail = openScreen("AttendanceDetailFragment", window(1004, today - DAY, today + DAY - 1));
        waitUntil(() -> detail.businessModels.size() == 2);
        RecyclerView list = detail.getView().findViewById(R.id.rcv_attendance_report);
        assertTrue(text(row(list, 0), R.id.tv_time_start).endsWith("09:28"));
        assertTrue(text(row(list, 0), R.id.tv_time_end).endsWith("18:05"));
        assertEquals("", text(row(list, 1), R.id.tv_time_end));
    }

    @Test
    public void theCheckInReportMarksAbsenceAndOpensAMembersHistory() {
        loginAsDemo();
        final NewBizCheckInReport report = openScreen("NewBizCheckInReport", null);
        waitUntil(() -> report.businessModels.size() == 3);
        RecyclerView list = report.getView().findViewById(R.id.rcv_attendance_report);
        assertEquals("Asha Rao", text(row(list, 2), R.id.tv_mem_name));
        assertEquals(report.getString(R.string.absent), text(row(list, 2), R.id.tv_time));
        assertTrue(text(row(list, 0), R.id.tv_time).matches("\\d\\d:\\d\\d [AP]M"));

        row(list, 1).performClick();
        Intent history = shadowOf(report.getActivity()).getNextStartedActivity();
        assertEquals("LocationHistoryMemberFragment", history.getStringExtra("frag_name"));
        assertEquals(3023, ((GroupMember) history.getSerializableExtra("memberInfo")).getMemberId());
    }
}
