/*
 * Lets the user start or end a working day and start or end a meeting, keeping the resulting ids
 * in a CheckInModel. init disables one button of each pair from the saved state: a zero attendance
 * or meeting id means nothing is open, so only the matching start button works. The day buttons
 * post the current location through getData. The meeting buttons open another screen and take back
 * a meeting id in onActivityResult. Each success saves the model and finishes the activity.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.CheckInModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteReportFragment extends CustomFragment {
    AppCompatActivity mActivity;

    View returnView;

    View btn_start_day, btn_start_meeting, btn_end_day, btn_end_meeting;

    /**
     * Loaded once in onCreateView. Its attendance and meeting ids decide which buttons are
     * enabled, and they are rewritten and saved after each success.
     */
    CheckInModel checkInModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.write_report_fragment, container, false);
            mActivity = (AppCompatActivity) getActivity();

            checkInModel = AppUtils.getCheckIn();

            init(returnView);
        }
        return returnView;
    }

    private void init(View view) {
        btn_start_day = view.findViewById(R.id.btn_start_day);
        // Each of the four buttons routes its clicks to this fragment's onClick.
        btn_start_day.setOnClickListener(this);

        btn_end_day = view.findViewById(R.id.btn_end_day);
        btn_end_day.setOnClickListener(this);

        btn_start_meeting = view.findViewById(R.id.btn_start_meeting);
        btn_start_meeting.setOnClickListener(this);

        btn_end_meeting = view.findViewById(R.id.btn_end_meeting);
        btn_end_meeting.setOnClickListener(this);

        // Example: attendanceId 0 leaves only Start Day usable, and any other value leaves only
        // End Day usable.
        if (checkInModel.getAttendanceId() == 0) {
            btn_end_day.setEnabled(false);
            btn_end_day.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.button_disabled));
        } else {
            btn_start_day.setEnabled(false);
            btn_start_day.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.button_disabled));
        }

        if (checkInModel.getMeetingId() == 0) {
            btn_end_meeting.setEnabled(false);
            btn_end_meeting.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.button_disabled));
        } else {
            btn_start_meeting.setEnabled(false);
            btn_start_meeting.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.button_disabled));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Both checks run before any button is handled, so with GPS off or no location fix,
        // nothing is sent or opened. 801 is the request code passed with the settings request.
        if (!AppUtils.isGpsEnabled(mActivity)) {
            AppUtils.requestLocationSettings(mActivity, 801);
            return;
        }

        // The payload builders read currentLocation directly, so it must be non-null before either
        // day request is built.
        if (LocationTracker2.currentLocation == null) {
            AppUtils.showSnackbar(mActivity, mActivity.getResources().getString(R.string.location_not_available_message));
            return;
        }

        if (view.getId() == R.id.btn_start_day) {
            try {
                getData("https://app.tracker.example/attendance-or-metting-checkin", getStartOfDayJson(checkInModel.getParentId()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.btn_end_day) {
            try {
                // Checks out the attendance id saved by the last successful check-in.
                getData("https://app.tracker.example/attendance-or-metting-checkout", getEndOfDayJson(checkInModel.getAttendanceId()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.btn_start_meeting) {
            // Both meeting screens use request code 100, which onActivityResult matches in order
            // to store the returned meeting id.
            Intent intent = new Intent(mActivity, CommonActivity.class);
            intent.putExtra("frag_name", StartMeetingDesc.class.getSimpleName());
            intent.putExtra("title", getResources().getString(R.string.start_meeting));
            intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            startActivityForResult(intent, 100);
        } else if (view.getId() == R.id.btn_end_meeting) {
            Intent intent = new Intent(mActivity, CommonActivity.class);
            intent.putExtra("frag_name", SummaryFragment.class.getSimpleName());
            intent.putExtra("title", getResources().getString(R.string.summary));
            intent.putExtra("meetingId", checkInModel.getMeetingId());
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Posts requestJson to url. On a SUCCESS status the check-out url clears the attendance id,
     * and any other url stores the parent id and the payLoad's attendanceId, which is 0 if absent.
     * Without network, it hands showInternetRetry a Lifecycle: start calls getData again with the
     * same arguments, and stop finishes the activity.
     */
    public void getData(final String url, final JSONObject requestJson) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        if (ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            progressDialog.setMessage(getResources().getString(R.string.loading_message));
            progressDialog.show();
            ApiClient.getInstance(mActivity).post(url, requestJson, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse response) {
                    // mActivity is cleared in onDestroy, so a reply arriving after that does
                    // nothing, including closing the dialog.
                    if (mActivity != null) {
                        if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            if (!TextUtils.isEmpty(response.body)) {
                                try {
                                    JSONObject responseJson = new JSONObject(response.body);
                                    // An empty body or a status other than SUCCESS leaves the
                                    // model untouched and the screen open, with no message shown.
                                    if (responseJson.has("status") && responseJson.getString("status").equalsIgnoreCase("SUCCESS")) {
                                        long id = 0;
                                        if (responseJson.has("payLoad")) {
                                            JSONObject payLoad = responseJson.getJSONObject("payLoad");
                                            if (payLoad.has("attendanceId"))
                                                id = payLoad.optLong("attendanceId");
                                        }

                                        // The url string alone decides check-out versus check-in,
                                        // so it must match exactly the one passed from onClick.
                                        if (url.equals("https://app.tracker.example/attendance-or-metting-checkout")) {
                                            checkInModel.setAttendanceId(0);
                                        } else {
                                            checkInModel.setParentId(ChildPreferences.getInstance(mActivity).getParentId());
                                            checkInModel.setAttendanceId(id);
                                        }

                                        // Saved before finish, so the new ids are stored even
                                        // though this screen closes straight after.
                                        checkInModel.save();

                                        mActivity.finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                            Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }
            });
        } else {
            Lifecycle lifecycle = new Lifecycle() {
                @Override
                public void start() {
                    getData(url, requestJson);
                }

                @Override
                public void stop() {
                    mActivity.finish();
                }
            };
            AppUtils3.showInternetRetry(mActivity, lifecycle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra stores 0, the same value init treats as no open meeting.
            long id = data.getLongExtra("meetingId", 0);
            checkInModel.setMeetingId(id);
            checkInModel.save();

            mActivity.finish();
        }
    }

    /**
     * Reads LocationTracker2.currentLocation, which onClick has already checked is non-null.
     */
    private JSONObject getEndOfDayJson(long attendanceId) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("type", "Attendance");
        jsonObject.put("attendanceId", attendanceId);
        jsonObject.put("checkOutLatitude", LocationTracker2.currentLocation.getLatitude());
        jsonObject.put("checkOutLongitude", LocationTracker2.currentLocation.getLongitude());

        return jsonObject;
    }

    private JSONObject getStartOfDayJson(long attendanceId) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("type", "Attendance");
        jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        jsonObject.put("checkInLatitude", LocationTracker2.currentLocation.getLatitude());
        jsonObject.put("checkInLongitude", LocationTracker2.currentLocation.getLongitude());

        return jsonObject;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ViewUtils.hideKeyboard(returnView);

        // Cleared so that pending getData callbacks find null and skip their work.
        mActivity = null;
    }
}
