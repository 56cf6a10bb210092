/*
 * Shows the devices of one parent account as a tappable list and opens a temperature report for
 * the chosen device. onCreateView reads parentId, groupId and name from the arguments, wires a
 * RecyclerView to an adapter that shares the temperatureModels list, and calls getData once.
 * getData posts the parent id, and on success checkJsonAndFillAdapter refills that shared list
 * from the payLoad array before the adapter is notified. Tapping a row starts CommonActivity with
 * the model and the ids so that it can host TemperatureReportFrag. onDestroy dismisses any open
 * progress dialog and clears mActivity, so a response that arrives later does nothing.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.TemperatureModel;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureDeviceList extends CustomFragment {


    /**
     * Cached root view; once it is set, later onCreateView calls return it unchanged and skip the
     * layout setup and the request.
     */
    View returnView;
    /**
     * Host activity; it is set to null in onDestroy, and the response callback checks it before
     * touching the UI.
     */
    AppCompatActivity mActivity;
    long parId, grpId;
    TemperatureDeviceAdapter cardAdapter;
    String name;
    /**
     * Single list instance that cardAdapter holds by reference; it must be cleared and refilled in
     * place, not reassigned, or the adapter would keep showing the old list.
     */
    ArrayList<TemperatureModel> temperatureModels = new ArrayList<>();
    /**
     * Progress dialog of the latest getData call, kept so that onDestroy can dismiss it if the
     * request is still pending.
     */
    private ProgressDialog mProgressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The null check means the layout is inflated and the request is sent only once for this
        // fragment instance, even if onCreateView is called again.
        if (returnView == null) {

            returnView = inflater.inflate(R.layout.temperature_device_list_frag, container, false);

            mActivity = (AppCompatActivity) getActivity();

            // Without arguments, parId and grpId stay 0 and name stays null, and the request is
            // still sent with parentId 0.
            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
                name = getArguments().getString("name");
                grpId = getArguments().getLong("groupId");
            }


            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);

            LinearLayoutManager llm = new LinearLayoutManager(mActivity);
            llm.setOrientation(LinearLayoutManager.VERTICAL);


            RecyclerView recyclerView = returnView.findViewById(R.id.rcv_loc_member);
            recyclerView.setLayoutManager(llm);

            // The adapter is attached while the list is still empty; rows appear only after the
            // response fills the list and notifyDataSetChanged runs.
            cardAdapter = new TemperatureDeviceAdapter(temperatureModels);
            recyclerView.setAdapter(cardAdapter);

            getData();
        }
        return returnView;
    }

    /**
     * Called from the network callback; the null guard covers a response arriving before
     * cardAdapter is assigned.
     */
    private void notifyDataSetChanged() {
        if (null != cardAdapter)
            cardAdapter.notifyDataSetChanged();
    }



    /**
     * Single-view-type adapter: each row is a large text item showing the device name, and a tap
     * passes that row's model to goToTemperatureReportFrag.
     */
    final class TemperatureDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<TemperatureModel> items;


        SimpleDateFormat dateFormat;

        public TemperatureDeviceAdapter(ArrayList<TemperatureModel> locationHistories) {
            dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            this.items = locationHistories;

        }


        @Override
        public
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder viewHolder;

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.large_textview_item, parent, false);
            viewHolder = new ItemViewHolder(view);

            return viewHolder;
        }

        @Override
        public
        void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ItemViewHolder) {
                // The final local lets the click listener below use the model bound at this
                // position; each rebind replaces the listener, so a recycled holder never opens a
                // stale model.
                final TemperatureModel temperatureModel = items.get(position);

                ItemViewHolder labelViewHolder = (ItemViewHolder) holder;


                labelViewHolder.textView.setText(temperatureModel.getDeviceName());



                labelViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        goToTemperatureReportFrag(temperatureModel);

                    }
                });
            }


        }

        @Override
        public
        int getItemCount() {
            // Reads the shared list directly, so the count changes as soon as
            // checkJsonAndFillAdapter clears it or adds to it.
            return items.size();
        }


        final class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;


            public ItemViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_item);

            }
        }


    }

    /**
     * The keys parentId, groupId, name and temperatureModel match those that TemperatureReportFrag
     * reads from its arguments, and title carries the device name. Request code 100 tags the
     * result of the started activity.
     */
    private void goToTemperatureReportFrag(TemperatureModel temperatureModel) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", TemperatureReportFrag.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("groupId", grpId);
        intent.putExtra("title", temperatureModel.getDeviceName());
        intent.putExtra("name", name);
        intent.putExtra("temperatureModel", temperatureModel);
        startActivityForResult(intent, 100);
    }

    private void getData() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // The dialog is shown before the connectivity check, so when the device is offline it is
        // dismissed again right after the alert.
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


                // The request body holds only the parent id, for example {"parentId":42}.
                js.put("parentId", parId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback runs later; the outer catch covers only exceptions thrown while the
            // post is being started.
            ApiClient.getInstance(mActivity).post("https://app.service.example/temp/device-list", js, new ApiClient.ResponseCallback2() {
                @Override
                public
                void onResponse(ApiClient.ApiResponse apiResponse) {

                    // A null mActivity means onDestroy has already run and dismissed the dialog,
                    // so the whole response is dropped.
                    if (mActivity != null) {

                        // On SUCCESS the list is rebuilt and the adapter notified even if parsing
                        // left the list empty. On FAILURE the message is shown as a toast. Any
                        // other status, or a null response, only closes the dialog.
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            checkJsonAndFillAdapter(apiResponse.body);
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
     * Rebuilds temperatureModels from a body shaped like {status, payLoad:[...]} or {status,
     * err:{errorMessage}}. The list is cleared first, so a non-success reply, an empty payLoad or
     * a parse error all leave it empty.
     */
    private
    void checkJsonAndFillAdapter(String jsonString) {
        temperatureModels.clear();

        try {

            JSONObject responseJsonObj = new JSONObject(jsonString);

            if (responseJsonObj.has("status")) {

                if (responseJsonObj.getString("status") != null && responseJsonObj.getString("status").equalsIgnoreCase("success")) {

                    // getJSONArray throws JSONException when payLoad is not an array; the catch
                    // below swallows it and the list stays empty.
                    if (responseJsonObj.has("payLoad") && responseJsonObj.getJSONArray("payLoad") instanceof JSONArray) {
                        JSONArray jArray = responseJsonObj.getJSONArray("payLoad");

                        if (jArray.length() <= 0) {
                            return;
                        }

                        for (int index = 0; index < jArray.length(); index++) {
                            JSONObject jsonObject = jArray.getJSONObject(index);

                            TemperatureModel temperatureModel = new TemperatureModel();

                            // Each field is copied only when its key is present; optDouble gives
                            // NaN and optLong gives 0 for a value that is not a number. The
                            // deviceId key goes into the beacon id and the id key into the device
                            // id, and TemperatureReportFrag later sends that device id in
                            // deviceIdList.
                            if (jsonObject.has("minTemp")) {
                                temperatureModel.setMinTemp(jsonObject.optDouble("minTemp"));
                            }

                            if (jsonObject.has("maxTemp")) {
                                temperatureModel.setMaxTemp(jsonObject.optDouble("maxTemp"));
                            }

                            if (jsonObject.has("tempTime")) {
                                temperatureModel.setTempTime(jsonObject.optLong("tempTime"));
                            }

                            if (jsonObject.has("name")) {
                                temperatureModel.setDeviceName(jsonObject.getString("name"));
                            }

                            if (jsonObject.has("deviceId")) {
                                temperatureModel.setBeaconId(jsonObject.getString("deviceId"));
                            }

                            if (jsonObject.has("id")) {
                                temperatureModel.setDeviceId(jsonObject.optLong("id"));
                            }

                            temperatureModels.add(temperatureModel);

                        }

                        return;
                    }

                } else if (responseJsonObj.has("err")) {
                    // Reached only when status is not success; getString throws if err lacks
                    // errorMessage, and the catch below handles it.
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

        // The dialog is dismissed so it does not outlive the fragment; clearing mActivity
        // afterwards makes any response still in flight return early.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mActivity = null;
    }
}
