/*
 * Shows a per-day route report for one group as a list of stop events, letting the user switch
 * between the to-school and to-home directions. A child DateSelectionFragment calls save on the
 * Recorder set up here, which starts getDataFromServer for the chosen date. The response is parsed
 * into listToSchool and listToHome. A copy of one of them becomes adapterList, which
 * RouteReportAdapter reads when binding rows. The two direction buttons only swap which copy
 * adapterList holds and refresh the adapter, so no new request is made.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.DividerItemDecoration2;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.ChildRouteReport;
import com.daltano.app.views.CustomFontButton;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteReportFragment extends Fragment implements View.OnClickListener{

    /**
     * Read from the arguments bundle; stays null when no arguments were passed, and org.json's put
     * with a null value leaves "groupId" out of the request.
     */
    Long groupId;
    View returnView;
    /**
     * The list the adapter reads; callers replace it with a new list rather than mutating it, then
     * notify the adapter.
     */
    ArrayList<ChildRouteReport> adapterList;
    ArrayList<ChildRouteReport> listToHome;
    ArrayList<ChildRouteReport> listToSchool;
    CustomFontButton school;
    CustomFontButton start;
    /**
     * Set to null in onDestroy; the network callback checks it to ignore responses that arrive
     * after the fragment is gone.
     */
    AppCompatActivity mActivity;
    RouteReportAdapter routeReportAdapter;
    RecyclerView recyclerViewHome;
    /**
     * Keeps the latest dialog so onDestroy can dismiss it if a request is still running.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        returnView = inflater.inflate(R.layout.layout_route_report, container, false);
        mActivity =  (AppCompatActivity) getActivity();

        // getLong returns 0 when the bundle exists but has no "groupId" entry.
        if(getArguments()!=null){
            groupId = getArguments().getLong("groupId");
        }
        listToSchool = new ArrayList<>();
        listToHome = new ArrayList<>();
        adapterList = new ArrayList<>();
        // Each button listener is this fragment; onClick tells them apart by view id.
        school = returnView.findViewById(R.id.buttonSchoolToHome);
        start = returnView.findViewById(R.id.buttonHomeToSchool);

        school.setOnClickListener(this);
        start.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewHome = returnView.findViewById(R.id.recycleViewRouteReportHome);
        recyclerViewHome.setLayoutManager(layoutManager);
        final Drawable dividerDrawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_drawable);
        recyclerViewHome.addItemDecoration(new DividerItemDecoration2(dividerDrawable));
        // The adapter is created before any data arrives, so it starts with the empty adapterList
        // made above.
        routeReportAdapter = new RouteReportAdapter();
        recyclerViewHome.setAdapter(routeReportAdapter);
        // Must run after the layout is inflated, because the date fragment is looked up by id
        // inside it.
        initDateSelectionFrag();
        return returnView;
    }

    private void initDateSelectionFrag() {

        // Of the three callbacks, only save does work; write is ignored and read returns null.
        Recorder dataImpl = new Recorder() {
            @Override
            public void write(String date) {
            }

            @Override
            public void save(String date, long startMillis, long endMillis) {
                // The start and end millis passed in are not used; the range is rebuilt from the
                // date string in getDataFromServer.
                getDataFromServer(date);
            }

            @Override
            public Long read() {
                return null;
            }
        };

        // The cast and the call below assume the layout holds a DateSelectionFragment with this
        // id; if it is missing, findFragmentById returns null and setDateChangeCallback throws.
        DateSelectionFragment dateFrag = (DateSelectionFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragDateSelectionRoute);
        dateFrag.setDateChangeCallback(dataImpl);
    }

    /**
     * The null check covers calls made before onCreateView has created the adapter.
     */
    private void notifyDataSetChanged() {
        if (routeReportAdapter != null) {
            routeReportAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Expects date in dd-MM-yyyy form, posts the day range for groupId, and fills listToSchool and
     * listToHome from the reply.
     */
    private void getDataFromServer(String date) {

        // The dialog is shown before the connectivity check, so the offline branch has to dismiss
        // it itself.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        mProgressDialog = progressDialog;
        progressDialog.show();

        if(!ConnectivityReceiver.isNetworkAvailable(mActivity)){
            AppUtils3.showInternetAlert(mActivity);
            progressDialog.dismiss();
            return;
        }
        // Locale.ENGLISH keeps digit parsing independent of the device locale.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        try {
            // The parsed time is midnight at the start of that day in the default time zone.
            final Date date1 = formatter.parse(date);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);
            JSONObject jsonObject = new JSONObject();
            try {
                // The report covers one day starting at the selected date
                jsonObject.put("groupId",groupId);
                jsonObject.put("startTime", calendar.getTimeInMillis());
                // Adding one calendar day keeps the wall-clock time, so endTime is 86,400,000 ms
                // after startTime on a normal day, and an hour more or less on a daylight-saving
                // change day.
                calendar.add(Calendar.DATE,1);
                jsonObject.put("endTime",calendar.getTimeInMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.log("Server Hit--->", "--->" + jsonObject);


            // The callback runs later, after this method has returned, and uses the final
            // progressDialog captured here.
            ApiClient.getInstance(mActivity).post("https://app.service.example/school-checkin-report", jsonObject, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(final ApiClient.ApiResponse response) {

                    // Null after onDestroy, in which case the whole response is dropped.
                    if (mActivity != null) {

                        // Only a SUCCESS status is parsed; a FAILURE shows its message, and any
                        // other status or a null response is skipped without notice.
                        if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response.body);
                                // Both lists are cleared before parsing, so each successful reply
                                // fully replaces the previous day's data.
                                listToHome.clear();
                                listToSchool.clear();
                                // Nothing is rebuilt unless the body's "status" equals the string
                                // "SUCCESS"; otherwise the lists stay empty and the adapter is not
                                // notified.
                                if (jsonObject.has("status") && jsonObject.get("status").equals("SUCCESS") && jsonObject.has("payLoad") && jsonObject.getJSONObject("payLoad") != null) {
                                    JSONObject payLoad = jsonObject.getJSONObject("payLoad");
                                    JSONObject childItem;
                                    // "downList" items go to listToSchool, which the button with
                                    // id buttonHomeToSchool shows.
                                    if (payLoad.has("downList") && payLoad.getJSONArray("downList") != null) {
                                        final JSONArray array = payLoad.getJSONArray("downList");
                                        for (int i = 0; i < array.length(); i++) {
                                            childItem = array.getJSONObject(i);
                                            final ChildRouteReport childRouteReport = new ChildRouteReport();
                                            if (childItem.has("childrenNames") && childItem.getString("childrenNames") != null) {
                                                childRouteReport.setChildNames(childItem.getString("childrenNames"));
                                            }
                                            if (childItem.has("timeInMillis") && childItem.getString("timeInMillis") != null) {
                                                childRouteReport.setStopTime(childItem.getString("timeInMillis"));
                                            }
                                            if (childItem.has("message") && childItem.getString("message") != null) {

                                                childRouteReport.setMessage(childItem.getString("message"));
                                            }
                                            // optBoolean gives false when the value is not a
                                            // boolean or the text "true", so such items are shown
                                            // in the error colour.
                                            if (childItem.has("status")) {
                                                childRouteReport.setStatus(childItem.optBoolean("status"));
                                            }

                                            listToSchool.add(childRouteReport);
                                        }
                                        adapterList = new ArrayList<>(listToSchool);
                                        // The direction toggle is shown only when the reply has a
                                        // "downList".
                                        returnView.findViewById(R.id.ll_toggle_btn).setVisibility(View.VISIBLE);
                                    }

                                    // "upList" items go to listToHome; when "upList" is absent, a
                                    // flat "list" is read into listToSchool instead.
                                    if (payLoad.has("upList") && payLoad.getJSONArray("upList") != null) {
                                        final JSONArray array = payLoad.getJSONArray("upList");
                                        for (int i = 0; i < array.length(); i++) {
                                            childItem = array.getJSONObject(i);
                                            final ChildRouteReport childRouteReport = new ChildRouteReport();
                                            if (childItem.has("childrenNames") && childItem.getString("childrenNames") != null) {
                                                childRouteReport.setChildNames(childItem.getString("childrenNames"));
                                            }
                                            if (childItem.has("timeInMillis") && childItem.getString("timeInMillis") != null) {
                                                childRouteReport.setStopTime(childItem.getString("timeInMillis"));
                                            }
                                            if (childItem.has("message") && childItem.getString("message") != null) {

                                                childRouteReport.setMessage(childItem.getString("message"));
                                            }
                                            if (childItem.has("status")) {
                                                childRouteReport.setStatus(childItem.optBoolean("status"));
                                            }

                                            listToHome.add(childRouteReport);
                                        }
                                    } else if(payLoad.has("list") && payLoad.getJSONArray("list") != null) {
                                        final JSONArray array = payLoad.getJSONArray("list");
                                        for (int i = 0; i < array.length(); i++) {
                                            childItem = array.getJSONObject(i);
                                            final ChildRouteReport childRouteReport = new ChildRouteReport();
                                            if (childItem.has("childrenNames") && childItem.getString("childrenNames") != null) {
                                                childRouteReport.setChildNames(childItem.getString("childrenNames"));
                                            }
                                            if (childItem.has("timeInMillis") && childItem.getString("timeInMillis") != null) {
                                                childRouteReport.setStopTime(childItem.getString("timeInMillis"));
                                            }
                                            if (childItem.has("message") && childItem.getString("message") != null) {

                                                childRouteReport.setMessage(childItem.getString("message"));
                                            }
                                            if (childItem.has("status")) {
                                                childRouteReport.setStatus(childItem.optBoolean("status"));
                                            }

                                            listToSchool.add(childRouteReport);
                                        }
                                        adapterList = new ArrayList<>(listToSchool);
                                    }
                                    // After any successful parse the to-school direction is what
                                    // is shown, whichever button was last pressed.
                                    adapterList = new ArrayList<>(listToSchool);
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A FAILURE response shows the server's message as a short toast.
                            if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Reached for every response while the activity is set, parsed or not, so
                        // the dialog is closed in each of those cases.
                        if(progressDialog !=null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                }
            });

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog whose request has not yet been answered, because the callback will skip
        // its own dismiss once mActivity is null.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The callback checks this field to know the fragment is destroyed.
        mActivity =null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // The "HomeToSchool" button shows listToSchool, the items filled from "downList" or
            // "list".
            case R.id.buttonHomeToSchool : adapterList = new ArrayList<>(listToSchool);
                                           routeReportAdapter.notifyDataSetChanged();
                                           break;
            // The "SchoolToHome" button shows listToHome, the items filled from "upList".
            case R.id.buttonSchoolToHome :  adapterList = new ArrayList<>(listToHome);
                                            routeReportAdapter.notifyDataSetChanged();
                                            break;
        }
    }

    /**
     * Reads the fragment's adapterList on every call, so assigning a new list and calling
     * notifyDataSetChanged is enough to switch what is shown.
     */
    final class RouteReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        RouteReportAdapter() {
            super();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row uses item_layout_route_report, and ReportItemViewHolder binds its two text
            // views once.
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_layout_route_report, parent, false);
            return new ReportItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // position is within adapterList because getItemCount reads the same list.
            final ChildRouteReport report = adapterList.get(position);
            final ReportItemViewHolder itemHolder = (ReportItemViewHolder) holder;
            // stopTime must hold decimal milliseconds or be empty; a non-numeric value makes
            // parseLong throw. It is formatted in the default time zone, so in UTC 3723000 shows as
            // 01:02:03.
            if (!TextUtils.isEmpty(report.getStopTime())) {
                itemHolder.timeView.setText(String.format("%1$tH:%1$tM:%1$tS",Long.parseLong(report.getStopTime())));
            } else {
                itemHolder.timeView.setText("");
            }
            if (!TextUtils.isEmpty(report.getMessage())) {
                itemHolder.messageView.setText(report.getMessage());
            } else {
                itemHolder.messageView.setText("");
            }
            // Green marks a true status; false, including a missing status, is shown in red.
            if (report.isStatus()) {
                itemHolder.messageView.setTextColor(getResources().getColor(R.color.message_green_dark));
            } else {
                itemHolder.messageView.setTextColor(getResources().getColor(R.color.error_red));
            }
        }

        @Override
        public int getItemCount() {
            // Reads the current adapterList, so the count follows each reassignment once
            // notifyDataSetChanged is called.
            return adapterList.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are just row positions, so they change when the list changes.
            return position;
        }

        /**
         * Caches the message and time views so binding does not search the row layout each time.
         */
        final class ReportItemViewHolder extends RecyclerView.ViewHolder {

            public CustomFontTextView messageView;
            public CustomFontTextView timeView;

            public ReportItemViewHolder(final View itemView) {
                super(itemView);
                messageView = itemView.findViewById(R.id.tvMessage);
                timeView = itemView.findViewById(R.id.tvTimeAtStop);
            }
        }
    }
}
