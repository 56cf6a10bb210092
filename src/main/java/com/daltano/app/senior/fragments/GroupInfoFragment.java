/*
 * Builds the detail screen for one group handed in through the fragment arguments. It picks which
 * sections to show from the group's type string, from whether the caller's id in parentId matches
 * the group's admin id, and from the caller's own member type. Leave dates are entered as
 * dd-MM-yyyy text, turned into a millisecond range and posted. The leave list is then reloaded
 * from the server into leaveModels, the list that LeaveAdapter shows. Each network reply arrives
 * through an ApiClient callback that stops early once onDestroy has cleared mActivity. Several
 * actions open CommonActivity with a "frag_name" extra, and an OK result for request code 660
 * retries the ad toggle.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.GroupTimeSettingModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.LeaveModel;
import com.daltano.app.senior.model.RsaPolicyModel;
import com.daltano.app.senior.model.RsaRequestModel;
import com.daltano.app.views.CustomFontButton;
import com.daltano.app.views.CustomFontEditText;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment whose whole view is built once in onCreateView and then kept in returnView, so later
 * calls hand back the same populated view without reading the arguments again.
 */
public class GroupInfoFragment extends Fragment {
    /**
     * Host activity, set in onCreateView and set to null in onDestroy. Every ApiClient callback
     * checks it for null first, so a reply that arrives after the fragment is destroyed does
     * nothing.
     */
    android.support.v7.app.AppCompatActivity mActivity;

    /**
     * Cached root view. Once it is non-null, onCreateView returns it at once, so the setup of
     * sections and requests runs only once per fragment instance.
     */
    private View returnView;
    /**
     * The caller's own id, read from the "parentId" argument. It is compared with the group's
     * admin id and with each member's parentId. It is only unboxed after groupInfo is known to be
     * non-null, which means the arguments were present.
     */
    private Long parId;
    private CustomFontTextView setGroupName;
    private CustomFontTextView editGroupName;
    CustomFontButton setRoute, mapParent;
    GroupInfo groupInfo;
    /**
     * The group member whose parentId equals parId, found by setSelfMember. It stays null when
     * there is no match or no member list, and the leave block and the driver and parent sections
     * are all skipped in that case.
     */
    GroupMember selfMember;
    private TransferGroupMemberFragment transferGroupMemberFragment;
    private ChildPreferences sessionManager;
    private LinearLayout ll_school_admin;
    /**
     * Views of the new-leave form, assigned in initLeaveItem. They share ids with the leave row
     * layout but live in the fragment's own view.
     */
    TextView et_from_date, et_to_date, tv_set, tv_cal_from_icon, tv_cal_to_icon, tv_secondary_email_address, tv_child_name, tv_odometer_reading;

    CustomFontButton buyButton;
    private static final String LEAVE_APPLY_URL = "https://api.tracking.example/apply-leave";
    private static final String LEAVE_DELETE_URL = "https://api.tracking.example/edit-leave";
    private static final String LEAVE_LIST_URL = "https://api.tracking.example/leave-list";
    private static final String E_MAINTENANCE_URL = "https://api.tracking.example/vehicle-details";
    private static final String E_ODOMETER_URL = "https://api.tracking.example/vehicle/analytical-data/total";
    /**
     * Parent id of the first VEHICLE member, sent in the odometer request. If the list has no such
     * member it keeps its previous value, which is 0 on first use.
     */
    private long vehicleParentId;
    private LinearLayout ll_odometer_reading;

    /**
     * Built in initUpcomingLeave over leaveModels. getLeaveData calls notifyDataSetChanged on it,
     * so it must exist before any leave-list reply arrives.
     */
    LeaveAdapter leaveListAdapter;
    RelativeLayout adLayout;
    /**
     * The one list shared by getLeaveData and LeaveAdapter. The fetch clears and refills it in
     * place, and the adapter's delete removes from it directly.
     */
    ArrayList<LeaveModel> leaveModels = new ArrayList<>();
    ArrayList<GroupMember> groupMembers = null;
    /**
     * Filled from the "rsaDetails" payload of the vehicle details reply. initRSA and
     * initRSAHistory read it only after parseJson has run.
     */
    RsaPolicyModel rsaModel;

