/*
 * Loads one day's meeting report entries from the server and shows them as cards in a
 * RecyclerView, with an optional search panel that filters by company, person and employee text.
 * onCreateView builds the view once and wires the search button, the list with pull-to-refresh,
 * and a child date selector whose callback calls getData. getData posts the filters,
 * checkJsonAndFillAdapter refills the shared businessModels list in place, and
 * notifyDataSetChanged refreshes the adapter and the empty-state view. Card actions open a
 * check-ins screen, open a reassignment screen whose OK result reloads the list, or delete a
 * pending entry. A permission-gated path either downloads a media file for the selected model on a
 * background AsyncTask or opens its images, and every server callback checks mActivity, which
 * onDestroy clears, before touching the UI.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.junior.upload.S3ClientProvider;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.model.BusinessModel;
import com.vehicle.app.vd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list, the adapter and the last tapped model are fields shared by the network callbacks, the
 * adapter and the permission flow.
 */
public class NewBizMeetingMavenCheckReport extends CustomFragment {


    /**
     * Cached root view; onCreateView only inflates and wires the layout while this is null, so
     * later calls return the same view with its state.
     */
    View returnView;
    CardAdapter cardAdapter;
    /**
     * One list instance shared by reference with CardAdapter; it is cleared and refilled but not
     * replaced, so the adapter sees new data after notifyDataSetChanged.
     */
    ArrayList<BusinessModel> businessModels;
    /**
     * Parent id from the arguments; it is sent as parentId in requests and compared with each
     * entry's parent id to decide whether the subject row shows.
     */
    long parId;
    /**
     * Set in onCreateView and set to null in onDestroy; callbacks test it for null to skip UI work
     * once the fragment is destroyed.
     */
    AppCompatActivity mActivity;
    View ll_user_input;
    EditText et_employeeDetail;
    ParentUser parentUser;
    EditText et_company_name, et_person_name;
    /**
     * Non-null while a download runs; downLoadAndPlayAudioFile ignores new calls until
     * onPostExecute resets it.
     */
    AsyncTask<String, String, String> downloadFileTask;
    Button btn_search;
    DateRangeSelection dateSelectionFragment;
    /**
     * Date string delivered by the date selector's save callback.
     */
    String currentDate;
    private String memberType;
    /**
     * Starts as "ALL" but is overwritten from the arguments whenever any exist, and
     * Bundle.getString returns null for an absent key.
     */
    String type = "ALL";
    private GroupMember memberInfo;
    /**
     * Model of the last card whose images row was tapped; startDownloadService works on this one
     * after a permission result.
     */
    BusinessModel businessModel;
    /**
     * Latest dialog shown by getData, kept so onDestroy can dismiss it.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        if (returnView == null) {
            returnView = inflater.inflate(R.layout.meeting_search_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            parentUser = AppUtils.getParentUser();

            // This local millisecond value, not the string field of the same name, seeds the date
            // selector; it stays 0 when no arguments are given.
            long currentDate = 0;
            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
                currentDate = getArguments().getLong("startTime");
                memberType = getArguments().getString("memberType");
                type = getArguments().getString("type");
                memberInfo = (GroupMember) getArguments().get("memberInfo");
            }


            // The filter inputs start hidden, and the button starts in its "search again" state.
            ll_user_input = returnView.findViewById(R.id.ll_user_input);
            ll_user_input.setVisibility(View.GONE);

            et_employeeDetail = returnView.findViewById(R.id.et_subject);
            et_company_name = returnView.findViewById(R.id.et_company_name);
            et_person_name = returnView.findViewById(R.id.et_person_name);

            btn_search = returnView.findViewById(R.id.btn_search);
            btn_search.setText(mActivity.getResources().getString(R.string.search_again));
            // The button toggles: with the inputs showing it runs the filtered query, otherwise it
            // reveals the inputs, relabels itself and empties the list.
            btn_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll_user_input.getVisibility() == View.VISIBLE) {
                        getData(type, null);
                    } else {
                        ll_user_input.setVisibility(View.VISIBLE);
                        btn_search.setText(mActivity.getResources().getString(R.string.search));
                        // Clearing the shared list before notifying makes the no-record layout
                        // appear while the user types filters.
                        businessModels.clear();
                        notifyDataSetChanged();
                    }
                }
            });
            // The list and adapter are created before the date selector is hooked up, so a query
            // started from the date callback finds them in place.
            initRecyclerView(returnView);

            initDateSelectionFrag(currentDate);
        }

        return returnView;
    }

    /**
     * Sets the child date selector to single-day mode and attaches a Recorder that reloads data on
     * each date change.
     */
    private void initDateSelectionFrag(Long millis) {

        Recorder t = new Recorder() {

            @Override
            public void save(String date, long startTime, long endTime) {
                currentDate = date;

                // Reloads only while the filter panel is hidden; with the panel open, a new date
                // waits until Search is pressed.
                if (ll_user_input.getVisibility() != View.VISIBLE) {
                    getData(type, null);
                }
            }

            @Override
            public Long read() {

                // Hands the selector the initial millisecond value captured from the arguments.
                return millis;
            }

            @Override
            public void write(String message) {
                AppUtils.showToastWithDuration(mActivity, message, Toast.LENGTH_LONG);
            }
        };

        // The selector is declared in the layout, so it is looked up by id in the child fragment
        // manager and cast directly.
        dateSelectionFragment = (DateRangeSelection) getChildFragmentManager().findFragmentById(R.id.frag_date_selection);
        dateSelectionFragment.setDateRangeEnabled(false);
        // The interval is 86,400,000 − 1 = 86,399,999 ms, one millisecond short of a full day.
        dateSelectionFragment.setInterval(TimeUnit.DAYS.toMillis(1) - 1);
        // Long.MAX_VALUE places the maximum date beyond any real date.
        dateSelectionFragment.setMaxDate(Long.MAX_VALUE);
        dateSelectionFragment.setDateChangeCallback(t);

    }

