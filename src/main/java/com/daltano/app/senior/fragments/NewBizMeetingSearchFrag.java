/*
 * Shows a searchable list of meeting reports for one day, built from a server query and bound into
 * a RecyclerView of cards. onCreateView reads the caller's arguments, wires the search toggle, the
 * swipe refresh and the one-day date picker, and each of these triggers getData. getData posts the
 * date and filter fields, and its callback refills the list that the adapter shares by reference.
 * From a card the user can play audio after a storage permission check, open images, orders or
 * reassignment screens, change the approval status, or delete the route. The last tapped row is
 * kept in a field so the permission result can resume the media action later.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.s3.AmazonS3;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.upload.S3ClientProvider;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.model.BusinessModel;
import com.vehicle.app.vd.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBizMeetingSearchFrag extends CustomFragment {
    /**
     * Child picker that supplies the start and end times for every query; it is set to single-day
     * mode in initDateSelectionFrag.
     */
    DateRangeSelection dateSelectionFragment;
    /**
     * The same list instance that CardAdapter holds, so it is cleared and filled in place and
     * never replaced.
     */
    ArrayList<BusinessModel> businessModels;
    CardAdapter ca;
    View returnView;
    private GroupMember memberInfo;
    private String memberType;
    /**
     * Parent id from the arguments. It is sent with each query and compared with each row's parent
     * id to decide whether the approval, edit and delete controls appear.
     */
    long parId;
    String currentDate;
    /**
     * Set to null in onDestroy, and the network callbacks check it so they skip all UI work after
     * the fragment is destroyed.
     */
    AppCompatActivity mActivity;
    EditText et_employeeDetail, et_company_name, et_person_name;
    Button btn_search;
    /**
     * Holds the filter inputs. When it is visible, date changes do not reload, and the search
     * button runs the filtered query instead of opening the form.
     */
    View ll_user_input;
    /**
     * Row whose audio or images were last tapped. startDownloadService reads it, possibly only
     * after the permission dialog returns.
     */
    BusinessModel businessModel;
    /**
     * Non-null while an audio download is running, which makes further play taps do nothing until
     * onPostExecute clears it.
     */
    AsyncTask<String, String, String> downloadFileTask;
    /**
     * Query type sent as "type" in every request; it can be overridden by the "type" argument.
     */
    String type = "ALL";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a second call after the view is recreated returns the
        // same hierarchy and skips all setup below.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.meeting_search_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            // Bundle.getLong returns 0 when the key is absent, so the picker gets 0 unless a start
            // time was passed.
            Long startTime = 0L;
            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
                startTime = getArguments().getLong("startTime");
                memberType = getArguments().getString("memberType");
                // Callers that send no type (HomeActivity's meeting report) keep the "ALL" default.
                type = getArguments().getString("type", type);
                // Read with Bundle.get and cast; it stays null when absent, and then no memberId
                // is sent.
                memberInfo = (GroupMember) getArguments().get("memberInfo");
            }
            ll_user_input = returnView.findViewById(R.id.ll_user_input);
            // The filter form starts hidden, so the first load is driven by the date picker alone.
            ll_user_input.setVisibility(View.GONE);
            et_employeeDetail = returnView.findViewById(R.id.et_subject);
            et_company_name = returnView.findViewById(R.id.et_company_name);
            et_person_name = returnView.findViewById(R.id.et_person_name);
            btn_search = returnView.findViewById(R.id.btn_search);
            btn_search.setText(mActivity.getResources().getString(R.string.search_again));
            btn_search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The button works as a toggle: the first tap opens the form and empties the
                    // list, and a tap while the form is open runs the filtered query.
                    if (ll_user_input.getVisibility() == View.VISIBLE) {
                        getData(type, null);

                    } else {
                        ll_user_input.setVisibility(View.VISIBLE);
                        btn_search.setText(mActivity.getResources().getString(R.string.search));
                        // Clearing the list while the form opens means the "no record" view is
                        // shown until the search returns.
                        businessModels.clear();
                        notifyDataSetChanged();
                    }

                }
            });
            //get reference to recyclerView
            initRecyclerView(returnView);

            //set date range chooser
            initDateSelectionFrag(startTime);

        }
        return returnView;
    }

    private void initDateSelectionFrag(Long startTime) {
        // The picker calls save when a date is chosen, read to get its initial start time, and
        // write to show a message as a long toast.
        Recorder dateCallback = new Recorder() {
            @Override
            public void save(String date, long startTime, long endTime) {
                currentDate = date;
                // While the user is editing filters, a date change only records the date, and the
                // reload waits for the search button.
                if (ll_user_input.getVisibility() != View.VISIBLE) {
                    getData(type, null);
                }
            }

            @Override
            public Long read() {
                return startTime;
            }

            @Override
            public void write(String toast) {
                AppUtils.showToastWithDuration(mActivity, toast, Toast.LENGTH_LONG);
            }
        };

        dateSelectionFragment = (DateRangeSelection) getChildFragmentManager().findFragmentById(R.id.frag_date_selection);
        // Single-day mode: the interval is one day minus one millisecond, so 86,400,000 - 1 =
        // 86,399,999 ms and the end time falls in the same day as the start.
        dateSelectionFragment.setDateRangeEnabled(false);
        dateSelectionFragment.setInterval(TimeUnit.DAYS.toMillis(1) - 1);
        // Long.MAX_VALUE leaves no upper limit on selectable dates.
        dateSelectionFragment.setMaxDate(Long.MAX_VALUE);
        dateSelectionFragment.setDateChangeCallback(dateCallback);
    }

    private void initRecyclerView(View view) {
        // Keeps an existing list so that rows survive if this runs again, and the new adapter is
        // handed that same instance.
        if (businessModels == null) businessModels = new ArrayList<>();

        final RecyclerView recyclerView = view.findViewById(R.id.item_list);
        ca = new CardAdapter(businessModels);
        recyclerView.setAdapter(ca);
        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing the layout lets the response callback stop the refresh spinner. Other
                // callers pass null.
                getData(type, swipeLayout);
            }
        });
    }

    /**
     * Builds the request from the picker's range, the caller's ids and any non-empty filters,
     * shows a blocking progress dialog, and posts asynchronously. The callback updates the list
     * and then hides the spinner and dialog.
     */
    public void getData(String type, final SwipeRefreshLayout swipeLayout) {
        // Hides the keyboard so it does not stay over the results after a search tap.
        ViewUtils.hideKeyboard(returnView);
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);

        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        com.daltano.app.familyhawkutil.ApiClient.ResponseCallback2 meetingReportCallback;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", parId);
            jsonObject.put("requesterId", ChildPreferences.getInstance(mActivity).getParentId());
            jsonObject.put("startTime", dateSelectionFragment.getStartDate());
            jsonObject.put("endTime", dateSelectionFragment.getEndDate());
            // The day name is derived from the start date, which in single-day mode is the only
            // day queried.
            jsonObject.put("day", AppUtils.getDayName(dateSelectionFragment.getStartDate()));
            jsonObject.put("type", type);
            jsonObject.put("buildType", getString(R.string.build_type));
            if (memberInfo != null) {
                jsonObject.put("memberId", memberInfo.getMemberId());
            }
            jsonObject.put("memberType", memberType);
            // Filters are sent only when the field has text, so an empty field adds no key to the
            // request.
            if (!TextUtils.isEmpty(et_company_name.getText().toString())) {
                jsonObject.put("companyName", et_company_name.getText().toString());
            }
            if (!TextUtils.isEmpty(et_person_name.getText().toString())) {
                jsonObject.put("personName", et_person_name.getText().toString());

            }
            if (!TextUtils.isEmpty(et_employeeDetail.getText().toString())) {
                jsonObject.put("employeeDetail", et_employeeDetail.getText().toString());

            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }

        meetingReportCallback = new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // All UI work, including dismissing the dialog, is skipped when the fragment was
                // destroyed before the reply arrived.
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {

                        // A success with a null body leaves the list as it was, but the spinner
                        // and dialog are still cleared below.
                        if (response.body != null) {

                            checkJsonAndFillAdapter(response.body);

                            notifyDataSetChanged();
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
        apiClient.post("https://server.example/get-meeting-report", jsonObject, meetingReportCallback);
    }

    /**
     * Populate the model data set from the json string, by parsing it
     *
     * @param jsonString - response from the server converted to string
     */
    private void checkJsonAndFillAdapter(String jsonString) {
        // The list is cleared first, so a reply with no "payLoad" or with malformed JSON ends up
        // as an empty list and shows the "no record" view.
        businessModels.clear();
        try {
            JSONObject jsonRoot = new JSONObject(jsonString);
            if (jsonRoot.has("payLoad")) {
                JSONArray jsonArray = jsonRoot.getJSONArray("payLoad");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BusinessModel businessModel = new BusinessModel();
                    // Each array element fills one BusinessModel, and rows keep the server's
                    // order.
                    businessModel.populate(jsonObject);
                    businessModels.add(businessModel);
                }
                // When there are results the form is closed and the button goes back to "search
                // again". With zero results the form keeps its current state, so the user can
                // adjust the filters.
                if (businessModels.size() > 0) {
                    ll_user_input.setVisibility(View.GONE);
                    btn_search.setText(mActivity.getResources().getString(R.string.search_again));
                }
            }

        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
    }

    private void notifyDataSetChanged() {
        // Also toggles the empty view, so every caller that changes the list goes through here
        // rather than calling the adapter directly.
        if (ca != null) {
            ca.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {
        View emptyView = returnView.findViewById(R.id.layout_no_record_found);
        // The empty view is shown only for an existing, empty list. A null list hides it.
        if (businessModels != null && businessModels.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        //NA
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewUtils.hideKeyboard(returnView);
        // Cleared after the keyboard is hidden, and later callbacks see null and do nothing.
        mActivity = null;
    }

    /**
     * Plays a recording by opening a cached copy from the voices folder when one exists, or else
     * by downloading it on a background thread first. The file name is the last segment of the URI
     * path; a path "/a/b/rec.m4a" gives "rec.m4a".
     */
    private void downLoadAndPlayAudioFile(String audioPath, BusinessModel businessModel) {
        // At most one download runs at a time, and taps during a download are ignored, even for a
        // cached file.
        if (downloadFileTask == null) {
            final String uri;
            String fileName = null;
            uri = Uri.parse(audioPath).getPath();
            String[] names = uri.split("/");
            if (names != null && names.length > 0) {
                fileName = names[names.length - 1];
                File file = new File(AppUtils.getVoicesDir(), fileName);
                // A file already in the voices folder is opened at once and no task is created.
                if (file.exists()) {
                    AppUtils.openVideoFile(mActivity, file.getAbsolutePath());
                    return;
                }
            }
            final String finalFileName = fileName;
            downloadFileTask = new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... strings) {
                    // Returns the saved file's path, or null if anything fails, and onPostExecute
                    // treats null as "play nothing".
                    return downloadAudio();
                }

                @Override
                protected void onPostExecute(String audioPath) {
                    super.onPostExecute(audioPath);
                    // A failed or empty result opens nothing and shows no message, but the task
                    // field is still cleared below so the next tap can retry.
                    if (!TextUtils.isEmpty(audioPath)) {
                        File audio = new File(audioPath);
                        if (audio.exists()) {
                            AppUtils.openVideoFile(mActivity, audio.getAbsolutePath());
                        }
                    }
                    downloadFileTask = null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                private String downloadAudio() {
                    // Raises this worker thread's priority slightly for the transfer.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
                    MyApplication application = MyApplication.getInstance();
                    if (application == null) {
                        return null;
                    }
                    try {

                        if (AppUtils2.isNetworkConnected(application)) {
                            // Thread.interrupted also clears the interrupt flag, and an
                            // interrupted task returns null without downloading.
                            if (!Thread.interrupted()) {
                                // The open type chosen by the tap handler selects the source: this
                                // branch reads through the S3 client using the parsed URI path,
                                // and the next reads the stored audio path through
                                // ApiClient.openStream.
                                if (businessModel.getOpenMediaType() == AppConstants.SensorIdConstants.ID_TWO - 1) {

                                    AmazonS3 client = S3ClientProvider.getClient();
                                    // No file name or no S3 client means no download and a null
                                    // result.
                                    if (!TextUtils.isEmpty(finalFileName) && client != null) {
                                        File audiofile = AppUtils.copyStreamToFile(AppUtils.downloadS3Stream(client, uri), AppUtils.getVoicesDir(), finalFileName);
                                        if (audiofile != null && audiofile.exists()) {
                                            return audiofile.getAbsolutePath();
                                        }
                                    }
                                } else if (businessModel.getOpenMediaType() == AppConstants.SensorIdConstants.ID_FOUR - 1) {
                                    File audiofile = AppUtils.copyStreamToFile(ApiClient.openStream(businessModel.getAudioFilePath()), AppUtils.getVoicesDir(), finalFileName);
                                    if (audiofile != null && audiofile.exists()) {
                                        return audiofile.getAbsolutePath();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            downloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs the pending media action for businessModel once storage permissions are held. With
     * askPermission set it requests the missing ones and returns, and the permission callback
     * calls back in.
     */
    private void startDownloadService(boolean askPermission, boolean startService) {
        if (askPermission) {
            //if permission not already granted then ask for permission
            Set<String> permissions = new HashSet<>();
            if (!AppUtils3.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!AppUtils3.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On devices below API 23 nothing is requested while permissions are missing,
                    // and the method simply returns.
                    requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
                }
                return;
            }
            // Both permissions are already held, so the action proceeds as if startService had
            // been passed.
            startService = true;
        }

        if (startService) {

            if (businessModel != null) {
                // The open type decides the action: the two audio types download and play, the
                // image type opens the image viewer, and any other value does nothing.
                if (businessModel.getOpenMediaType() == AppConstants.SensorIdConstants.ID_TWO - 1 || businessModel.getOpenMediaType() == AppConstants.SensorIdConstants.ID_FOUR - 1) {
                    // The row is marked before the download starts. The call happens even when the
                    // file is already cached.
                    businessModel.markDownloaded(true);
                    downLoadAndPlayAudioFile(businessModel.getAudioFilePath(), businessModel);
                } else if (businessModel.getOpenMediaType() == AppConstants.SensorIdConstants.ID_THREE - 1) {
                    goToViewImagesBizFrag((ArrayList<String>) businessModel.getImages());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and the call goes back through the permission check,
        // so the action runs only if both permissions are now held.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownloadService(true, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the reassignment screen, which uses this request code,
        // reloads the list.
        if (requestCode == 685 && Activity.RESULT_OK == resultCode) {
            getData(type, null);
        }
    }

    private void goToViewImagesBizFrag(ArrayList<String> images) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewImagesBizFrag.class.getSimpleName());
        intent.putExtra("title", "Images");
        intent.putExtra("imageList", images);
        // This screen receives the stored requester id, while the order and reassignment screens
        // receive parId.
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        startActivityForResult(intent, 100);
    }

    private void goToViewOrderListFrag(BusinessModel businessModel) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewOrderListFrag.class.getSimpleName());
        intent.putExtra("parentId", parId);
        // Falls back to a generic title when the row has no company name, so a row for company
        // "Acme" is titled "Acme's Orders".
        intent.putExtra("title", TextUtils.isEmpty(businessModel.getCompanyName()) ? "View orders" : businessModel.getCompanyName() + "'s Orders");
        intent.putExtra("businessModel", businessModel);
        startActivityForResult(intent, 100);
    }

    private void goToSingleRouteReassignmentFrag(BusinessModel businessModel) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", SingleRouteReassignmentFrag.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", TextUtils.isEmpty(businessModel.getCompanyName()) ? "Meeting reassignment" : businessModel.getCompanyName() + "'s reassignment");
        intent.putExtra("businessModel", businessModel);
        startActivityForResult(intent, 685);
    }

    /**
     * Binds each BusinessModel to a card. Since cards are recycled, every view state and listener
     * must be set again for each position.
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<BusinessModel> items;

        public CardAdapter(ArrayList<BusinessModel> list) {
            items = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the activity's inflater, so it relies on mActivity being non-null while the
            // list is displayed.
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_new_biz_meeting, parent, false);
            return new HeadHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Employee, check-in and check-out texts are cleared when no value exists. Every
            // other field is set or hidden in both branches.
            final BusinessModel model = items.get(position);
            final HeadHolder headHolder = (HeadHolder) holder;
            if (!TextUtils.isEmpty(model.getEmployeeDetail())) {
                headHolder.employeeText.setText(model.getEmployeeDetail());
            } else {
                headHolder.employeeText.setText("");
            }

            if (TextUtils.isEmpty(model.getSubject())) {
                headHolder.subjectLayout.setVisibility(View.GONE);
            } else {
                headHolder.subjectText.setText(model.getSubject());
                headHolder.subjectLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(model.getCompanyName())) {
                headHolder.companyLayout.setVisibility(View.GONE);
            } else {
                headHolder.companyNameText.setText(model.getCompanyName());
                headHolder.companyLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(model.getPersonName())) {
                headHolder.personLayout.setVisibility(View.GONE);
            } else {
                headHolder.personNameText.setText(model.getPersonName());
                headHolder.personLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(model.getSummary())) {
                headHolder.summaryLayout.setVisibility(View.GONE);
            } else {
                headHolder.summaryText.setText(model.getSummary());
                headHolder.summaryLayout.setVisibility(View.VISIBLE);
            }

            if (model.getCheckInTime() > 0) {
                // Uses a fixed US-locale pattern with two spaces between the date and the time,
                // and a zero or negative time shows an empty text.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy  HH:mm", Locale.US);
                headHolder.startTimeText.setText(sdf.format(new Date(model.getCheckInTime())));

            } else {
                headHolder.startTimeText.setText("");
            }
            if (model.getCheckOutTime() > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy  HH:mm", Locale.US);
                headHolder.endTimeText.setText(sdf.format(new Date(model.getCheckOutTime())));

            } else {
                headHolder.endTimeText.setText("");
            }

            // A location counts as present when either coordinate is nonzero. A point at
            // latitude 0, longitude 0 shows the "off" icon and has no tap action.
            if (model.getCheckInLatitude() != 0 || model.getCheckInLongitude() != 0) {
                headHolder.startLocationText.setText(mActivity.getResources().getString(R.string.icon_location));
                headHolder.startLocationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The formatted check-in time text is passed as the map label, so it is
                        // blank when no check-in time exists.
                        AppUtils3.showLocationOnMap(mActivity, model.getCheckInLatitude(), model.getCheckInLongitude(), headHolder.startTimeText.getText().toString());
                    }
                });
            } else {
                headHolder.startLocationText.setText(mActivity.getResources().getString(R.string.icon_location_off));
                headHolder.startLocationLayout.setOnClickListener(null);
            }
            if (model.getCheckOutLatitude() != 0 || model.getCheckOutLongitude() != 0) {
                headHolder.endLocationText.setText(mActivity.getResources().getString(R.string.icon_location));
                headHolder.endLocationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils3.showLocationOnMap(mActivity, model.getCheckOutLatitude(), model.getCheckOutLongitude(), headHolder.endTimeText.getText().toString());
                    }
                });
            } else {
                headHolder.endLocationText.setText(mActivity.getResources().getString(R.string.icon_location_off));
                headHolder.endLocationLayout.setOnClickListener(null);
            }
            if (TextUtils.isEmpty(model.getAudioFilePath())) {
                headHolder.audioLayout.setVisibility(View.GONE);
            } else {
                headHolder.audioLayout.setVisibility(View.VISIBLE);
                headHolder.audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the tapped row in the fragment so that startDownloadService can
                        // act on it, including after a permission dialog.
                        businessModel = model;
                        // A meeting media type one below ID_TWO or ID_FIVE is opened through the
                        // S3 branch, and any other type uses the direct stream branch.
                        if (model.getMeetingMediaType() == AppConstants.SensorIdConstants.ID_TWO - 1 || model.getMeetingMediaType() == AppConstants.SensorIdConstants.ID_FIVE - 1) {
                            model.setOpenMediaType(AppConstants.SensorIdConstants.ID_TWO - 1);
                        } else {
                            model.setOpenMediaType(AppConstants.SensorIdConstants.ID_FOUR - 1);
                        }
                        startDownloadService(true, false);
                    }
                });

            }
            // Shows the pending label in place of the play icon while the model reports a download
            // in progress.
            if (model.isDownloading()) {
                headHolder.playText.setText(mActivity.getString(R.string.download_pending));
            } else {
                headHolder.playText.setText(mActivity.getString(R.string.icon_play));
            }
            // getImages is expected to be non-null here; an empty list hides the images entry.
            if (model.getImages().isEmpty()) {
                headHolder.imagesLayout.setVisibility(View.GONE);
            } else {
                headHolder.imagesLayout.setVisibility(View.VISIBLE);
                headHolder.imagesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        businessModel = model;
                        model.setOpenMediaType(AppConstants.SensorIdConstants.ID_THREE - 1);
                        startDownloadService(true, false);

                    }
                });
            }
            if (TextUtils.isEmpty(model.getCallSid())) {
                headHolder.approvalStatusLayout.setVisibility(View.GONE);
            } else {
                headHolder.approvalStatusLayout.setVisibility(View.VISIBLE);
                headHolder.approvalStatusText.setText(model.getCallSid());
                // The status can be edited only for rows owned by a nonzero parent that differs
                // from the one this screen was opened for.
                if (model.getParentId() != 0 && model.getParentId() != parId) {
                    headHolder.editStatusButton.setVisibility(View.VISIBLE);
                    headHolder.editStatusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog starts with the first status checked and has no selection
                            // listener, so the choice is read when OK is pressed.
                            new AlertDialog.Builder(mActivity).setTitle(R.string.select).setSingleChoiceItems(R.array.approval_status, 0, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The first item sends status 1 and any other item sends 2,
                                    // and the row is updated only after the server confirms.
                                    if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 0) {
                                        sendDataToServer(model, 1);
                                    } else {
                                        sendDataToServer(model, 2);
                                    }
                                }
                            }).show();
                        }
                    });
                } else {
                    headHolder.editStatusButton.setVisibility(View.GONE);
                }
            }
            if (TextUtils.isEmpty(model.getApprovalStatus())) {
                headHolder.statusLayout.setVisibility(View.GONE);
            } else {
                headHolder.statusLayout.setVisibility(View.VISIBLE);
                headHolder.statusText.setText(model.getApprovalStatus());
            }
            // A report time of zero hides the schedule row.
            if (model.getReportTime() == 0) {
                headHolder.scheduleTimeLayout.setVisibility(View.GONE);
            } else {
                headHolder.scheduleTimeLayout.setVisibility(View.VISIBLE);
                headHolder.scheduleTimeText.setText(AppUtils.formatDateWithOptionalTime(model.getReportTime()));
            }
            if (model.hasOrder()) {
                headHolder.ordersLayout.setVisibility(View.VISIBLE);
                headHolder.ordersLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToViewOrderListFrag(model);
                    }
                });
            } else {
                headHolder.ordersLayout.setVisibility(View.GONE);
            }
            // Reassign and delete are offered only on rows from another nonzero parent whose
            // approval status text equals PENDING.
            if (model.getParentId() != 0 && model.getParentId() != parId && !TextUtils.isEmpty(model.getApprovalStatus()) && model.getApprovalStatus().equals(AppConstants.CheckInStatus.PENDING.toString())) {
                headHolder.editEmployeeButton.setVisibility(View.VISIBLE);
                headHolder.editEmployeeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToSingleRouteReassignmentFrag(model);
                    }
                });
                headHolder.deleteButton.setVisibility(View.VISIBLE);
                headHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // permanent is always false from this button.
                        sendDeleteRouteToServer(model, false);
                    }
                });
            } else {
                headHolder.editEmployeeButton.setVisibility(View.GONE);
                headHolder.deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Finds every view once per recycled card, so binding only sets values and listeners.
         */
        public class HeadHolder extends RecyclerView.ViewHolder {
            public TextView startTimeText, endTimeText;
            TextView startLocationText, endLocationText;
            public TextView employeeText, subjectText, companyNameText, personNameText, summaryText;

            public TextView playText;
            View startLocationLayout, endLocationLayout, audioLayout, imagesLayout, summaryLayout, personLayout, companyLayout, subjectLayout;
            View editEmployeeButton, deleteButton, editStatusButton;
            View approvalStatusLayout, ordersLayout, scheduleTimeLayout, statusLayout;
            TextView approvalStatusText, scheduleTimeText, statusText;


            public HeadHolder(View itemView) {
                super(itemView);
                startTimeText = itemView.findViewById(R.id.tv_time_start);
                endTimeText = itemView.findViewById(R.id.tv_time_end);
                startLocationText = itemView.findViewById(R.id.tv_map_start_loc);
                endLocationText = itemView.findViewById(R.id.tv_map_end_loc);

                employeeText = itemView.findViewById(R.id.tv_employee);
                subjectText = itemView.findViewById(R.id.tv_subject);
                companyNameText = itemView.findViewById(R.id.tv_company_name);
                personNameText = itemView.findViewById(R.id.tv_person_name);
                summaryText = itemView.findViewById(R.id.tv_summary);
                playText = itemView.findViewById(R.id.tv_play);
                approvalStatusText = itemView.findViewById(R.id.tv_approval_status);
                scheduleTimeText = itemView.findViewById(R.id.tv_schedule_time);
                statusText = itemView.findViewById(R.id.tv_status);

                startLocationLayout = itemView.findViewById(R.id.ll_start_loc);
                endLocationLayout = itemView.findViewById(R.id.ll_end_loc);
                audioLayout = itemView.findViewById(R.id.ll_audio);
                imagesLayout = itemView.findViewById(R.id.ll_images);
                summaryLayout = itemView.findViewById(R.id.ll_summary);
                personLayout = itemView.findViewById(R.id.ll_person);
                companyLayout = itemView.findViewById(R.id.ll_company);
                subjectLayout = itemView.findViewById(R.id.ll_subject);
                approvalStatusLayout = itemView.findViewById(R.id.ll_approval_status);
                ordersLayout = itemView.findViewById(R.id.ll_orders);
                scheduleTimeLayout = itemView.findViewById(R.id.ll_schedule_time);
                statusLayout = itemView.findViewById(R.id.ll_status);
                editEmployeeButton = itemView.findViewById(R.id.btn_edit_employee);
                deleteButton = itemView.findViewById(R.id.btn_delete);
                editStatusButton = itemView.findViewById(R.id.btn_edit_status);

            }
        }
    }

    /**
     * Sends a new approval status for one meeting. On a "SUCCESS" status in the reply, the model
     * takes the status as its ordinal and the list is redrawn.
     */
    final void sendDataToServer(BusinessModel businessModel, int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("meetingId", businessModel.getMeetingId());
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.ResponseCallback2 approvalCallback = new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body);
                            // The server's status is compared without regard to case. Without it,
                            // an "err.errorMessage" is shown when present, and otherwise nothing
                            // happens.
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                AppUtils.showToastWithDuration(mActivity, "Successfully configured", Toast.LENGTH_SHORT);
                                businessModel.setApprovalStatusOrdinal(status);
                                notifyDataSetChanged();
                            } else if (jsonObject.has("err")) {
                                JSONObject errorObject = jsonObject.getJSONObject("err");
                                if (errorObject.has("errorMessage")) {
                                    String message = errorObject.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, message, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                    }
                }
            }
        };
        ApiClient.getInstance(mActivity).post("https://server.example/update-meeting-approval-status", jsonObject, approvalCallback);
    }

    /**
     * Deletes the route for one meeting and, once the server confirms success, removes that same
     * model instance from the shared list.
     */
    private void sendDeleteRouteToServer(BusinessModel businessModel, boolean permanent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("meetingId", businessModel.getMeetingId());
            jsonObject.put("routeId", businessModel.getRouteId());
            jsonObject.put("permanent", permanent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.ResponseCallback2 deleteRouteCallback = new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body);
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                AppUtils.showToastWithDuration(mActivity, "Successfully configured", Toast.LENGTH_SHORT);
                                // Removal finds the row by equality with the bound model, and the
                                // redraw then shows the "no record" view if the list is now empty.
                                businessModels.remove(businessModel);
                                notifyDataSetChanged();
                            } else if (jsonObject.has("err")) {
                                JSONObject errorObject = jsonObject.getJSONObject("err");
                                if (errorObject.has("errorMessage")) {
                                    String message = errorObject.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, message, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                    }
                }
            }
        };
        ApiClient.getInstance(mActivity).post("https://server.example/delete-route", jsonObject, deleteRouteCallback);
    }

}
