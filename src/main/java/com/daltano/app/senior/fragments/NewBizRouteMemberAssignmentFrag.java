/*
 * Lets the user pick a group member and a day, then pick one other member from a radio list and
 * send that pairing to the server. On creation the fragment fetches the member list, which feeds
 * both a spinner (groupMembers) and a radio list (membersTempList). membersTempList holds the same
 * members with the spinner's pick moved to the end, where the last row becomes the set button.
 * Radio choices are stored as a selected flag on each GroupMember, and a child
 * DateSelectionFragment writes the chosen day name into tv_start. The set button reads both to
 * build the change-route request and finishes the host activity once the server reports success.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.callback.Recorder;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBizRouteMemberAssignmentFrag extends CustomFragment {

    View returnView;
    /**
     * Nulled in onDestroy; both network callbacks check it, so a response that arrives after the
     * fragment is destroyed is ignored.
     */
    AppCompatActivity mActivity;
    String type;

    TextView tv_start;
    /**
     * Starts from the "startTime" argument and is replaced by the start value of each day picked
     * in the date selector.
     */
    long startTime;

    AppCompatSpinner spinner_member_list;
    ArrayList<GroupMember> groupMembers;
    /**
     * Shared by reference with cardAdapter, so it must be changed in place and never reassigned.
     * It holds every member except the spinner's pick, followed by the pick itself as the last
     * element.
     */
    ArrayList<GroupMember> membersTempList = new ArrayList<>();
    /**
     * The spinner's current choice, null until members load; its id becomes the key of the "list"
     * object sent by sendDataToServer.
     */
    GroupMember selectedGroupMember;

    BaseAdapter groupMemberSpinnerAdapter;
    String fromFormatString = "dd";
    String toFormatString = "dd MMM yyyy";
    CardAdapter cardAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached, so the inflation, the member fetch and the date selector
        // setup run only on the first call. Later calls return the same view.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.new_bizz_member_assign_frag, container, false);

            mActivity = (AppCompatActivity) getActivity();

            if (getArguments() != null) {

                startTime = getArguments().getLong("startTime");
                type = getArguments().getString("type");
            }

            // A missing or empty "type" argument falls back to "CHECKEDIN".
            if (TextUtils.isEmpty(type)) {
                type = "CHECKEDIN";
            }

            init(returnView);
            initRecyclerView(returnView);
            getGroupMemberList();
            tv_start = returnView.findViewById(R.id.tv_start);
            long startDate = Calendar.getInstance().getTimeInMillis();
            // The earliest selectable date is the current moment, not the startTime argument.
            initDateSelectionFrag(startDate);
        }
        return returnView;
    }

    /**
     * Connects the child DateSelectionFragment found in the layout. The Recorder supplies the
     * minimum date, receives picked days and shows the selector's error messages as toasts.
     */
    private void initDateSelectionFrag(final Long minDate) {

        Recorder callback = new Recorder() {
            @Override
            public Long read() {
                return minDate;
            }

            @Override
            public void save(String requestType, long start, long end) {
                startTime = start;
                // The day name shown here is what sendDataToServer upper-cases and sends as "day".
                tv_start.setText(AppUtils.getDayName(start));
            }

            @Override
            public void write(String message) {
                AppUtils.showToastWithDuration(mActivity, message, Toast.LENGTH_LONG);
            }
        };

        DateSelectionFragment fragment
                = (DateSelectionFragment) getChildFragmentManager().findFragmentById(R.id.frag_dateselection);
        // TimeUnit.DAYS.toMillis(1) - 1000 is 86,400,000 - 1,000 = 86,399,000 ms, one second short
        // of a full day.
        fragment.setInterval(TimeUnit.DAYS.toMillis(1) - 1000);
        fragment.setErrorMessage("Member was not part of the group");
        fragment.setMinDate(minDate);
        Calendar calendar = Calendar.getInstance();
        // The maximum is the current time plus six days, which with the minimum set to now gives a
        // seven-day window that includes today.
        calendar.add(Calendar.DATE, 6);
        fragment.setMaxDate(calendar.getTimeInMillis());
        fragment.setDateChangeCallback(callback);
    }

    private void init(View view) {

        spinner_member_list = view.findViewById(R.id.spinner_member_list);
        groupMembers = new ArrayList<>();
        // The adapter reads groupMembers directly, so refilling that list and calling
        // notifyDataSetChanged is enough to refresh the spinner.
        groupMemberSpinnerAdapter = new BaseAdapter() {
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
            public View getView(int i, View view, ViewGroup viewGroup) {

                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.large_textview_item, viewGroup, false);
                }
                TextView textView = view.findViewById(R.id.tv_item);
                textView.setGravity(Gravity.CENTER);
                textView.setText(groupMembers.get(i).getName());
                return view;
            }
        };

        spinner_member_list.setAdapter(groupMemberSpinnerAdapter);
        spinner_member_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Rebuilds the radio list for the new pick. With members A, B, C and B selected,
                // the list becomes [A, C, B], so A and C appear as radio rows and B's slot becomes
                // the set button.
                selectedGroupMember = groupMembers.get(i);
                membersTempList.clear();
                membersTempList.addAll(groupMembers);
                membersTempList.remove(selectedGroupMember);
                membersTempList.add(selectedGroupMember);

                // Clearing every flag drops any earlier radio choice, because that choice was made
                // for a different spinner member.
                for (GroupMember gm : membersTempList) {
                    gm.setSelected(0);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
    }


    private void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rcv_attendance_report);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this exact list object, so later in-place edits to membersTempList
        // show up after a notify.
        cardAdapter = new CardAdapter(membersTempList);
        recyclerView.setAdapter(cardAdapter);
    }

    /**
     * Shows a non-cancellable progress dialog, posts the parent id and fills the members from the
     * reply. The dialog is dismissed on every branch that runs while mActivity is set.
     */
    public void getGroupMemberList() {
        final ProgressDialog prDialog = new ProgressDialog(mActivity);
        prDialog.setCanceledOnTouchOutside(false);
        prDialog.setMessage(getResources().getString(R.string.loading_message));
        prDialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("type", "parentList");
            requestJson.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post("https://app.service.example/parent-list", requestJson, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            checkJsonAndFillAdapter(response.body);

                            // The first member becomes the default pick and is moved to the end of
                            // membersTempList, mirroring onItemSelected. For [A, B, C] this gives
                            // [B, C, A].
                            if (!groupMembers.isEmpty()) {
                                selectedGroupMember = groupMembers.get(0);
                                membersTempList.addAll(groupMembers);
                                membersTempList.remove(selectedGroupMember);
                                membersTempList.add(selectedGroupMember);
                            }
                            prDialog.dismiss();
                            // Refreshes both adapters and toggles the no-record layout now that
                            // the lists are filled.
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                            prDialog.dismiss();
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                        if (prDialog != null && prDialog.isShowing()) {
                            prDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        if (prDialog != null && prDialog.isShowing()) {
                            prDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads payLoad as an object whose keys are numeric member ids and whose values are names. For
     * example, {"payLoad":{"12":"name"}} yields one member with id 12. Long.parseLong throws
     * NumberFormatException for a non-numeric key, and that is not a JSONException.
     */
    private void checkJsonAndFillAdapter(String body) {
        // Cleared first, so a repeated load replaces the members rather than appending to them. A
        // JSON error partway through keeps the members parsed before it.
        groupMembers.clear();
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.has("payLoad")) {
                JSONObject payLoad = jsonObject.getJSONObject("payLoad");
                JSONArray names = payLoad.names();
                // names() is null for an empty payload
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        String memberIdAsString = names.getString(i);
                        GroupMember groupMember = new GroupMember();
                        groupMember.setMemberId(Long.parseLong(memberIdAsString));
                        groupMember.setName(payLoad.getString(memberIdAsString));
                        groupMembers.add(groupMember);
                    }
                }
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Acts only after initRecyclerView has created cardAdapter. The spinner adapter, created
     * earlier in init, is refreshed in the same step.
     */
    private void notifyDataSetChanged() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
            groupMemberSpinnerAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {
        View layoutNoRecordMessage = returnView.findViewById(R.id.layout_no_record_found);
        // The empty-state layout follows groupMembers, not membersTempList, so it shows exactly
        // when the server returned no members.
        if (groupMembers != null && groupMembers.isEmpty()) {
            layoutNoRecordMessage.setVisibility(View.VISIBLE);
        } else {
            layoutNoRecordMessage.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View view) {

    }
    /**
     * Renders membersTempList as radio rows plus a final footer row holding the set button. Each
     * member's selected flag is the source of truth for whether its radio is checked.
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<GroupMember> items;

        public CardAdapter(ArrayList<GroupMember> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = mActivity.getLayoutInflater().inflate(R.layout.item_radio_box, parent, false);
                return new MyViewHolder(view);
            } else {
                View view = mActivity.getLayoutInflater().inflate(R.layout.item_set_button, parent, false);
                return new FootViewHolder(view);
            }
        }

        // The last row, where the selected member was moved, shows the set button
        @Override
        public int getItemViewType(int position) {
            if (position == items.size() - 1) return 1;
            else return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Radio rows are bound only for positions inside the list; the footer is matched by
            // its holder type.
            if(holder instanceof MyViewHolder && position < items.size()) {
                final MyViewHolder  myHolder = (MyViewHolder) holder;
                final GroupMember member = items.get(position);
                myHolder.radioButton.setText(member.getName());
                // The listener is detached before setChecked so that rebinding a recycled row does
                // not fire the listener attached for an earlier member and rewrite the flags.
                myHolder.radioButton.setOnCheckedChangeListener(null);
                myHolder.radioButton.setChecked(member.getSelected() > 0);

                myHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Marks this row's member (as judged by GroupMember.equals) as selected
                        // and clears any other selected member. This keeps at most one flag set.
                        // Only rows whose flag changed are refreshed.
                        for(int i=0; i<items.size(); i++) {
                            final GroupMember gm = items.get(i);
                            final int index = i;


                            if(gm.equals(member)) {
                                gm.setSelected(1);
                                // The refresh is posted to the view's queue, so it runs after the
                                // current checked-change callback returns rather than inside it.
                                myHolder.radioButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyItemChanged(index);
                                    }
                                });

                            } else if(gm.getSelected() > 0) {
                                gm.setSelected(0);
                                myHolder.radioButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyItemChanged(index);
                                    }
                                });
                            }
                        }
                    }
                });
            } else if(holder instanceof FootViewHolder) {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                // The footer is the only path in this file that calls sendDataToServer.
                footViewHolder.submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendDataToServer();
                    }
                });
            }
        }
        public class MyViewHolder extends RecyclerView.ViewHolder {
            RadioButton radioButton;

            public MyViewHolder(View view) {
                super(view);

                radioButton = view.findViewById(R.id.rb_member);
            }
        }

        public class FootViewHolder extends RecyclerView.ViewHolder {
            TextView submitButton;

            public FootViewHolder(View view) {
                super(view);

                submitButton = view.findViewById(R.id.btn_set);
            }
        }
    }


    /**
     * Builds the request from the spinner pick, the checked radio member and the shown day name,
     * then posts it under a progress dialog.
     */
    private void sendDataToServer() {
        final ProgressDialog prDialog = new ProgressDialog(mActivity);
        prDialog.setCanceledOnTouchOutside(false);
        prDialog.setMessage(getResources().getString(R.string.loading_message));
        prDialog.show();
        JSONObject listJson = new JSONObject();

        for(GroupMember member: membersTempList) {
            if(member.getSelected() > 0) {
                try {
                    // Every put uses the same key, the spinner member's id, so a later match
                    // overwrites an earlier one. With spinner member 12 and checked member 7 the
                    // list is {"12":7}; with nothing checked it is {}.
                    listJson.put("" + selectedGroupMember.getMemberId(), member.getMemberId());
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("list", listJson);
            // The day is the date selector's day name, upper-cased.
            requestJson.put("day", tv_start.getText().toString().toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        apiClient.post("https://app.service.example/change-route", requestJson, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS && response.body != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body);
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status");
                                // A "status" of SUCCESS (in any letter case) shows a toast,
                                // dismisses the dialog and finishes the activity. The return skips
                                // the shared dismiss below.
                                if (status.equalsIgnoreCase("SUCCESS")) {
                                    AppUtils3.showToast(mActivity, "Successfully configured", Toast.LENGTH_SHORT);
                                    if (prDialog != null && prDialog.isShowing()) {
                                        prDialog.dismiss();
                                    }
                                    mActivity.finish();
                                    return;
                                }
                            }

                            // Any other reply shows err.errorMessage when the server sent one; a
                            // reply without it shows nothing.
                            if (jsonObject.has("err")) {
                                JSONObject err = jsonObject.getJSONObject("err");
                                if (err.has("errorMessage")) {
                                    String errorMessage = err.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                    }
                    // Every branch that did not return above dismisses the dialog here, including
                    // status codes that are neither SUCCESS nor FAILURE.
                    if (prDialog != null && prDialog.isShowing()) {
                        prDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on the guards in the network callbacks skip all UI work.
        mActivity = null;
    }
}
