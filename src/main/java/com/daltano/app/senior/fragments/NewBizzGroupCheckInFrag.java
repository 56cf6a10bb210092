/*
 * Runs a meeting check-in screen: with no meeting id in the stored CheckInModel it shows a start
 * form with subject, company and a recording option and posts a check-in, otherwise it shows a
 * summary form with an image strip and posts a check-out. Each submit first passes validate(),
 * because every JSON body reads LocationTracker2.currentLocation. handleCheckInOrCheckOut may
 * first post a day-attendance record and then call itself again to post the meeting. On success
 * the shared CheckInModel is updated and saved, and the host activity finishes with the meeting id
 * as its result.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppLifecycleTracker;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.CheckInModel;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.RecordingFile;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.activity.HomeActivity;
import com.daltano.app.senior.callback.MessageSink;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.custom.ImagePickerHelper;
import com.daltano.app.senior.service.VoiceRecordingService;
import com.squareup.picasso.Picasso;
import com.vehicle.app.vd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is used inside a host activity, which it finishes once a check-in or check-out succeeds; the
 * request callbacks and onDestroy share mActivity, and a null value tells a late callback to do
 * nothing.
 */
public class NewBizzGroupCheckInFrag extends CustomFragment {
    /**
     * Holds the inflated layout so that onCreateView builds the form only once, even if the view
     * is asked for again.
     */
    View returnView;
    /**
     * Holds the persisted check-in state loaded in onCreateView; meetingId != 0 means a meeting is
     * open and picks the summary layout and the check-out path.
     */
    CheckInModel checkInModel;
    /**
     * Sent as "parentId" in the attendance, meeting and unavailable bodies and passed on to the
     * order form.
     */
    long parId;
    EditText et_subject, et_company_name;
    EditText et_summary;
    AppCompatActivity mActivity;
    /**
     * Set when the screen was opened from a notification; onDestroy then sends the user to
     * HomeActivity if it is not already visible.
     */
    boolean isNotificationCall = false;
    GroupMember memberInfo, selfInfo;
    ImagePickerHelper captureImageHelper;
    /**
     * Is the same list object as the adapter's items, so images added through the picker are also
     * saved and counted at check-out; it is only created in the summary layout.
     */
    ArrayList<RecordingFile> mList;
    ImageCardAdapter cardAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (returnView == null) {
            mActivity = (AppCompatActivity) getActivity();
            // Stays 0 when no arguments are passed, and is then compared against the RecordMode
            // ordinals below.
            int meetingType = 0;

            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
                memberInfo = (GroupMember) getArguments().get("memberInfo");
                selfInfo = (GroupMember) getArguments().get("selfInfo");
                meetingType = getArguments().getInt("meetingType");
                isNotificationCall = getArguments().getBoolean("isNotificationCall");
            }
            // Is read before choosing a layout, because its meeting id decides between the start
            // form and the summary form.
            checkInModel = AppUtils.getCheckIn();
            final ActionBar actionBar = mActivity.getSupportActionBar();


