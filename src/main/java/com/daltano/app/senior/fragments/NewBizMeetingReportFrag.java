/*
 * Lists the business meeting records that the backend returns for the parent account over a chosen
 * time range, and lets the user fetch the audio file attached to a record. A child date picker
 * reports a start and end time through a Recorder callback. getData posts that range to the
 * backend and parses the reply into businessModels, which is the same list the CardAdapter
 * renders, and then shows or hides the empty-state layout. Tapping a row's audio area stores that
 * row in businessModel, checks storage permissions and, once they are granted, downloads the file
 * from S3 into the voices directory. The S3 credentials are fetched from the backend just before
 * each download. onDestroy clears mActivity, and the API callback checks it before it touches any
 * view.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.upload.S3ClientProvider;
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

public class NewBizMeetingReportFrag extends CustomFragment {
    /**
     * Inflated once and reused, so a recreated view keeps its list and picker wiring instead of
     * rebuilding them.
     */
    View returnView;
    AppCompatActivity mActivity;
    /**
     * Start of the range last chosen in the date picker, written by the Recorder save callback.
     */
    long startTime;
    /**
     * The adapter holds the same ArrayList instance as businessModels. The list is cleared and
     * refilled in place, so assigning a new list to businessModels would leave the adapter showing
     * the old one.
     */
    CardAdapter cardAdapter;
    /**
     * Row whose audio area was tapped last. It is kept in a field so the download can continue
     * after the asynchronous permission dialog returns.
     */
    BusinessModel businessModel;
    ArrayList<BusinessModel> businessModels;
    /**
     * Non-null while a download runs, which makes downLoadAndPlayAudioFile ignore further taps
     * until onPostExecute resets it.
     */
    AsyncTask<String, String, String> downloadFileTask;
    /**
     * Latest loading dialog, kept so onDestroy can dismiss it if a request is still pending.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.new_bizz_attendance, container, false);
            mActivity = (AppCompatActivity) getActivity();
            // Missing arguments fall back to 0. The value only reaches the picker through
            // Recorder.read.
            Long initialStartTime = getArguments() != null ? getArguments().getLong("startTime") : 0l;
            // Runs before the picker is wired, so cardAdapter and businessModels exist before any
            // date callback can reach getData and refill them.
            initRecyclerView(returnView);
            initDateSelectionFrag(initialStartTime);
        }
        return returnView;
    }

    private void initDateSelectionFrag(Long initialStartTime) {
        // Bridges the picker and this fragment. read supplies the initial start time, save
        // receives the chosen range and starts the request, and write shows picker messages as a
        // long toast.
        Recorder callback = new Recorder() {
            @Override
            public void write(String message) {
                AppUtils.showToastWithDuration(mActivity, message, Toast.LENGTH_LONG);
            }

            @Override
            public void save(final String digest, long startTime, long endTime) {
                // Qualified with the outer class because the startTime parameter shadows the
                // field.
                NewBizMeetingReportFrag.this.startTime = startTime;
                getData(startTime, endTime);
            }

            @Override
            public Long read() {
                return initialStartTime;
            }
        };

        DateSelectionFragment frag_date_selection = (DateSelectionFragment) getChildFragmentManager().findFragmentById(R.id.frag_dateselection);
        // 86,400,000 ms minus 1,000 gives 86,399,000 ms, that is 23 h 59 min 59 s, so a range
        // stays inside one day.
        frag_date_selection.setInterval(TimeUnit.DAYS.toMillis(1) - 1000); //Max 1 days
        frag_date_selection.setErrorMessage("Member was not part of the group");
        frag_date_selection.setDateChangeCallback(callback);
    }

    private void initRecyclerView(View returnView) {
        // Created only when null, so a rebuilt view keeps the rows it already has.
        if (businessModels == null) businessModels = new ArrayList<>();
        RecyclerView rvFeature = returnView.findViewById(R.id.rcv_attendance_report);
        LinearLayoutManager llmFeature = new LinearLayoutManager(mActivity);
        llmFeature.setOrientation(LinearLayoutManager.VERTICAL);
        rvFeature.setLayoutManager(llmFeature);
        cardAdapter = new CardAdapter(businessModels);
        rvFeature.setAdapter(cardAdapter);
    }

    public void getData(long startTime, long endTime) {
        // A new dialog is made on every call. The callback dismisses this local copy, while the
        // field always points at the latest dialog for onDestroy.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        this.progressDialog = progressDialog;
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        // The body carries the parent id, the range, a fixed CHECKEDOUT type and the day name of
        // startTime. A failing put is only logged, and the request is still sent with the keys
        // added so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("type", "CHECKEDOUT");
            jsonObject.put("day", AppUtils.getDayName(startTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://api.backend.example/new-bizz-report", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                // mActivity is null after onDestroy, so a response that arrives later is dropped
                // without touching views.
                if (mActivity != null) {
                    // Three outcomes are handled. A success with a body refills and redraws the
                    // list, FAILURE shows the server's message, and a null response or any other
                    // status shows the generic server message.
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (apiResponse.body != null) {
                            // The list is parsed before notifyDataSetChanged, so the adapter and
                            // the empty-state check both see the new rows.
                            checkJsonAndFillAdapter(apiResponse.body);
                            progressDialog.dismiss();
                            notifyDataSetChanged();
                        }
                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    private void checkJsonAndFillAdapter(String jsonStr) {
        // Cleared first so rows never pile up across ranges. A reply without payLoad or list
        // leaves the list empty, and a parse error midway keeps only the rows read before it.
        businessModels.clear();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("payLoad")) {
                JSONObject payload = jsonObject.getJSONObject("payLoad");
                if (payload.has("list")) {
                    JSONArray jsonArray = payload.getJSONArray("list");
                    // Each array element becomes one BusinessModel, filled by populate and added
                    // in array order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject bObj = jsonArray.getJSONObject(i);
                        BusinessModel businessModel = new BusinessModel();
                        businessModel.populate(bObj);
                        businessModels.add(businessModel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void notifyDataSetChanged() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
            // The empty-state view is updated only after the adapter is notified, so both reflect
            // the same list.
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {
        View lay_no_track_found = returnView.findViewById(R.id.layout_no_record_found);
        // A null list counts as having records and hides the layout. Only an empty list shows it.
        if (businessModels != null && businessModels.isEmpty()) {
            lay_no_track_found.setVisibility(View.VISIBLE);
        } else {
            lay_no_track_found.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying attached to the window after the fragment
        // is gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clearing this is what makes a pending API callback return early.
        mActivity = null;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Inner (non-static) class, so rows can use mActivity and can set businessModel and call
     * startDownloadService on the fragment. It has a single view type, HeadHolder.
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<BusinessModel> items;

        public CardAdapter(ArrayList<BusinessModel> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the activity's inflater, so it needs the fragment to be attached.
            View v = mActivity.getLayoutInflater().inflate(R.layout.item_new_biz_meeting, parent, false);
            return new HeadHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final BusinessModel model = items.get(position);
            final HeadHolder holder = (HeadHolder) viewHolder;
            // Every field sets both its filled and its empty state because holders are recycled.
            // Without the else branches, a row would keep the text or visibility of the row bound
            // before it.
            if (!TextUtils.isEmpty(model.getEmployeeDetail())) {
                holder.employee.setText(model.getEmployeeDetail());
            } else {
                holder.employee.setText("");
            }
            if (TextUtils.isEmpty(model.getSubject())) {
                holder.subjectLayout.setVisibility(View.GONE);
            } else {
                holder.subject.setText(model.getSubject());
                holder.subjectLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(model.getCompanyName())) {
                holder.companyLayout.setVisibility(View.GONE);
            } else {
                holder.companyName.setText(model.getCompanyName());
                holder.companyLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(model.getPersonName())) {
                holder.personLayout.setVisibility(View.GONE);
            } else {
                holder.personName.setText(model.getPersonName());
                holder.personLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(model.getSummary())) {
                holder.summaryLayout.setVisibility(View.GONE);
            } else {
                holder.summary.setText(model.getSummary());
                holder.summaryLayout.setVisibility(View.VISIBLE);
            }
            // Only positive times count as set. A value of 0 leaves the field blank; otherwise it
            // is formatted as day-month-year, two spaces, then 24-hour time.
            if (model.getCheckInTime() > 0) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy  HH:mm", Locale.US);
                holder.timeStart.setText(formatter.format(new Date(model.getCheckInTime())));
            } else {
                holder.timeStart.setText("");
            }
            if (model.getCheckOutTime() > 0) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy  HH:mm", Locale.US);
                holder.timeEnd.setText(formatter.format(new Date(model.getCheckOutTime())));
            } else {
                holder.timeEnd.setText("");
            }
            // Only the pair (0, 0) counts as having no location. Latitude 0 with longitude 77.5
            // still shows the icon and opens the map.
            if (model.getCheckInLatitude() != 0 || model.getCheckInLongitude() != 0) {
                holder.mapStartLoc.setText(mActivity.getResources().getString(R.string.icon_location));
                holder.startLocLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map label is the formatted start time that is currently shown in
                        // this row.
                        AppUtils3.showLocationOnMap(mActivity, model.getCheckInLatitude(), model.getCheckInLongitude(), holder.timeStart.getText().toString());
                    }
                });
            } else {
                holder.mapStartLoc.setText(mActivity.getResources().getString(R.string.icon_location_off));
                // Clearing the listener stops a recycled row from opening the previous row's
                // location.
                holder.startLocLayout.setOnClickListener(null);
            }
            if (model.getCheckOutLatitude() != 0 || model.getCheckOutLongitude() != 0) {
                holder.mapEndLoc.setText(mActivity.getResources().getString(R.string.icon_location));
                holder.endLocLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils3.showLocationOnMap(mActivity, model.getCheckOutLatitude(), model.getCheckOutLongitude(), holder.timeEnd.getText().toString());
                    }
                });
            } else {
                holder.mapEndLoc.setText(mActivity.getResources().getString(R.string.icon_location_off));
                holder.endLocLayout.setOnClickListener(null);
            }
            // With no audio path, the layout is hidden. Any listener from an earlier binding stays
            // on it but cannot be tapped while the layout is gone.
            if (TextUtils.isEmpty(model.getAudioFilePath())) {
                holder.audioLayout.setVisibility(View.GONE);
            } else {
                holder.audioLayout.setVisibility(View.VISIBLE);
                holder.audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before the permission check so the permission-result path finds
                        // the same row.
                        businessModel = model;
                        startDownloadService(true, false);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up every child view once per inflated row, so binding only sets values.
         */
        public class HeadHolder extends RecyclerView.ViewHolder {
            public TextView timeStart, timeEnd, employee, subject, companyName, personName, summary;
            View startLocLayout, endLocLayout, audioLayout, summaryLayout, personLayout, companyLayout, subjectLayout;
            TextView mapStartLoc, mapEndLoc;

            public HeadHolder(View v) {
                super(v);
                timeStart = v.findViewById(R.id.tv_time_start);
                timeEnd = v.findViewById(R.id.tv_time_end);
                mapStartLoc = v.findViewById(R.id.tv_map_start_loc);
                mapEndLoc = v.findViewById(R.id.tv_map_end_loc);
                employee = v.findViewById(R.id.tv_employee);
                subject = v.findViewById(R.id.tv_subject);
                companyName = v.findViewById(R.id.tv_company_name);
                personName = v.findViewById(R.id.tv_person_name);
                summary = v.findViewById(R.id.tv_summary);
                startLocLayout = v.findViewById(R.id.ll_start_loc);
                endLocLayout = v.findViewById(R.id.ll_end_loc);
                audioLayout = v.findViewById(R.id.ll_audio);
                summaryLayout = v.findViewById(R.id.ll_summary);
                personLayout = v.findViewById(R.id.ll_person);
                companyLayout = v.findViewById(R.id.ll_company);
                subjectLayout = v.findViewById(R.id.ll_subject);
            }
        }
    }

    /**
     * Takes the last path segment as the local file name. If that file already exists in the
     * voices directory, it shows its path and skips the network.
     */
    private void downLoadAndPlayAudioFile(String filepath) {
        if (downloadFileTask == null) { //No download in progress
            String fileName = null;
            Uri uri = Uri.parse(filepath);
            String path = uri.getPath();
            uri.getPathSegments();
            // For example, the path "/voices/rec1.m4a" splits into "", "voices" and "rec1.m4a", so
            // fileName is "rec1.m4a".
            String[] dirs = path.split("/");
            if (dirs != null && dirs.length > 0) {
                fileName = dirs[dirs.length - 1];
                File audioFile = new File(AppUtils.getVoicesDir(), fileName);
                if (audioFile.exists()) {
                    AppUtils.showToast(mActivity, audioFile.getAbsolutePath());
                    return;
                }
            }
            // Copied into a final local so the anonymous task can read it.
            final String audioFileName = fileName;
            downloadFileTask = new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String[] params) {
                    return (downloadInBackground());
                }

                @Override
                protected void onPostExecute(String filePath) {
                    super.onPostExecute(filePath);
                    // The path is shown only when a file came back and exists. downloadFileTask is
                    // reset after every run, successful or not, so the next tap can start a new
                    // download.
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            AppUtils.showToast(mActivity, file.getAbsolutePath());
                        }
                    }
                    downloadFileTask = null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                private String downloadInBackground() {
                    // Raises this worker thread's priority a little so the download is not
                    // starved.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
                    MyApplication application = MyApplication.getInstance();
                    // Uses the application context rather than mActivity, so the background work
                    // does not depend on the fragment still being alive.
                    if (application == null) return null;
                    if (AppUtils2.isNetworkConnected(application)) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("parentId", ChildPreferences.getInstance(application).getParentId());
                            ApiClient.getInstance(application);
                            // A synchronous call is used because this already runs off the main
                            // thread.
                            String status = ApiClient.postSync(application, "https://api.backend.example/admin/get-project-info-new", jsonObject);
                            JSONObject answer = new JSONObject(status);
                            String awsId = null, awsKey = null;
                            // Credentials are taken only when status equals SUCCESS (ignoring
                            // case) and payLoad holds the keys. Otherwise they stay null, and the
                            // next check returns null.
                            if (answer.has("status")) {
                                // The response carries credentials, so only the status is logged
                                Logger.logDebug("gd image processing", "---------->" + answer.getString("status"));
                                if (answer.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    if (answer.has("payLoad")) {
                                        JSONObject payloadObj = answer.getJSONObject("payLoad");
                                        if (payloadObj.has("awsId")) {
                                            awsId = payloadObj.getString("awsId");
                                        }
                                        if (payloadObj.has("awsKey")) {
                                            awsKey = payloadObj.getString("awsKey");
                                        }
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(awsId) || TextUtils.isEmpty(awsKey)) return null;
                            // Thread.interrupted also clears the interrupt flag. The task stops
                            // here before creating a client if it was interrupted.
                            if (Thread.interrupted()) return null;
                            AmazonS3Client client = getS3Client(awsId, awsKey);
                            if (!TextUtils.isEmpty(audioFileName)) {
                                // The S3 object is read from the URI's path and saved under
                                // audioFileName in the voices directory. A null or missing file
                                // falls through to return null.
                                File outputFile = AppUtils.copyStreamToFile(AppUtils.downloadS3Stream(client, path), AppUtils.getVoicesDir(), audioFileName);
                                if (outputFile != null && outputFile.exists()) {
                                    return (outputFile.getAbsolutePath());
                                }
                            }

                        } catch (Exception e) {
                            // Any failure, from JSON to S3 or I/O, ends with null, which
                            // onPostExecute treats as no file.
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            };
            // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
            // serial executor.
            downloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds a client from the fetched id and key through S3ClientProvider, always set to the
     * AP_SOUTH_1 region.
     */
    private AmazonS3Client getS3Client(String awsId, String awsKey) {
        BasicAWSCredentials awsCredentials = new BasicAWSCredentials(awsId, awsKey);
        AmazonS3Client amazonS3Client = S3ClientProvider.getClient(awsCredentials);
        amazonS3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        return amazonS3Client;
    }


    /**
     * When checkPermission is true, it collects whichever storage permissions are missing. If any
     * are missing, it requests them (on API 23 and above) and returns, and the answer arrives in
     * onRequestPermissionsResult. The download starts only once the set is empty. Both calls in
     * this class pass true and false, so hasPermission matters only when permissions are not
     * checked.
     */
    private void startDownloadService(boolean checkPermission, boolean hasPermission) {
        if (checkPermission) {
            Set<String> permissions = new HashSet<>();
            if (!AppUtils3.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!AppUtils3.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 2 is passed here, and onRequestPermissionsResult does not
                    // compare it.
                    requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
                }
                return;
            } else {
                hasPermission = true;//All permssions granted
            }
        }
        if (hasPermission) {
            // Guards against a permission result that arrives before any audio row was tapped.
            if (businessModel != null) {
                downLoadAndPlayAudioFile(businessModel.getAudioFilePath());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0 is the value of PackageManager.PERMISSION_GRANTED.
        final int PERMISSION_GRANTED = 0;
        // Only the first result is checked. An empty array, as from a cancelled request, does
        // nothing. The retry re-checks both permissions, so if one is still missing the request is
        // shown again.
        if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
            startDownloadService(true, false);
        }

    }
}
