/*
 * Shows a fleet dashboard as a list of cards built from vehicle counts that are fetched from a
 * server. The fetch runs once a minute while the fragment is resumed and again on each
 * swipe-to-refresh. getData posts a JSON request and parses a successful payload into dataModel.
 * setValues then rebuilds itemModels, which the inner adapter reads directly to draw each card: a
 * header, an optional left and right section, and their click listeners. Tapping a card or section
 * starts CommonActivity with extras naming the list fragment to show and the startTime chosen in
 * the embedded date selection fragment, while mActivity doubles as a liveness flag that onDestroy
 * nulls so later timer ticks and network callbacks return early.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.model.DashboardItemModel;
import com.daltano.app.senior.model.DashboardModel;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BizDashboardFragment extends CustomFragment {

    /**
     * Inflated once and reused, so returning to this fragment keeps its views and the listeners
     * set in onCreateView instead of building them again.
     */
    View returnView;

    AppCompatActivity mActivity;
    BizDashboardAdapter adapter;
    /**
     * Cards shown by the adapter; setValues clears and refills it on the main thread, then calls
     * notifyDataSetChanged so the adapter re-reads it by position.
     */
    List<DashboardItemModel> itemModels = new ArrayList<DashboardItemModel>();

    SwipeRefreshLayout sfl_biz_dashboard;
    DateSelectionFragment dateSelectionFragment;
    /**
     * Start of the range last reported by the date selection fragment, forwarded as the startTime
     * extra by the vehicle list navigation methods; stays 0 until the first report.
     */
    long startTime;

    /**
     * Counts behind the cards; replaced by a freshly parsed DashboardModel on each successful
     * fetch, or set from outside through setDataModel.
     */
    DashboardModel dataModel;
    /**
     * One-shot flag: the next date save clears it and returns early.
     */
    boolean skipDataLoad = false;
    /**
     * Gates inflation of the settings menu in onCreateOptionsMenu.
     */
    boolean isNewBizAdmin = false;

    public DashboardModel getDataModel() {
        return dataModel;
    }

    /**
     * Only stores the model; cards are built from it in onCreateView if the view does not exist
     * yet, otherwise they change only on the next successful fetch.
     */
    public void setDataModel(DashboardModel dataModel) {
        this.dataModel = dataModel;
    }

    public void setSkipDataLoad(boolean skipDataLoad) {
        this.skipDataLoad = skipDataLoad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its listeners are set up on the first call only; later calls return the
        // cached view.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.new_bizz_dashboard, container, false);
            setHasOptionsMenu(false);
            mActivity = (AppCompatActivity) getActivity();

            init(returnView);
            // Expects the child fragment manager to already hold the date fragment found by
            // frag_dateselection; passing null makes the Recorder's read return null.
            initDateSelectionFrag(null);
            // The swipe gesture reuses the same fetch; getData sees isRefreshing true and skips
            // the progress dialog.
            sfl_biz_dashboard.setOnRefreshListener(() -> {
                getData(sfl_biz_dashboard);
            });
            // A model handed in through setDataModel before the view existed is drawn right away,
            // before the first fetch answers.
            if (dataModel != null) {
                setValues();
            }
        }
        return returnView;
    }

    @Override
    public void onResume() {
        // The timer fires immediately on start, so every resume triggers a fetch and then one per
        // minute.
        startTimer();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pausing stops polling; stopTimer nulls the timer so the next onResume builds a fresh
        // one.
        stopTimer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopTimer does nothing when the timer is already null, so repeating it after onPause is
        // harmless.
        stopTimer();
        if (mDialogLoad != null && mDialogLoad.isShowing()) {
            mDialogLoad.dismiss();
        }
        // With mActivity null, an already queued timer runnable and any pending API callback
        // return without touching views.
        mActivity = null;
    }

    private void stopTimer() {
        // A cancelled Timer cannot schedule again, so the field is cleared to let startTimer
        // create a new one.
        if (locationTime != null) {
            locationTime.cancel();
            locationTime.purge();
            locationTime = null;
        }
    }

    private void startTimer() {
        // The null check keeps a single Timer running even if onResume runs twice without onPause.
        if (locationTime == null) {
            locationTimerCount = 0;
            // Created on the thread calling startTimer (onResume, the main thread), so posted
            // runnables run there and may touch views.
            Handler handler = new Handler();
            locationTime = new Timer();
            locationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // post a runnable to the handler
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A tick may already be queued when the fragment pauses or is
                            // destroyed; it is dropped then.
                            if (mActivity == null || !isResumed()) {
                                return;
                            }
                            locationTimerCount++;
                            getData(sfl_biz_dashboard);
                        }
                    });
                }

            };
            // Delay 0 and period 60000 ms: the first fetch happens at once, then every 60 s, and
            // fixed-rate scheduling runs late ticks back to back to catch up.
            locationTime.scheduleAtFixedRate(locationTimerTask, 0, 60000);
        }
    }

    private void init(View view) {
        sfl_biz_dashboard = view.findViewById(R.id.sfl_biz_dashboard);
        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        RecyclerView rcv_biz_dashboard = view.findViewById(R.id.rcv_biz_dashboard);
        // Uses mActivity, which onCreateView assigns before calling init.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rcv_biz_dashboard.setLayoutManager(layoutManager);
        adapter = new BizDashboardAdapter();
        rcv_biz_dashboard.setAdapter(adapter);
    }

    /**
     * Ignored before the adapter exists or once the fragment is no longer added, so a late call
     * cannot touch a detached fragment's list.
     */
    public void notifyDataSetChanged() {
        if (adapter != null && isAdded()) {
            adapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    private void setValues() {
        // The list is rebuilt from scratch on every call, so cards never accumulate across
        // refreshes.
        itemModels.clear();
        // The vehicles card appears only when the payload carried a car list size, and both of its
        // values show that same size.
        if (dataModel.getCarListSize() != null) {
            DashboardItemModel cardModel = new DashboardItemModel();
            cardModel.setHeader(mActivity.getString(R.string.vehicles));
            cardModel.setLeftDescription(mActivity.getString(R.string.count));
            cardModel.setRightDescription(mActivity.getString(R.string.overall));
            cardModel.setHeaderColor(ContextCompat.getColor(mActivity, R.color.brown_300));
            cardModel.setLeftValue(dataModel.getCarListSize());
            cardModel.setRightValue(dataModel.getCarListSize());
            cardModel.setItemClickListener(v -> goToNewVehicleStatusFrag("VEHICLE", "Vehicle"));
            itemModels.add(cardModel);
        }

        DashboardItemModel ignitionOnModel = new DashboardItemModel();
        ignitionOnModel.setHeader(mActivity.getString(R.string.ignition_on));
        ignitionOnModel.setLeftDescription(mActivity.getString(R.string.idle));
        ignitionOnModel.setRightDescription(mActivity.getString(R.string.moving));
        ignitionOnModel.setHeaderColor(ContextCompat.getColor(mActivity, R.color.blue_grey_300));
        ignitionOnModel.setLeftValue(dataModel.getIdleCount());
        ignitionOnModel.setRightValue(dataModel.getRunningCount());

        // The left section (second listener) opens the idle list; a zero count shows a toast
        // instead of opening an empty list.
        ignitionOnModel.setSecondClickListener(v -> {
            if (dataModel.getIdleCount() == 0) {
                Toast.makeText(mActivity, getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                return;
            }
            goToVehicleIdleStatus("VEHICLE", "Idle Vehicle");
        });
        // The right section (third listener) opens the running list, guarded the same way by its
        // own count.
        ignitionOnModel.setThirdClickListener(v -> {
            if (dataModel.getRunningCount() == 0) {
                Toast.makeText(mActivity, getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                return;
            }
            goToVehicleRunningStatus("VEHICLE", "Running Vehicle");
        });
        itemModels.add(ignitionOnModel);

        DashboardItemModel switchOffModel = new DashboardItemModel();
        switchOffModel.setHeader(mActivity.getString(R.string.ignition_off));
        switchOffModel.setLeftDescription(mActivity.getString(R.string.stop));
        switchOffModel.setRightDescription(mActivity.getString(R.string.unreachable));
        switchOffModel.setHeaderColor(ContextCompat.getColor(mActivity, R.color.teal_500));
        switchOffModel.setLeftValue(dataModel.getSwitchedOffCount());
        switchOffModel.setRightValue(dataModel.getUnavailableCount());

        // Same pattern for the ignition-off card: left opens static vehicles, right opens network
        // vehicles, each skipped with a toast when its count is 0.
        switchOffModel.setSecondClickListener(v -> {
            if (dataModel.getSwitchedOffCount() == 0) {
                Toast.makeText(mActivity, getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                return;
            }
            goToVehicleStaticStatus("VEHICLE", "Static Vehicle");
        });
        switchOffModel.setThirdClickListener(v -> {
            if (dataModel.getUnavailableCount() == 0) {
                Toast.makeText(mActivity, getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                return;
            }
            goToVehicleNetworkStatus("VEHICLE", "Network Vehicle");
        });
        itemModels.add(switchOffModel);

        // No descriptions are set, so the adapter hides both sections and only the whole-card
        // click remains.
        DashboardItemModel liveTrackModel = new DashboardItemModel();
        liveTrackModel.setHeader(mActivity.getString(R.string.live_tracking));
        liveTrackModel.setHeaderColor(ContextCompat.getColor(mActivity, R.color.error_red));
        liveTrackModel.setItemClickListener(v -> goToVehicleListFrag("VEHICLE", "Vehicle"));

        itemModels.add(liveTrackModel);
        notifyDataSetChanged();
    }

    private void initDateSelectionFrag(Long recordedTime) {
        Recorder recorder = new Recorder() {
            @Override
            public void save(String tag, long minVal, long maxVal) {
                // Keeps only the start of the selected range for navigation extras; maxVal is not
                // stored.
                startTime = minVal;
                // When skipDataLoad is set, the first save after it only clears the flag.
                if (skipDataLoad) {
                    skipDataLoad = false;
                    return;
                }
            }

            @Override
            public Long read() {
                // Returns the time given to initDateSelectionFrag, which is null from
                // onCreateView.
                return recordedTime;
            }

            @Override
            public void write(String message) {
                // Messages from the date fragment appear as long toasts.
                AppUtils.showToastWithDuration(mActivity, message, Toast.LENGTH_LONG);
            }


        };

        dateSelectionFragment = (DateSelectionFragment) getChildFragmentManager()
                .findFragmentById(R.id.frag_dateselection);
        // One day minus one second: 86,400,000 − 1,000 = 86,399,000 ms is passed as the interval.
        long millis = TimeUnit.DAYS.toMillis(1);
        millis -= 1000;
        dateSelectionFragment.setInterval(millis);
        dateSelectionFragment.setErrorMessage("Member was not part of the group");
        dateSelectionFragment.setDateChangeCallback(recorder);
        // Long.MAX_VALUE as the max date sets no practical upper limit from this side.
        dateSelectionFragment.setMaxDate(Long.MAX_VALUE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added elsewhere, so only this fragment's optional settings
        // menu shows.
        menu.clear();
        if (isNewBizAdmin) {
            inflater.inflate(R.menu.biz_dashboard_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all selections are reported handled, not only settings.
        if (item.getItemId() == R.id.item_settings) {
            goRoutePlanningFrag();
        }
        return true;
    }

    public void getData(final SwipeRefreshLayout sfl_biz_dashboard) {
        // A dialog is created on every call but only shown, and remembered in mDialogLoad, when no
        // swipe refresh is running; otherwise the swipe spinner shows loading.
        ProgressDialog dialogLoad = new ProgressDialog(mActivity);
        if (!sfl_biz_dashboard.isRefreshing()) {
            dialogLoad.setMessage(getResources().getString(R.string.loading_message));
            dialogLoad.show();
            dialogLoad.setCancelable(false);
            mDialogLoad = dialogLoad;
        }
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        String url = "https://app.fleet-service.example/vehicle/count-dashboard/mobile";

        JSONObject reqBody = new JSONObject();

        // Each field is put in its own try, so a JSONException on one still leaves the others in
        // the body.
        try {
            reqBody.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Sends the name of the current day, derived from the start-of-day time.
            reqBody.put("day", AppUtils.getDayName(AppUtils.getStartOfDayMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            reqBody.put("currentVersion", 19);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            reqBody.put("sendGroupData", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            reqBody.put("buildType", getString(R.string.build_type));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post(url, reqBody, response -> {

            // After onDestroy mActivity is null and the whole response is dropped; onDestroy
            // dismisses the dialog held in mDialogLoad.
            if (mActivity != null) {
                // The spinner stops whatever the outcome.
                sfl_biz_dashboard.setRefreshing(false);
                // 100 marks a successful call, -100 a network failure
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null) {
                        try {
                            JSONObject jObj = new JSONObject(response.body);
                            // The status is compared case-insensitively; a success without payLoad
                            // leaves the cards unchanged.
                            if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (jObj.has("payLoad")) {
                                    JSONObject payLoad = jObj.getJSONObject("payLoad");
                                    // A new model is built and parsed before setValues runs, so
                                    // the cards switch to the new counts in one step.
                                    dataModel = new DashboardModel();
                                    dataModel.parseFromJson(payLoad);
                                    setValues();
                                }
                            } else if (jObj.has("err")) {
                                JSONObject err = jObj.getJSONObject("err");
                                String errorMsg = err.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errorMsg, Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only printed; the cards keep their old values
                            // and the dialog is still dismissed below.
                            e.printStackTrace();
                        }
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
                // Dismisses the dialog of this call only; when it was never shown because a swipe
                // was running, isShowing is false and nothing happens.
                if (dialogLoad != null && dialogLoad.isShowing()) {
                    dialogLoad.dismiss();
                }
            }
        });
    }

    /**
     * Started through the activity, so the result with request code 678 reaches the activity's
     * onActivityResult, not this fragment.
     */
    private void goToVehicleListFrag(String type, String title) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", VehicleListFrag.class.getSimpleName());
        intent.putExtra("title", title);
        intent.putExtra("startTime", startTime);
        intent.putExtra("type", type);
        mActivity.startActivityForResult(intent, 678);
    }

    /**
     * All status lists open the same target fragment; this variant carries parentId and no filter
     * flag.
     */
    private void goToNewVehicleStatusFrag(String type, String title) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", VehicleListTempDoorFrag.class.getSimpleName());
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        intent.putExtra("title", title);
        intent.putExtra("startTime", startTime);
        intent.putExtra("type", type);
        mActivity.startActivityForResult(intent, 687);
    }

    /**
     * This and the next three methods differ only in their single boolean filter extra (isStatic,
     * isRunning, isNetwork, isIdle).
     */
    private void goToVehicleStaticStatus(String type, String title) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", VehicleListTempDoorFrag.class.getSimpleName());
        intent.putExtra("title", title);
        intent.putExtra("isStatic", true);
        intent.putExtra("startTime", startTime);
        intent.putExtra("type", type);
        mActivity.startActivityForResult(intent, 687);
    }

    private void goToVehicleRunningStatus(String type, String title) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", VehicleListTempDoorFrag.class.getSimpleName());
        intent.putExtra("title", title);
        intent.putExtra("isRunning", true);
        intent.putExtra("startTime", startTime);
        intent.putExtra("type", type);
        mActivity.startActivityForResult(intent, 687);
    }

    private void goToVehicleNetworkStatus(String type, String title) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", VehicleListTempDoorFrag.class.getSimpleName());
        intent.putExtra("title", title);
        intent.putExtra("isNetwork", true);
        intent.putExtra("startTime", startTime);
        intent.putExtra("type", type);
        mActivity.startActivityForResult(intent, 687);
    }

    private void goToVehicleIdleStatus(String type, String title) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", VehicleListTempDoorFrag.class.getSimpleName());
        intent.putExtra("title", title);
        intent.putExtra("isIdle", true);
        intent.putExtra("startTime", startTime);
        intent.putExtra("type", type);
        mActivity.startActivityForResult(intent, 687);
    }

    /**
     * Uses the fragment's own startActivityForResult, so the result with code 100 comes back to
     * this fragment.
     */
    private void goRoutePlanningFrag() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", RoutePlanningFrag.class.getSimpleName());
        intent.putExtra("title", "Route planning");
        startActivityForResult(intent, 100);
    }

    /**
     * Holds no data of its own; it reads the enclosing fragment's itemModels on every bind and
     * count.
     */
    final class BizDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_biz_dashboard, parent, false);

            return new BizDashboardViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BizDashboardViewHolder viewHolder = (BizDashboardViewHolder) holder;
            DashboardItemModel model = itemModels.get(position);

            viewHolder.header.setText(model.getHeader());
            // An empty or null description hides the section; visibility is set both ways because
            // holders are recycled between cards.
            if (TextUtils.isEmpty(model.getLeftDescription())) {
                viewHolder.leftSection.setVisibility(View.GONE);
            } else {
                viewHolder.leftSection.setVisibility(View.VISIBLE);
                viewHolder.leftDescription.setText(model.getLeftDescription());
            }

            if (TextUtils.isEmpty(model.getRightDescription())) {
                viewHolder.rightSection.setVisibility(View.GONE);
            } else {
                viewHolder.rightSection.setVisibility(View.VISIBLE);
                viewHolder.rightDescription.setText(model.getRightDescription());
            }
            // Concatenating with an empty string renders the value as text.
            viewHolder.leftValue.setText("" + model.getLeftValue());
            viewHolder.rightValue.setText("" + model.getRightValue());
            viewHolder.headerLayout.setBackgroundColor(model.getHeaderColor());
            // Listeners are rebound on every bind, null ones included, so a recycled holder never
            // keeps the previous card's click.
            viewHolder.itemView.setOnClickListener(model.getItemClickListener());
            viewHolder.rightSection.setOnClickListener(model.getThirdClickListener());
            viewHolder.leftSection.setOnClickListener(model.getSecondClickListener());
        }

        @Override
        public int getItemCount() {
            return itemModels.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever the list order changes.
            return position;
        }

        final class BizDashboardViewHolder extends RecyclerView.ViewHolder {

            public TextView header;
            public TextView leftValue;
            public TextView leftDescription;
            public TextView rightValue;
            public TextView rightDescription;
            View rightSection;
            View leftSection;
            View headerLayout;

            /**
             * View lookups happen once per inflated item rather than on every bind.
             */
            public BizDashboardViewHolder(View itemView) {
                super(itemView);
                header = itemView.findViewById(R.id.tv_header);
                leftValue = itemView.findViewById(R.id.tv_left_value);
                leftDescription = itemView.findViewById(R.id.tv_left_description);
                rightValue = itemView.findViewById(R.id.tv_right_value);
                rightDescription = itemView.findViewById(R.id.tv_right_description);
                headerLayout = itemView.findViewById(R.id.rl_header);
                rightSection = itemView.findViewById(R.id.ll_right_section);
                leftSection = itemView.findViewById(R.id.ll_left_section);
            }
        }
    }

    private void checkAndHandleNoRecordException() {

    }

    /**
     * Polling timer; startTimer creates it and stopTimer cancels and nulls it.
     */
    private Timer locationTime;
    private TimerTask locationTimerTask;
    /**
     * Last dialog shown by getData, kept so onDestroy can dismiss it.
     */
    private ProgressDialog mDialogLoad;
    /**
     * Counts timer ticks since the last startTimer, which resets it to 0.
     */
    int locationTimerCount = 0;
}