            // Shows the start form only when no meeting is open; only this branch enables the
            // options menu, so the call item appears only before check-in.
            if (checkInModel.getMeetingId() == 0) {
                setHasOptionsMenu(true);
                returnView = inflater.inflate(R.layout.new_biz_meeting_checkin, container, false);
                et_subject = returnView.findViewById(R.id.et_subject);
                et_company_name = returnView.findViewById(R.id.et_company_name);

                // Prefills the company field with the member's name, which is later saved as the
                // meeting name in handleCheckInOrCheckOut.
                if (memberInfo != null && !TextUtils.isEmpty(memberInfo.getName())) {
                    et_company_name.setText(memberInfo.getName());
                    if (actionBar != null)
                        actionBar.setTitle((memberInfo.getName()));
                } else {
                    actionBar.setTitle(("Start new meeting"));
                }

                final CheckBox recordCheckBox = returnView.findViewById(R.id.cb_record);
                // RECORD_OFF hides the box and leaves it unchecked, RECORD_OPTIONAL lets the user
                // choose, and any other mode checks the box and disables it so recording is
                // forced.
                if (meetingType == AppConstants.RecordMode.RECORD_OFF.ordinal()) {
                    recordCheckBox.setVisibility(View.GONE);
                    recordCheckBox.setChecked(false);
                } else if (meetingType == AppConstants.RecordMode.RECORD_OPTIONAL.ordinal()) {
                    recordCheckBox.setVisibility(View.VISIBLE);
                    recordCheckBox.setChecked(false);
                } else {
                    recordCheckBox.setVisibility(View.VISIBLE);
                    recordCheckBox.setChecked(true);
                    recordCheckBox.setEnabled(false);
                }

                returnView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // validate() has to pass first because the check-in body reads the current
                        // location.
                        if (validate()) {
                            if (recordCheckBox.isChecked()) {
                                // Meeting type 1 marks a recorded meeting; the record path must
                                // first secure the permissions, then checks in with recording
                                // turned on.
                                checkInModel.setMeetingType(1);
                                startRecordService(true, false);
                            } else {
                                // Meeting type 0 checks in straight away with no recording.
                                checkInModel.setMeetingType(0);
                                handleCheckInOrCheckOut(false);
                            }
                        }

                    }
                });

                returnView.findViewById(R.id.btn_unavailable).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Posts an UNAVAILABLE check-in instead of starting a meeting.
                        checkAndHandleUnavailable();
                    }
                });

            } else {
                // A meeting is open, so this layout collects the summary and images for check-out.
                returnView = inflater.inflate(R.layout.summary, container, false);
                et_summary = returnView.findViewById(R.id.et_summary);

                // Uses the meeting name saved at check-in as the title, and the generic summary
                // string when none was saved.
                if (TextUtils.isEmpty(checkInModel.getMeetingName())) {
                    if (actionBar != null)
                        actionBar.setTitle((mActivity.getString(R.string.summary)));
                } else {
                    if (actionBar != null)
                        actionBar.setTitle((checkInModel.getMeetingName()));
                }


                returnView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (validate()) {
                            // The type saved at check-in decides whether the record path runs
                            // again on check-out; it still goes through the permission check
                            // before handleCheckInOrCheckOut(true).
                            if (checkInModel.getMeetingType() == 1) {
                                startRecordService(true, false);
                            } else {
                                handleCheckInOrCheckOut(false);
                            }
                        }

                    }
                });
                // Creates mList and the adapter, which the check-out body and sendDataCheckOut
                // rely on.
                initRecyclerView(returnView);
            }
        }
        return returnView;
    }

    /**
     * Collects the audio and storage permissions not yet granted; if any are missing it requests
     * them with code 3 and stops, and onRequestPermissionsResult calls it again. Once all are
     * granted it forces checkInNow and calls handleCheckInOrCheckOut(true), so recording starts
     * after a successful check-in.
     */
    private void startRecordService(boolean recordAudio, boolean checkInNow) {
        if (recordAudio) {
            Set<String> perms = new HashSet<>();
            if (!AppUtils3.hasPermission(Manifest.permission.RECORD_AUDIO, mActivity)) {
                perms.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!AppUtils3.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity)) {
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!AppUtils3.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity)) {
                perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Returns whenever a permission is missing; the request itself is only made on API 23
            // and above, where runtime permissions exist.
            if (!perms.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(perms.toArray(new String[perms.size()]), 3);
                }
                return;
            }
            checkInNow = true;
        }
        if (checkInNow) {
            handleCheckInOrCheckOut(true);
        }
    }

    /**
     * Tells whether a day-attendance record must be posted before the meeting. It returns false
     * when an attendance id exists and its end time falls on or after today's start of day. A
     * stale attendance from an earlier day is cleared and saved, and true is returned.
     */
    private boolean handleAttendance() {
        if (checkInModel.getAttendanceId() != 0) {
            // Example: an attendance stored yesterday has an endTime below today's start-of-day
            // millis, so it is cleared and a new attendance is posted today.
            if (checkInModel.getEndTime() >= AppUtils.getStartOfDayMillis()) {
                return false;
            } else {
                checkInModel.setAttendanceId(0);
                checkInModel.setEndTime(0);
                checkInModel.save();
                return true;
            }
        } else {
            return true;
        }
    }


    /**
     * Picks the request to send: with an open meeting it posts the check-out with the summary
     * text. Otherwise it posts the meeting start when today's attendance exists, or the attendance
     * first. The attendance success handler in sendDataCheckIn saves endTime = now and calls this
     * method again, so the second pass takes the meeting branch. callFlag is carried through so
     * recording still starts after that second pass.
     */
    private void handleCheckInOrCheckOut(boolean callFlag) {
        if (checkInModel.getMeetingId() != 0) {
            try {
                // et_summary exists only in the summary layout, which is the one inflated when
                // meetingId != 0.
                sendDataCheckOut(getEndOfMeetingJson(et_summary.getText().toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (!handleAttendance()) {
                    final JSONObject body = getStartOfMeetingJson(et_subject.getText().toString(), et_company_name.getText().toString());
                    // The company name is stored as the meeting name before the request, and later
                    // titles the summary screen and the order form.
                    checkInModel.setMeetingName(et_company_name.getText().toString());
                    sendDataCheckIn(body, callFlag, false);
                } else {
                    sendDataCheckIn(getStartOfDayJson(parId), callFlag, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 3 matches the request in startRecordService; only the first result is checked, and
        // startRecordService rechecks every permission before going on.
        if (requestCode == 3) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecordService(true, false);
            }
        } else if (requestCode == 4) {
            // Code 4 reopens the image source picker after its permission prompt.
            captureImageHelper.pickImageSource(true, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result, whatever the request code, once the image helper has been created
        // by tapping "add image".
        if (captureImageHelper != null) {
            captureImageHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts a meeting-type check-in marked UNAVAILABLE; sendDataCheckIn sees that check-in type
     * and stores meeting id 0, so no meeting stays open.
     */
    private void checkAndHandleUnavailable() {
        if (validate()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "Meeting");
                jsonObject.put("checkInLatitude", LocationTracker2.currentLocation.getLatitude());
                jsonObject.put("checkInLongitude", LocationTracker2.currentLocation.getLongitude());
                jsonObject.put("checkInType", AppConstants.CheckInStatus.UNAVAILABLE.toString());
                // routeId is sent only for a known member with a non-zero id.
                if (memberInfo != null && memberInfo.getMemberId() != 0) {
                    jsonObject.put("routeId", memberInfo.getMemberId());
                }
                jsonObject.put("parentId", parId);
                jsonObject.put("checkInTime", System.currentTimeMillis());
                sendDataCheckIn(jsonObject, false, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Call item: both parties known means meeting type 3 and an immediate check-in, and after
        // the check-in succeeds sendDataCheckIn starts the call between their mobile numbers.
        if (item.getItemId() == R.id.member_call) {
            if (!validate()) {
                return true;
            }
            if (memberInfo != null && selfInfo != null) {
                checkInModel.setMeetingType(3);
                handleCheckInOrCheckOut(false);
            } else {
                // Without both member records, the number is asked for first.
                inflateAlertBoxForNumber();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Prompts for a phone number, wraps it in a new GroupMember holding only that number, and
     * checks in as meeting type 3; sendDataCheckIn starts the call only when selfInfo is also set.
     */
    private void inflateAlertBoxForNumber() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setTitle(("Input the number to call"));
        final EditText input = new EditText(mActivity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alertDialog.setView(input);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String number = input.getText().toString();
                // Replaces any member passed in, so the check-in body and the call use the typed
                // number.
                memberInfo = new GroupMember();
                memberInfo.setMobileNo(number);
                checkInModel.setMeetingType(3);
                handleCheckInOrCheckOut(false);
            }
        });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so that only this screen's items are shown, replacing the host's.
        menu.clear();
        inflater.inflate(R.menu.location_member_detail_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * @param summary as input
     * @return data json object for at the end of meeting checkin
     * @throws JSONException
     */
    private JSONObject getEndOfMeetingJson(String summary) throws JSONException {
        // Builds the check-out body from the current location, the summary, the open meeting id
        // and the route id saved at check-in.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "Meeting");
        jsonObject.put("checkOutLatitude", LocationTracker2.currentLocation.getLatitude());
        jsonObject.put("checkOutLongitude", LocationTracker2.currentLocation.getLongitude());
        jsonObject.put("summary", summary);
        jsonObject.put("meetingId", checkInModel.getMeetingId());
        jsonObject.put("checkInType", AppConstants.CheckInStatus.COMPLETE.toString());
        jsonObject.put("checkOutTime", System.currentTimeMillis());
        jsonObject.put("routeId", checkInModel.getRouteId());
        if (selfInfo != null && selfInfo.getMemberId() != 0) {
            jsonObject.put("memberId", selfInfo.getMemberId());
        }
        // With images attached, a recorded meeting (type 1) becomes 4 and a call meeting (type 3)
        // becomes 5, and the new type is also stored in the model. Example: type 1 with two images
        // posts meetingType 4, while any type with no images is posted unchanged.
        if (mList.isEmpty()) {
            jsonObject.put("meetingType", checkInModel.getMeetingType());
        } else {
            if (checkInModel.getMeetingType() == 1) {
                checkInModel.setMeetingType(4);
            } else if (checkInModel.getMeetingType() == 3) {
                checkInModel.setMeetingType(5);
            }

        }
        jsonObject.put("callSid", checkInModel.getCallRecordSid());
        // Writes meetingType again after the remap, overwriting the value put in the empty-list
        // branch with the same number.
        jsonObject.put("meetingType", checkInModel.getMeetingType());
        return jsonObject;
    }

    /**
     * Gates every request: it asks the user to turn on location settings (request code 801) when
     * GPS is off. It shows a message when no location fix exists yet. The JSON builders
     * dereference currentLocation and depend on this check.
     */
    private boolean validate() {
        if (!AppUtils.isGpsEnabled(mActivity)) {
            AppUtils.requestLocationSettings(mActivity, 801);
            return false;
        } else if (LocationTracker2.currentLocation == null) {
            AppUtils.showSnackbar(mActivity, mActivity.getResources().getString(R.string.location_not_available_message));
            return false;
        }
        return true;
    }

    /**
     * beginning of day json
     */
    private JSONObject getStartOfDayJson(long code) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "Attendance");
        jsonObject.put("parentId", code);
        jsonObject.put("checkInLatitude", LocationTracker2.currentLocation.getLatitude());
        jsonObject.put("checkInLongitude", LocationTracker2.currentLocation.getLongitude());
        return jsonObject;
    }

    /**
     * Builds the meeting start body; meetingType must be set on the model before this is called,
     * as the submit and call handlers do.
     */
    private JSONObject getStartOfMeetingJson(String subject, String companyName) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "Meeting");
        jsonObject.put("checkInLatitude", LocationTracker2.currentLocation.getLatitude());
        jsonObject.put("checkInLongitude", LocationTracker2.currentLocation.getLongitude());
        jsonObject.put("meetingType", checkInModel.getMeetingType());
        jsonObject.put("subject", subject);
        jsonObject.put("companyName", companyName);
        jsonObject.put("checkInType", AppConstants.CheckInStatus.START.toString());
        // routeId and memberId are added only for members with non-zero ids.
        if (memberInfo != null && memberInfo.getMemberId() != 0) {
            jsonObject.put("routeId", memberInfo.getMemberId());
        }
        if (selfInfo != null && selfInfo.getMemberId() != 0) {
            jsonObject.put("memberId", selfInfo.getMemberId());
        }
        jsonObject.put("parentId", parId);
        jsonObject.put("checkInTime", System.currentTimeMillis());
        return jsonObject;
    }

    /**
     * Saves every attached image and stops the meeting's recording before posting, so both happen
     * even if the request then fails. On a SUCCESS status it passes any returned meetingId back as
     * the activity result. It then resets the model's meeting id to 0, saves it and finishes the
     * activity, so the next visit shows the start form.
     */
    public void sendDataCheckOut(JSONObject body) {

        for (RecordingFile recordingFile : mList) {
            recordingFile.save();
        }

        VoiceRecordingService.stopRecording(MyApplication.getInstance(), checkInModel.getMeetingId());

        final ProgressDialog progress = new ProgressDialog(mActivity);
        progress.setMessage(getResources().getString(R.string.loading_message));
        progress.show();
        ViewUtils.hideKeyboard(returnView);

        ApiClient.getInstance(mActivity).post("https://backend.example/attendance-or-metting-checkout", body, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                // Null after onDestroy, so a response arriving after the screen is gone is
                // ignored.
                if (mActivity != null) {
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (!TextUtils.isEmpty(apiResponse.body)) {
                            Logger.log("NewBizzGroupCheckInFrag");

                            try {
                                JSONObject response = new JSONObject(apiResponse.body);
                                // A body whose status is not "SUCCESS" leaves the model unchanged
                                // and only dismisses the dialog.
                                if (response.has("status") && response.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    if (response.has("payLoad")) {
                                        JSONObject res = response.getJSONObject("payLoad");
                                        if (res.has("meetingId")) {

                                            Intent intent = new Intent();
                                            long meetingId = res.optLong("meetingId");
                                            intent.putExtra("meetingId", res.optLong("meetingId"));
                                            mActivity.setResult(Activity.RESULT_OK, intent);
                                        }
                                    }
                                    checkInModel.setMeetingId(0);
                                    checkInModel.save();
                                    mActivity.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // FAILURE responses show the server's message; a null response or any
                        // other status shows the generic server error.
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Posts a check-in and handles two kinds of success. An attendance reply stores the attendance
     * id with endTime = now and calls handleCheckInOrCheckOut again to post the meeting. A meeting
     * reply stores the meeting id and route and may start a call or recording, then finishes the
     * activity with the id.
     */
    public void sendDataCheckIn(final JSONObject body, final boolean recordCall, final boolean isAttendance) {
        final ProgressDialog progress = new ProgressDialog(mActivity);
        progress.setMessage(getResources().getString(R.string.loading_message));
        progress.show();
        ViewUtils.hideKeyboard(returnView);

        ApiClient.getInstance(mActivity).post("https://backend.example/attendance-or-metting-checkin", body, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                if (mActivity != null) {
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (!TextUtils.isEmpty(apiResponse.body)) {
                            Logger.log("NewBizzGroupCheckInFrag");

                            try {
                                JSONObject response = new JSONObject(apiResponse.body);
                                if (response.has("status") && response.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    if (response.has("payLoad")) {
                                        JSONObject payload = response.getJSONObject("payLoad");
                                        // An attendance reply on a meeting request (isAttendance
                                        // false) falls through to the meetingId handling.
                                        if (isAttendance && payload.has("attendanceId")) {
                                            long attId = payload.optLong("attendanceId");
                                            checkInModel.setAttendanceId(attId);
                                            checkInModel.setEndTime(System.currentTimeMillis());
                                            checkInModel.save();
                                            // Dismisses this dialog before re-entry, because the
                                            // meeting request shows its own dialog; the return
                                            // skips the shared dismiss below.
                                            if (progress.isShowing()) {
                                                progress.dismiss();
                                            }
                                            handleCheckInOrCheckOut(recordCall);
                                            return;
                                        }
                                        if (payload.has("meetingId")) {
                                            Intent intent = new Intent();
                                            long meetingId = payload.optLong("meetingId");
                                            // An UNAVAILABLE check-in stores 0, so the model does
                                            // not think a meeting is open, while the result intent
                                            // below still carries the server's id.
                                            if (body.has("checkInType") && body.getString("checkInType").equals(AppConstants.CheckInStatus.UNAVAILABLE.toString())) {
                                                meetingId = 0;
                                            }
                                            checkInModel.setMeetingId(meetingId);
                                            if (memberInfo != null && memberInfo.getMemberId() != 0) {
                                                checkInModel.setRouteId(memberInfo.getMemberId());
                                            }

                                            // Type 3 with both parties known starts the call
                                            // between their mobile numbers.
                                            if (checkInModel.getMeetingType() == 3 && memberInfo != null && selfInfo != null) {
                                                AppUtils.runInBackground(selfInfo.getMobileNo(), memberInfo.getMobileNo(), "MEETING_CALL");
                                            }

                                            checkInModel.save();
                                            // recordCall is true only on the recording path, so
                                            // the recording is tied to the new meeting id.
                                            if (recordCall) {
                                                VoiceRecordingService.startRecording(MyApplication.getInstance(), meetingId);
                                            }

                                            intent.putExtra("meetingId", payload.optLong("meetingId"));
                                            mActivity.setResult(Activity.RESULT_OK, intent);
                                            mActivity.finish();
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewUtils.hideKeyboard(returnView);
        // A screen opened from a notification hands over to HomeActivity if that screen is not
        // showing, so the user does not leave the app with nothing open.
        if (isNotificationCall && !AppLifecycleTracker.homeActivityVisible) {
            goToHome(mActivity);
        }
        // Cleared last, because goToHome still needs the activity; request callbacks check it for
        // null.
        mActivity = null;
    }

    /**
     * The new-task and clear-task flags replace the current task with HomeActivity, and the
     * activity passed in is finished.
     */
    private void goToHome(AppCompatActivity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Sets up the horizontal image strip; mList is handed to the adapter by reference, so items
     * added there also reach the check-out.
     */
    private void initRecyclerView(View mView) {

        final LinearLayoutManager horizondatalLayoutManager = new LinearLayoutManager(mActivity);
        horizondatalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        RecyclerView spacesRecyclerView = mView.findViewById(R.id.rcv_image);


        spacesRecyclerView.setLayoutManager(horizondatalLayoutManager);
        mList = new ArrayList<>();
        cardAdapter = new ImageCardAdapter(mList);
        spacesRecyclerView.setAdapter(cardAdapter);
    }

    /**
     * Shows the attached images followed by two fixed rows, "add image" and "add order". Example:
     * with 2 images there are 4 rows, position 2 opens the image picker and position 3 opens the
     * order form.
     */
    final class ImageCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<RecordingFile> items;

        public ImageCardAdapter(ArrayList<RecordingFile> items) {
            this.items = items;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v;
            // Type 0 is an image row and every other type uses the add-row layout; both layouts
            // must have the iv_image and tv_title ids read by ImageViewHolder.
            if (viewType == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
                return new ImageViewHolder(v);
            } else if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_new_image, parent, false);
                return new ImageViewHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_new_image, parent, false);
                return new ImageViewHolder(v);
            }
        }


        @Override
        public final int getItemViewType(int position) {

            // Positions from items.size() onward are the two action rows.
            if (position < items.size()) {
                return 0;
            } else {
                return 1;
            }
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ImageViewHolder) {
                final ImageViewHolder viewHolder = (ImageViewHolder) holder;

                // Position items.size() is the "add image" row and the next one is the "add order"
                // row.
                if (position == items.size()) {
                    viewHolder.imageView.setImageResource(R.drawable.icon_add_);
                    viewHolder.titleView.setText(R.string.add_image);
                } else if (position > items.size()) {
                    viewHolder.imageView.setImageResource(R.drawable.icon_add_);
                    viewHolder.titleView.setText(R.string.add_order);
                } else {
                    RecordingFile recordingFile = items.get(position);

                    // Rows whose file path is empty or whose file is missing keep whatever image
                    // the view already shows and only get the title.
                    if (!TextUtils.isEmpty(recordingFile.getFilePath())) {
                        File file = new File(recordingFile.getFilePath());
                        if (file.exists()) {
                            Uri uri = null;
                            // On API 24 and above a content Uri comes from the FileProvider
                            // authority; if the provider rejects the path it falls back to a file
                            // Uri, as on older versions.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                try {
                                    uri = FileProvider.getUriForFile(mActivity, "com.vehicle.app.vd.provider", file);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                    uri = Uri.fromFile(file);
                                }
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            // Loads the image scaled to 100x100 and center-cropped to keep the
                            // strip's thumbnails uniform.
                            Picasso
                                    .with(mActivity)
                                    .load(uri)
                                    .resize(100, 100)
                                    .centerCrop()
                                    .into(viewHolder.imageView);
                        }
                    }

                    viewHolder.titleView.setText(recordingFile.getFileKey());

                }
                // The bound position is compared with the current list size at click time; tapping
                // an image row does nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (position == items.size()) {

                            // The picker helper is created once and kept, so onActivityResult and
                            // the permission callback (code 4) can reach it.
                            if (captureImageHelper == null) {
                                captureImageHelper = new ImagePickerHelper();
                                captureImageHelper.setHost(NewBizzGroupCheckInFrag.this);
                                captureImageHelper.setContext(mActivity);
                            }
                            MessageSink messageSink = new MessageSink() {
                                @Override
                                public void send(String filePath) {
                                    // Each picked image becomes an unsynced (-1) image
                                    // RecordingFile keyed by its file name and linked to the open
                                    // meeting id; sendDataCheckOut saves it.
                                    RecordingFile file = new RecordingFile();
                                    file.setMimeType("image");
                                    file.setFilePath(filePath);
                                    file.setFileKey(new File(filePath).getName());
                                    file.setMediaId(checkInModel.getMeetingId());
                                    file.setIsSynced(-1);
                                    items.add(file);
                                    // Refreshing the whole list rebinds every row, so the click
                                    // handlers get the new positions of the action rows.
                                    imageNotifyDataSetChanged();
                                }
                            };
                            captureImageHelper.setListener(messageSink);
                            captureImageHelper.pickImageSource(true, false);

                        } else if (position > items.size()) {
                            goToCreateOrderFormFrag();
                        }
                    }
                });

            }

        }

        @Override
        public final int getItemCount() {
            // Two more than the image count, for the "add image" and "add order" rows.
            return items.size() + 2;
        }

        final class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView titleView;

            public ImageViewHolder(View mView) {
                super(mView);
                imageView = mView.findViewById(R.id.iv_image);
                titleView = mView.findViewById(R.id.tv_title);
            }
        }
    }

    /**
     * Does nothing if the strip was never set up, as in the start-meeting layout.
     */
    final void imageNotifyDataSetChanged() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the order form in CommonActivity with the parent id, meeting name, check-in model and
     * self info; its result, request code 100, also goes to onActivityResult.
     */
    final void goToCreateOrderFormFrag() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", CreateOrderFormFrag.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", checkInModel.getMeetingName());
        intent.putExtra("checkInModel", checkInModel);
        if (selfInfo != null)
            intent.putExtra("selfInfo", selfInfo);
        startActivityForResult(intent, 100);
    }
}
