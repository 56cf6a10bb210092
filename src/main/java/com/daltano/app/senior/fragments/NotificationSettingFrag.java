/*
 * Shows one row per notification setting (on/off, channel checkboxes and, for over-speed and
 * temperature, a numeric limit), loads the saved values from the server and posts the edited
 * values back. onCreateView builds one model per NotificationSetting value, in enum order, and
 * stores it both in a list and in a map keyed by its ordinal. getData then fetches saved settings
 * and merges them into those same model objects through the map. The adapter holds the same list,
 * so every tap in a row changes the object that sendDataToServer later turns into JSON. Submitting
 * with a success reply closes the host activity.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.NotificationSettingModel;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingFrag extends CustomFragment {
    /**
     * Inflated view kept across onCreateView calls, so the models are built and the fetch is
     * started only on the first call.
     */
    View returnView;
    /**
     * Set in onCreateView; the network methods and callbacks return early while it is null.
     */
    AppCompatActivity mActivity;
    RecyclerView recyclerView;
    Button btn_submit;
    CardAdapter adapter;
    /**
     * One model per NotificationSetting value in enum order; the adapter displays this exact list
     * and the save request serialises it, so both always see the same edits.
     */
    ArrayList<NotificationSettingModel> notificationSettingModels = new ArrayList<>();
    /**
     * Same model objects as the list, keyed by setting ordinal, which equals each model's
     * settingType; server rows are matched to models by eventType through this map.
     */
    HashMap<Integer, NotificationSettingModel> notificationMap = new HashMap<>();
    String[] notification;
    /**
     * Builds the "settings" array of the save request with one object per model, in list order. A
     * model whose id is 0 is sent without an "id" key, while a model given an id by the fetch
     * carries it. Status, type and value are copied as they are, and the channels come from
     * getNotificationTypeArray.
     */
    private JSONArray getNotificationSettingArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < notificationSettingModels.size(); i++) {
            NotificationSettingModel notificationSettingModel = notificationSettingModels.get(i);
            JSONObject jsonObject = new JSONObject();
            if (notificationSettingModel.id != 0) {
                jsonObject.put("id", notificationSettingModel.id);
            }
            jsonObject.put("status", notificationSettingModel.settingStatus);
            jsonObject.put("eventType", notificationSettingModel.settingType);
            jsonObject.put("eventValue", notificationSettingModel.settingValue);
            jsonObject.put("notiType", getNotificationTypeArray(notificationSettingModel));
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Collects the ordinals of the ticked channels. A flag counts only when it equals its own
     * type's ordinal. For example, email equal to EMAIL.ordinal() adds that ordinal, and any other
     * value leaves email out. The result holds zero to three entries, in the fixed order in-app,
     * email, SMS.
     */
    private JSONArray getNotificationTypeArray(NotificationSettingModel notificationSettingModel) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (notificationSettingModel.inApp == AppConstants.NotificationType.IN_APP.ordinal()) {
            jsonArray.put(notificationSettingModel.inApp);
        }
        if (notificationSettingModel.email == AppConstants.NotificationType.EMAIL.ordinal()) {
            jsonArray.put(notificationSettingModel.email);
        }
        if (notificationSettingModel.sms == AppConstants.NotificationType.SMS.ordinal()) {
            jsonArray.put(notificationSettingModel.sms);
        }
        return jsonArray;
    }

    /**
     * Posts the admin id and all settings in one request. A "SUCCESS" status in the body finishes
     * the host activity, so the screen closes only after the server accepts the save. An "err"
     * object shows its errorMessage as a long toast, and a FAILURE response shows its message.
     */
    private void sendDataToServer() {
        if (mActivity == null) return;
        // The dialog is shown before the connectivity check, so the no-network branch has to
        // dismiss it itself.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(mActivity.getString(R.string.loading_message_lbl));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            progressDialog.dismiss();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adminId", ChildPreferences.getInstance(mActivity).getParentId());
            // Serialises the models at the moment of the tap, including values typed into the
            // limit dialogs that have not been rebound yet.
            jsonObject.put("settings", getNotificationSettingArray());
            ApiClient.getInstance(mActivity).post("https://server.example/alert/setting/save", jsonObject, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse apiResponse) {
                    if (mActivity == null) return;
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        try {
                            JSONObject jsonObject = new JSONObject(apiResponse.body);
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                mActivity.finish();
                            } else if (jsonObject.has("err")) {
                                String errorMessage = jsonObject.getJSONObject("err").getString("errorMessage");
                                AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                    // Runs after every branch of a non-null-activity response, so the dialog
                    // closes on success, on error bodies, on failure and after a JSON parse error.
                    if (progressDialog != null) if (progressDialog.isShowing()) progressDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the saved settings for the stored parent id, using the same dialog and connectivity
     * handling as sendDataToServer. A successful body is merged into the models, and the list is
     * then redrawn whatever the outcome.
     */
    private void getData() {
        if (mActivity == null) return;
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(mActivity.getString(R.string.loading_message_lbl));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            progressDialog.dismiss();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The request sends the id under "parentId", whereas the save request uses "adminId"
            // for the same preference value.
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            ApiClient.getInstance(mActivity).post("https://server.example/alert/setting/view", jsonObject, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse apiResponse) {
                    if (mActivity == null) return;
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        try {
                            JSONObject jsonObject = new JSONObject(apiResponse.body);
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                // Merges the reply into the existing model objects rather than
                                // replacing them. The adapter's list therefore stays valid, and
                                // rows missing from the reply keep their defaults.
                                checkJsonAndFillAdapterForArray(jsonObject);
                            } else if (jsonObject.has("err")) {
                                String errorMessage = jsonObject.getJSONObject("err").getString("errorMessage");
                                AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null) if (progressDialog.isShowing()) progressDialog.dismiss();
                    // Refreshes rows after the merge. If the callback runs before the adapter is
                    // assigned in onCreateView, this does nothing and the later call there does
                    // the redraw.
                    notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks "payLoad" and updates the model whose ordinal equals each entry's eventType. An entry
     * without eventType is treated as type 0, and an entry whose type has no model is skipped.
     * Fields absent from an entry keep their current values. A missing "payLoad" key changes
     * nothing.
     */
    private void checkJsonAndFillAdapterForArray(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("payLoad")) {
            JSONArray jsonArray = jsonObject.getJSONArray("payLoad");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject settingJson = jsonArray.getJSONObject(i);
                int eventType = 0;
                if (settingJson.has("eventType")) {
                    eventType = settingJson.getInt("eventType");
                }
                NotificationSettingModel notificationSettingModel = notificationMap.get(eventType);
                if (notificationSettingModel != null) {
                    //set values
                    if (settingJson.has("id")) {
                        notificationSettingModel.id = settingJson.getLong("id");
                    }
                    if (settingJson.has("eventValue")) {
                        notificationSettingModel.settingValue = settingJson.getDouble("eventValue");
                    }
                    // isNull is true both for an explicit null and for a missing key, so either
                    // one turns the setting off.
                    if (settingJson.isNull("notiType")) {
                        notificationSettingModel.settingStatus = 0;
                    } else {
                        JSONArray notiTypeArray = settingJson.getJSONArray("notiType");
                        // An empty array leaves settingStatus and the channel flags as they were.
                        // Only a non-empty array switches the setting on.
                        if (notiTypeArray.length() != 0) {
                            notificationSettingModel.settingStatus = 1;
                            for (int j = 0; j < notiTypeArray.length(); j++) {
                                // Each listed ordinal sets its matching flag. Values that match
                                // none of the three types are ignored, and flags are never cleared
                                // here.
                                int emailType = notiTypeArray.getInt(j);
                                if (emailType == AppConstants.NotificationType.IN_APP.ordinal()) {
                                    notificationSettingModel.inApp = AppConstants.NotificationType.IN_APP.ordinal();
                                } else if (emailType == AppConstants.NotificationType.EMAIL.ordinal()) {
                                    notificationSettingModel.email = AppConstants.NotificationType.EMAIL.ordinal();
                                } else if (emailType == AppConstants.NotificationType.SMS.ordinal()) {
                                    notificationSettingModel.sms = AppConstants.NotificationType.SMS.ordinal();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Guards against the adapter being null, because getData's callback may fire before the
     * adapter exists.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the models and view only when no view is cached. Reusing returnView keeps the list
     * and map from gaining a second set of models each time the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (returnView == null) {
            returnView = layoutInflater.inflate(R.layout.general_group_setting_frag, viewGroup, false);
            mActivity = (AppCompatActivity) getActivity();
            notification=mActivity.getResources().getStringArray(R.array.setting_value);
            btn_submit = returnView.findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDataToServer();
                }
            });
            for (AppConstants.NotificationSetting notificationSetting : AppConstants.NotificationSetting.values()) {
                NotificationSettingModel notificationSettingModel = new NotificationSettingModel();
                // Display name from the enum constant, with each underscore shown as " - ", e.g.
                // OVER_SPEED becomes "OVER - SPEED".
                notificationSettingModel.settingName = notificationSetting.toString().replace("_"," - ");
                notificationSettingModel.settingType = notificationSetting.ordinal();
                // Default limits of 60.0 for over-speed and 25.0 for temperature apply until a
                // fetched eventValue replaces them.
                if (notificationSetting.ordinal() == AppConstants.NotificationSetting.OVER_SPEED.ordinal()) {
                    notificationSettingModel.settingValue = 60.0;
                }
                if (notificationSetting.ordinal() == AppConstants.NotificationSetting.TEMPERATURE.ordinal()) {
                    notificationSettingModel.settingValue = 25.0;
                }
                notificationSettingModels.add(notificationSettingModel);
                notificationMap.put(notificationSetting.ordinal(), notificationSettingModel);
            }
            // The fetch starts before the adapter is created. notifyDataSetChanged checks the
            // adapter for null so that an early reply does not fail.
            getData();
            recyclerView = returnView.findViewById(R.id.rv_general_group_setting);
            // The adapter receives the fragment's own list, not a copy, so merges and user edits
            // show up in the rows and in the save request.
            adapter = new CardAdapter(notificationSettingModels);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
            notifyDataSetChanged();
        }
        return returnView;
    }

    /**
     * Binds each model to a row and writes user changes straight back into that model.
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<NotificationSettingModel> settingModels;

        public CardAdapter(ArrayList<NotificationSettingModel> settingModels) {
            this.settingModels = settingModels;
        }

        @Override
        public int getItemCount() {
            return settingModels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = mActivity.getLayoutInflater().inflate(R.layout.item_view_general_group_setting, viewGroup, false);
            return new MyViewHolder(v);
        }

        /**
         * Sets the row's widgets from the model first and attaches listeners last. The
         * programmatic setChecked calls therefore cannot fire listeners and change the model while
         * the row is being drawn.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int index) {
            final MyViewHolder myViewHolder = (CardAdapter.MyViewHolder) holder;
            final NotificationSettingModel currSetting = settingModels.get(index);
            // A recycled holder still has the listeners of the row it showed before; they are
            // dropped so that setting the checks below does not write into that row's model.
            myViewHolder.radioGroup.setOnCheckedChangeListener(null);
            myViewHolder.inAppCheckBox.setOnCheckedChangeListener(null);
            myViewHolder.emailCheckBox.setOnCheckedChangeListener(null);
            myViewHolder.smsCheckBox.setOnCheckedChangeListener(null);
            String settingLabel = String
                    .valueOf(AppConstants.NotificationSetting.getNotificationSettingFromOrdinal(currSetting.settingType)).replace("_"," - ");
            myViewHolder.labelView.setText(settingLabel);
            // Status 0 selects "no" and hides the channel checkboxes. Any other status selects
            // "yes" and shows them.
            if (currSetting.settingStatus == 0) {
                myViewHolder.noRadio.setChecked(true);
                myViewHolder.checkboxLayout.setVisibility(View.GONE);
            } else {
                myViewHolder.yesRadio.setChecked(true);
                myViewHolder.checkboxLayout.setVisibility(View.VISIBLE);
            }
            // Each box is set explicitly to checked or unchecked, so a recycled holder never keeps
            // the previous row's ticks.
            if (currSetting.inApp == AppConstants.NotificationType.IN_APP.ordinal()) {
                myViewHolder.inAppCheckBox.setChecked(true);
            } else {
                myViewHolder.inAppCheckBox.setChecked(false);
            }
            if (currSetting.email == AppConstants.NotificationType.EMAIL.ordinal()) {
                myViewHolder.emailCheckBox.setChecked(true);
            } else {
                myViewHolder.emailCheckBox.setChecked(false);
            }
            if (currSetting.sms == AppConstants.NotificationType.SMS.ordinal()) {
                myViewHolder.smsCheckBox.setChecked(true);
            } else {
                myViewHolder.smsCheckBox.setChecked(false);
            }
            // Only over-speed and temperature rows show the value and its edit control. Other rows
            // hide both, so an edit listener left over from a recycled holder cannot be tapped.
            if (AppConstants.NotificationSetting.OVER_SPEED.ordinal() == currSetting.settingType) {
                myViewHolder.editValueView.setVisibility(View.VISIBLE);
                myViewHolder.valueView.setVisibility(View.VISIBLE);
                myViewHolder.editValueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("Over-Speed Limit");
                        builder.setCancelable(false);
                        final EditText input = new EditText(mActivity);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        input.setLayoutParams(lp);
                        // Number class input without a decimal flag accepts digits only, so the
                        // dialog takes whole values. Entering "80" labels the row "80 km/h" and
                        // stores 80.0.
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        builder.setView(input);


                        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty field cannot be parsed as a number
                                if (input.getText().length() > 0) {
                                    myViewHolder.valueView.setText(input.getText().toString() + " km/h");
                                    // Changes the model directly, so the new limit is part of the
                                    // next save without any redraw.
                                    currSetting.settingValue = Double.valueOf(input.getText().toString());
                                }
                                ViewUtils.hideKeyboard(input);
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel closes the dialog without touching the model or the
                                // label, so the previous limit stays.
                                dialog.cancel();
                                ViewUtils.hideKeyboard(input);
                            }
                        });
                        builder.show();

                    }
                });
            } else if (AppConstants.NotificationSetting.TEMPERATURE.ordinal() == currSetting.settingType) {
                myViewHolder.editValueView.setVisibility(View.VISIBLE);
                myViewHolder.valueView.setVisibility(View.VISIBLE);
                myViewHolder.editValueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("Temperature Limit");
                        builder.setCancelable(false);
                        final EditText input = new EditText(mActivity);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        input.setLayoutParams(lp);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        builder.setView(input);


                        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty field cannot be parsed as a number
                                if (input.getText().length() > 0) {
                                    // Same flow as the over-speed dialog, but the label uses the
                                    // celsius symbol string. Entering "30" shows "30" plus the
                                    // symbol and stores 30.0.
                                    myViewHolder.valueView.setText(input.getText().toString() + " " + getResources().getString(R.string.celsius_symbol));
                                    currSetting.settingValue = Double.valueOf(input.getText().toString());
                                }
                                ViewUtils.hideKeyboard(input);
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ViewUtils.hideKeyboard(input);
                            }
                        });
                        builder.show();

                    }
                });
            } else {
                myViewHolder.editValueView.setVisibility(View.GONE);
                myViewHolder.valueView.setVisibility(View.GONE);
            }

            // Redraws the limit from the double in the model, so a value entered as "80" appears
            // as "80.0 km/h" after the row is rebound.
            if (AppConstants.NotificationSetting.OVER_SPEED.ordinal() == currSetting.settingType) {
                myViewHolder.valueView.setText(currSetting.settingValue + " km/h");
            } else if (AppConstants.NotificationSetting.TEMPERATURE.ordinal() == currSetting.settingType) {
                myViewHolder.valueView.setText(currSetting.settingValue + " " + getResources().getString(R.string.celsius_symbol));
            }
            // "Yes" slides the checkbox panel in and sets status 1 without ticking any channel.
            // Saving in that state sends status 1 with an empty notiType array.
            myViewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == myViewHolder.yesRadio.getId()) {
                        AppUtils.slideInLayout(mActivity, myViewHolder.checkboxLayout);
                        currSetting.settingStatus = 1;
                    } else {
                        // "No" slides the panel out, zeroes all three flags and status, and
                        // unticks the boxes. Boxes that were ticked then also run their listeners,
                        // which are attached by this time, and those listeners write NONE's
                        // ordinal into their flags.
                        AppUtils.slideOutLayout(mActivity, myViewHolder.checkboxLayout);
                        currSetting.inApp = 0;
                        currSetting.email = 0;
                        currSetting.sms = 0;
                        currSetting.settingStatus = 0;
                        myViewHolder.inAppCheckBox.setChecked(false);
                        myViewHolder.emailCheckBox.setChecked(false);
                        myViewHolder.smsCheckBox.setChecked(false);
                    }
                }
            });
            // Each checkbox stores its type's ordinal when ticked and NONE's ordinal when
            // unticked. getNotificationTypeArray only includes a flag that equals its type's
            // ordinal, so an unticked channel is never sent.
            myViewHolder.inAppCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        currSetting.inApp = AppConstants.NotificationType.IN_APP.ordinal();
                    } else {
                        currSetting.inApp = AppConstants.NotificationType.NONE.ordinal();
                    }
                }
            });
            myViewHolder.emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        currSetting.email = AppConstants.NotificationType.EMAIL.ordinal();
                    } else {
                        currSetting.email = AppConstants.NotificationType.NONE.ordinal();
                    }
                }
            });
            myViewHolder.smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        currSetting.sms = AppConstants.NotificationType.SMS.ordinal();
                    } else {
                        currSetting.sms = AppConstants.NotificationType.NONE.ordinal();
                    }
                }
            });
        }

        /**
         * Looks up each row's widgets once, when the row is inflated, so binding a recycled row
         * does not search the view tree again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView labelView, valueView;
            TextView editValueView;
            RadioGroup radioGroup;
            CheckBox inAppCheckBox, emailCheckBox, smsCheckBox;
            RadioButton yesRadio, noRadio;
            LinearLayout checkboxLayout;

            public MyViewHolder(View v) {
                super(v);
                labelView = v.findViewById(R.id.tv_setting_label);
                valueView = v.findViewById(R.id.tv_setting_value);
                editValueView = v.findViewById(R.id.tv_setting_value_edit);
                radioGroup = v.findViewById(R.id.rg_setting);
                yesRadio = v.findViewById(R.id.rb_setting_yes);
                noRadio = v.findViewById(R.id.rb_setting_no);
                checkboxLayout = v.findViewById(R.id.ll_checkbox);
                inAppCheckBox = v.findViewById(R.id.cb_inapp);
                emailCheckBox = v.findViewById(R.id.cb_email);
                smsCheckBox = v.findViewById(R.id.cb_sms);
            }
        }
    }
}
