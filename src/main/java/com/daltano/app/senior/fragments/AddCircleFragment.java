/*
 * Builds a screen for creating a new group, picking one of two layouts from the stored
 * display-group preference. The non-family layout collects a name, a group type from radio
 * buttons, an optional super-admin mobile number and a flash end time, shows a default list of
 * time windows and shows license figures fetched from the server; the family layout collects only
 * a name. Both layouts call createNewGroup, which checks the name against locally stored groups
 * before sendData posts it and, on a non-zero returned id, finishes the host activity with that
 * id. Child screens open through CommonActivity with request codes 660, 100 and 683, and
 * onActivityResult reloads license data, replaces the shared groupTimeSettingModels list, or
 * passes the member-list result up to the host.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.borax12.materialdaterangepicker.slidedatetimepicker.SlideDateTimeListener;
import com.borax12.materialdaterangepicker.slidedatetimepicker.SlideDateTimePicker;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.GroupTimeSettingModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.views.CustomFontButton;
import com.daltano.app.views.CustomFontEditText;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCircleFragment extends Fragment implements View.OnClickListener {

    /**
     * Window in milliseconds used by the focus listener. A focus loss within 300 ms of the last
     * recorded gain on the same view is undone.
     */
    private final int minDelta = 300;
    AppCompatActivity mActivity;
    View returnView;
    /**
     * Read from the "parentId" argument and left null when the fragment has no arguments. Sent in
     * the license query and the save request, and compared with each stored group's admin id in
     * the duplicate-name check.
     */
    Long parId;
    /**
     * Starts as BUSINESS and changes only through the radio group, so the family layout always
     * sends BUSINESS. sendData switches on it to decide what configList holds.
     */
    AppConstants.GroupType groupType = AppConstants.GroupType.BUSINESS;
    EditText et_circle_name;
    RecyclerView rcv_configTimeList;
    /**
     * Backs the adapter and getJsonArray. The whole list is replaced by the result of the time
     * settings screen, and the adapter reads this field on every call, so the new list shows after
     * a notify.
     */
    ArrayList<GroupTimeSettingModel> groupTimeSettingModels = new ArrayList<>();
    TimeSettingsAdapter customAdapter;
    Button btn_edit_time_grp;
    /**
     * Epoch milliseconds picked in the date-time picker. Zero means nothing was picked, which
     * sendData rejects only for the FLASH type.
     */
    long flashTimeMillis;
    /**
     * Set from the license response together with licenseType, and used by the buy button to
     * choose between renewing and buying.
     */
    int maxBusinessLimit = 0;
    TextView tv_expiry_time, tv_members_remaining;
    EditText et_super_admin_mobile;
    ArrayList<GroupMember> groupMembers = new ArrayList<>();
    String licenseType;
    /**
     * Does nothing once onDestroy has cleared mActivity. Otherwise it stores the time and shows it
     * as day-month-year with 24-hour time, formatted with the US locale.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        public final void onDateTimeSet(Date date) {
            if (AddCircleFragment.this.mActivity != null) {
                flashTimeMillis = date.getTime();
                ((TextView) returnView.findViewById(R.id.tv_flash_time)).setText(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(date));
            }
        }
    };
    /**
     * Time and view of the last focus gain the listener accepted. Gains that come closer together
     * than minDelta are not recorded.
     */
    long focusTime = 0;
    View focusTarget = null;
    /**
     * Undoes a focus loss that comes right after a gain. Example: a gain at t=1000 is recorded; a
     * loss at t=1200 on the same view has delta 200, which is at most 300, so focus is requested
     * back. A loss at t=1400 is left alone.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            long now = System.currentTimeMillis();
            long delta = now - focusTime;
            if (hasFocus) {
                // A gain less than 300 ms after the last recorded gain keeps the earlier time and
                // target, so a burst of gains is measured from its first one.
                if (delta > minDelta) {
                    focusTime = now;
                    focusTarget = v;
                }
            } else if (delta <= minDelta) {
                if (v == focusTarget) {
                    // Focus was lost right after it was gained, so give it back to the same view
                    focusTarget.post(new Runnable() {
                        @Override
                        public void run() {
                            focusTarget.requestFocus();
                        }
                    });
                }
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AddCircleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached. Later calls return the same view with its listeners
        // and state intact.
        if (this.returnView == null) {
            this.mActivity = ((AppCompatActivity) getActivity());
            // Bundle.getLong gives 0 when the key is missing, so arguments without "parentId" set
            // parId to 0, not null.
            if (getArguments() != null) this.parId = getArguments().getLong("parentId");
            String displayGroup = ChildPreferences.getInstance(this.mActivity).getDisplayGroup();
            // Only a non-empty preference equal to FAMILY selects the family layout. A null or
            // empty value falls through to the business layout.
            boolean isFamily = (!TextUtils.isEmpty(displayGroup)) && (displayGroup.equals(AppConstants.FilterScope.FAMILY.toString()));
            if (!isFamily) {
                this.returnView = inflater.inflate(R.layout.add_circle_frag, container, false);
                this.et_circle_name = this.returnView.findViewById(R.id.et_circle_name);
                this.et_circle_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Fires on any key event carrying the Enter key code or on the IME Done
                        // action. Returning false leaves the editor's default handling in place.
                        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                            createNewGroup(v.getText().toString());
                        }
                        return false;
                    }
                });
                et_super_admin_mobile = returnView.findViewById(R.id.et_super_admin_mobile);
                // Stops the mobile number field from losing focus right after it gains it.
                et_super_admin_mobile.setOnFocusChangeListener(onFocusChangeListener);

                Button btn_done = this.returnView.findViewById(R.id.btn_done);
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Logger.log("CreateGroup--->", "-1111--->");
                        String groupName = AddCircleFragment.this.et_circle_name.getText().toString();
                        createNewGroup(groupName);
                    }
                });
                View ll_time_settings = this.returnView.findViewById(R.id.ll_time_settings);
                View btn_edit_time_flash = this.returnView.findViewById(R.id.btn_edit_time_flash);
                AppUtils3.applyFont(btn_edit_time_flash, "fonts/fontello.ttf");
                btn_edit_time_flash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The picker opens at the current time and reports the choice to listener.
                        new SlideDateTimePicker.Builder(getChildFragmentManager()).setListener(listener).setInitialDate(new Date()).build().show();
                    }
                });
                final RadioGroup radioGroup = this.returnView.findViewById(R.id.rg_groupType);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(RadioGroup group, int checkedId) {
                        // EWAY is not kept as a selection. groupType is set to EWAY only long
                        // enough for goToMemberListFrag to read it and for the event to be logged,
                        // so that call must come before the reset to BUSINESS. The listener is
                        // detached while the business button is re-checked; otherwise that
                        // setChecked would re-enter this callback and log BUSINESS a second time.
                        if (checkedId == R.id.rb_eway) {
                            et_super_admin_mobile.setVisibility(View.GONE);
                            groupType = AppConstants.GroupType.EWAY;
                            goToMemberListFrag();
                            AppUtils3.logEvent(groupType.toString());
                            groupType = AppConstants.GroupType.BUSINESS;
                            radioGroup.setOnCheckedChangeListener(null);
                            ((RadioButton) returnView.findViewById(R.id.rb_business)).setChecked(true);
                            radioGroup.setOnCheckedChangeListener(this);
                        } else {
                            if (R.id.rb_new_biz == checkedId) {
                                AppUtils.isDevBuild();
                                groupType = AppConstants.GroupType.NEW_BIZZ;
                                // The super-admin mobile field is shown only for NEW_BIZZ and is
                                // hidden again for BUSINESS and EWAY.
                                et_super_admin_mobile.setVisibility(View.VISIBLE);
                            } else {
                                if (R.id.rb_business == checkedId) {
                                    groupType = AppConstants.GroupType.BUSINESS;
                                    et_super_admin_mobile.setVisibility(View.GONE);
                                }
                            }
                            AppUtils3.logEvent(groupType.toString());
                        }
                    }
                });
                // The defaults must be in the list before the adapter is attached, so the first
                // layout shows both rows.
                fillDummyData();
                this.rcv_configTimeList = this.returnView.findViewById(R.id.rcv_configTimeList);
                // With nested scrolling off, the list scrolls together with the enclosing
                // NestedScrollView instead of on its own.
                this.rcv_configTimeList.setNestedScrollingEnabled(false);
                LinearLayoutManager locationList = new LinearLayoutManager(this.mActivity);
                locationList.setOrientation(LinearLayoutManager.VERTICAL);
                this.rcv_configTimeList.setLayoutManager(locationList);
                customAdapter = new TimeSettingsAdapter();
                this.rcv_configTimeList.setAdapter(customAdapter);
                this.btn_edit_time_grp = this.returnView.findViewById(R.id.btn_edit_time_grp);
                AppUtils3.applyFont(this.btn_edit_time_grp, "fonts/fontello.ttf");
                this.btn_edit_time_grp.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        goToGroupSettingFragment();
                    }
                });
                // setValues writes to tv_expiry_time and tv_members_remaining, which are looked up
                // below this call, so the response must arrive after those lookups.
                getGroupLicenseDetails();
                ll_time_settings.setVisibility(View.VISIBLE);
                tv_members_remaining = returnView.findViewById(R.id.tv_members_remaining);
                returnView.findViewById(R.id.btn_buy_business_members).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //here method is called for renew or buying licence
                        if (!TextUtils.isEmpty(licenseType) && !licenseType.equalsIgnoreCase(AppConstants.AccountType.BUSINESS_TRIAL.toString()) && maxBusinessLimit > 0) {
                            callRenewBusinessGroupLicenseFragment();
                        } else {
                            callBuyBusinessGroupLicenseFragment();

                        }

                    }
                });
                tv_expiry_time = returnView.findViewById(R.id.tv_expiry_time);

            } else {
                // The family path reuses the join layout. The invite-code field is relabelled as a
                // circle name and the terms line is hidden.
                this.returnView = inflater.inflate(R.layout.join_circle_frag, container, false);
                this.returnView.findViewById(R.id.tv_description_add_group).setVisibility(View.VISIBLE);
                this.returnView.findViewById(R.id.join_circle_terms_n_conditions).setVisibility(View.GONE);
                final CustomFontEditText inviteCode = this.returnView.findViewById(R.id.et_invite_code);
                inviteCode.setHint(getResources().getString(R.string.circle_name));
                inviteCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                            // Same Enter or Done handling as the business layout, sending the
                            // typed name straight to createNewGroup.
                            createNewGroup(v.getText().toString());
                        }
                        return false;
                    }
                });
                CustomFontButton btn_done = this.returnView.findViewById(R.id.btn_done);
                btn_done.setText(getResources().getString(R.string.circle_done));
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Logger.log("CreateGroup--->", "-1111--->");
                        // The keyboard is hidden here from the root view because createNewGroup
                        // hides it through et_circle_name, which this layout never assigns.
                        ViewUtils.hideKeyboard(returnView);
                        String groupName = inviteCode.getText().toString();
                        createNewGroup(groupName);
                    }
                });
            }
            // Both layouts must contain a view with this id, since it is looked up without
            // checking which layout was inflated.
            final NestedScrollView scrollView = this.returnView.findViewById(R.id.scrollViewAddGroup);
            // The listener removes itself, so the posted call runs only after the first layout
            // pass.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Posting the scroll defers it until after the current layout pass, when the
                    // content height is known. fullScroll then moves to the bottom of that
                    // content.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });
        }
        return this.returnView;
    }

    /**
     * Opens the license screen in purchase mode ("NEW") with the payment redirect. It uses the
     * parent id from preferences rather than parId, and a successful result returns through
     * request code 660.
     */
    private void callBuyBusinessGroupLicenseFragment() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", BuyBusinessGroupLicenseFragment.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.business_group_licence));
        intent.putExtra("licType", "NEW");
        intent.putExtra("redirectUrl", "https://app.grouptracker.example/group-license-payment-redirect/");
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        startActivityForResult(intent, 660);
    }

    /**
     * Same as the buy path but in "RENEW" mode with the renew redirect. It shares request code
     * 660, so both end in a reload of the license details.
     */
    private void callRenewBusinessGroupLicenseFragment() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", BuyBusinessGroupLicenseFragment.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.business_group_licence));
        intent.putExtra("licType", "RENEW");
        intent.putExtra("redirectUrl", "https://app.grouptracker.example/group-license-renew-redirect/");
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        startActivityForResult(intent, 660);
    }

    /**
     * Hands the current time windows to the settings screen as the "time" extra. Result code 100
     * brings back the edited list, which replaces this one.
     */
    private void goToGroupSettingFragment() {
        Intent intent = new Intent(this.mActivity, CommonActivity.class);
        intent.putExtra("frag_name", GroupTimeSettingsFragment.class.getSimpleName());
        intent.putExtra("parentId", this.parId);
        intent.putExtra("time", groupTimeSettingModels);
        intent.putExtra("title", getResources().getString(R.string.group_settings));
        this.startActivityForResult(intent, 100);
    }

    /**
     * Checks run in order: the name must be non-empty and non-blank after trimming, then free
     * among this parent's stored groups, then it is sent. Example: "   " gives the empty-name
     * toast. The name is sent untrimmed.
     */
    private void createNewGroup(String groupName) {
        if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(groupName.trim())) {
            if (checkIfSameNameExists(groupName)) {
                ViewUtils.hideKeyboard(this.et_circle_name);
                Logger.log("CreateGroup--->", "-222--->");
                sendData(groupName);
            } else {
                AppUtils3.showToast(this.mActivity, "You have already created a group with the same name", Toast.LENGTH_SHORT);
            }
        } else {
            AppUtils3.showToast(this.mActivity, "The group name cannot be empty", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Passes the current groupType, which is EWAY when called from the radio group, and the time
     * windows as a JSON string. A successful result comes back under 683 and closes the host
     * activity.
     */
    public void goToMemberListFrag() {
        Intent intent = new Intent(this.mActivity, CommonActivity.class);
        intent.putExtra("frag_name", MemberListFrag.class.getSimpleName());
        intent.putExtra("parentId", this.parId);
        intent.putExtra("groupType", groupType.toString());
        intent.putExtra("configList", getJsonArray().toString());
        intent.putExtra("title", this.mActivity.getResources().getString(R.string.select_driver));
        startActivityForResult(intent, 683);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is handled on its own and returns. Cancelled results and other codes
        // fall through with no effect.
        super.onActivityResult(requestCode, resultCode, data);
        //From buying business group licence
        if (requestCode == 660 && Activity.RESULT_OK == resultCode) {
            getGroupLicenseDetails();
            return;
        }
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The list is replaced rather than refilled. The adapter reads the field, so
                    // the notify that follows shows the returned entries.
                    groupTimeSettingModels = (ArrayList<GroupTimeSettingModel>) extras.get("time");
                    notifyDataSetChanged();
                }

            }
            return;
        }
        if (683 == requestCode && resultCode == Activity.RESULT_OK) {
            // A null result intent is replaced with an empty one, so the host still finishes with
            // RESULT_OK.
            Intent i = data == null ? new Intent() : data;
            this.mActivity.setResult(Activity.RESULT_OK, i);
            this.mActivity.finish();
        }
    }

    /**
     * Posts a query carrying the parent id to the license info endpoint with no body. A body
     * status of SUCCESS fills the license views through setValues; anything else shows the
     * server's error message, the response message, or a generic message.
     */
    public void getGroupLicenseDetails() {
        new ProgressDialog(mActivity).setMessage(getResources().getString(R.string.loading_message));
        ApiClient.getInstance(this.mActivity).post("https://app.grouptracker.example/get-parent-license-info?parentId=" + parId, null, 2, new ApiClient.ResponseCallback2() {
            @Override
            public final void onResponse(ApiClient.ApiResponse apiResponse) {
                // Responses that arrive after onDestroy find mActivity null and are ignored.
                if (mActivity != null) {
                    if ((apiResponse != null) && (apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS)) {
                        if (apiResponse.body != null) {
                            try {
                                JSONObject response = new JSONObject(apiResponse.body);
                                // An HTTP-level success is not enough. The body's "status" must
                                // equal SUCCESS ignoring case, and malformed JSON is only printed.
                                if (response.has("status") && response.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    setValues(response);

                                } else {
                                    if (response.has("err")) {
                                        JSONObject errorObj = response.getJSONObject("err");
                                        String errorMessage = errorObj.getString("errorMessage");
                                        AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A FAILURE status shows the response's own message. A null response or
                        // any other status shows the generic server message.
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Every payLoad key is optional, and a missing key leaves the earlier view text or field
     * unchanged. Example: remainingBusinessLimit 5 shows "(5 " followed by the remaining string,
     * ") ".
     */
    private void setValues(JSONObject response) throws JSONException {
        if (response.has("payLoad")) {
            JSONObject payLoad = response.getJSONObject("payLoad");
            if (payLoad.has("expiryDate")) {
                long expiryMillis = payLoad.optLong("expiryDate");
                // expiryDate is read as epoch milliseconds and shown as day/month/year in the
                // device's default locale.
                String expiryDateStr = new SimpleDateFormat("dd/MM/yyyy").format(new Date(expiryMillis));
                tv_expiry_time.setText(expiryDateStr);
            }
            if (payLoad.has("remainingBusinessLimit")) {
                int remainingBusinessLimit = payLoad.optInt("remainingBusinessLimit");
                tv_members_remaining.setText("(" + remainingBusinessLimit + " " + getResources().getString(R.string.remaining) + ") ");

            }
            if (payLoad.has("maxBusinessLimit")) {
                // These two values, together with licenseType, decide whether the buy button
                // renews or buys.
                maxBusinessLimit = payLoad.optInt("maxBusinessLimit");
            }
            if (payLoad.has("licenseType")) {
                licenseType = payLoad.getString("licenseType");
            }

        }
    }

    private void notifyDataSetChanged() {
        customAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false when the name is taken and true when it is free. Only stored groups whose
     * admin id equals parId count, and names are compared ignoring case but not trimmed. Example:
     * a stored "Team" blocks "team" but not "Team ".
     */
    private boolean checkIfSameNameExists(String groupName) {
        List<GroupInfo> groupInfos = GroupInfo.listAll(GroupInfo.class);
        if (!groupInfos.isEmpty()) {
            for (GroupInfo info : groupInfos) {
                if (info.getAdminId() == parId && info.getGroupName().equalsIgnoreCase(groupName)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows a progress dialog, builds the request from parId, the name, the optional mobile number
     * and a type-specific configList, then posts it. The dialog is dismissed on the validation
     * returns below and in the response callback.
     */
    public void sendData(String groupName) {
        final ProgressDialog ASPdialog = new ProgressDialog(mActivity);
        ASPdialog.setMessage(getResources().getString(R.string.loading_message));
        ASPdialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("parentId", this.parId);
            jsonObject.put("groupName", groupName);
            // The mobile number is sent only when it is exactly 10 characters. Any other non-empty
            // length shows a prompt and nothing is sent. The family layout has no such field.
            if (et_super_admin_mobile != null && et_super_admin_mobile.length() == 10) {
                jsonObject.put("superAdminMobile", et_super_admin_mobile.getText().toString());
            } else if (et_super_admin_mobile != null && et_super_admin_mobile.length() != 0) {
                ASPdialog.dismiss();
                AppUtils.showToast(mActivity, mActivity.getString(R.string.please_enter_mobile_number));
                return;
            }
            // The type goes in as the enum value, and JSON serialization writes its string form.
            jsonObject.put("groupType", groupType);
            // BUSINESS, NEW_BIZZ, SCHOOL and NEWBIZ1 share the time-window list and the optional
            // recording mode. FLASH sends one entry holding its end time, and any other type
            // returns without posting.
            switch (groupType) {
                case BUSINESS:
                case NEW_BIZZ:
                case SCHOOL:
                case NEWBIZ1:
                    jsonObject.put("configList", getJsonArray());
                    jsonObject.put("recordMeeting", AppConstants.RecordMode.RECORD_OPTIONAL.toString());
                    break;
                case FLASH:
                    JSONArray jsonArray = new JSONArray();
                    JSONObject itemJson = new JSONObject();
                    // Example: a picked time gives a configList of [{"endTime": flashTimeMillis}];
                    // no pick shows a prompt and stops before posting.
                    if (flashTimeMillis != 0) {
                        itemJson.put("endTime", flashTimeMillis);
                        jsonArray.put(itemJson);
                        jsonObject.put("configList", jsonArray);
                    } else {
                        ASPdialog.dismiss();
                        AppUtils.showToast(mActivity, "Please select the end time for flash group");
                        return;
                    }
                    break;
                default:
                    return;
            }


        } catch (JSONException e) {
            // A JSON error is only printed, and the request is still posted with whatever fields
            // were added before it.
            e.printStackTrace();
        }
        Logger.log("CreateGroup--->", "-3333--->" + jsonObject);
        apiClient.post("https://app.grouptracker.example/save-group", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                if (mActivity != null) {
                    if ((apiResponse != null) && (apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS)) {
                        Logger.log("CreateGroup--->", "-4444--->");
                        if (apiResponse.body != null) {
                            // Zero means no usable id. That covers a non-SUCCESS status, a parse
                            // error, or a payLoad without groupId, and in each case the screen
                            // stays open.
                            long groupId = 0;
                            try {
                                JSONObject response = new JSONObject(apiResponse.body);
                                if (response.has("status") && response.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    groupId = getGroupId(response);

                                } else {
                                    if (response.has("err")) {
                                        JSONObject errorObj = response.getJSONObject("err");
                                        String errorMessage = errorObj.getString("errorMessage");
                                        AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The dialog is dismissed before the zero-id return, so that return
                            // does not leave it showing.
                            if (ASPdialog != null && ASPdialog.isShowing()) {
                                ASPdialog.dismiss();
                            }
                            if (groupId == 0) {
                                return;
                            }
                            Logger.log("CreateGroup--->", "-5555--->");
                            // The new group id is returned to the host as "selectedGrpId" with
                            // RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("selectedGrpId", groupId);
                            mActivity.setResult(Activity.RESULT_OK, intent);
                            mActivity.finish();
                        }
                    } else {
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Covers the failure branches and a success with a null body. The isShowing
                    // check skips the dialog if it was already dismissed above.
                    if (ASPdialog != null && ASPdialog.isShowing()) {
                        ASPdialog.dismiss();
                    }
                }
            }
        });
    }


    /**
     * Clearing first keeps a repeat call from duplicating rows. Both defaults use the same start
     * and end values, and their display text comes from AppUtils.formatTimeSettingText.
     */
    private void fillDummyData() {
        groupTimeSettingModels.clear();
        GroupTimeSettingModel weekdaySetting = new GroupTimeSettingModel();
        weekdaySetting.setDays("MON_FRI");
        weekdaySetting.setStartTime(480L);
        weekdaySetting.setEndTime(1200L);
        weekdaySetting.setDisplayString(AppUtils.formatTimeSettingText(weekdaySetting, this.mActivity));
        groupTimeSettingModels.add(weekdaySetting);
        GroupTimeSettingModel saturdaySetting = new GroupTimeSettingModel();
        saturdaySetting.setDays("SATURDAY");
        saturdaySetting.setStartTime(480L);
        saturdaySetting.setEndTime(1200L);
        saturdaySetting.setDisplayString(AppUtils.formatTimeSettingText(saturdaySetting, this.mActivity));
        groupTimeSettingModels.add(saturdaySetting);
    }

    /**
     * Turns each time window into an object with days, startTime and endTime. An entry that throws
     * is skipped while the rest are kept, and an empty list gives an empty array.
     */
    private JSONArray getJsonArray() {
        JSONArray jsonArray = new JSONArray();

        for (GroupTimeSettingModel settingModel : groupTimeSettingModels) {
            JSONObject object = new JSONObject();
            try {
                object.put("days", settingModel.getDays());
                object.put("startTime", settingModel.getStartTime());
                object.put("endTime", settingModel.getEndTime());
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Returns 0 when payLoad or groupId is absent, and optLong also gives 0 when groupId cannot be
     * read as a number.
     */
    private long getGroupId(JSONObject response) throws JSONException {
        long groupId = 0L;
        if (response.has("payLoad")) {
            JSONObject payLoad = response.getJSONObject("payLoad");
            if (payLoad.has("groupId")) {
                groupId = payLoad.optLong("groupId");
            }
        }
        return groupId;
    }

    /**
     * Clearing mActivity makes the pending API callbacks and the picker listener do nothing after
     * destruction. The keyboard is hidden from the cached root view first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewUtils.hideKeyboard(this.returnView);
        this.mActivity = null;
    }

    /**
     * Each row is a single text view showing a window's display string. Every call reads the outer
     * groupTimeSettingModels field, so replacing that list is picked up after a notify.
     */
    final class TimeSettingsAdapter extends RecyclerView.Adapter {
        TimeSettingsAdapter() {
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            GroupTimeSettingModel groupTimeSettingModel = groupTimeSettingModels.get(position);
            itemHolder.label.setText(groupTimeSettingModel.getDisplayString());
        }

        @Override
        public final int getItemCount() {
            return groupTimeSettingModels.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater comes from mActivity, so rows can only be created while the fragment
            // has not been destroyed.
            View convertView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_textview_item, parent, false);
            return new ItemHolder(convertView);
        }

        /**
         * Caches the row's text view so binding does not repeat the lookup.
         */
        final class ItemHolder extends RecyclerView.ViewHolder {
            TextView label;

            public ItemHolder(View view) {
                super(view);
                this.label = view.findViewById(R.id.tv_item);
            }
        }
    }
}
