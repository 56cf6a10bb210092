/*
 * Shows a list of records fetched from a server for one chosen day, and lets the user switch
 * between that result list and a form of text filters. onCreateView builds the view once and wires
 * the search button, the swipe-to-refresh gesture and a child date fragment. Each of these ends in
 * getData, which posts the date range, the type and any filled filters; its callback hands the
 * body to checkJsonAndFillAdapter, then notifyDataSetChanged refreshes the list and the
 * empty-state layout. CardAdapter holds the same businessModels list, so filling or clearing that
 * list is what the RecyclerView shows. Tapping a row's images area stores that row in searchData
 * and goes through a storage-permission check before an image viewer is opened.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.model.SearchData;
import com.vehicle.app.vd.R;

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

/**
 * Views, the result list and the request settings are held as fields so that the button, date,
 * refresh and network callbacks and the inner adapter can all reach them.
 */
public class EwayBillSearchFrag extends CustomFragment {

    /**
     * Kept across onCreateView calls so the layout is inflated and wired only once; later calls
     * return this same view with its inputs and results intact.
     */
    View returnView;
    /**
     * Set to null in onDestroy; the network callback checks it before touching the UI.
     */
    AppCompatActivity mActivity;
    CardAdapter cardAdapter;
    /**
     * Parent id from the arguments, sent as parentId in every request.
     */
    long parId;
    /**
     * Request type from the arguments; onBindViewHolder also uses it to choose row labels and
     * which coordinates a row maps.
     */
    String type;

    /**
     * The CardAdapter keeps this exact instance, so it is cleared and refilled in place and never
     * replaced.
     */
    ArrayList<SearchData> businessModels;
    /**
     * Row whose images area was tapped last; startDownloadService reads it, including when it runs
     * again after a permission result.
     */
    SearchData searchData;
    EditText et_employeeDetail, et_company_name, et_person_name;
    /**
     * Container of the three text filters; its visibility is the mode flag, visible meaning input
     * mode and gone meaning result mode.
     */
    View ll_user_input;
    Button btn_search;
    /**
     * Child fragment that supplies the start and end dates sent with each request.
     */
    DateRangeSelection dateSelectionFragment;
    String currentDate;
    /**
     * Dialog from the latest getData call, kept so onDestroy can dismiss it.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check makes this setup run only on the first call for this instance.
        if (returnView == null) {
            // Stays 0 when no arguments are given; the date fragment reads it through the
            // Recorder's read().
            long startTime=0;
            returnView = inflater.inflate(R.layout.meeting_search_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
                startTime = getArguments().getLong("startTime");
                type = getArguments().getString("type");
            }
            ll_user_input = returnView.findViewById(R.id.ll_user_input);
            // The screen starts in result mode: inputs hidden and the button labelled
            // search_again.
            ll_user_input.setVisibility(View.GONE);
            et_employeeDetail = returnView.findViewById(R.id.et_subject);
            et_company_name = returnView.findViewById(R.id.et_company_name);
            et_person_name = returnView.findViewById(R.id.et_person_name);
            btn_search = returnView.findViewById(R.id.btn_search);
            btn_search.setText(mActivity.getResources().getString(R.string.search_again));
            btn_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button has two roles: in input mode it runs the search; in result mode
                    // it only shows the inputs, relabels the button to search and empties the
                    // list, which makes the no-record layout appear.
                    if (ll_user_input.getVisibility() == View.VISIBLE) {
                        getData(type, null);
                    } else {
                        ll_user_input.setVisibility(View.VISIBLE);
                        btn_search.setText(mActivity.getResources().getString(R.string.search));
                        businessModels.clear();
                        notifyDataSetChanged();
                    }
                }
            });
            // The adapter exists before the date callback is registered, so any getData that the
            // callback triggers has an adapter to notify.
            initRecyclerView(returnView);
            initDateSelectionFrag(startTime);
        }
        return returnView;
    }

    /**
     * it initializes the work related to initial date selection
     */
    private void initDateSelectionFrag(Long startTime) {
        //initialize callback to get time selection result
        Recorder callback = new Recorder() {
            @Override
            public void save(String timeSelectType, long startTime, long endTime) {
                // Receives the selection type string chosen in the date fragment.
                currentDate=timeSelectType;
                // A date change reloads at once only in result mode; in input mode the new dates
                // are used when the user presses search.
                if (ll_user_input.getVisibility() != View.VISIBLE) {
                    getData(type, null);
                }
            }

            @Override
            public Long read() {
                // Gives the date fragment the argument startTime, or 0 when there were no
                // arguments.
                return startTime;
            }

            @Override
            public void write(String msg) {
                // Messages from the date fragment are shown as a long toast.
                AppUtils.showToastWithDuration(mActivity, msg, Toast.LENGTH_LONG);
            }
        };
        //initialize date selection fragment
        dateSelectionFragment = (DateRangeSelection) getChildFragmentManager().findFragmentById(R.id.frag_date_selection);
        // Single-day selection: the range is off and the interval is 86,399,999 ms
        // (TimeUnit.DAYS.toMillis(1) is 86,400,000, minus 1), one millisecond short of a full day.
        dateSelectionFragment.setDateRangeEnabled(false);
        dateSelectionFragment.setInterval(TimeUnit.DAYS.toMillis(1) - 1);
        // From here on, date changes reach the Recorder above, and its save() may start a request.
        dateSelectionFragment.setDateChangeCallback(callback);
    }

