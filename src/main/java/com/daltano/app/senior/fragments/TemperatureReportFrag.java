/*
 * Shows one device's temperature readings for a chosen day as a timeline, headed by the device's
 * min-to-max range. onCreateView reads parentId, groupId, name and the device's TemperatureModel
 * from the arguments, binds the temperatureModels list to TemperatureReportAdapter, and registers
 * a Recorder with the child DateRangeSelection. Each date the Recorder receives is stored in
 * currDate and passed to getData, which posts the device id and the time range and hands a
 * successful body to checkJsonAndFillAdapter. That method refills the shared list in place; the
 * adapter is then notified and renders a header row plus one row per reading, with a map button
 * wherever a reading has a location. onDestroy dismisses the current progress dialog and clears
 * mActivity so that late responses are ignored.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.TemperatureModel;
import com.daltano.app.views.TimeLineView;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureReportFrag extends CustomFragment {


    /**
     * Cached root view; all setup, including the date-selection wiring, runs only on the first
     * onCreateView.
     */
    View returnView;
    AppCompatActivity mActivity;
    long parId, grpId;
    TemperatureReportAdapter cardAdapter;
    String name;
    /**
     * Text of the last date the Recorder received; the map title uses it.
     */
    String currDate;
    /**
     * Readings list that cardAdapter holds by reference; it is cleared and refilled in place on
     * each response.
     */
    ArrayList<TemperatureModel> temperatureModels = new ArrayList<>();
    /**
     * Device chosen on the list screen: its device id goes into the request, and its min and max
     * temperatures fill the header row. Without arguments it stays null, so an empty deviceIdList
     * is sent and the header stays blank.
     */
    TemperatureModel temperatureModel;
    /**
     * Points at the dialog of the most recent getData call, so onDestroy dismisses only that one.
     */
    private ProgressDialog mProgressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (returnView == null) {

            returnView = inflater.inflate(R.layout.location_history_member_fragment, container, false);

            mActivity = (AppCompatActivity) getActivity();

            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
                temperatureModel = (TemperatureModel) getArguments().getSerializable("temperatureModel");
                name = getArguments().getString("name");
                grpId = getArguments().getLong("groupId");
            }


            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);

            LinearLayoutManager llm = new LinearLayoutManager(mActivity);
            llm.setOrientation(LinearLayoutManager.VERTICAL);


            RecyclerView recyclerView = returnView.findViewById(R.id.rcv_loc_member);
            recyclerView.setLayoutManager(llm);

            cardAdapter = new TemperatureReportAdapter(temperatureModels);
            recyclerView.setAdapter(cardAdapter);

            // With null, the Recorder's read returns no initial date; requests start only when the
            // date selection calls save.
            initDateSelectionFrag(null);
        }
        return returnView;
    }

    private void initDateSelectionFrag(final Long initialDate) {
        // Links the date selection to this screen: save triggers a fetch, read supplies the
        // initial date, and write shows a message as a long toast.
        Recorder recorder = new Recorder() {
            @Override
            public void save(String text, long from, long to) {



                // currDate is set before the request so that the map title names the day being
                // fetched.
                currDate = text;
                getData(text, from, to);
            }

            @Override
            public Long read() {
                return initialDate;
            }

            @Override
            public void write(String message) {
                AppUtils.showToastWithDuration(mActivity, message, Toast.LENGTH_LONG);
            }
        };

        // The date selection is a child fragment found under frag_date_selection in this
        // fragment's layout.
        DateRangeSelection selection = (DateRangeSelection) getChildFragmentManager()
                .findFragmentById(R.id.frag_date_selection);

        // One day minus one second: 86,400,000 − 1,000 = 86,399,000 ms.
        selection.setInterval(TimeUnit.DAYS.toMillis(1) - 1000);
        selection.setErrorMessage("Member was not part of the group");
        selection.setDateRangeEnabled(false);
        selection.setDateChangeCallback(recorder);
    }


    private void notifyDataSetChanged() {
        if (null != cardAdapter)
            cardAdapter.notifyDataSetChanged();
    }

    /**
     * Two row types over the shared list: row 0 is the range header, and row n shows reading n−1.
     * For example, 3 readings give 4 rows, and position 2 binds models.get(1).
     */
    final class TemperatureReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type of a reading row; getItemViewType returns 1 for the header, so any type other
         * than this one inflates the label layout.
         */
        private final static int TIME_ENTRY = 0;


        private ArrayList<TemperatureModel> models;

        private SimpleDateFormat timeFormat;

        public TemperatureReportAdapter(ArrayList<TemperatureModel> locationHistories) {


            timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            models = locationHistories;

        }


        @Override
        public
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder viewHolder;

            if (viewType == TIME_ENTRY) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_temperature_history, parent, false);
                viewHolder = new EntryViewHolder(view);

            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.large_textview_item, parent, false);
                viewHolder = new LabelViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        public
        void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Fetched once per bind and used by both row types as the degree string placed before
            // " C".
            String degree = mActivity.getString(R.string.degree);

            if (holder instanceof EntryViewHolder) {
                // Offset by one because position 0 holds the header.
                final TemperatureModel timeLine = models.get(position - 1);

                EntryViewHolder entryViewHolder = (EntryViewHolder) holder;

                // tempTime is used as epoch milliseconds and shown in 12-hour form, such as 09:15
                // PM.
                long timestamp = timeLine.getTempTime();
                Date date = new Date(timestamp);


                // Kept final because the map title built on click reuses this formatted time.
                final String time = timeFormat.format(date);
                entryViewHolder.timeView.setText(time);

                // Joins the label, a space, the value, the degree string and " C"; for a value of
                // 36.5 the text reads label + " 36.5" + degree + " C".
                entryViewHolder.messageView.setText(mActivity.getString(R.string.temperature_lbl) + " " + timeLine.getTemperature() + degree + " C");



                // The marker drawable is set only when name is non-empty; otherwise the view keeps
                // whatever marker it already had.
                if (!TextUtils.isEmpty(name)) {
                    entryViewHolder.timeMarker.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.circle_dark_green));

                }


                // Only a nonzero latitude or longitude counts as a location. A reading at 0,0,
                // or with NaN gets the location-off icon.
                if (Math.abs(timeLine.getLatitude()) > 0d || Math.abs(timeLine.getLongitude()) > 0d) {
                    entryViewHolder.mapIconView.setText(mActivity.getResources().getString(R.string.icon_location));
                    entryViewHolder.mapButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public
                        void onClick(View v) {

                            // Title parts are added only when present: name + "'s location ", then
                            // currDate + " ", then the time. With both empty, the title is just
                            // the time, such as "09:15 PM".
                            StringBuilder titleBuilder = new StringBuilder();

                            if (!TextUtils.isEmpty(name)) {
                                titleBuilder.append(name);
                                titleBuilder.append("'s location ");
                            }

                            if (!TextUtils.isEmpty(currDate)) {
                                titleBuilder.append(currDate);
                                titleBuilder.append(" ");
                            }

                            titleBuilder.append(time);


                            AppUtils3.showLocationOnMap(mActivity, timeLine.getLatitude(), timeLine.getLongitude(), titleBuilder.toString());

                        }
                    });
                } else {
                    entryViewHolder.mapIconView.setText(mActivity.getResources().getString(R.string.icon_location_off));
                    // The listener is cleared because holders are recycled; otherwise a row
                    // without a location could keep the map action of an earlier row.
                    entryViewHolder.mapButton.setOnClickListener(null);
                }
            } else {
                LabelViewHolder labelViewHolder = (LabelViewHolder) holder;

                // The header text stays unset when no model came in the arguments.
                if(temperatureModel != null) {
                    StringBuilder labelBuilder = new StringBuilder(mActivity.getString(R.string.label_time_range));

                    // With min 20.0 and max 30.0, the text reads the range label, " 20.0", degree,
                    // " C to ", "30.0", degree, " C".
                    labelBuilder.append(" ").append(temperatureModel.getMinTemp())
                            .append(degree).append(" C to ")
                            .append(temperatureModel.getMaxTemp()).append(degree).append(" C");

                    labelViewHolder.textView.setText(labelBuilder.toString());
                }

            }

        }

        @Override
        public
        int getItemCount() {
            // the range header row comes before the readings
            return models.isEmpty() ? 0 : models.size() + 1;
        }

        // the first row is the range header, every other row a reading
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 1;

            return 0;
        }


        /**
         * Reading row: time, message text, location icon, timeline marker and the tappable map
         * area.
         */
        final class EntryViewHolder extends RecyclerView.ViewHolder {
            public TextView messageView, timeView, mapIconView;
            TimeLineView timeMarker;
            View mapButton;

            public EntryViewHolder(View itemView) {
                super(itemView);
                messageView = itemView.findViewById(R.id.tvMessage);
                timeView = itemView.findViewById(R.id.tv_time);
                mapIconView = itemView.findViewById(R.id.tv_icon_map);
                timeMarker = itemView.findViewById(R.id.time_marker);
                mapButton = itemView.findViewById(R.id.ll_map);
            }
        }

        final class LabelViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;


            public LabelViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_item);

            }
        }
    }

    /**
     * The date text is passed through to checkJsonAndFillAdapter; startTime and endTime come from
     * the Recorder and are sent unchanged.
     */
    private void getData(final String date, long startTime, long endTime) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // A new dialog is created for each date change; it is shown before the connectivity check
        // and dismissed straight away when the device is offline.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        mProgressDialog = progressDialog;
        progressDialog.show();

        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            progressDialog.dismiss();
            return;
        }

        try {
            JSONObject js = new JSONObject();
            try {

                // deviceIdList holds at most one id, that of the chosen device; with no model it
                // is sent empty.
                JSONArray idsArray = new JSONArray();

                if(temperatureModel !=null){
                    idsArray.put(temperatureModel.getDeviceId());
                }

                js.put("parentId", parId);
                js.put("deviceIdList", idsArray);
                js.put("startTime", startTime);
                js.put("endTime", endTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback runs later; the outer catch covers only exceptions thrown while the
            // post is being started.
            ApiClient.getInstance(mActivity).post("https://app.service.example/temp/report", js, new ApiClient.ResponseCallback2() {
                @Override
                public
                void onResponse(ApiClient.ApiResponse apiResponse) {

                    // mActivity is null after onDestroy, and then the whole response is skipped,
                    // dialog dismissal included; onDestroy has already closed the dialog.
                    if (mActivity != null) {

                        // On SUCCESS the list is rebuilt and the adapter notified even when
                        // parsing leaves it empty. An empty list also hides the header, since
                        // getItemCount returns 0.
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            checkJsonAndFillAdapter(apiResponse.body, date);
                            notifyDataSetChanged();
                        } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the readings from {status, payLoad:[...]}, or shows err.errorMessage. The list is
     * cleared first, so a failed status, an empty payLoad or a parse error leave no rows, and the
     * header disappears as well.
     */
    private
    void checkJsonAndFillAdapter(String jsonString, String selectedDate) {
        temperatureModels.clear();

        try {

            JSONObject responseJsonObj = new JSONObject(jsonString);

            if (responseJsonObj.has("status")) {

                if (responseJsonObj.getString("status") != null && responseJsonObj.getString("status").equalsIgnoreCase("success")) {

                    // getJSONArray throws JSONException when payLoad is not an array; the catch
                    // below ends parsing with the list empty.
                    if (responseJsonObj.has("payLoad") && responseJsonObj.getJSONArray("payLoad") instanceof JSONArray) {
                        JSONArray jArray = responseJsonObj.getJSONArray("payLoad");

                        if (jArray.length() <= 0) {
                            return;
                        }

                        boolean isToday = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()).equalsIgnoreCase(selectedDate);


                        for (int index = 0; index < jArray.length(); index++) {
                            JSONObject jsonObject = jArray.getJSONObject(index);

                            // This local shadows the temperatureModel field, so the chosen
                            // device's model, which the header and the request use, is not
                            // touched.
                            TemperatureModel temperatureModel = new TemperatureModel();

                            // Each key is copied only when present; optDouble yields NaN for a
                            // non-number, and optLong yields 0. The adapter checks latitude and
                            // longitude to choose between the map icon and the location-off icon.
                            if (jsonObject.has("latitude")) {
                                temperatureModel.setLatitude(jsonObject.optDouble("latitude"));
                            }

                            if (jsonObject.has("longitude")) {
                                temperatureModel.setLongitude(jsonObject.optDouble("longitude"));
                            }

                            if (jsonObject.has("tempTime")) {
                                temperatureModel.setTempTime(jsonObject.optLong("tempTime"));
                            }

                            if (jsonObject.has("temp")) {
                                temperatureModel.setTemperature(jsonObject.optDouble("temp"));

                            }


                            // Rows keep the order of payLoad; nothing here sorts them by tempTime.
                            temperatureModels.add(temperatureModel);

                        }

                        return;
                    }

                } else if (responseJsonObj.has("err")) {
                    // Runs only when status is not success; a missing errorMessage throws, and the
                    // catch below handles it.
                    String errorMessage = responseJsonObj.getJSONObject("err").getString("errorMessage");

                    if (!TextUtils.isEmpty(errorMessage)) {
                        AppUtils.showToast(mActivity, errorMessage);
                    }
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public
    void onDestroy() {
        super.onDestroy();

        // The dialog must be dismissed here because, once mActivity is null, the callback skips
        // its own dismissal.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mActivity = null;
    }


}
