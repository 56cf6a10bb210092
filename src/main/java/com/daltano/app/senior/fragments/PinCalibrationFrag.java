/*
 * Lets the user pick a vehicle and a PIN type, enter a PIN number and save that PIN setting to the
 * server, while listing and deleting the PINs already stored for the chosen vehicle. Building the
 * view loads the vehicle list. Selecting a vehicle keeps it in vehicleMember and fetches its PINs
 * into viewPinList, which PinEntryAdapter shows directly. The PIN-type spinner only updates the
 * pinType field. The save button posts vehicle id, PIN number and pinType together and closes the
 * host activity on success. A delete re-fetches nothing: once the server confirms, the matching
 * entry is removed from viewPinList locally.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.model.CalibrationModel;
import com.daltano.app.views.CustomFontButton;
import com.daltano.app.views.CustomFontEditText;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and lists are kept as fields because the view is built only once and then reused, so they
 * must outlive a single onCreateView call.
 */
public class PinCalibrationFrag extends CustomFragment {

    /**
     * Inflated once and cached; later onCreateView calls return this same view, so listeners are
     * not attached again and loaded lists are not rebuilt.
     */
    View returnView;
    AppCompatActivity mActivity;


    AppCompatSpinner spinner_vehicle_name, spinner_pin_type;
    CustomFontEditText et_pin_no;
    CustomFontButton btn_save;

    BaseAdapter adapterVehicleName, adapterPinType;
    /**
     * Vehicle chosen in the vehicle spinner; it is null until the first selection, and the save
     * button refuses to send while it is null.
     */
    VehicleMember vehicleMember;
    /**
     * Vehicles from the list request, in server order; spinner positions index straight into this
     * list. Each new response appends to it rather than replacing it.
     */
    ArrayList<VehicleMember> groupMembers = new ArrayList<>();

    /**
     * One entry per AppConstants.PinType constant, in declaration order, backing the PIN-type
     * spinner.
     */
    ArrayList<CalibrationModel> calibrationModels = new ArrayList<>();
    /**
     * PIN entries for the selected vehicle. The same list object is handed to PinEntryAdapter, so
     * clearing or editing it here changes what the list shows once the adapter is notified.
     */
    ArrayList<CalibrationModel> viewPinList = new ArrayList<>();
    RecyclerView rv_view_pin_type;

    /**
     * Created lazily on the first successful PIN load, so it is null until then, and the code
     * checks for that before using it.
     */
    PinEntryAdapter adapter;
    /**
     * Ordinal of the selected PinType, sent as pinType on save; 0 means the first constant until
     * the spinner reports a choice.
     */
    int pinType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.pin_calibration_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();

            spinner_vehicle_name = returnView.findViewById(R.id.spinner_vehicle_name);
            spinner_pin_type = returnView.findViewById(R.id.spinner_pin_type);
            et_pin_no = returnView.findViewById(R.id.et_pin_no);
            btn_save = returnView.findViewById(R.id.btn_save);

            // Starts the asynchronous vehicle request; mActivity must already be set, because the
            // progress dialog and the client are built from it.
            getSpinnerList();

            // Builds the PIN-type list before initPinType attaches it, so the spinner's adapter
            // has items from the start. For example, a type declared third gets ordinal 2, and
            // choosing it sets pinType to 2.
            AppConstants.PinType[] pinType = AppConstants.PinType.values();
            for (AppConstants.PinType pin : pinType) {
                CalibrationModel calibrationModel = new CalibrationModel();
                calibrationModel.setPinTypeString(pin.getPinTypeString());
                calibrationModel.setPinTypeOrdinal(pin.ordinal());
                calibrationModels.add(calibrationModel);
            }

