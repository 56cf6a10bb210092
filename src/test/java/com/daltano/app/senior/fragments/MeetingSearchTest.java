package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.RecordingFile;
import com.daltano.app.junior.service.CoreService;
import com.daltano.app.senior.model.BusinessModel;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import backend.S3Routes;
import backend.Store;

import static com.daltano.app.senior.fragments.MeetingTestSupport.row;
import static com.daltano.app.senior.fragments.MeetingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Meeting search and approval (NewBizMeetingSearchFrag), the maven check report with its
 * check-ins (NewBizMeetingMavenCheckReport, ViewCheckInsFrag), reassigning a pending meeting
 * (SingleRouteReassignmentFrag) and the user's own meetings (NewBizMeetingReportFrag).
 */
public class MeetingSearchTest extends ServerTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void seedTimesOfToday() {
        MeetingTestSupport.keepSeedTimesToday(server.store());
    }

    /** FileProvider keeps its roots in a static cache, which would still point at an earlier test's storage. */
    @Before
    public void freshFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** The extras CheckInCardHelper's "view meetings" item sends for Meera's card in Field Visits. */
    private static Bundle meerasMeetings() {
        GroupMember meera = new GroupMember();
        meera.setMemberId(3033);
        meera.setParentId(1006);
        Bundle extras = new Bundle();
        extras.putString("type", "ALL");
        extras.putString("memberType", "MEMBER");
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putSerializable("memberInfo", meera);
        extras.putLong("startTime", Store.dayStart(System.currentTimeMillis()));
        return extras;
    }

    private static int indexOf(List<BusinessModel> models, long meetingId) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getMeetingId() == meetingId) {
                return i;
            }
        }
        throw new AssertionError("meeting " + meetingId + " not listed");
    }

    private JsonObject meeting(long id) {
        return server.store().first("meetings", "meetingId", id);
    }

    @Test
    public void aMembersMeetingsOfTheDayCanBeApprovedAndAPendingOneDeleted() {
        loginAsDemo();
        final NewBizMeetingSearchFrag search = openScreen("NewBizMeetingSearchFrag", meerasMeetings());
        waitUntil(() -> search.businessModels.size() == 2);
        RecyclerView list = search.getView().findViewById(R.id.item_list);

        View call = row(list, indexOf(search.businessModels, 7007));
        assertEquals("Globe Pharma", text(call, R.id.tv_company_name));
        call.findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> "The meeting was already held and cannot be deleted".equals(ShadowToast.getTextOfLatestToast()));
        call.findViewById(R.id.btn_edit_status).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "APPROVED".equals(meeting(7007).get("approvalStatus").getAsString()));

        row(list, indexOf(search.businessModels, 7005)).findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> search.businessModels.size() == 1);
        assertNull(meeting(7005));
    }

    @Test
    public void theMeetingReportFromTheDrawerShowsTheWholeTeam() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putLong("startTime", Store.dayStart(System.currentTimeMillis()) - DAY);
        final NewBizMeetingSearchFrag search = openScreen("NewBizMeetingSearchFrag", extras);
        waitUntil(() -> search.businessModels.size() == 1);
        assertEquals(7002, search.businessModels.get(0).getMeetingId());
        assertEquals("Ravi Kumar", search.businessModels.get(0).getEmployeeDetail());
    }

    @Test
    public void theMavenReportOpensAMeetingsCheckInsAndReassignsAPendingOne() {
        loginAsDemo();
        final NewBizMeetingMavenCheckReport report = openScreen("NewBizMeetingMavenCheckReport", meerasMeetings());
        waitUntil(() -> report.businessModels.size() == 2);
        RecyclerView list = report.getView().findViewById(R.id.item_list);
        Activity host = report.getActivity();

        row(list, indexOf(report.businessModels, 7007)).findViewById(R.id.ll_images).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        ViewCheckInsFrag checkIns = openScreen("ViewCheckInsFrag", opened.getExtras());
        RecyclerView events = checkIns.getView().findViewById(R.id.item_list);
        assertEquals(2, events.getAdapter().getItemCount());
        assertEquals("START", text(row(events, 0), R.id.tv_checkin_type));
        assertEquals("COMPLETE", text(row(events, 1), R.id.tv_checkin_type));

        row(list, indexOf(report.businessModels, 7005)).findViewById(R.id.btn_edit_employee).performClick();
        opened = shadowOf(host).getNextStartedActivity();
        assertEquals("SingleRouteReassignmentFrag", opened.getStringExtra("frag_name"));
        final SingleRouteReassignmentFrag reassign = openScreen("SingleRouteReassignmentFrag", opened.getExtras());
        final RecyclerView people = reassign.getView().findViewById(R.id.rcv_rsa_history);
        waitUntil(() -> people.getAdapter().getItemCount() == 1);
        assertEquals("Ravi Kumar", text(row(people, 0), R.id.tv_item));
        row(people, 0).performClick();
        waitUntil(() -> reassign.getActivity().isFinishing());
        assertEquals(1004, meeting(7005).get("parentId").getAsLong());
        assertEquals(Activity.RESULT_OK, shadowOf(reassign.getActivity()).getResultCode());
    }

    /** Ravi's meetings of yesterday as his card's "view meetings" opens them. */
    private NewBizMeetingSearchFrag ravisMeetingsOfYesterday() {
        GroupMember ravi = new GroupMember();
        ravi.setMemberId(3032);
        Bundle extras = new Bundle();
        extras.putString("type", "ALL");
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putSerializable("memberInfo", ravi);
        extras.putLong("startTime", Store.dayStart(System.currentTimeMillis()) - DAY);
        final NewBizMeetingSearchFrag search = openScreen("NewBizMeetingSearchFrag", extras);
        waitUntil(() -> search.businessModels.size() == 1);
        return search;
    }

    @Test
    public void aMeetingsRecordingAndPhotosComeFromTheFileStore() {
        loginAsDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the Acme meeting got a recording
        server.store().first("meetings", "meetingId", 7002).getAsJsonArray("files").add("meetings/7004/audio.3gp");
        NewBizMeetingSearchFrag search = ravisMeetingsOfYesterday();
        final Activity host = search.getActivity();
        View acme = row((RecyclerView) search.getView().findViewById(R.id.item_list), 0);
        acme.findViewById(R.id.ll_audio).performClick();
        final File audio = new File(AppUtils.getVoicesDir(), "audio.3gp");
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/3gpp", play.getType());
        assertEquals(1606, audio.length());

        acme.findViewById(R.id.ll_images).performClick();
        Intent images = shadowOf(host).getNextStartedActivity();
        assertEquals("ViewImagesBizFrag", images.getStringExtra("frag_name"));
        final ViewImagesBizFrag photos = openScreen("ViewImagesBizFrag", images.getExtras());
        final File card = new File(AppUtils.getImagesDir(), "meetings_7002_visiting-card.jpg");
        waitUntil(() -> card.length() == 651);
        RecyclerView grid = photos.getView().findViewById(R.id.rcv_image);
        waitUntil(() -> "visiting-card.jpg".equals(text(row(grid, 0), R.id.tv_title)));

        // another meeting's photo under the same file name is a photo of its own
        server.call("PUT", "/s3/sitetrack/meetings/7003/visiting-card.jpg", "another card");
        Bundle both = new Bundle();
        both.putStringArrayList("imageList", new ArrayList<>(Arrays.asList(
                "meetings/7002/visiting-card.jpg", "meetings/7003/visiting-card.jpg")));
        final ViewImagesBizFrag twoMeetings = openScreen("ViewImagesBizFrag", both);
        waitUntil(() -> twoMeetings.amazonImageList.get(1).getFilePath() != null);
        assertEquals(651, new File(twoMeetings.amazonImageList.get(0).getFilePath()).length());
        assertEquals(12, new File(twoMeetings.amazonImageList.get(1).getFilePath()).length());
    }

    /** A file of Ravi's Acme meeting as check-out and VoiceRecordingService keep it until it is uploaded. */
    private File kept(File file, String seedKey, String mimeType) throws Exception {
        Files.write(file.toPath(), S3Routes.bytes(server.store(), "sitetrack", seedKey));
        RecordingFile row = new RecordingFile();
        row.setMimeType(mimeType);
        row.setFilePath(file.getAbsolutePath());
        row.setMediaId(7002);
        row.setIsSynced(-1);
        row.save();
        return file;
    }

    @Test
    public void aMembersPhotoAndRecordingReachTheMeetingSearchWithTheSync() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        prefs().saveLoginState("ravi@vd.example", 1004);
        kept(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg"), "meetings/7002/visiting-card.jpg", "image");
        File voice = kept(new File(AppUtils.getVoicesDir(), "meeting_7002_1.3gp"), "meetings/7004/audio.3gp", "audio");
        ServiceController<CoreService> tracking = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        waitUntil(() -> RecordingFile.find(RecordingFile.class, "IS_SYNCED = ?", "1").size() == 2);
        tracking.destroy();
        voice.delete();

        loginAsDemo();
        NewBizMeetingSearchFrag search = ravisMeetingsOfYesterday();
        final Activity host = search.getActivity();
        View acme = row((RecyclerView) search.getView().findViewById(R.id.item_list), 0);
        acme.findViewById(R.id.ll_audio).performClick();
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("video/3gpp", shadowOf(host).getNextStartedActivity().getType());
        assertEquals(1606, voice.length());
        acme.findViewById(R.id.ll_images).performClick();
        ViewImagesBizFrag photos = openScreen("ViewImagesBizFrag", shadowOf(host).getNextStartedActivity().getExtras());
        RecyclerView grid = photos.getView().findViewById(R.id.rcv_image);
        waitUntil(() -> new File(AppUtils.getImagesDir(), "meetings_7002_shelf.jpg").length() == 651 && "shelf.jpg".equals(text(row(grid, 1), R.id.tv_title)));
    }

    @Test
    public void myOwnCheckedOutMeetingsAndTheirRecording() {
        prefs().saveLoginState("ravi@vd.example", 1004);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server.store().first("meetings", "meetingId", 7002).getAsJsonArray("files").add("meetings/7004/audio.3gp");
        Bundle extras = new Bundle();
        extras.putLong("startTime", Store.dayStart(System.currentTimeMillis()) - DAY);
        final NewBizMeetingReportFrag mine = openScreen("NewBizMeetingReportFrag", extras);
        waitUntil(() -> mine.businessModels.size() == 1);
        View acme = row((RecyclerView) mine.getView().findViewById(R.id.rcv_attendance_report), 0);
        assertEquals("Acme Traders", text(acme, R.id.tv_company_name));
        assertEquals("Demo given; quote requested", text(acme, R.id.tv_summary));
        assertTrue(text(acme, R.id.tv_time_end).endsWith("11:50"));
        acme.findViewById(R.id.ll_audio).performClick();
        final File audio = new File(AppUtils.getVoicesDir(), "audio.3gp");
        waitUntil(() -> audio.getAbsolutePath().equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1606, audio.length());
    }
}