    /**
     * initalizes recycler view and sets data to it's adapter
     *
     * @param view
     */
    private void initRecyclerView(View view) {
        // Created only on the first call; the adapter below keeps this reference for its lifetime.
        if (businessModels == null) {
            businessModels = new ArrayList<>();
        }
        RecyclerView mRecyclerView = view.findViewById(R.id.item_list);
        cardAdapter = new CardAdapter(businessModels);
        mRecyclerView.setAdapter(cardAdapter);
        // The refresh listener passes this layout into getData so that the response callback can
        // stop its spinner.
        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(type, swipeLayout);
            }
        });
    }

    /**
     * make server call and set data to view
     *
     * @param swipeLayout
     */
    public void getData(String type, final SwipeRefreshLayout swipeLayout) {
        // The keyboard is hidden first because a search is often started while a text filter has
        // focus.
        ViewUtils.hideKeyboard(returnView);
        // A new dialog is shown on every call. It is dismissed inside the response callback, or
        // in onDestroy.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        // The field lets onDestroy close the dialog, while the callback dismisses the local copy,
        // so each response closes its own dialog even after a newer call replaced the field.
        this.progressDialog = progressDialog;
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        // Request body: parentId, start and end from the date fragment, and type, plus each text
        // filter only when non-empty; typing only a person name adds personName and leaves
        // companyName and employeeDetail out.
        JSONObject mainJson = new JSONObject();
        try {
            mainJson.put("parentId", parId);
            mainJson.put("startTime", dateSelectionFragment.getStartDate());
            mainJson.put("endTime", dateSelectionFragment.getEndDate());
            // When type is null, org.json's put removes the key, so the request then has no type
            // field.
            mainJson.put("type", type);
            if (!TextUtils.isEmpty(et_company_name.getText().toString())) {
                mainJson.put("companyName", et_company_name.getText().toString());
            }
            if (!TextUtils.isEmpty(et_person_name.getText().toString())) {
                mainJson.put("personName", et_person_name.getText().toString());
            }
            if (!TextUtils.isEmpty(et_employeeDetail.getText().toString())) {
                mainJson.put("employeeDetail", et_employeeDetail.getText().toString());
            }
        } catch (JSONException e) {
            // A JSONException here is only logged; the post still goes out with whatever keys were
            // added before it.
            e.printStackTrace();
        }
        // The callback alone ends the loading state, so both the dialog and the swipe spinner stay
        // until a response arrives.
        apiClient.post("https://app.vendor.example/eway/mob-dashboard", mainJson, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // mActivity is null after onDestroy, so a late response is dropped; onDestroy has
                // already dismissed the dialog in that case.
                if (mActivity != null) {
                    // Three outcomes: SUCCESS with a body fills the list; FAILURE toasts the
                    // server's message; anything else, a null response included, toasts a generic
                    // error. SUCCESS with a null body leaves the list as it was.
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            checkJsonAndFillAdapter(response.body);
                            notifyDataSetChanged();
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    // Dialog and swipe spinner are cleared after every outcome.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * check the response json and add it to adapter
     *
     * @param response
     */
    private void checkJsonAndFillAdapter(String response) {
        // Clearing first means a response without payLoad ends with an empty list, and a parse
        // error keeps only the rows added before it failed.
        businessModels.clear();
        try {
            JSONObject responseJSon = new JSONObject(response);
            // Expected shape is {"payLoad":{"list":[...]}}; a payLoad without a list array throws,
            // so no rows are added.
            if (responseJSon.has("payLoad")) {
                JSONArray jsonArray = responseJSon.getJSONObject("payLoad").getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject responseArrayElement = jsonArray.getJSONObject(i);
                    SearchData item = new SearchData();
                    // Each field is copied only when its key is present and not JSON null, so
                    // absent keys leave whatever SearchData holds by default.
                    if (!responseArrayElement.isNull("status")) {
                        item.setExactLocStatus(responseArrayElement.optBoolean("status"));
                    }
                    if (!responseArrayElement.isNull("message")) {
                        item.setMessage(responseArrayElement.getString("message"));
                    }
                    if (!responseArrayElement.isNull("userName")) {
                        item.setName(responseArrayElement.getString("userName"));
                    }
                    if (!responseArrayElement.isNull("fileName")) {
                        item.setFileName(responseArrayElement.getString("fileName"));
                    }
                    if (!responseArrayElement.isNull("fileKey")) {
                        item.setFileKey(responseArrayElement.getString("fileKey"));
                    }
                    if (!responseArrayElement.isNull("driverName")) {
                        item.setDriverName(responseArrayElement.getString("driverName"));
                    }
                    if (!responseArrayElement.isNull("supplierEmail")) {
                        item.setSupplierEmail(responseArrayElement.getString("supplierEmail"));
                    }
                    if (!responseArrayElement.isNull("supplierMobile")) {
                        item.setSupplierMobile(responseArrayElement.getString("supplierMobile"));
                    }
                    // mappedAddress is the fallback, used only when deliveryAddress is absent or
                    // null; both land in the same deliveryAddress field.
                    if (!responseArrayElement.isNull("deliveryAddress")) {
                        item.setDeliveryAddress(responseArrayElement.getString("deliveryAddress"));
                    } else if (!responseArrayElement.isNull("mappedAddress")) {
                        item.setDeliveryAddress(responseArrayElement.getString("mappedAddress"));
                    }
                    // onBindViewHolder treats a point whose two coordinates are both 0 as having
                    // no location, so absent coordinates must leave 0 in SearchData to read as no
                    // location.
                    if (!responseArrayElement.isNull("checkinLatitude")) {
                        item.setCheckinLatitude(responseArrayElement.optDouble("checkinLatitude"));
                    }
                    if (!responseArrayElement.isNull("checkinLongitude")) {
                        item.setCheckinLongitude(responseArrayElement.optDouble("checkinLongitude"));
                    }
                    if (!responseArrayElement.isNull("deliveryLatitude")) {
                        item.setDeliveryLatitude(responseArrayElement.optDouble("deliveryLatitude"));
                    }
                    if (!responseArrayElement.isNull("deliveryLongitude")) {
                        item.setDeliveryLongitude(responseArrayElement.optDouble("deliveryLongitude"));
                    }
                    // timeInMillis becomes the row's delivery time; onBindViewHolder prints it
                    // only when it is greater than 0.
                    if (!responseArrayElement.isNull("timeInMillis")) {
                        item.setDeliveryTime(responseArrayElement.optLong("timeInMillis"));
                    }
                    if (!responseArrayElement.isNull("creationTime")) {
                        item.setCreationTime(responseArrayElement.optLong("creationTime"));
                    }
                    businessModels.add(item);
                }
            }
            // A non-empty result switches to result mode; an empty one leaves the form as it was
            // so the user can change the filters and search again.
            if (businessModels.size() > 0) {
                ll_user_input.setVisibility(View.GONE);
                btn_search.setText(mActivity.getResources().getString(R.string.search_again));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * notify adapter data chanage
     */
    private void notifyDataSetChanged() {
        // Does nothing before the adapter exists; the empty-state check always follows the adapter
        // notification.
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * show the no record layout when the list is empty
     */
    private void checkAndHandleNoRecordException() {
        View noRecordLayout = returnView.findViewById(R.id.layout_no_record_found);
        // The no-record layout is shown only for an empty list and hidden otherwise.
        if (businessModels != null && businessModels.isEmpty()) {
            noRecordLayout.setVisibility(View.VISIBLE);
        } else {
            noRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * No view in this fragment is registered with this listener; every click here goes through an
     * anonymous listener.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog from the latest getData so it does not stay on screen after the
        // fragment is gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ViewUtils.hideKeyboard(returnView);
        // A null activity tells any pending network callback to do nothing.
        mActivity=null;
    }

    /**
     * With checkPermission set, missing storage permissions are requested and the method returns;
     * when both are held, openAfterDownload is forced true and the viewer opens for searchData's
     * fileKey. Below API 23 missing permissions are not requested, so the method just returns.
     */
    private void startDownloadService(boolean checkPermission, boolean openAfterDownload) {
        if (checkPermission) {
            Set<String> permission = new HashSet<>();
            if (!AppUtils3.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity)) {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!AppUtils3.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity)) {
                permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permission.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The result comes back to onRequestPermissionsResult, which calls this method
                    // again with checkPermission true, so permissions are checked again and not
                    // assumed.
                    requestPermissions(permission.toArray(new String[permission.size()]), 2);
                }
                return;
            } else {
                openAfterDownload = true;
            }
        }
        if (openAfterDownload) {
            // searchData is null until a row's images area has been tapped.
            if (searchData != null) {
                ArrayList<String> imageList=new ArrayList<>();
                imageList.add(searchData.getFileKey());
                goToViewImagesBizFrag(imageList);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read; on a grant the full check runs again, so a
        // permission that is still missing is requested again.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownloadService(true, false);
            }
        }
    }

    /**
     * go to ViewImagesBizFrag with the image list as parameter
     *
     * @param imageList image list
     */
    private void goToViewImagesBizFrag(ArrayList<String> imageList) {
        // Opens CommonActivity, naming the viewer fragment in frag_name; the list holds just the
        // tapped row's fileKey. parentId comes from ChildPreferences, not from the parId argument.
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewImagesBizFrag.class.getSimpleName());
        intent.putExtra("title", "Images");
        intent.putExtra("imageList", imageList);
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        startActivityForResult(intent, 100);
    }

    /**
     * adapter class for the search result items
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Same list instance as businessModels, so getItemCount and each bind read the fragment's
         * current results.
         */
        private ArrayList<SearchData> items;

        public CardAdapter(ArrayList<SearchData> items) {
            this.items = items;
        }

        /**
         * Holds the view references of one row of item_package_delivery_report so that binding
         * does not look them up again.
         */
        public class HeadHolder extends RecyclerView.ViewHolder {

            public TextView customerName, deliveryLocationLabel, prodName, barcode, supplierEmail, summary, deliveryTime, deliveryAddress, deliveryTimeLabel;
            TextView mapStartLoc, creationTime;
            View startLocLayout, prodNameLayout, barcodeLayout, supplierEmailLayout, imagesLayout, summaryLayout;

            public HeadHolder(View view) {
                super(view);
                customerName = view.findViewById(R.id.tv_customer_name);
                prodName = view.findViewById(R.id.tv_prod_name);
                barcode = view.findViewById(R.id.tv_barcode);
                supplierEmail = view.findViewById(R.id.tv_supplier_email);
                summary = view.findViewById(R.id.tv_summary);
                deliveryTime = view.findViewById(R.id.tv_delivery_time);
                deliveryAddress = view.findViewById(R.id.tv_delivery_add);

                customerName = view.findViewById(R.id.tv_customer_name);
                mapStartLoc = view.findViewById(R.id.tv_map_start_loc);
                creationTime = view.findViewById(R.id.tv_creation_time);
                deliveryTimeLabel = view.findViewById(R.id.tv_delivery_time_lbl);
                deliveryLocationLabel = view.findViewById(R.id.tv_delivery_location_lbl);

                startLocLayout=view.findViewById(R.id.ll_start_loc);
                prodNameLayout=view.findViewById(R.id.ll_prod_name);
                barcodeLayout=view.findViewById(R.id.ll_barcode);
                supplierEmailLayout=view.findViewById(R.id.ll_supplier_email);
                imagesLayout=view.findViewById(R.id.ll_images);
                summaryLayout=view.findViewById(R.id.ll_summary);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated through mActivity, which is null after onDestroy.
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_package_delivery_report, viewGroup, false);
            RecyclerView.ViewHolder viewHolder = new HeadHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final SearchData item = items.get(i);
            final HeadHolder head = (HeadHolder) viewHolder;
            // Every field is set or cleared on each bind because rows are recycled and would
            // otherwise keep the previous item's values.
            if (!TextUtils.isEmpty(item.getName())) {
                head.customerName.setText(item.getName());
            } else {
                head.customerName.setText("");
            }
            // An optional section shows only when its value is non-empty.
            if (TextUtils.isEmpty(item.getProductName())) {
                head.prodNameLayout.setVisibility(View.GONE);
            } else {
                head.prodName.setText(item.getProductName());
                head.prodNameLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(item.getBarcode())) {
                head.barcodeLayout.setVisibility(View.GONE);
            } else {
                head.barcode.setText(item.getBarcode());
                head.barcodeLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(item.getSupplierEmail())) {
                head.supplierEmailLayout.setVisibility(View.GONE);
            } else {
                head.supplierEmail.setText(item.getSupplierEmail());
                head.supplierEmailLayout.setVisibility(View.VISIBLE);
            }

            // Set without a check; a null address shows as empty text.
            head.deliveryAddress.setText(item.getDeliveryAddress());
            if (TextUtils.isEmpty(item.getMessage())) {
                head.summaryLayout.setVisibility(View.GONE);
            } else {
                head.summary.setText(item.getMessage());
                head.summaryLayout.setVisibility(View.VISIBLE);
            }

            // Two spaces separate the date from the time; Locale.US keeps the output the same
            // whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy  HH:mm", Locale.US);
            // A time of 0 or less shows as blank instead of the epoch.
            if (item.getDeliveryTime() > 0) {
                head.deliveryTime.setText(sdf.format(new Date(item.getDeliveryTime())));
            } else {
                head.deliveryTime.setText("");
            }
            if (item.getCreationTime() > 0) {
                head.creationTime.setText(sdf.format(new Date(item.getCreationTime())));
            } else {
                head.creationTime.setText("");
            }
            // type picks the labels and the coordinates: empty keeps the layout's labels and uses
            // delivery coordinates; DONE and UNAVIL (any case) use check-in coordinates with their
            // own labels; any other value uses delivery coordinates with delivery labels.
            if (TextUtils.isEmpty(type)) {
                // A location counts as present only when either coordinate is non-zero.
                if ((item.getDeliveryLatitude() != 0)||(item.getDeliveryLongitude() != 0)) {
                    head.mapStartLoc.setText(mActivity.getResources().getString(R.string.icon_location));
                    head.startLocLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mActivity is read at click time through the outer fragment, not
                            // captured at bind; the map label is the delivery time text shown in
                            // the row.
                            AppUtils3.showLocationOnMap(getFragment().mActivity, item.getDeliveryLatitude(), item.getDeliveryLongitude(), head.deliveryTime.getText().toString());
                        }
                    });
                } else {
                    head.mapStartLoc.setText(mActivity.getResources().getString(R.string.icon_location_off));
                    // The listener is removed so a recycled row does not keep the previous item's
                    // map action.
                    head.startLocLayout.setOnClickListener(null);
                }
            } else if (type.equalsIgnoreCase("DONE")) {
                head.deliveryLocationLabel.setText(mActivity.getString(R.string.delivered_location));
                head.deliveryTimeLabel.setText(mActivity.getString(R.string.delivery_time));
                // DONE rows map the check-in point, with the delivered-location and delivery-time
                // labels.
                if ((item.getCheckinLatitude() != 0)||(item.getCheckinLongitude() != 0)) {
                    head.mapStartLoc.setText(mActivity.getResources().getString(R.string.icon_location));
                    head.startLocLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils3.showLocationOnMap(getFragment().mActivity, item.getCheckinLatitude(), item.getCheckinLongitude(), head.deliveryTime.getText().toString());
                        }
                    });
                } else {
                    head.mapStartLoc.setText(mActivity.getResources().getString(R.string.icon_location_off));
                    head.startLocLayout.setOnClickListener(null);
                }
            } else if (type.equalsIgnoreCase("UNAVIL")) {
                head.deliveryLocationLabel.setText(mActivity.getString(R.string.attempted_location));
                head.deliveryTimeLabel.setText(mActivity.getString(R.string.attempted_time));
                // UNAVIL rows also map the check-in point, but with the attempted-location and
                // attempted-time labels.
                if ((item.getCheckinLatitude() != 0)||(item.getCheckinLongitude() != 0)) {
                    head.mapStartLoc.setText(mActivity.getResources().getString(R.string.icon_location));
                    head.startLocLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils3.showLocationOnMap(getFragment().mActivity, item.getCheckinLatitude(), item.getCheckinLongitude(), head.deliveryTime.getText().toString());
                        }
                    });
                } else {
                    head.mapStartLoc.setText(mActivity.getResources().getString(R.string.icon_location_off));
                    head.startLocLayout.setOnClickListener(null);
                }
            } else {
                head.deliveryLocationLabel.setText(mActivity.getString(R.string.delivery_location));
                head.deliveryTimeLabel.setText(mActivity.getString(R.string.delivery_time));
                // Fallback type: delivery point with the delivery labels.
                if ((item.getDeliveryLatitude() != 0)||(item.getDeliveryLongitude() != 0)) {
                    head.mapStartLoc.setText(mActivity.getResources().getString(R.string.icon_location));
                    head.startLocLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils3.showLocationOnMap(getFragment().mActivity, item.getDeliveryLatitude(), item.getDeliveryLongitude(), head.deliveryTime.getText().toString());
                        }
                    });
                } else {
                    head.mapStartLoc.setText(mActivity.getResources().getString(R.string.icon_location_off));
                    head.startLocLayout.setOnClickListener(null);
                }
            }
            // Without a fileKey there is nothing to open, so the images area is hidden.
            if (TextUtils.isEmpty(item.getFileKey())) {
                head.imagesLayout.setVisibility(View.GONE);
            } else {
                head.imagesLayout.setVisibility(View.VISIBLE);
                head.imagesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is stored on the fragment first because the permission result
                        // may arrive later and must still know which file to open.
                        getFragment().searchData=item;
                        startDownloadService(true, false);
                    }
                });
            }
        }

        /**
         * Gives the inner listeners the outer fragment, whose mActivity and searchData they use.
         */
        final EwayBillSearchFrag getFragment() {
            return EwayBillSearchFrag.this;
        }

        @Override
        public int getItemCount() {
            // Size of the shared result list, so an empty search gives no rows.
            return this.items.size();
        }
    }
}