    private void initRecyclerView(View view) {

        // The list is created only when absent, and the adapter receives that same instance.
        if (businessModels == null) {
            businessModels = new ArrayList<>();
        }


        RecyclerView recyclerView = view.findViewById(R.id.item_list);

        cardAdapter = new CardAdapter(businessModels);
        recyclerView.setAdapter(cardAdapter);

        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing the swipe layout lets the response callback stop the refresh spinner.
                getData(type, swipeLayout);
            }
        });
    }

    /**
     * Builds a request from the arguments, the selected day and any non-empty filter fields, and
     * posts it. The callback fills the list or shows a toast, then stops the spinner and closes
     * the dialog in every outcome while the activity is still set.
     */
    public void getData(String type, final SwipeRefreshLayout swipeLayout) {
        ViewUtils.hideKeyboard(returnView);

        // The callback captures this local dialog, so each response dismisses its own dialog; the
        // field copy lets onDestroy dismiss the latest one.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        this.progressDialog = progressDialog;

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", parId);
            // The requester id comes from stored preferences, while parentId comes from the
            // fragment arguments.
            jsonObject.put("requesterId", ChildPreferences.getInstance(mActivity).getParentId());
            jsonObject.put("startTime", dateSelectionFragment.getStartDate());
            jsonObject.put("endTime", dateSelectionFragment.getEndDate());
            // The day name is derived from the selected start time.
            jsonObject.put("day", AppUtils.getDayName(dateSelectionFragment.getStartDate()));
            jsonObject.put("type", type);
            jsonObject.put("buildType", getString(R.string.build_type));
            // memberId is added only when a member was passed in the arguments.
            if (memberInfo != null) {
                jsonObject.put("memberId", memberInfo.getMemberId());
            }
            jsonObject.put("memberType", memberType);

            // Each text filter is added only when non-empty, so blank fields are left out of the
            // request instead of being sent as empty strings.
            if (!TextUtils.isEmpty(et_company_name.getText().toString())) {
                jsonObject.put("companyName", et_company_name.getText().toString());
            }
            if (!TextUtils.isEmpty(et_person_name.getText().toString())) {
                jsonObject.put("personName", et_person_name.getText().toString());
            }

            if (!TextUtils.isEmpty(et_employeeDetail.getText().toString())) {
                jsonObject.put("employeeDetail", et_employeeDetail.getText().toString());
            }

        } catch (JSONException e) {
            // A failed put is only logged, and the partly filled object is still posted.
            e.printStackTrace();
        }


        apiClient.post("https://api.service.example/get-meeting-report", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {

                // A null activity means the fragment was destroyed, so the whole response is
                // ignored; onDestroy has already dismissed the dialog.
                if (mActivity != null) {


                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {

                        // A success with a null body leaves the list and the views unchanged.
                        if (apiResponse.body != null) {

                            checkJsonAndFillAdapter(apiResponse.body);
                            notifyDataSetChanged();
                        }

                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {

                        // FAILURE shows the server's own message; a null response or any other
                        // status shows the generic error text.
                        Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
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
        });

    }

    /**
     * Clears the list first, so a body that fails to parse or has no payLoad leaves it empty, and
     * a failure partway through the array keeps only the entries parsed before it.
     */
    private void checkJsonAndFillAdapter(String data) {
        businessModels.clear();
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("payLoad")) {
                JSONArray jsonArray = jsonObject.getJSONArray("payLoad");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    BusinessModel businessModel = new BusinessModel();
                    businessModel.populate(object);
                    // After populate, the subject is replaced with the customer mobile and the
                    // company name with the address, so the cards show those values in those rows.
                    businessModel.setSubject(businessModel.getCustomerMobile());
                    businessModel.setCompanyName(businessModel.getAddress());
                    businessModels.add(businessModel);
                }
                // A non-empty result hides the filter panel and restores the "search again" label;
                // an empty result leaves the panel as it was.
                if (businessModels.size() > 0) {
                    ll_user_input.setVisibility(View.GONE);
                    btn_search.setText(mActivity.getResources().getString(R.string.search_again));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void notifyDataSetChanged() {
        // Does nothing before the adapter exists; otherwise it refreshes the cards and then the
        // empty-state view.
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {
        View view = returnView.findViewById(R.id.layout_no_record_found);
        // The no-record layout shows only when the list exists and is empty.
        if (businessModels != null && businessModels.isEmpty()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ViewUtils.hideKeyboard(returnView);
        // Clearing the activity tells pending server callbacks to skip their UI work.
        mActivity = null;
    }


    /**
     * Binds the fragment's shared list to cards and uses fragment fields (mActivity, parId,
     * parentUser) while binding.
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<BusinessModel> businessModels;


        public CardAdapter(ArrayList<BusinessModel> businessModels) {
            this.businessModels = businessModels;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates with the activity's inflater, so views are only created while mActivity is
            // set.
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View view = inflater.inflate(R.layout.item_new_biz_maven_check, viewGroup, false);
            return new HeadHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Holders are recycled, so every branch below sets both the text and the visibility to
            // keep values from a previous row from showing.
            final BusinessModel model = businessModels.get(i);
            HeadHolder headHolder = (HeadHolder) viewHolder;


            if (!TextUtils.isEmpty(model.getEmployeeDetail())) {
                headHolder.employeeView.setText(model.getEmployeeDetail());
            } else {
                // An empty string is set explicitly to clear text left from a recycled row.
                headHolder.employeeView.setText("");
            }

            // The subject row shows only for a non-empty subject on an entry with a nonzero parent
            // id that differs from parId. For example, with parId 5, an entry of parent 7 shows it
            // and an entry of parent 5 hides it.
            if (TextUtils.isEmpty(model.getSubject()) || model.getParentId() == 0 || model.getParentId() == parId) {
                headHolder.subjectLayout.setVisibility(View.GONE);
            } else {
                headHolder.subjectView.setText(model.getSubject());
                headHolder.subjectLayout.setVisibility(View.VISIBLE);
            }


            if (TextUtils.isEmpty(model.getCompanyName())) {
                headHolder.companyLayout.setVisibility(View.GONE);
            } else {
                headHolder.companyNameView.setText(model.getCompanyName());
                headHolder.companyLayout.setVisibility(View.VISIBLE);
            }


            if (TextUtils.isEmpty(model.getPersonName())) {
                headHolder.personLayout.setVisibility(View.GONE);
            } else {
                headHolder.personNameView.setText(model.getPersonName());
                headHolder.personLayout.setVisibility(View.VISIBLE);
            }


            if (TextUtils.isEmpty(model.getSummary())) {
                headHolder.summaryLayout.setVisibility(View.GONE);
            } else {
                headHolder.summaryView.setText(model.getSummary());
                headHolder.summaryLayout.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(model.getProduct())) {
                headHolder.productLayout.setVisibility(View.GONE);
            } else {
                headHolder.productView.setText(model.getProduct());
                headHolder.productLayout.setVisibility(View.VISIBLE);
            }

            // The images row is always shown; a tap records the model in the businessModel field
            // and then opens the check-ins screen.
            headHolder.imagesLayout.setVisibility(View.VISIBLE);
            headHolder.imagesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    businessModel = model;

                    goToViewCheckInsFrag(model);
                }
            });


            if (TextUtils.isEmpty(model.getStatus())) {
                headHolder.statusLayout.setVisibility(View.GONE);
            } else {
                headHolder.statusLayout.setVisibility(View.VISIBLE);
                headHolder.statusView.setText(model.getStatus());
            }

            // A report time of 0 means none is set, so the row is hidden.
            if (model.getReportTime() == 0) {
                headHolder.scheduleTimeLayout.setVisibility(View.GONE);
            } else {
                headHolder.scheduleTimeLayout.setVisibility(View.VISIBLE);
                headHolder.scheduleTimeView.setText(AppUtils.formatDateTimeMinutes(model.getReportTime()));
            }

            // Pending meetings of other owners can be reassigned or deleted
            if (model.getParentId() != 0
                    && model.getParentId() != parentUser.getParentId()
                    && !TextUtils.isEmpty(model.getStatus())
                    && model.getStatus().equals(AppConstants.CheckInStatus.PENDING.toString())) {


                // This ownership test uses the logged-in parentUser id, while the subject row
                // above compares with parId. Listeners are rebound on each bind so they act on the
                // current model.
                headHolder.editButton.setVisibility(View.VISIBLE);
                headHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToSingleRouteReassignmentFrag(model);
                    }
                });

                headHolder.deleteButton.setVisibility(View.VISIBLE);
                headHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete button always requests a non-permanent delete.
                        sendDeleteRouteToServer(model, false);
                    }
                });


            } else {
                // Both buttons are hidden in every other case so a recycled holder does not keep
                // them visible.
                headHolder.editButton.setVisibility(View.GONE);
                headHolder.deleteButton.setVisibility(View.GONE);
            }

        }


        @Override
        public int getItemCount() {
            // The count reads the shared list, so it follows the fragment's clears and refills.
            return businessModels.size();
        }


        /**
         * Looks up every card view once per inflated card so binding only sets values.
         */
        public class HeadHolder extends RecyclerView.ViewHolder {

            public TextView employeeView;
            public TextView subjectView;
            public TextView companyNameView;
            public TextView personNameView;
            public TextView summaryView;
            public TextView scheduleTimeView;
            public TextView statusView;
            public TextView productView;

            View companyLayout;
            View personLayout;
            View summaryLayout;
            View scheduleTimeLayout;
            View statusLayout;
            View productLayout;
            View subjectLayout;
            View imagesLayout;
            View editButton;
            View deleteButton;


            public HeadHolder(View view) {

                super(view);

                employeeView = view.findViewById(R.id.tv_employee);
                subjectView = view.findViewById(R.id.tv_subject);
                companyNameView = view.findViewById(R.id.tv_company_name);
                personNameView = view.findViewById(R.id.tv_person_name);
                summaryView = view.findViewById(R.id.tv_summary);
                scheduleTimeView = view.findViewById(R.id.tv_schedule_time);
                statusView = view.findViewById(R.id.tv_status);
                productView = view.findViewById(R.id.tv_product);

                companyLayout = view.findViewById(R.id.ll_company);
                personLayout = view.findViewById(R.id.ll_person);
                summaryLayout = view.findViewById(R.id.ll_summary);
                scheduleTimeLayout = view.findViewById(R.id.ll_schedule_time);
                statusLayout = view.findViewById(R.id.ll_status);
                productLayout = view.findViewById(R.id.ll_product);
                subjectLayout = view.findViewById(R.id.ll_subject);
                imagesLayout = view.findViewById(R.id.ll_images);
                editButton = view.findViewById(R.id.btn_edit_employee);
                deleteButton = view.findViewById(R.id.btn_delete);


            }


        }

    }


    //region voice audio
    private void downLoadAndPlayAudioFile(String url, BusinessModel model) {

        // Only one download runs at a time; while the task field is set, further calls do nothing.
        if (downloadFileTask == null) {
            String fileName = null;
            // The file name is the last path segment. For example, path "/a/b/clip.mp3" splits
            // into "", "a", "b", "clip.mp3" and gives "clip.mp3".
            String pathFromUri = Uri.parse(url).getPath();
            String[] strings = pathFromUri.split("/");

            if (strings != null && strings.length > 0) {
                fileName = strings[strings.length - 1];
                File file = new File(AppUtils.getVoicesDir(), fileName);
                // A file already present in the voices directory is not downloaded again; only its
                // path is shown.
                if (file.exists()) {
                    AppUtils.showToast(mActivity, file.getAbsolutePath());
                    return;
                }
            }

            final String fileNameFinal = fileName;
            downloadFileTask = new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return downloadInBackground();
                }

                @Override
                protected void onPostExecute(String filePath) {
                    super.onPostExecute(filePath);
                    // Runs on the main thread; the path is shown only if the file exists, and the
                    // task field is then reset so a later call can start.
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
                    String downloadFileDest = null;
                    // Raises the priority of the background thread running the download.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
                    MyApplication app = MyApplication.getInstance();
                    // Without an application instance the result is null, and onPostExecute only
                    // resets the task.
                    if (app == null) {
                        return null;
                    }

                    try {
                        // No network or an interrupted thread gives a null result and no file.
                        if (!AppUtils2.isNetworkConnected(app) || Thread.interrupted()) {
                            return null;
                        }

                        // Files stored on S3 and files reachable by URL are fetched differently
                        if (model.getMeetingMediaType() == (AppConstants.SensorIdConstants.ID_TWO - 1)) {
                            // One media type reads from S3 using the URL path as the key and needs
                            // both a file name and a client. The other type streams from the
                            // model's audio file path instead of the passed URL, and any other
                            // type gives null.
                            AmazonS3 s3 = S3ClientProvider.getClient();
                            if (!TextUtils.isEmpty(fileNameFinal) && s3 != null) {
                                File destFile = AppUtils.copyStreamToFile(AppUtils.downloadS3Stream(s3, pathFromUri), AppUtils.getVoicesDir(), fileNameFinal);
                                if (destFile != null && destFile.exists()) {
                                    downloadFileDest = destFile.getAbsolutePath();
                                }
                            }
                        } else if (model.getMeetingMediaType() == (AppConstants.SensorIdConstants.ID_FOUR - 1)) {
                            File destFile = AppUtils.copyStreamToFile(ApiClient.openStream(model.getAudioFilePath()), AppUtils.getVoicesDir(), fileNameFinal);
                            if (destFile != null && destFile.exists()) {
                                downloadFileDest = destFile.getAbsolutePath();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is logged, and the method returns whatever path was set
                        // before it, which is null in that case.
                        e.printStackTrace();
                    }

                    return downloadFileDest;
                }
            };
            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of on
            // the default serial executor.
            downloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * When called from a permission result, it first rechecks both storage permissions, requests
     * any missing ones with request code 2 and returns. Otherwise it acts on businessModel: two
     * media types start a download and a third opens the image viewer.
     */
    private void startDownloadService(boolean isFromPermissionResult, boolean isanImageBeingSaved) {
        if (isFromPermissionResult) {
            Set<String> permissions = new HashSet<>();
            if (!AppUtils3.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!AppUtils3.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }


            if (!permissions.isEmpty()) {
                // Below Android M no runtime request is made, and the method still returns without
                // acting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
                }
                return;
            } else {
                // With both permissions held, the flag is forced on so the model is acted on
                // below.
                isanImageBeingSaved = true;
            }
        }

        if (isanImageBeingSaved && businessModel != null) {
            if (businessModel.getMeetingMediaType() == (AppConstants.SensorIdConstants.ID_TWO - 1) || businessModel.getMeetingMediaType() == (AppConstants.SensorIdConstants.ID_FOUR - 1)) {
                // The model is marked downloaded before the download starts.
                businessModel.markDownloaded(true);
                downLoadAndPlayAudioFile(businessModel.getAudioFilePath(), businessModel);
            } else if (businessModel.getMeetingMediaType() == (AppConstants.SensorIdConstants.ID_THREE - 1)) {
                // The image list is cast to ArrayList so it can be put into the Intent as a
                // serializable extra.
                goToViewImagesBizFrag((ArrayList<String>) businessModel.getImages());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked and the request code is not compared; the recheck
        // in startDownloadService asks again if another permission is still missing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownloadService(true, false);
        }
    }
    //endregion


    private void goToViewImagesBizFrag(ArrayList<String> imageList) {
        // CommonActivity hosts the fragment named in "frag_name". This passes the stored parent id
        // rather than parId, and onActivityResult does not act on request code 100.
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewImagesBizFrag.class.getSimpleName());
        intent.putExtra("title", "Images");
        intent.putExtra("imageList", imageList);
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());

        startActivityForResult(intent, 100);

    }


    private void goToViewCheckInsFrag(BusinessModel model) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewCheckInsFrag.class.getSimpleName());
        intent.putExtra("parentId", parId);
        // The title is built from the employee detail. For example, "Field Team" gives "Field
        // Team's Checkins", and an empty value gives "View Checkins".
        intent.putExtra("title", TextUtils.isEmpty(model.getEmployeeDetail()) ? "View Checkins" : model.getEmployeeDetail() + "'s Checkins");
        intent.putExtra("businessModel", model);

        startActivityForResult(intent, 100);

    }

    private void goToSingleRouteReassignmentFrag(BusinessModel model) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", SingleRouteReassignmentFrag.class.getSimpleName());
        intent.putExtra("parentId", parId);
        // The company name used in this title is the address copied in by checkJsonAndFillAdapter.
        intent.putExtra("title", TextUtils.isEmpty(model.getCompanyName()) ? "Meeting reassignment" : model.getCompanyName() + "'s reassignment");
        intent.putExtra("businessModel", model);

        // Request code 685 is the one onActivityResult checks to reload the list.
        startActivityForResult(intent, 685);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list reloads only when the reassignment screen returns RESULT_OK.
        if (requestCode == 685) {
            if (Activity.RESULT_OK == resultCode) {
                getData(type, null);
            }
        }
    }

    /**
     * Posts the meeting and route ids for deletion. A local removal needs a body whose status is
     * "SUCCESS" in any letter case; otherwise err.errorMessage is shown when present, and other
     * replies are silent.
     */
    private void sendDeleteRouteToServer(final BusinessModel model, boolean isPermanent) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("meetingId", model.getMeetingId());
            jsonObject.put("routeId", model.getRouteId());
            jsonObject.put("permanent", isPermanent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        apiClient.post("https://api.service.example/delete-route", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                if (mActivity != null) {
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        try {
                            JSONObject jsonObject = new JSONObject(apiResponse.body);
                            if (jsonObject.has("status")
                                    && jsonObject.getString("status")
                                    .equalsIgnoreCase("SUCCESS")) {

                                AppUtils.showToastWithDuration(mActivity, "Successfully configured", Toast.LENGTH_SHORT);
                                // Removes the first list element equal to the bound model and then
                                // refreshes, which shows the empty-state view if it was the last
                                // entry.
                                businessModels.remove(model);
                                notifyDataSetChanged();
                            } else {
                                if (jsonObject.has("err")) {
                                    JSONObject object = jsonObject.getJSONObject("err");
                                    if (object.has("errorMessage")) {
                                        String errorMessage = object.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {

                        // Unlike getData, only FAILURE shows the generic message here; a null
                        // response or any other status shows nothing.
                        AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }
}
