/*
 * Lets the user share a live link to a vehicle's location for a chosen period. A discrete slider
 * offers 30 minutes, 1 hour, 2 hours or a custom end. The presets set the hour/min duration, and
 * the custom option sets an absolute reportTime through a date dialog followed by a time dialog.
 * When opened for a group, the parent and member ids come from the arguments; otherwise the
 * vehicle list is fetched into groupMembers and shown in a spinner whose adapter wires the share
 * button. Sharing posts the ids and an expiry time to the argument url and hands the returned
 * payload string to the share flow.
 */
package com.daltano.app.senior.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.views.DiscreteSeekBar;
import com.daltano.app.views.DiscreteSlider;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareVehicleLocationFrag extends CustomFragment {
    Button btn_share;
    String url;
    long parId,memberId;
    AppCompatSpinner spinner;
    boolean isFromGroup;
    AppCompatActivity mActivity;
    DiscreteSlider discreteSlider;
    TextView tv_date_time;
    TimePicker timePickerDuration;
    /**
     * Duration added to the current time when no custom time is set; it starts at one hour, so a
     * share with the slider untouched and no picker change expires an hour from now.
     */
    int hour=1, min=0;
    /**
     * Shared with VehicleSpinnerAdapter and ItemClickListener, which read it by position; it is
     * rebuilt on each successful list fetch.
     */
    ArrayList<VehicleMember> groupMembers=new ArrayList<>();
    /**
     * Set by spinner selection; when non-null it takes precedence over the bound row position in
     * ItemClickListener.
     */
    VehicleMember vehicleMember;
    BaseAdapter SpinnerAdapter;
    RelativeLayout tickMarkLabelsRelativeLayout;
    View ll_custom_picker,ll_custom_date_time;
    LinearLayout ll_vehicle_name;
    /**
     * Zero means no custom time; otherwise it holds the chosen end instant in epoch milliseconds,
     * which overrides hour and min in sendDataToServer.
     */
    long reportTime=0;

    public ShareVehicleLocationFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.share_vehicle_location_frag, container, false);
        mActivity =(AppCompatActivity) getActivity();
        timePickerDuration=view.findViewById(R.id.timePickerDuration);
         ll_custom_picker=view.findViewById(R.id.ll_custom_picker);
         ll_custom_date_time=view.findViewById(R.id.ll_custom_date_time);
        ll_vehicle_name=view.findViewById(R.id.ll_vehicle_name);
        tv_date_time=view.findViewById(R.id.tv_date_time);
        // Without arguments the ids stay 0, url stays null, isFromGroup stays false and the
        // spinner path is taken.
        if (getArguments()!=null){
            parId=getArguments().getLong("parentId");
            memberId=getArguments().getLong("memberId");
            url=getArguments().getString("url");
            isFromGroup=getArguments().getBoolean("isFromGroup",false);

        }
        // The 24-hour view makes the hour passed to onTimeChanged range from 0 to 23 with no
        // AM/PM.
        timePickerDuration.setIs24HourView(true);
        // setHour/setMinute exist only from API 23, so older devices need the deprecated setters.
        // The listener is attached afterwards, so this 0:15 preset does not change hour and min.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // for 23 api and more
            timePickerDuration.setHour(0);
            timePickerDuration.setMinute(15);

        } else {
            // for below 23 api
            timePickerDuration.setCurrentHour(0);
            timePickerDuration.setCurrentMinute(15);
        }


        timePickerDuration.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hours, int minutes) {
                // Picker changes overwrite the duration directly; a later slider preset can
                // overwrite them again.
                hour=hours;
                min=minutes;
            }
        });



        btn_share=view.findViewById(R.id.btn_share);
        discreteSlider=view.findViewById(R.id.discrete_slider);
        tickMarkLabelsRelativeLayout=view.findViewById(R.id.rl_tick_labels);

        // Group path: the ids are fixed from the arguments, so the vehicle chooser is hidden and
        // the button posts them directly. Otherwise the button gets its listener only when the
        // spinner adapter binds a row.
        if (isFromGroup){
            ll_vehicle_name.setVisibility(View.GONE);
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils3.logEvent("SHARE_MY_LOCATION_CLICK");
                    sendDataToServer(parId,memberId);
                }
            });
        }else{
            initSpinner(view);
            getSpinnerList();
        }
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Recolours every label and applies the chosen tick's preset; indexes match the labels in
        // addTickMarkTextLabels, e.g. value 1 gives hour=1, min=0 and clears reportTime.
        discreteSlider.setOnValueChangedListener( new DiscreteSeekBar.ProgressListener2() {
            @Override public void onValueChanged(int value) {
                // Labels are added only after the first layout, so before that childCount is 0 and
                // this loop does nothing.
                int childCount = tickMarkLabelsRelativeLayout.getChildCount();
                for(int i = 0; i < childCount; i++) {
                    TextView textView = (TextView)tickMarkLabelsRelativeLayout.getChildAt(i);
                    if(i == value) {
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        if (i==0){
                            reportTime=0;
                            btn_share.setEnabled(true);
                            ll_custom_date_time.setVisibility(View.GONE);
                             hour=0;
                             min=30;

                        }else if (i==1){
                            reportTime=0;
                            btn_share.setEnabled(true);
                            ll_custom_date_time.setVisibility(View.GONE);
                             hour=1;
                             min=0;
                        }else if (i==2){
                            reportTime=0;
                            btn_share.setEnabled(true);
                            ll_custom_date_time.setVisibility(View.GONE);
                            hour=2;
                            min=0;

                        }

                        // The last tick is the custom option: sharing stays disabled until the
                        // time dialog sets a qualifying time, and the date dialog opens straight
                        // away.
                        if (i==(childCount-1)){
                            btn_share.setEnabled(false);
                            ll_custom_date_time.setVisibility(View.VISIBLE);
                            datePicker();

                        }
                        else ll_custom_date_time.setVisibility(View.GONE);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.grey_400));
                    }
                }
            }
        });

        // Create labels for tick marks
        // getViewTreeObserver() is called to get the width of RelativeLayout and create tick mark labels accordingly
        // addOnGlobalLayoutListener() is called after onCreateView
        // this results in successful retrieval of width
        tickMarkLabelsRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Removing the listener first keeps later layout passes from adding a second set
                // of labels.
                tickMarkLabelsRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                addTickMarkTextLabels();
            }
        });

    }

    /**
     * Places one label per slider step, centred under its dot. stepWidth spreads the width left
     * after padding and dot diameter over steps minus one gaps, so the slider needs at least two
     * steps and no more than the four labels. Example: with width 1000, dpToPx(32) giving 84 and
     * radius 10, offset is 168+20=188 and stepWidth is (1000-188)/3=270; with view_width 160,
     * label 2 gets a left margin of 84+10+540-80=554.
     */
    private void addTickMarkTextLabels() {
        int steps = discreteSlider.getSteps();
        float radius = discreteSlider.getDotRadius();
        int relativeLayoutWidth = tickMarkLabelsRelativeLayout.getMeasuredWidth();
        int paddingStart = ViewUtils.dpToPx(32);
        int paddingEnd = ViewUtils.dpToPx(32) + paddingStart;
        int offset = paddingEnd + (int) (radius + radius);
        int stepWidth = (relativeLayoutWidth - offset) / (steps - 1);

        final String[] labels = {"30 Mins", "1 Hour", "2 Hours","Custom"};
        int view_width = ViewUtils.dpToPx(60);
        for(int i = 0; i < steps; i++) {
            TextView textView = new TextView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view_width, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setText(labels[i]);
            textView.setGravity(Gravity.CENTER);
            // Highlights the current value so the labels match the slider before any change.
            if(i == discreteSlider.getValue()) {
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                textView.setTextColor(getResources().getColor(R.color.grey_400));
            }
            layoutParams.setMargins(paddingStart + (int) radius + (i * stepWidth) - view_width/2, 0, 0, 0);
            textView.setLayoutParams(layoutParams);
            tickMarkLabelsRelativeLayout.addView(textView);
        }
    }

    /**
     * Opens a date dialog, then chains to the time dialog with the same Calendar, so the chosen
     * date and time end up in one instant.
     */
    private void datePicker(){
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog
        DatePickerDialog datePickerDialog=new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                c.set(Calendar.YEAR, selectedYear);
                c.set(Calendar.MONTH, selectedMonth);
                c.set(Calendar.DAY_OF_MONTH, selectedDay);
                timePicker(c);

            }

        }, year, month, day);
        // Days before today cannot be picked; the time chosen next is checked separately in
        // timePicker.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Sets hour and minute on the Calendar filled by datePicker; seconds and milliseconds stay as
     * they were when that Calendar was created. The local hour and minute only seed the dialog and
     * shadow the duration fields, which stay unchanged.
     */
    private void timePicker(final Calendar calendar){
        //Use the current time as the default values for the picker
        final Calendar c= Calendar.getInstance();
        int hour= c.get(Calendar.HOUR_OF_DAY);
        int minute=c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and show it
        TimePickerDialog timePickerDialog=new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
                calendar.set(Calendar.MINUTE,minute);
                Date date = calendar.getTime();
                // Storing the instant in reportTime makes sendDataToServer use it as the expiry in
                // place of the duration.
                reportTime=date.getTime();
                long currentTimeMillis=System.currentTimeMillis();
                if (reportTime > 0) {
                    // Share is enabled only when AppUtils.isAfter(now, reportTime) holds;
                    // otherwise it stays disabled, though reportTime keeps the chosen value.
                    if (AppUtils.isAfter(currentTimeMillis,reportTime))
                        btn_share.setEnabled(true);
                    else btn_share.setEnabled(false);

                }
                // Formats day-month-year and 24-hour time with a fixed US locale, so the digits do
                // not vary with the device language.
                SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                String time=dateFormat.format(date);
                tv_date_time.setText(time);
            }
        },hour,minute,false);
        timePickerDialog.show();
    }
    private void initSpinner(View view) {
        spinner = view.findViewById(R.id.spinner_driverwise);
        SpinnerAdapter=new VehicleSpinnerAdapter(this);

        spinner.setAdapter(SpinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the picked vehicle so the share button sends it rather than whichever row
                // was bound last.
                vehicleMember= groupMembers.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
    /**
     * Fetches all vehicles for the stored parent over the current day and replaces groupMembers.
     * The progress dialog is dismissed at the end of the callback on every response branch.
     */
    public void getSpinnerList(){
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.loading_message));
        dialog.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject params = new JSONObject();
        try {
            params.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            params.put("startTime", AppUtils.getStartOfDayMillis());
            params.put("endTime", AppUtils.getEndOfDayMillis());
            params.put("day", AppUtils.getDayName(AppUtils.getStartOfDayMillis()));
            params.put("type", "VEHICLE");
            params.put("currentVersion", 19);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://app.tracking-service.example/vehicle/location/all", params, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject object = new JSONObject(response.body);
                                // Only status SUCCESS reads the list; otherwise err.errorMessage
                                // is shown as a toast if present.
                                if (object.has("status") && object.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    if (object.has("payLoad")) {
                                        JSONObject payload = object.getJSONObject("payLoad");
                                        // isNull is true for both a missing and a JSON-null list,
                                        // and either case keeps the current groupMembers.
                                        if (!payload.isNull("list")) {
                                            JSONArray jsonArray = payload.getJSONArray("list");
                                            // The list is emptied and the adapter notified before
                                            // refilling, then notified again after each add; an
                                            // empty array leaves the spinner empty.
                                            groupMembers.clear();
                                            notifyDataSetChanged();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                VehicleMember vehiclemember = new VehicleMember();
                                                vehiclemember.init(vehiclemember, jsonArray.getJSONObject(i));
                                                groupMembers.add(vehiclemember);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } else if (object.has("err")) {
                                    JSONObject err = object.getJSONObject("err");
                                    if(err.has("errorMessage")) {
                                        String errorMessage = err.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity,errorMessage,Toast.LENGTH_SHORT);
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
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Builds the expiry from the custom reportTime if one is set, otherwise from now plus hour and
     * min. Example: hour=2, min=0 at 10:00 gives the millis for 12:00.
     */
    public void sendDataToServer(final long parentId, final long memberId){
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage(getResources().getString(R.string.loading_message));
        dialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        final JSONObject params = new JSONObject();

       Calendar calendar=Calendar.getInstance();
        // Calendar.add carries into the next day as needed, so 23:30 plus 1 hour becomes 00:30 the
        // following day.
        calendar.add(Calendar.HOUR,hour);
       calendar.add(Calendar.MINUTE,min);

        try {
            params.put("parentId", parentId);
            params.put("memberId", memberId);
            // Presets 0 to 2 reset reportTime to 0, so a custom instant applies only if no preset
            // was picked after it.
            if (reportTime > 0) {
                params.put("expiryTime", reportTime);
            } else {
                params.put("expiryTime", calendar.getTimeInMillis());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to the url from the arguments; a successful response's payLoad is read as a
        // string, shared and logged.
        apiClient.post(url,params, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        // Empty bodies are ignored, but the dialog is still dismissed below.
                        if (!TextUtils.isEmpty(response.body)) {
                            try {
                                JSONObject object = new JSONObject(response.body);
                                if (object.has("status") && object.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    if (object.has("payLoad")) {
                                        String payLoad = object.getString("payLoad");
                                        // When the test server is the active one, point the shared link at it
                                        if ("https://app.tracking-service.example".equals("http://203.0.113.10:9000")){
                                           String url = payLoad.replace("https://app.tracking-service.example","http://203.0.113.10:9000");
                                            AppUtils3.shareText(mActivity,url);
                                            Logger.logValue("dg_LIVE_TRACK_URL_139",url);
                                        }else {
                                            AppUtils3.shareText(mActivity,payLoad);
                                            Logger.logValue("dg_LIVE_TRACK_URL_PRODU",payLoad);

                                        }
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
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Guarded because initSpinner never runs on the group path, so SpinnerAdapter stays null
     * there.
     */
    private void notifyDataSetChanged(){
        if (SpinnerAdapter!=null){
            SpinnerAdapter.notifyDataSetChanged();
        }
    }
}