            initPinType();

            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    // Checks run in order: an empty or whitespace-only PIN is flagged on the field
                    // first, then a missing vehicle is reported, and only when both pass is the
                    // request sent.
                    if (TextUtils.isEmpty(et_pin_no.getText().toString().trim())) {
                        et_pin_no.setError("Mandatory Field");
                        et_pin_no.requestFocus();
                    } else if (vehicleMember == null) {
                        AppUtils.showToast(mActivity, "Vehicle is not selected!");
                    } else {
                        sendDataToServer();
                    }
                }
            });
        }
        return returnView;
    }

    /**
     * Fetches every vehicle for the stored parent id and fills the vehicle spinner; the progress
     * dialog stays until a response arrives and cannot be closed by touching outside it.
     */
    public void getSpinnerList() {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject object = new JSONObject();
        try {
            object.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            object.put("type", "VEHICLE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a SUCCESS status, each payLoad item becomes a VehicleMember whose parentId field
        // holds the vehicle's id, which is later used as obdUserId; absent or null fields are left
        // unset. An err object shows its errorMessage, and transport failures show the response
        // message or a generic string.
        apiClient.post("https://app.tracker.example/vehicle/view/all", object, new ApiClient.ResponseCallback2() {
            @Override
            public final void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body);
                                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {

                                    if (jsonObject.has("payLoad")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("payLoad");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            VehicleMember member = new VehicleMember();
                                            JSONObject obj = jsonArray.getJSONObject(i);

                                            if (!obj.isNull("id")) {
                                                member.setParentId(obj.optLong("id"));
                                            }
                                            if (!obj.isNull("vehicleNo")) {
                                                member.setName(obj.getString("vehicleNo"));
                                            }
                                            groupMembers.add(member);
                                        }
                                        // The adapter is created only after data arrives, so the
                                        // vehicle spinner has no adapter before the first
                                        // successful response.
                                        initVehicleNo();
                                        adapterVehicleName.notifyDataSetChanged();
                                    }
                                } else if (jsonObject.has("err")) {
                                    JSONObject obj = jsonObject.getJSONObject("err");
                                    if (obj.has("errorMessage")) {
                                        String error = obj.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, error, Toast.LENGTH_SHORT);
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
                    // This dismissal runs after every status branch, including JSON errors,
                    // because the catch block above falls through to it.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Wraps groupMembers in a spinner adapter that shows each vehicle's name centred; getItem and
     * getItemId return null and 0, so selection code reads groupMembers by position instead.
     */
    private void initVehicleNo() {
        adapterVehicleName = new BaseAdapter() {

            @Override
            public int getCount() {
                return groupMembers.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater lInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = lInflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView tv = v.findViewById(R.id.tv_item);
                tv.setGravity(Gravity.CENTER);
                tv.setText(groupMembers.get(i).getName());
                return v;
            }
        };
        spinner_vehicle_name.setAdapter(adapterVehicleName);
        // Selecting a vehicle records it and loads that vehicle's PINs, so the list follows the
        // spinner. This includes the spinner's initial selection of the first item once it has
        // data.
        spinner_vehicle_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                vehicleMember = groupMembers.get(i);
                getPinCalibrationData(groupMembers.get(i).getParentId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Same centred-text adapter pattern for the PIN types; a selection copies the chosen model's
     * ordinal into pinType.
     */
    private void initPinType() {
        adapterPinType = new BaseAdapter() {

            @Override
            public int getCount() {
                return calibrationModels.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater lInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = lInflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView tv = v.findViewById(R.id.tv_item);
                tv.setGravity(Gravity.CENTER);
                tv.setText(calibrationModels.get(i).getPinTypeString());
                return v;
            }
        };
        spinner_pin_type.setAdapter(adapterPinType);
        spinner_pin_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pinType = calibrationModels.get(i).getPinTypeOrdinal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Posts the vehicle id, the trimmed PIN number and the selected pinType ordinal. The progress
     * dialog is shown before the connectivity check, so the offline branch must dismiss it itself.
     */
    private void sendDataToServer() {

        if (mActivity != null) {
            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(getResources().getString(R.string.loading_message));
            progressDialog.show();

            if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
                AppUtils3.showInternetAlert(mActivity);
                progressDialog.dismiss();
            } else {
                try {
                    JSONObject object = new JSONObject();
                    // Checked again although the click handler already requires a vehicle; without
                    // one, the request would go out with no obdUserId.
                    if (vehicleMember != null) {
                        object.put("obdUserId", vehicleMember.getParentId());
                    }
                    object.put("pinNo", et_pin_no.getText().toString().trim());
                    object.put("pinType", pinType);

                    ApiClient.getInstance(mActivity).post("https://app.tracker.example/vehicle/pin-config/save", object, new ApiClient.ResponseCallback2() {
                        @Override
                        public final void onResponse(ApiClient.ApiResponse response) {
                            if (mActivity != null) {
                                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body);
                                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                            // A saved PIN closes the whole host activity rather
                                            // than refreshing the list.
                                            mActivity.finish();
                                        } else if (jsonObject.has("err")) {
                                            JSONObject obj = jsonObject.getJSONObject("err");
                                            String error = obj.getString("errorMessage");
                                            AppUtils3.showToast(mActivity, error, Toast.LENGTH_LONG);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                                }

                                // Runs after both status branches and after JSON failures; a null
                                // response, or one with any other status code, only dismisses the
                                // dialog and shows no message.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the PINs stored for one vehicle with a GET that carries obdUserId in the query and has
     * a null body. On SUCCESS the list is cleared first, so a vehicle with no payLoad ends up
     * empty and shows the no-record view.
     */
    public void getPinCalibrationData(long obdUserId) {
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
        } else {
            ApiClient.getInstance(mActivity).post("https://app.tracker.example/vehicle/pin-config?obdUserId=" + obdUserId, null, ApiClient.METHOD_GET, new ApiClient.ResponseCallback2() {
                @Override
                public final void onResponse(ApiClient.ApiResponse response) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body);
                                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {

                                    viewPinList.clear();
                                    if (jsonObject.has("payLoad")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("payLoad");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            CalibrationModel calibrationModel = new CalibrationModel();

                                            // Each field is copied only when present and non-null.
                                            // pinNo is read as a long, so a stored "0123" comes
                                            // back as 123.
                                            if (!obj.isNull("id")) {
                                                calibrationModel.setId(obj.getLong("id"));
                                            }
                                            if (!obj.isNull("obdUserId")) {
                                                calibrationModel.setObdUserId(obj.getLong("obdUserId"));
                                            }
                                            if (!obj.isNull("pinNo")) {
                                                calibrationModel.setPinNo(obj.getLong("pinNo"));
                                            }
                                            if (!obj.isNull("pinType")) {
                                                calibrationModel.setPinType(obj.getString("pinType"));
                                            }
                                            viewPinList.add(calibrationModel);
                                        }
                                    }
                                    // The recycler view is wired up only on the first successful
                                    // load; later loads reuse the adapter, which already holds
                                    // viewPinList.
                                    if (adapter == null) {
                                        initRecyclerView(returnView);
                                    }
                                    notifyDataSetChanged();
                                } else if (jsonObject.has("err")) {
                                    JSONObject obj = jsonObject.getJSONObject("err");
                                    if (obj.has("errorMessage")) {
                                        String error = obj.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, error, Toast.LENGTH_SHORT);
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
                }
            });
        }
    }

    /**
     * Deletes one stored PIN by its server id with an HTTP DELETE and, on SUCCESS, drops the
     * matching row from viewPinList.
     */
    public void deletePinCalibrationData(final long id, final int position) {

        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
        } else {
            ApiClient.getInstance(mActivity).post("https://app.tracker.example/vehicle/pin-config/" + id, null, ApiClient.METHOD_DELETE, new ApiClient.ResponseCallback2() {
                @Override
                public final void onResponse(ApiClient.ApiResponse response) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body);
                                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {

                                    // The row is looked up by its server id, since earlier
                                    // removals may have shifted the index captured at bind time.
                                    int index = -1;
                                    for (int i = 0; i < viewPinList.size(); i++) {
                                        if (viewPinList.get(i).getId() == id) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    // If the id is no longer in the list, no row is removed and
                                    // only the refresh below runs.
                                    if (index >= 0) {
                                        viewPinList.remove(index);
                                        adapter.notifyItemRemoved(index);
                                    }
                                    // The full refresh after the removal re-binds the remaining
                                    // rows, so the positions their click listeners captured match
                                    // again; it also shows the no-record view when the last PIN
                                    // goes.
                                    notifyDataSetChanged();

                                } else if (jsonObject.has("err")) {
                                    JSONObject obj = jsonObject.getJSONObject("err");
                                    if (obj.has("errorMessage")) {
                                        String error = obj.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, error, Toast.LENGTH_SHORT);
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
                }
            });
        }
    }

    /**
     * Binds the recycler to viewPinList as a vertical list with dividers; it is meant to run once,
     * since each call adds another divider decoration.
     */
    public void initRecyclerView(View returnView) {
        rv_view_pin_type = returnView.findViewById(R.id.rv_view_pin_type);
        adapter = new PinEntryAdapter(viewPinList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        rv_view_pin_type.setLayoutManager(layoutManager);
        rv_view_pin_type.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        rv_view_pin_type.setAdapter(adapter);
    }

    /**
     * Does nothing until the adapter exists; otherwise it refreshes every row and then switches
     * between the list and the empty view.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * Shows the no-record layout titled "No PIN Found" and hides the recycler when viewPinList is
     * empty, and does the reverse otherwise. rv_view_pin_type is already set here, because
     * initRecyclerView runs before the adapter exists.
     */
    private void checkAndHandleNoRecordException() {
        View noEventsView = returnView.findViewById(R.id.layout_no_record_found);
        TextView tv_title = noEventsView.findViewById(R.id.tv_title);
        tv_title.setText("No PIN Found");

        if (viewPinList != null && viewPinList.isEmpty()) {
            noEventsView.setVisibility(View.VISIBLE);
            rv_view_pin_type.setVisibility(View.GONE);
        } else {
            noEventsView.setVisibility(View.GONE);
            rv_view_pin_type.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows each PIN entry with its number, its type label and a delete action, reading the list
     * it was given, which is the fragment's viewPinList.
     */
    final class PinEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<CalibrationModel> pinModels;

        public PinEntryAdapter(ArrayList<CalibrationModel> pinModels) {
            this.pinModels = pinModels;
        }

        @Override
        public int getItemCount() {
            return pinModels.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // The row layout holds both a vehicle card and a PIN section; binding hides the card
            // and shows the PIN section.
            View itemView = mActivity.getLayoutInflater().inflate(R.layout.item_view_door_status_report, viewGroup, false);
            return new PinViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final PinViewHolder holder = (PinViewHolder) viewHolder;
            final CalibrationModel model = pinModels.get(position);
            holder.cardView.setVisibility(View.GONE);
            holder.layoutContainer.setVisibility(View.VISIBLE);
            holder.tvPinNo.setText(String.valueOf(model.getPinNo()));
            // The pinType text from the server is turned into a display label by
            // AppConstants.PinType.
            holder.tvPinType.setText(AppConstants.PinType.getPinTypeString(model.getPinType()));
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the server id of the PIN, which is used to find and remove the row
                    // once the delete succeeds, together with the row index.
                    deletePinCalibrationData(model.getId(), position);
                }
            });
        }

        /**
         * Finds the row's views once per inflated item, so binding only sets text, visibility and
         * the click listener.
         */
        final class PinViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            LinearLayout layoutContainer;
            CustomFontTextView tvPinNo, tvPinType, tvDelete;

            public PinViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cv_vehicle_name);
                layoutContainer = itemView.findViewById(R.id.ll_view_pin_calibration);
                tvPinNo = itemView.findViewById(R.id.tv_pin_no);
                tvPinType = itemView.findViewById(R.id.tv_pin_type);
                tvDelete = itemView.findViewById(R.id.tv_delete);
            }
        }
    }
}