    /**
     * Shows the leave section only when the caller is a member of the group, because both the
     * apply and list requests need selfMember's member id. The add button enables the form, resets
     * both fields to placeholder text and disables the set button until a from date is picked.
     */
    private void initLeaveBlock(View view) {
        if (selfMember == null) {
            return;
        }
        view.findViewById(R.id.ll_leave_block).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ll_leave_item).setEnabled(false);
        view.findViewById(R.id.tv_leave_add).setOnClickListener(v -> {
            setLeaveItemState(true);
            // The placeholders are not dd-MM-yyyy, so the from picker's parse fails and it opens
            // on today. The to picker's parse of the from text also fails, so no to dialog opens
            // until a real from date has been chosen.
            et_from_date.setText("From Date");
            et_to_date.setText("To Date     ");
            tv_set.setEnabled(false);
        });
        // Must run before setLeaveItemState, because initLeaveItem is what assigns the views that
        // setLeaveItemState enables or disables.
        initLeaveItem(view);
        setLeaveItemState(false);
    }

    /**
     * Wires the new-leave form: two date pickers that write dd-MM-yyyy text into the fields, and a
     * set button that converts that text into a millisecond range and posts it. It ends by
     * building the leave list and starting its first fetch.
     */
    private void initLeaveItem(View view) {
        et_from_date = view.findViewById(R.id.et_from_date);
        tv_cal_from_icon = view.findViewById(R.id.tv_cal_from_icon);
        et_to_date = view.findViewById(R.id.et_to_date);
        tv_cal_to_icon = view.findViewById(R.id.tv_cal_to_icon);
        tv_set = view.findViewById(R.id.tv_set);
        // The picked from day at midnight is copied into both fields, so the default leave is a
        // single day, and the set button is enabled. DatePicker months are zero-based like
        // Calendar's, so month index 2 formats as "03".
        DatePickerDialog.OnDateSetListener lastItemFromDate = (picker, year, month, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String text = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.getTime());
            et_from_date.setText(text);
            et_to_date.setText(text);
            tv_set.setEnabled(true);
        };
        // Changes only the to field, leaving the from date and the state of the set button as they
        // are.
        DatePickerDialog.OnDateSetListener lastItemToDate = (picker, year, month, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String text = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.getTime());
            et_to_date.setText(text);
        };

        // Opens the picker on the date shown in the from field, or on the current time when the
        // text is empty or does not parse. That same instant is set as the minimum, so the from
        // date can only move to a later day.
        View.OnClickListener from_date_selection = v -> {
            Calendar startCalendar = Calendar.getInstance();
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            String date = et_from_date.getText().toString();
            if (!TextUtils.isEmpty(date)) {
                try {
                    startCalendar.setTime(dateFormat.parse(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, lastItemFromDate, startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(startCalendar.getTimeInMillis());
            datePickerDialog.show();
        };
        et_from_date.setOnClickListener(from_date_selection);
        tv_cal_from_icon.setOnClickListener(from_date_selection);

        // Does nothing while the from field is empty. Otherwise the picker opens on the current to
        // date, and the from date is the earliest day it allows.
        View.OnClickListener to_date_selection = v -> {
            String date = et_from_date.getText().toString();
            if (!TextUtils.isEmpty(date)) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    String toDateText = et_to_date.getText().toString();
                    if (!TextUtils.isEmpty(toDateText)) {
                        calendar.setTime(dateFormat.parse(toDateText));
                    }
                    DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, lastItemToDate, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // The calendar is reused only after the dialog has taken its initial year,
                    // month and day. Overwriting it with the from date therefore changes only the
                    // minimum date, not the day the dialog opens on.
                    calendar.setTime(dateFormat.parse(date));
                    datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                    datePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
        et_to_date.setOnClickListener(to_date_selection);
        tv_cal_to_icon.setOnClickListener(to_date_selection);
        // Parsing dd-MM-yyyy gives midnight of the from day. The to day is pushed to 23:59:59.999,
        // so a one-day leave spans 86,399,999 ms and the whole last day is included. If either
        // field fails to parse, nothing is sent.
        tv_set.setOnClickListener(v -> {
            try {
                Calendar calendar = Calendar.getInstance();
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                calendar.setTime(dateFormat.parse(et_from_date.getText().toString()));
                long fromTime = calendar.getTimeInMillis();
                calendar.setTime(dateFormat.parse(et_to_date.getText().toString()));
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                long toTime = calendar.getTimeInMillis();
                sendLeaveData(fromTime, toTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        });
        // Passes returnView, which is the same view initLeaveBlock receives from onCreateView. The
        // adapter is created before getLeaveData so that the fetch callback can notify it.
        initUpcomingLeave(returnView);
        getLeaveData();
    }

    /**
     * Turns the whole new-leave form on or off at once. It is called with false after setup and
     * after a successful apply.
     */
    private void setLeaveItemState(boolean enable) {
        et_from_date.setEnabled(enable);
        tv_cal_from_icon.setEnabled(enable);
        et_to_date.setEnabled(enable);
        tv_cal_to_icon.setEnabled(enable);
        tv_set.setEnabled(enable);
    }

    /**
     * Attaches LeaveAdapter over the shared leaveModels list in a vertical list. Later fetches
     * update the list in place rather than swapping the adapter.
     */
    private void initUpcomingLeave(View view) {
        RecyclerView leaveList = view.findViewById(R.id.rcv_leave_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leaveList.setLayoutManager(linearLayoutManager);
        leaveListAdapter = new LeaveAdapter(leaveModels);
        leaveList.setAdapter(leaveListAdapter);
    }

    /**
     * Set in onCreateView before any section is built. handleConfigTime reads it to decide whether
     * to show the ad purchase layout.
     */
    private boolean isAdmin;

    /**
     * Inflates once, reads the group, the caller id and the optional group and member lists from
     * the arguments, then builds only the sections that match the group type. Any requests start
     * from here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (returnView == null) {
            returnView = inflater.inflate(R.layout.group_info_fragment, container, false);
        } else {
            return returnView;
        }
        // The host is cast to AppCompatActivity, so this fragment expects to be attached to one.
        mActivity = (android.support.v7.app.AppCompatActivity) getActivity();
        sessionManager = ChildPreferences.getInstance(mActivity);
        ArrayList<GroupInfo> groupList = null;
        // The "groupList" and "memberList" arguments are optional. Without them the school admin's
        // transfer panel is not created, and the vehicle lookups find no member.
        if (getArguments() != null) {
            parId = getArguments().getLong("parentId");
            groupInfo = (GroupInfo) getArguments().get("groupInfo");
            groupList = (ArrayList<GroupInfo>) getArguments().getSerializable("groupList");
            groupMembers = (ArrayList<GroupMember>) getArguments().getSerializable("memberList");
        }

        setGroupName = returnView.findViewById(R.id.setGroupName);
        editGroupName = returnView.findViewById(R.id.groupNameEdit);
        tv_odometer_reading = returnView.findViewById(R.id.tv_odometer_reading);
        adLayout = returnView.findViewById(R.id.layoutBuyForAd);
        buyButton = returnView.findViewById(R.id.buyButton);
        ll_odometer_reading = returnView.findViewById(R.id.ll_odometer_reading);
        buyButton.setOnClickListener((View v) -> {
            sendAdBoolean();
        });
        tv_secondary_email_address = returnView.findViewById(R.id.tv_secondary_email_address);
        tv_child_name = returnView.findViewById(R.id.tv_child_name);
        setRoute = returnView.findViewById(R.id.setRoute);
        mapParent = returnView.findViewById(R.id.mapParent);
        ll_school_admin = returnView.findViewById(R.id.ll_school_admin);
        // Without a group, only the base view lookups have run, and the view is returned with no
        // sections and no requests.
        if (groupInfo == null) {
            return returnView;
        }
        // The caller is the admin when its id equals the group's admin id. Only an admin gets the
        // rename action, the ad layout and the school route tools.
        isAdmin = groupInfo.getAdminId() == parId.longValue();
        setGroupName.setText(groupInfo.getGroupName());
        if (isAdmin) {
            editGroupName.setOnClickListener((View view) -> editGroupName(groupInfo));
        } else {
            editGroupName.setVisibility(View.GONE);
        }

        // selfMember can only be found when the group carries its own member list. This list is
        // separate from the "memberList" argument.
        if (groupInfo.getGroupMembers() != null) {
            setSelfMember();
        }

        // The type string chooses the layout. BUSINESS and NEW_BIZZ get the same leave and time
        // sections, and FAMILY only hides the business settings.
        if (groupInfo.getGroupType().equals(AppConstants.GroupType.BUSINESS.toString())) {
            initLeaveBlock(returnView);
            handleConfigTime();
        } else if (groupInfo.getGroupType().equals(AppConstants.GroupType.NEW_BIZZ.toString())) {
            initLeaveBlock(returnView);
            handleConfigTime();
        } else if (groupInfo.getGroupType().equals(AppConstants.GroupType.SCHOOL.toString())) {
            // School admins get the member transfer panel, when both lists were passed in, plus
            // the route and parent mapping buttons. A driver gets fuel and maintenance log
            // buttons. Any other member who is not an ATTENDER gets the secondary email section.
            handleConfigTime();
            if (isAdmin) {
                if (groupList != null && groupMembers != null) {
                    View view = returnView.findViewById(R.id.ll_transfer_group_members);
                    view.setVisibility(View.VISIBLE);
                    transferGroupMemberFragment = new TransferGroupMemberFragment(mActivity, view, groupInfo, parId.longValue(), groupMembers, groupList);
                }
                setAndEnableRouteAndParentMapping();
            } else if (selfMember != null) {
                if (selfMember.getMemberType().equals(AppConstants.MemberType.DRIVER.toString())) {
                    View view = returnView.findViewById(R.id.ll_school_driver);
                    view.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btn_fuel_log).setOnClickListener(v -> goToFuelLogEntry());
                    view.findViewById(R.id.btn_maintainence_log).setOnClickListener(v -> goToMaintainenceLogEntry());
                } else if (!selfMember.getMemberType().equals(AppConstants.MemberType.ATTENDER.toString())) {
                    handleViewOfSchoolParents();
                }
            }
        } else if (groupInfo.getGroupType().equals(AppConstants.GroupType.FAMILY.toString())) {
            returnView.findViewById(R.id.ll_business_grp_setting).setVisibility(View.GONE);
        } else if (groupInfo.getGroupType().equals(AppConstants.GroupType.FLASH.toString())) {
            // A flash group shows only the end time of its first config entry, formatted as
            // dd-MM-yyyy HH:mm in the device's default time zone. If the config list is null or
            // empty, no time is shown.
            returnView.findViewById(R.id.ll_business_grp_setting).setVisibility(View.GONE);
            if (groupInfo.getConfigList() != null && !groupInfo.getConfigList().isEmpty()) {
                GroupTimeSettingModel configModel = groupInfo.getConfigList().get(0);
                returnView.findViewById(R.id.ll_flash_time).setVisibility(View.VISIBLE);
                ((TextView) returnView.findViewById(R.id.tv_flash_grp_time)).setText(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date(configModel.getEndTime())));
            }
        } else if (groupInfo.getGroupType().equals(AppConstants.GroupType.COURIER.toString())) {
            // Courier and e-way groups always show the time settings, but only a driver who is not
            // the admin gets the leave block.
            handleConfigTime();
            if (!isAdmin && selfMember != null && selfMember.getMemberType().equals(AppConstants.MemberType.DRIVER.toString())) {
                initLeaveBlock(returnView);
            }
        } else if (groupInfo.getGroupType().equals(AppConstants.GroupType.EWAY.toString())) {
            handleConfigTime();
            if (!isAdmin && selfMember != null && selfMember.getMemberType().equals(AppConstants.MemberType.DRIVER.toString())) {
                initLeaveBlock(returnView);
            }
        } else if (!groupInfo.getGroupType().equals(AppConstants.GroupType.JET.toString())
                && groupInfo.getGroupType().equals(AppConstants.GroupType.VEHICLE.toString())) {
            handleVehicleGroupUI();
            getDataForOdometer();
        }
        return returnView;
    }

    /**
     * Called only when selfMember is non-null. It applies an icon font to the edit button and
     * shows any secondary email address that is already saved.
     */
    private void handleViewOfSchoolParents() {
        returnView.findViewById(R.id.ll_parent_member).setVisibility(View.VISIBLE);
        Button button = returnView.findViewById(R.id.btn_edit_sec_email);
        AppUtils3.applyFont(button, "fonts/fontello.ttf");
        button.setOnClickListener(view -> goAddSecondaryEmailAddress());
        if (!TextUtils.isEmpty(selfMember.getSubMemberEmailId())) {
            tv_secondary_email_address.setText(selfMember.getSubMemberEmailId());
        }
    }

    /**
     * Posts for vehicle and RSA details and fills the vehicle card from the reply. It uses the
     * parentId of the first VEHICLE member when that id is above 0 and the caller's parId
     * otherwise. No request is sent when no member list was passed.
     */
    private void handleVehicleGroupUI() {
        JSONObject jsonObject = new JSONObject();
        long id = 0;
        try {
            if (groupMembers == null) return;
            for (GroupMember member : groupMembers) {
                if (member.getMemberType().equalsIgnoreCase(AppConstants.MemberType.VEHICLE.toString())) {
                    id = member.getParentId();
                    break;
                }
            }
            if (id > 0) {
                jsonObject.put("parentId", id);
            } else {
                jsonObject.put("parentId", parId);
            }
            jsonObject.put("type", "OTHER");
            // A JSONException from any put is only printed, and the request still goes out with
            // whatever fields were already added.
            jsonObject.put("rsaId", groupInfo.getRsaId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // call api for the car and RSA details
        ApiClient.getInstance(mActivity).post(E_MAINTENANCE_URL, jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // Returns early once the fragment is destroyed. Replies that are not SUCCESS, or
                // whose status field is not "SUCCESS", are dropped with no message.
                if (mActivity == null || response == null) return;
                if (response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject mainResponse = new JSONObject(response.body);
                        if (mainResponse.has("status") && mainResponse.getString("status").equalsIgnoreCase("SUCCESS")) {
                            checkAndHandleVehicleJson(mainResponse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads payLoad.obdDetails into the vehicle card and payLoad.rsaDetails into rsaModel. A
     * JSONException from a missing payLoad object goes back to the caller's catch, leaving the UI
     * as far as it had got.
     */
    private void checkAndHandleVehicleJson(JSONObject mainResponse) throws JSONException {
        if (mainResponse.has("payLoad")) {
            JSONObject payLoad = mainResponse.getJSONObject("payLoad");
            if (payLoad.has("obdDetails")) {
                JSONObject obdDetails = payLoad.getJSONObject("obdDetails");
                //basic parsing here
                View ll_car_group_info = returnView.findViewById(R.id.ll_car_group_info);
                TextView tv_serial_number, tv_vehicle_number, tv_mobile_number;
                tv_serial_number = returnView.findViewById(R.id.tv_serial_number);
                tv_vehicle_number = returnView.findViewById(R.id.tv_vehicle_number);
                tv_mobile_number = returnView.findViewById(R.id.tv_mobile_number);
                if (obdDetails.has("vehicleNo")) {
                    String vehicleNo = obdDetails.getString("vehicleNo");
                    tv_vehicle_number.setText(vehicleNo);
                }
                if (obdDetails.has("serialId")) {
                    String serialId = obdDetails.getString("serialId");
                    tv_serial_number.setText(serialId);
                }
                if (obdDetails.has("mobileNo")) {
                    String mobileNo = obdDetails.getString("mobileNo");
                    tv_mobile_number.setText(mobileNo);
                }
                ll_car_group_info.setVisibility(View.VISIBLE);
            }
            // A model is created whenever payLoad exists. isNull is true for both a missing key
            // and a JSON null, so in either case initRSA does not run and the RSA sections stay
            // hidden.
            rsaModel = new RsaPolicyModel();
            if (!payLoad.isNull("rsaDetails")) {
                JSONObject rsaDetails = payLoad.getJSONObject("rsaDetails");
                // parse the rsa data and show it
                rsaModel.parseJson(rsaDetails);
                initRSA();
            }
        }
    }

    /**
     * Shows the policy block only when a policy number was parsed. Activation and expiry are
     * unboxed epoch-millisecond values shown as dd-MM-yyyy, and the case history appears only when
     * the policy has at least one request.
     */
    private void initRSA() {
        if (!TextUtils.isEmpty(rsaModel.getPolicyNo())) {
            returnView.findViewById(R.id.ll_rsa_policy_info).setVisibility(View.VISIBLE);
            TextView tv_policy_number, tv_activation_date, tv_expiry_date;
            tv_policy_number = returnView.findViewById(R.id.tv_policy_number);
            tv_activation_date = returnView.findViewById(R.id.tv_activation_date);
            tv_expiry_date = returnView.findViewById(R.id.tv_expiry_date);
            tv_policy_number.setText(rsaModel.getPolicyNo());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            tv_activation_date.setText(simpleDateFormat.format(new Date(rsaModel.getActivationDate().longValue())));
            tv_expiry_date.setText(simpleDateFormat.format(new Date(rsaModel.getExpiryDate().longValue())));
            if (!rsaModel.getRsaRequests().isEmpty()) {
                initRSAHistory();
            }
        }
    }

    /**
     * Shows past RSA requests in a vertical list bound directly to the model's request list.
     */
    private void initRSAHistory() {
        returnView.findViewById(R.id.ll_rsa_case_info).setVisibility(View.VISIBLE);
        RecyclerView rcv_rsa_history = returnView.findViewById(R.id.rcv_rsa_history);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_rsa_history.setLayoutManager(linearLayoutManager);
        RsaHistoryAdapter rsaHistoryAdapter = new RsaHistoryAdapter(rsaModel.getRsaRequests());
        rcv_rsa_history.setAdapter(rsaHistoryAdapter);
    }

    /**
     * Opens the route editor and the parent mapping screen in CommonActivity for this group, using
     * request codes 101 and 115. onActivityResult acts only on code 660, so these results cause no
     * refresh here.
     */
    private void setAndEnableRouteAndParentMapping() {
        ll_school_admin.setVisibility(View.VISIBLE);
        setRoute.setOnClickListener((View view) -> {
            Intent intent = new Intent(mActivity, CommonActivity.class);
            intent.putExtra("frag_name", AddRouteAndStopsFragment.class.getSimpleName());
            intent.putExtra("title", getResources().getString(R.string.set_route));
            intent.putExtra("groupId", groupInfo.getGroupId());
            intent.putExtra("groupType", groupInfo.getGroupType());
            startActivityForResult(intent, 101);
        });
        mapParent.setOnClickListener((View view) -> {
            Intent intent = new Intent(mActivity, CommonActivity.class);
            intent.putExtra("frag_name", AssignRouteToParent.class.getSimpleName());
            intent.putExtra("title", getResources().getString(R.string.map_parent));
            intent.putExtra("groupId", groupInfo.getGroupId());
            intent.putExtra("groupType", groupInfo.getGroupType());
            startActivityForResult(intent, 115);
        });
    }

    /**
     * Shared by every type that has time settings. The ad purchase layout appears only for an
     * admin of a group that has ads enabled, while the time block is always shown.
     */
    private void handleConfigTime() {

        if (isAdmin && groupInfo.isAdEnabled()) {
            adLayout.setVisibility(View.VISIBLE);
        }
        returnView.findViewById(R.id.ll_time_block).setVisibility(View.VISIBLE);
        initRecyclerViewMonitorTime(returnView);
    }

    /**
     * Picks the first member whose parentId equals the caller's id. Later duplicates are ignored,
     * and selfMember stays null when nothing matches.
     */
    private void setSelfMember() {
        for (GroupMember member : groupInfo.getGroupMembers()) {
            if (parId.longValue() == member.getParentId()) {
                selfMember = member;
                break;
            }
        }
    }

    /**
     * Lists the group's time settings. The time zone label is filled only for a non-empty id, and
     * a null or empty config list falls back to two default rows.
     */
    private void initRecyclerViewMonitorTime(View view) {
        RecyclerView rcv_config = view.findViewById(R.id.rcv_configTimeList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_config.setLayoutManager(linearLayoutManager);
        if (!TextUtils.isEmpty(groupInfo.getTimeZoneId())) {
            TextView textView = view.findViewById(R.id.tv_timezone);
            textView.setText(groupInfo.getTimeZoneId());
        }
        TimeSettingAdapter adapter;
        if (groupInfo.getConfigList() != null && !groupInfo.getConfigList().isEmpty()) {
            adapter = new TimeSettingAdapter(groupInfo.getConfigList());
        } else {
            adapter = new TimeSettingAdapter(getDummyData());
        }
        rcv_config.setAdapter(adapter);
    }

    /**
     * Two rows with only their day code set, "MON_FRI" and "SATURDAY". Their display text comes
     * from AppUtils.formatTimeSettingText, so it reflects whatever that formatter shows for a
     * model with no times.
     */
    private List<GroupTimeSettingModel> getDummyData() {
        List<GroupTimeSettingModel> returnList = new ArrayList<>();
        GroupTimeSettingModel model = new GroupTimeSettingModel();
        model.setDays("MON_FRI");
        model.setDisplayString(AppUtils.formatTimeSettingText(model, mActivity));
        returnList.add(model);
        model = new GroupTimeSettingModel();
        model.setDays("SATURDAY");
        model.setDisplayString(AppUtils.formatTimeSettingText(model, mActivity));
        returnList.add(model);
        return returnList;
    }

    /**
     * Opens the secondary email screen with request code 100. The member id is attached only when
     * selfMember is known.
     */
    private void goAddSecondaryEmailAddress() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", AddSecondaryEmailAddress.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", getResources().getString(R.string.add_secondary_email));
        if (selfMember != null) intent.putExtra("memberId", selfMember.getMemberId());
        startActivityForResult(intent, 100);
    }

    /**
     * Read-only adapter that shows each setting's prepared display string in a single text item.
     */
    final class TimeSettingAdapter extends RecyclerView.Adapter {
        private List<GroupTimeSettingModel> settings;

        public TimeSettingAdapter(List<GroupTimeSettingModel> settings) {
            this.settings = settings;
        }

        @Override
        public int getItemCount() {
            return settings.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.simple_textview_item, parent, false);
            return new TimeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TimeViewHolder tv = (TimeViewHolder) holder;
            final GroupTimeSettingModel item = settings.get(position);
            tv.displayText.setText(item.getDisplayString());
        }

        final class TimeViewHolder extends RecyclerView.ViewHolder {
            TextView displayText;

            public TimeViewHolder(@NonNull View itemView) {
                super(itemView);
                displayText = itemView.findViewById(R.id.tv_item);
            }
        }
    }

    /**
     * Only an OK result for request code 660 matters. Both license screens are opened with that
     * code, so a finished license purchase or renewal retries the ad toggle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 660 && Activity.RESULT_OK == resultCode) {
            sendAdBoolean();
        }
    }

    /**
     * Shows existing leaves with editing on each row. Here the model's approved flag picks the
     * row's mode: true gives editable dates and a done icon, and false gives read-only dates with
     * edit and delete icons.
     */
    final class LeaveAdapter extends RecyclerView.Adapter {

        final class LeaveViewHolder extends RecyclerView.ViewHolder {
            TextView fromDateText, toDateText, fromIconText, toIconText, setButtonText, deleteText;

            public LeaveViewHolder(@NonNull View itemView) {
                super(itemView);
                fromDateText = itemView.findViewById(R.id.et_from_date);
                fromIconText = itemView.findViewById(R.id.tv_cal_from_icon);
                toDateText = itemView.findViewById(R.id.et_to_date);
                toIconText = itemView.findViewById(R.id.tv_cal_to_icon);
                setButtonText = itemView.findViewById(R.id.tv_set);
                deleteText = itemView.findViewById(R.id.tv_delete);
            }
        }

        /**
         * The same list instance as leaveModels, so refills from getLeaveData and removals on
         * delete are seen by the adapter without passing a new list.
         */
        List<LeaveModel> leaveItems;

        public LeaveAdapter(List<LeaveModel> leaveItems) {
            this.leaveItems = leaveItems;
        }

        @Override
        public int getItemCount() {
            return leaveItems.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.leave_item, parent, false);
            return new LeaveViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LeaveViewHolder viewHolder = (LeaveViewHolder) holder;
            // The strings shown are the dd-MM-yyyy texts that getLeaveData stored. The millisecond
            // fields are only rewritten when an edit is confirmed.
            LeaveModel leave = leaveItems.get(position);
            viewHolder.fromDateText.setText(leave.getStartT());
            viewHolder.toDateText.setText(leave.getEndT());
            viewHolder.fromDateText.setEnabled(leave.isApproved());
            viewHolder.fromIconText.setEnabled(leave.isApproved());
            viewHolder.toDateText.setEnabled(leave.isApproved());
            viewHolder.toIconText.setEnabled(leave.isApproved());

            if (leave.isApproved()) {
                // Each row gets its own picker listeners that capture this holder, so the dates
                // chosen change only this row's fields.
                viewHolder.setButtonText.setOnClickListener(null);
                DatePickerDialog.OnDateSetListener lastItemFromDate = (picker, year, month, dayOfMonth) -> {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, dayOfMonth, 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    String text = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.getTime());
                    viewHolder.fromDateText.setText(text);
                    viewHolder.toDateText.setText(text);
                };
                DatePickerDialog.OnDateSetListener lastItemToDate = (picker, year, month, dayOfMonth) -> {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, dayOfMonth, 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    String text = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.getTime());
                    viewHolder.toDateText.setText(text);
                };
                View.OnClickListener from_date_selection = v -> {
                    Calendar startCalendar = Calendar.getInstance();
                    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    String date = viewHolder.fromDateText.getText().toString();
                    if (!TextUtils.isEmpty(date)) {
                        try {
                            startCalendar.setTime(dateFormat.parse(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, lastItemFromDate, startCalendar.get(Calendar.YEAR),
                            startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(startCalendar.getTimeInMillis());
                    datePickerDialog.show();
                };
                viewHolder.fromDateText.setOnClickListener(from_date_selection);
                viewHolder.fromIconText.setOnClickListener(from_date_selection);

                View.OnClickListener to_date_selection = v -> {
                    String date = viewHolder.fromDateText.getText().toString();
                    if (!TextUtils.isEmpty(date)) {
                        try {
                            Calendar calendar = Calendar.getInstance();
                            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                            String toDateText = viewHolder.toDateText.getText().toString();
                            if (!TextUtils.isEmpty(toDateText)) {
                                calendar.setTime(dateFormat.parse(toDateText));
                            }
                            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, lastItemToDate, calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            calendar.setTime(dateFormat.parse(date));
                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                            datePickerDialog.show();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                };
                viewHolder.toDateText.setOnClickListener(to_date_selection);
                viewHolder.toIconText.setOnClickListener(to_date_selection);
                // Writes both the parsed milliseconds and the texts back into the model before
                // sending the edit. The end is set to 23:59:59.999 of the last day, the same as a
                // new leave.
                viewHolder.setButtonText.setOnClickListener(v -> {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        calendar.setTime(dateFormat.parse(viewHolder.fromDateText.getText().toString()));
                        long fromTime = calendar.getTimeInMillis();
                        leave.setStartTime(fromTime);
                        leave.setStartT(viewHolder.fromDateText.getText().toString());
                        calendar.setTime(dateFormat.parse(viewHolder.toDateText.getText().toString()));
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        long toTime = calendar.getTimeInMillis();
                        leave.setEndT(viewHolder.toDateText.getText().toString());
                        leave.setEndTime(toTime);
                        // send the edited leave and change the layout state
                        editLeaveData(leave.getId(), fromTime, toTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // This runs after the try block, so the row goes back to read-only mode even
                    // when a date failed to parse and no edit was sent. position is the value
                    // captured at bind time.
                    leave.setApproved(false);
                    this.notifyItemChanged(position);
                });
                viewHolder.setButtonText.setText(mActivity.getString(R.string.icon_done));
                viewHolder.deleteText.setVisibility(View.GONE);
            } else {
                // Read-only rows clear every date listener, because a recycled view can still hold
                // edit-mode listeners from an earlier bind.
                viewHolder.fromDateText.setOnClickListener(null);
                viewHolder.fromIconText.setOnClickListener(null);
                viewHolder.toDateText.setOnClickListener(null);
                viewHolder.toIconText.setOnClickListener(null);
                viewHolder.setButtonText.setText(mActivity.getString(R.string.icon_edit_material));
                viewHolder.deleteText.setVisibility(View.VISIBLE);
                viewHolder.setButtonText.setOnClickListener(null);
                // The edit icon only switches the flag and rebinds the row. Nothing is sent until
                // the done icon is pressed.
                viewHolder.setButtonText.setOnClickListener(view -> {
                    leave.setApproved(true);
                    this.notifyItemChanged(position);
                });
            }
            // The row is removed from the local list first, then a delete is sent by passing zero
            // times. There is no refetch afterwards, so the server's reply does not restore the
            // row.
            viewHolder.deleteText.setOnClickListener(view -> {
                leaveItems.remove(leave);
                this.notifyDataSetChanged();
                editLeaveData(leave.getId(), 0, 0);
            });
        }

    }

    /**
     * Posts a new leave for selfMember, which initLeaveBlock has ensured is non-null. On SUCCESS
     * it locks the form and reloads the list, and on an "err" object it shows the message. The
     * progress dialog is dismissed on every path except when the fragment is already gone.
     */
    private void sendLeaveData(long startTime, long endTime) {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("memberId", selfMember.getMemberId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(mActivity).post(LEAVE_APPLY_URL, jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity == null) return;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject mainResponse = new JSONObject(response.body);
                        Logger.log("Ad Enable-->", "-->" + mainResponse);
                        if (mainResponse.has("status") && mainResponse.getString("status").equalsIgnoreCase("SUCCESS")) {
                            setLeaveItemState(false);
                            getLeaveData();
                        } else if (mainResponse.has("err")) {
                            JSONObject errObject = mainResponse.getJSONObject("err");
                            String errorMessage = errObject.getString("errorMessage");
                            if (!TextUtils.isEmpty(errorMessage)) {
                                AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                            }
                        }
                        if (progressDialog != null) progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts for the vehicle's total distance and shows it in kilometres. totalDistance is
     * multiplied by 0.001, so 12345678 becomes 12345.678 before AppUtils.roundTo4Places is applied
     * and " KM" is appended. The row is hidden when the payload has no totalDistance.
     */
    public void getDataForOdometer() {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            // A null member list is replaced by an empty one, so the loop finds nothing and the
            // request uses vehicleParentId unchanged.
            for (GroupMember member : groupMembers != null ? groupMembers : new ArrayList<GroupMember>()) {
                if (member.getMemberType().equalsIgnoreCase(AppConstants.MemberType.VEHICLE.toString())) {
                    vehicleParentId = member.getParentId();
                    break;
                }
            }
            jsonObject.put("parentId", vehicleParentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post(E_ODOMETER_URL, jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity == null) return;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null) {
                        try {
                            JSONObject mainResponse = new JSONObject(response.body);
                            if (mainResponse.has("status") && mainResponse.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (mainResponse.has("payLoad")) {
                                    JSONObject payLoad = mainResponse.getJSONObject("payLoad");
                                    if (payLoad.has("totalDistance")) {
                                        ll_odometer_reading.setVisibility(View.VISIBLE);
                                        double temp = payLoad.optDouble("totalDistance") * 0.001;
                                        tv_odometer_reading.setText(String.valueOf(AppUtils.roundTo4Places(temp)) + " KM");

                                    } else {
                                        ll_odometer_reading.setVisibility(View.GONE);
                                    }
                                }
                            } else if (mainResponse.has("err")) {
                                JSONObject errObject = mainResponse.getJSONObject("err");
                                String errorMessage = errObject.getString("errorMessage");
                                AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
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
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * One call serves both edit and delete. A startTime above 0 sends the new range, and 0 sends
     * type "DELETE" instead. The reply is only logged, and the list is not refetched.
     */
    final void editLeaveData(long leaveId, long startTime, long endTime) {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            if (startTime > 0) {
                jsonObject.put("startTime", startTime);
                jsonObject.put("endTime", endTime);
            } else {
                jsonObject.put("type", "DELETE");
            }
            jsonObject.put("leaveId", leaveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(mActivity).post(LEAVE_DELETE_URL, jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity == null) return;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject mainResponse = new JSONObject(response.body);
                        Logger.log("Ad Enable-->", "-->" + mainResponse);
                        if (progressDialog != null) progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    if (progressDialog != null) progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Loads the caller's leaves into leaveModels. memberId is added only when selfMember is known,
     * and that is always true on the one path that calls this method.
     */
    private void getLeaveData() {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            if (selfMember != null) {
                jsonObject.put("memberId", selfMember.getMemberId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(mActivity).post(LEAVE_LIST_URL, jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity == null) return;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject mainResponse = new JSONObject(response.body);
                        Logger.log("Ad Enable-->", "-->" + mainResponse);
                        if (mainResponse.has("status") && mainResponse.getString("status").equalsIgnoreCase("SUCCESS")) {
                            if (mainResponse.has("payLoad")) {
                                JSONArray jsonArray = mainResponse.getJSONArray("payLoad");
                                // The list is cleared only when a payLoad array is present, so a
                                // SUCCESS reply without one leaves the old rows in place but still
                                // notifies the adapter.
                                leaveModels.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    LeaveModel leaveModel = new LeaveModel();
                                    // Each missing key leaves the matching field unset. The times
                                    // are formatted as dd-MM-yyyy in the default time zone, to
                                    // match the text the pickers write.
                                    if (object.has("startTime")) {
                                        long temp = object.optLong("startTime");
                                        String formattedTime = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(temp));
                                        leaveModel.setStartTime(temp);
                                        leaveModel.setStartT(formattedTime);
                                    }
                                    if (object.has("endTime")) {
                                        long temp = object.optLong("endTime");
                                        String formattedTime = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(temp));
                                        leaveModel.setEndTime(temp);
                                        leaveModel.setEndT(formattedTime);
                                    }
                                    if (object.has("id")) {
                                        leaveModel.setId(object.optLong("id"));
                                    }
                                    leaveModels.add(leaveModel);
                                }
                            }
                            leaveListAdapter.notifyDataSetChanged();
                        }
                        if (progressDialog != null) progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks the server to change the group's ad setting, with the group id in the query and no
     * body. On SUCCESS it returns isAdEnabled=false to the host activity and closes it. On an
     * error with a message, code ERR08 opens the renewal screen and any other code opens the
     * purchase screen.
     */
    private void sendAdBoolean() {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        ApiClient.getInstance(mActivity).post("https://api.tracking.example/change-is-ad-enabled?groupId=" + groupInfo.getGroupId(), null, 2, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity == null) return;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject mainResponse = new JSONObject(response.body);
                        Logger.log("Ad Enable-->", "-->" + mainResponse);
                        if (mainResponse.has("status") && mainResponse.getString("status").equalsIgnoreCase("SUCCESS")) {
                            Intent data = new Intent();
                            data.putExtra("isAdEnabled", false);
                            mActivity.setResult(Activity.RESULT_OK, data);
                            mActivity.finish();
                        } else if (mainResponse.has("err")) {
                            JSONObject errObject = mainResponse.getJSONObject("err");
                            String errorMessage = errObject.getString("errorMessage");
                            String errorCode = errObject.getString("errorCode");
                            if (!TextUtils.isEmpty(errorMessage)) {
                                if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("ERR08")) {
                                    callRenewBusinessGroupLicenseFragment();
                                } else {
                                    callBuyBusinessGroupLicenseFragment();
                                }
                            }
                        }
                        // Reached only after a successful parse. A JSONException, for example from
                        // a missing errorCode key, is printed and the dialog is not dismissed
                        // here.
                        if (progressDialog != null) progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    if (progressDialog != null) progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens the license screen in purchase mode with request code 660. The parent id comes from
     * the stored preferences, not from the parId argument.
     */
    private void callBuyBusinessGroupLicenseFragment() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", BuyBusinessGroupLicenseFragment.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.business_group_licence));
        intent.putExtra("licType", "NEW");
        intent.putExtra("redirectUrl", "https://api.tracking.example/group-license-payment-redirect/");
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        startActivityForResult(intent, 660);
    }

    /**
     * The same screen as the purchase path, with licType RENEW and a different redirect. It shares
     * request code 660, so success also retries sendAdBoolean.
     */
    private void callRenewBusinessGroupLicenseFragment() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", BuyBusinessGroupLicenseFragment.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.business_group_licence));
        intent.putExtra("licType", "RENEW");
        intent.putExtra("redirectUrl", "https://api.tracking.example/group-license-renew-redirect/");
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        startActivityForResult(intent, 660);
    }

    /**
     * Driver-only fuel log entry, opened with request code 100. onActivityResult ignores that
     * result.
     */
    private void goToFuelLogEntry() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", FuelDataInputFragment.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", getResources().getString(R.string.fuel_log));
        if (selfMember != null) intent.putExtra("memberId", selfMember.getMemberId());
        startActivityForResult(intent, 100);
    }

    /**
     * Driver-only maintenance log entry, the same as the fuel log apart from the target fragment
     * and title.
     */
    private void goToMaintainenceLogEntry() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", MaintenanceEntryFragment.class.getSimpleName());
        intent.putExtra("parentId", parId);
        intent.putExtra("title", getResources().getString(R.string.maintainence_log));
        if (selfMember != null) intent.putExtra("memberId", selfMember.getMemberId());
        startActivityForResult(intent, 100);
    }

    /**
     * Shows a dialog prefilled with the current group name and limited to 12 characters. Pressing
     * Update always dismisses the dialog, and sendGroupNameChange then decides whether to send
     * anything.
     */
    private void editGroupName(GroupInfo groupInfo) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        final View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit_text, null);

        mBuilder.setView(mView);
        final AlertDialog mAlertDialog = mBuilder.create();

        mAlertDialog.show();

        final CustomFontEditText editTextUpdate = mView.findViewById(R.id.editTextUpdate);
        editTextUpdate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        editTextUpdate.setText(groupInfo.getGroupName());

        final CustomFontButton btnUpdate = mView.findViewById(R.id.btnUpdate);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGroupNameChange(editTextUpdate);

                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Toggles the soft keyboard, then skips empty names. On a SUCCESS status code it updates the
     * title and sets the host activity's result with "newGroupName", but does not finish the
     * activity. The reply body is not read.
     */
    private void sendGroupNameChange(final TextView updatedGroupName) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        if (TextUtils.isEmpty(updatedGroupName.getText().toString()))
            return;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupId", groupInfo.getGroupId());
            jsonObject.put("groupName", updatedGroupName.getText().toString());
            jsonObject.put("type", "GRP_NAME");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance(mActivity).post("https://api.tracking.example/update-group-info"
                , jsonObject, new ApiClient.ResponseCallback2() {
                    @Override
                    public void onResponse(ApiClient.ApiResponse response) {
                        if (mActivity == null) return;
                        if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            Logger.clear("GroupInfoFragment");
                            setGroupName.setText(updatedGroupName.getText().toString());
                            Intent data = new Intent();
                            data.putExtra("newGroupName", updatedGroupName.getText().toString());
                            mActivity.setResult(Activity.RESULT_OK, data);
                        }
                    }
                });
    }

    /**
     * Shows RSA requests with case number, service, a resolved or pending label and a request
     * time.
     */
    final class RsaHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<RsaRequestModel> items;

        public RsaHistoryAdapter(List<RsaRequestModel> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RsaRequestModel item = items.get(position);
            RsaHistoryViewHolder recyclerViewHolder = (RsaHistoryViewHolder) holder;
            recyclerViewHolder.caseNumberText.setText(item.getCaseNo());
            recyclerViewHolder.serviceText.setText(item.getService());
            if (item.isSolved()) {
                recyclerViewHolder.statusText.setText(mActivity.getString(R.string.resolved));
            } else {
                recyclerViewHolder.statusText.setText(mActivity.getString(R.string.pending));
            }
            // Requests less than a week old are shown as a relative time down to seconds. Older
            // ones are shown as a date.
            String date = DateUtils.getRelativeDateTimeString(mActivity, item.getRequestedDate(), DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString();
            recyclerViewHolder.requestTimeText.setText(date);
        }

        final class RsaHistoryViewHolder extends RecyclerView.ViewHolder {
            TextView caseNumberText, serviceText, requestTimeText, statusText;

            public RsaHistoryViewHolder(@NonNull View itemView) {
                super(itemView);
                caseNumberText = itemView.findViewById(R.id.et_case_no);
                serviceText = itemView.findViewById(R.id.et_service);
                requestTimeText = itemView.findViewById(R.id.et_req_time);
                statusText = itemView.findViewById(R.id.et_status);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.item_rsa_history, parent, false);
            return new RsaHistoryViewHolder(v);
        }
    }

    /**
     * Clears the transfer helper's activity reference and then this fragment's mActivity, so any
     * callback still pending returns without touching the UI.
     */
    @Override
    public void onDestroy() {
        if (transferGroupMemberFragment != null) {
            transferGroupMemberFragment.activity = null;
        }
        super.onDestroy();
        mActivity = null;
    }
}
