/*
 * Lets the user pick how long to share their location and then asks the server for a share link
 * that is handed to the system share flow. The duration lives in the `hour` and `min` fields. The
 * slider listener writes them for the preset stops, the time picker listener writes them for the
 * custom stop, and `sendDataToServer` reads them when the share button is tapped. `onCreateView`
 * must run before `onViewCreated`, because the slider and label container found there are used by
 * the slider listener. Tick labels are added under the slider only after the first layout pass,
 * since their positions depend on the measured width.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.views.DiscreteSeekBar;
import com.daltano.app.views.DiscreteSlider;
import com.vehicle.app.vd.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMyLocationFragment extends Fragment {

    AppCompatActivity mActivity;
    TimePicker timePickerDuration;
    DiscreteSlider discreteSlider;
    RelativeLayout tickMarkLabelsRelativeLayout;
    /**
     * Starts at 1 hour 0 minutes. The picker's initial 0:15 is set before its listener is
     * registered, so it does not change these fields.
     */
    int hour = 1,min = 0;
    long memberId , parId;
    double latitude, longitude;
    View ll_custom_picker;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.share_location_frag, container, false);
        mActivity = (AppCompatActivity) getActivity();
        timePickerDuration = fragmentView.findViewById(R.id.timePickerDuration);
        ll_custom_picker = fragmentView.findViewById(R.id.ll_custom_picker);
        if(getArguments() != null){
            parId = getArguments().getLong("parentId");
            memberId = getArguments().getLong("memberId");
            // The endpoint comes from the caller's arguments. Without arguments `url` stays null
            // and the ids stay 0.
            url = getArguments().getString("url");
        }
        timePickerDuration.setIs24HourView(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePickerDuration.setHour(0);
            timePickerDuration.setMinute(15);
        } else {
            timePickerDuration.setCurrentHour(0);
            timePickerDuration.setCurrentMinute(15);
        }

        timePickerDuration.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hrs, int minute) {
                hour = hrs;
                min = minute;
            }
        });
        View btnShare = fragmentView.findViewById(R.id.btn_share);
        discreteSlider = fragmentView.findViewById(R.id.discrete_slider);
        tickMarkLabelsRelativeLayout = fragmentView.findViewById(R.id.rl_tick_labels);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils3.logEvent("SHARE_MY_LOCATION_CLICK");
                sendDataToServer();
            }
        });
        return fragmentView;
    }

    String url;
    /**
     * The expiry is the current time plus the selected duration, in epoch milliseconds. For
     * example, at 10:15 with hour 2 and min 0 it is 12:15 today. The progress dialog stays up
     * until the response callback runs.
     */
    public void sendDataToServer(){
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonInput = new JSONObject();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, hour);
        cal.add(Calendar.MINUTE, min);
        try {
            jsonInput.put("parentId", parId);
            jsonInput.put("memberId", memberId);
            jsonInput.put("expiryTime", cal.getTimeInMillis());
            // A destination of exactly (0, 0) counts as no destination, so the dest fields are
            // sent only when either coordinate is non-zero.
            if(latitude != 0.0d || longitude != 0.0d) {
                jsonInput.put("destLatitude", latitude);
                jsonInput.put("destLongitude", longitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post(url, jsonInput, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // Returns before the dialog dismissal below when the fragment was already
                // destroyed.
                if(mActivity == null){
                    return;
                }

                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (!TextUtils.isEmpty(response.body)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body);
                            // Only a body whose status equals "SUCCESS" (case-insensitive) and
                            // that has payLoad is shared. A success response that fails those
                            // checks gets no toast.
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (jsonObject.has("payLoad")) {
                                    String shareURL = jsonObject.getString("payLoad");
                                    AppUtils3.shareText(mActivity, shareURL);
                                }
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

                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity  = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Highlights the label at the selected index and greys the rest. Indexes 0, 1 and 2 set 30
        // minutes, 1 hour and 2 hours. Only the last index shows the custom picker. That index
        // resets the picker to 0:15 and sets the fields to match, since the picker listener fires
        // only on later changes. Every other index hides the picker.
        discreteSlider.setOnValueChangedListener(new DiscreteSeekBar.ProgressListener2() {
            @Override
            public void onValueChanged(int newValue) {
                int size = tickMarkLabelsRelativeLayout.getChildCount();

                for (int i = 0; i < size; i++) {
                    TextView child = (TextView) tickMarkLabelsRelativeLayout.getChildAt(i);
                    if (i == newValue) {
                        child.setTextColor(getResources().getColor(R.color.colorPrimary));
                        if (i == 0) {
                            hour = 0;
                            min = 30;
                        } else if (i == 1) {
                            hour = 1;
                            min = 0;
                        } else if (i == 2) {
                            hour = 2;
                            min = 0;
                        }
                        if (i == (size - 1)) {
                            ll_custom_picker.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                timePickerDuration.setHour(0);
                                timePickerDuration.setMinute(15);
                            } else {
                                timePickerDuration.setCurrentHour(0);
                                timePickerDuration.setCurrentMinute(15);
                            }
                            hour = 0;
                            min = 15;
                        }else {
                            ll_custom_picker.setVisibility(View.GONE);
                        }
                    } else {
                        child.setTextColor(getResources().getColor(R.color.grey_400));
                    }
                }
            }
        });
        // Label positions need the container's measured width, which exists only after layout. The
        // listener removes itself on its first call so the labels are added once per view.
        tickMarkLabelsRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tickMarkLabelsRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                        addTickMarkTextLabels();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Requires `getSteps()` to be between 2 and 4: at least 2 so the spacing division is not by
     * zero, and at most the four label strings. For example, with a 1080 px width, 32dp = 96 px
     * and a 12 px dot radius, s = 1080 − 192 − 24 = 864, and 4 steps give a spacing of 288 px.
     */
    private void addTickMarkTextLabels() {
        int size = discreteSlider.getSteps();
        float tickHeight = discreteSlider.getDotRadius();
        int s = tickMarkLabelsRelativeLayout.getMeasuredWidth();
        // space left between the 32dp side paddings and the dots at both ends
        int sidePadding = ViewUtils.dpToPx(32.0F);
        s -= (ViewUtils.dpToPx(32.0F) + sidePadding) + (int) (tickHeight + tickHeight);
        // Gap between adjacent ticks. Integer division can leave a few pixels unused at the right
        // end.
        int margin = s / (size - 1);

        String[] tickMarkTextLabels = new String[]{"30 Mins", "1 Hour","2 Hours","Custom"};

        final int labelWidth =ViewUtils.dpToPx(60.0F);

        for (int i = 0; i < size; i++) {
            final TextView child = new TextView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(labelWidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            child.setText(tickMarkTextLabels[i]);
            child.setGravity(Gravity.CENTER);

            // Colors the label that matches the slider's current value when the labels are first
            // created; later changes are recolored by the slider listener.
            if(i == discreteSlider.getValue()){
                child.setTextColor(getResources().getColor(R.color.colorPrimary));
            }else {
                child.setTextColor(getResources().getColor(R.color.grey_400));
            }
            // centre each label under its tick mark
            params.setMargins((int) tickHeight + sidePadding +
                    margin *
                            i - labelWidth / 2, 0, 0, 0);
            // In the example above, with a 60dp label width of 180 px, label 1 gets a left margin
            // of 12 + 96 + 288 − 90 = 306 px.
            child.setLayoutParams(params);
            tickMarkLabelsRelativeLayout.addView(child);
        }
    }
}
