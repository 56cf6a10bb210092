package com.daltano.app.senior.fragments;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.CheckInModel;
import com.daltano.app.senior.client.LocationTracker2;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The working day and its meetings: WriteReportFragment (start and end the day, open the meeting
 * screens), StartMeetingDesc (start a meeting) and SummaryFragment (end it with a summary).
 */
public class MeetingDayTest extends ServerTest {

    @Before
    public void signedInWithALocation() {
        Application app = RuntimeEnvironment.getApplication();
        loginAsDemo();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        LocationTracker2.update(here);
    }

    private List<JsonObject> demoMeetings() {
        return server.store().where("meetings", "parentId", DEMO_PARENT_ID);
    }

    @Test
    public void startAndEndTheWorkingDay() {
        final WriteReportFragment start = openScreen("WriteReportFragment", null);
        assertFalse(start.getView().findViewById(R.id.btn_end_day).isEnabled());
        start.getView().findViewById(R.id.btn_start_day).performClick();
        waitUntil(() -> start.getActivity().isFinishing());
        JsonObject day = demoMeetings().get(0);
        assertEquals("ATTENDANCE", day.get("type").getAsString());
        assertEquals(day.get("meetingId").getAsLong(), AppUtils.getCheckIn().getAttendanceId());

        final WriteReportFragment end = openScreen("WriteReportFragment", null);
        assertFalse(end.getView().findViewById(R.id.btn_start_day).isEnabled());
        end.getView().findViewById(R.id.btn_end_day).performClick();
        waitUntil(() -> end.getActivity().isFinishing());
        assertTrue(day.has("checkOutTime"));
        assertEquals(0, AppUtils.getCheckIn().getAttendanceId());
    }

    @Test
    public void startAMeetingFromTheDayScreenAndEndItWithASummary() {
        WriteReportFragment day = openScreen("WriteReportFragment", null);
        day.getView().findViewById(R.id.btn_start_meeting).performClick();
        Intent opened = shadowOf(day.getActivity()).getNextStartedActivity();
        assertEquals("StartMeetingDesc", opened.getStringExtra("frag_name"));

        final StartMeetingDesc start = openScreen("StartMeetingDesc", opened.getExtras());
        start.getView().findViewById(R.id.btn_submit).performClick();
        assertEquals("Please write person name", ShadowToast.getTextOfLatestToast());
        ((EditText) start.getView().findViewById(R.id.et_subject)).setText("Fleet demo");
        ((EditText) start.getView().findViewById(R.id.et_company_name)).setText("Orbit Foods");
        ((EditText) start.getView().findViewById(R.id.et_person_name)).setText("Nisha Rao");
        start.getView().findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> start.getActivity().isFinishing());
        JsonObject meeting = server.store().first("meetings", "companyName", "Orbit Foods");
        assertEquals("Nisha Rao", meeting.get("personName").getAsString());
        long meetingId = shadowOf(start.getActivity()).getResultIntent().getLongExtra("meetingId", 0);
        assertEquals(meeting.get("meetingId").getAsLong(), meetingId);

        // WriteReportFragment keeps the id, and its end-meeting button opens the summary
        CheckInModel model = AppUtils.getCheckIn();
        model.setMeetingId(meetingId);
        model.save();
        Bundle extras = new Bundle();
        extras.putLong("meetingId", meetingId);
        final SummaryFragment summary = openScreen("SummaryFragment", extras);
        ((EditText) summary.getView().findViewById(R.id.et_summary)).setText("Wants ten units");
        summary.getView().findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> summary.getActivity().isFinishing());
        assertEquals("Wants ten units", meeting.get("summary").getAsString());
        assertEquals("COMPLETE", meeting.get("status").getAsString());
    }

    @Test
    public void endingAMeetingThatWasNeverStartedIsRefused() {
        Bundle extras = new Bundle();
        extras.putLong("meetingId", 7005);
        final SummaryFragment summary = openScreen("SummaryFragment", extras);
        summary.getView().findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(summary.getActivity().isFinishing());
        assertFalse(server.store().first("meetings", "meetingId", 7005).has("checkOutTime"));
    }
}
