package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.CheckInModel;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.RecordingFile;
import com.daltano.app.junior.service.CoreService;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.service.VoiceRecordingService;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import backend.S3Routes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Meeting check-in and check-out at a customer's place (NewBizMeetingCheckInFrag as
 * LocationHomeScreen opens it, NewBizzGroupCheckInFrag's screen), with the meeting's voice
 * recording and a photo.
 */
public class MeetingCheckInTest extends ServerTest {

    private Application app;

    @Before
    public void signedInAtAcme() {
        app = RuntimeEnvironment.getApplication();
        loginAsDemo();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9570);
        here.setLongitude(77.7012);
        LocationTracker2.currentLocation = here;
    }

    /** The extras LocationHomeScreen sends for the place card "Acme Traders" of Field Visits (recording forced). */
    private NewBizzGroupCheckInFrag openCheckIn() {
        GroupMember place = new GroupMember();
        place.setMemberId(3034);
        place.setName("Acme Traders");
        GroupMember self = new GroupMember();
        self.setMemberId(3031);
        self.setParentId(DEMO_PARENT_ID);
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putSerializable("memberInfo", place);
        extras.putSerializable("selfInfo", self);
        extras.putInt("meetingType", 2);
        extras.putString("groupType", "NEW_BIZZ");
        return openScreen("NewBizMeetingCheckInFrag", extras);
    }

    private JsonObject meetingWithSubject(String subject) {
        return server.store().first("meetings", "subject", subject);
    }

    @Test
    public void checkInRecordsTheMeetingUntilCheckOut() {
        final NewBizzGroupCheckInFrag checkIn = openCheckIn();
        CheckBox record = checkIn.getView().findViewById(R.id.cb_record);
        assertTrue(record.isChecked() && !record.isEnabled());
        assertEquals("Acme Traders", ((EditText) checkIn.getView().findViewById(R.id.et_company_name)).getText().toString());
        ((EditText) checkIn.getView().findViewById(R.id.et_subject)).setText("Quote review");
        checkIn.getView().findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> checkIn.getActivity().isFinishing());

        // the day's attendance goes first, then the meeting at the place
        assertEquals("ATTENDANCE", server.store().where("meetings", "parentId", DEMO_PARENT_ID).get(0).get("type").getAsString());
        JsonObject meeting = meetingWithSubject("Quote review");
        assertEquals(3034, meeting.get("routeId").getAsLong());
        assertEquals("START", meeting.get("status").getAsString());
        long meetingId = meeting.get("meetingId").getAsLong();
        assertEquals(meetingId, AppUtils.getCheckIn().getMeetingId());

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VoiceRecordingService.class.getName(), start.getComponent().getClassName());
        ServiceController<VoiceRecordingService> recording = Robolectric.buildService(VoiceRecordingService.class, start).create().startCommand(0, 1);
        MediaRecorder recorder = ReflectionHelpers.getField(recording.get(), "recorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, shadowRecorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());

        final NewBizzGroupCheckInFrag checkOut = openCheckIn();
        ((EditText) checkOut.getView().findViewById(R.id.et_summary)).setText("Two trackers ordered");
        checkOut.getView().findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> checkOut.getActivity().isFinishing());
        assertEquals("COMPLETE", meeting.get("status").getAsString());
        assertEquals("Two trackers ordered", meeting.get("summary").getAsString());
        assertEquals(0, AppUtils.getCheckIn().getMeetingId());

        recording.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        List<RecordingFile> files = RecordingFile.listAll(RecordingFile.class);
        assertEquals(1, files.size());
        assertEquals("audio", files.get(0).getMimeType());
        assertEquals(meetingId, files.get(0).getMediaId());
        assertEquals(shadowRecorder.getOutputPath(), files.get(0).getFilePath());
    }

    @Test
    public void aStopForAnotherMeetingLeavesTheRecordingRunning() {
        VoiceRecordingService.startRecording(app, 41);
        ServiceController<VoiceRecordingService> recording = Robolectric.buildService(VoiceRecordingService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        VoiceRecordingService.stopRecording(app, 42);
        recording.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertNotNull(ReflectionHelpers.getField(recording.get(), "recorder"));
        assertTrue(RecordingFile.listAll(RecordingFile.class).isEmpty());
    }

    @Test
    public void aPhotoTakenAtCheckOutReachesTheServerWithTheSync() throws Exception {
        // as on a device, Pictures lies in external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        JsonObject meeting = new JsonObject();
        meeting.addProperty("type", "MEETING");
        meeting.addProperty("parentId", DEMO_PARENT_ID);
        meeting.addProperty("checkInTime", System.currentTimeMillis());
        long meetingId = server.store().insert("meetings", meeting, "meetingId").get("meetingId").getAsLong();
        CheckInModel open = AppUtils.getCheckIn();
        open.setMeetingId(meetingId);
        open.save();
        NewBizzGroupCheckInFrag checkOut = openCheckIn();
        Activity host = checkOut.getActivity();
        RecyclerView tiles = checkOut.getView().findViewById(R.id.rcv_image);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1000, 400);
        View addImage = tiles.getLayoutManager().findViewByPosition(0);
        assertEquals(host.getString(R.string.add_image), ((TextView) addImage.findViewById(R.id.tv_title)).getText().toString());
        addImage.performClick();

        // Take photo: the camera writes to the address it is given, then the crop step hands the photo back
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.take_photo), picker.getListView().getAdapter().getItem(0).toString());
        picker.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        try (OutputStream out = host.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(host).getNextStartedActivity();
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup();
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper.get()).getResultIntent());
        assertEquals(3, tiles.getAdapter().getItemCount());

        ((EditText) checkOut.getView().findViewById(R.id.et_summary)).setText("Visiting card attached");
        checkOut.getView().findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> host.isFinishing());
        List<RecordingFile> files = RecordingFile.listAll(RecordingFile.class);
        assertEquals(1, files.size());
        assertEquals("image", files.get(0).getMimeType());
        assertEquals(meetingId, files.get(0).getMediaId());
        assertEquals("Visiting card attached", meeting.get("summary").getAsString());
        assertFalse(files.get(0).getIsSyncedBoolean());

        File photo = new File(files.get(0).getFilePath());
        ServiceController<CoreService> sync = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        waitUntil(() -> RecordingFile.find(RecordingFile.class, "IS_SYNCED = ?", "1").size() == 1);
        sync.destroy();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), S3Routes.bytes(server.store(), "sitetrack", "meetings/" + meetingId + "/" + photo.getName()));
    }
}
