/*
 * Shows a screen where each weekday and a holiday entry can be mapped to another day's assignment,
 * for one group member or all of them, and sends the changes to the server. onCreateView builds
 * eight day rows, shows them in a RecyclerView that ends in a footer button, sets up a member
 * spinner, and requests the member list from the server. Each row's spinner writes the chosen
 * target day back into the shared days list. The footer button calls sendDataToServer, which reads
 * that list and the member selection. Network callbacks check mActivity, which onDestroy sets to
 * null, so responses that arrive late are dropped.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.model.GroupParents;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the day rows, the member list and the two adapters that display them.
 * CardAdapter receives the same days list, so edits made in its row spinners are seen directly by
 * sendDataToServer.
 */
public class NewBizDayAssignmentFrag extends CustomFragment {
    AppCompatActivity mActivity;
    /**
     * Pattern for the start of the interval label; only the day of the month is shown.
     */
    String fromFormatString = "dd";
    /**
     * Pattern for the end of the interval label, which carries day, short month name and year.
     */
    String toFormatString = "dd MMM yyyy";
    long startTime;
    String type;
    View returnView;
    /**
     * Eight rows in a fixed order, MON to SUN then HOLIDAY; each row's selection is an index into
     * this same list.
     */
    ArrayList<GroupParents> days;
    CardAdapter cardAdapter;
    /**
     * Filled from the server response; the member spinner shows these shifted by one position,
     * after its "ALL" entry.
     */
    ArrayList<GroupMember> groupMembers;
    /**
     * Null means "ALL", so sendDataToServer sends every loaded member id.
     */
    GroupMember selectedGroupMember;
    BaseAdapter groupMemberSpinnerAdapter;
    AppCompatSpinner spinner_member_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so setup and the member request run only the first time;
        // later calls return the same view unchanged.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.new_bizz_day_edit_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                startTime = getArguments().getLong("startTime");
                type = getArguments().getString("type");
            }
            if (TextUtils.isEmpty(type)) {
                type = "CHECKEDIN";
            }
            // The rows must exist before initRecyclerView, because the adapter keeps a reference
            // to this list rather than a copy.
            fillDummyData();
            initRecyclerView(returnView);
            // init creates groupMembers and the spinner adapter, and must run before
            // getGroupMemberList so that the response has a list to fill.
            init(returnView);
            getGroupMemberList();
            TextView tv_start = returnView.findViewById(R.id.tv_start);
            // The label spans today to seven days ahead, rendered as "dd - dd MMM yyyy", with the
            // month and year taken from the later date.
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.add(Calendar.DAY_OF_MONTH, 7);
            tv_start.setText(formatInterval(new Date(), mCalendar.getTime()));
        }
        return returnView;
    }

    /**
     * Each row starts with its selection equal to its own position, so every spinner initially
     * shows its own day. Only MON also gets a stop name, equal to itself. The other rows keep no
     * stop name, so sendDataToServer skips them until the user picks a day.
     */
    private void fillDummyData() {
        days = new ArrayList<GroupParents>();
        GroupParents groupParents = new GroupParents();
        groupParents.setParentName("MON");
        groupParents.setStopName("MON");
        groupParents.setSelection(0);
        days.add(groupParents);

        groupParents = new GroupParents();
        groupParents.setParentName("TUE");
        groupParents.setSelection(1);
        days.add(groupParents);

        groupParents = new GroupParents();
        groupParents.setParentName("WED");
        groupParents.setSelection(2);
        days.add(groupParents);

        groupParents = new GroupParents();
        groupParents.setParentName("THU");
        groupParents.setSelection(3);
        days.add(groupParents);

        groupParents = new GroupParents();
        groupParents.setParentName("FRI");
        groupParents.setSelection(4);
        days.add(groupParents);

        groupParents = new GroupParents();
        groupParents.setParentName("SAT");
        groupParents.setSelection(5);
        days.add(groupParents);

        groupParents = new GroupParents();
        groupParents.setParentName("SUN");
        groupParents.setSelection(6);
        days.add(groupParents);

        groupParents = new GroupParents();
        groupParents.setParentName("HOLIDAY");
        groupParents.setSelection(7);
        days.add(groupParents);
    }

    /**
     * Builds the member spinner. Its count is one more than the number of members, because
     * position 0 is a synthetic "ALL" entry and position n shows member n-1.
     */
    private void init(View view) {
        spinner_member_list = view.findViewById(R.id.spinner_member_list);
        groupMembers = new ArrayList<GroupMember>();
        groupMemberSpinnerAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return groupMembers.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView TV = convertView.findViewById(R.id.tv_item);
                TV.setGravity(Gravity.CENTER);

                // Before the member list arrives, "ALL" is the only entry.
                if (position == 0)
                    TV.setText("ALL");
                else {
                    TV.setText(groupMembers.get(position - 1).getName());
                }
                return convertView;
            }
        };
        spinner_member_list.setAdapter(groupMemberSpinnerAdapter);
        spinner_member_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position 0 is the "ALL" entry
                if (position == 0)
                    selectedGroupMember = null;
                else {
                    selectedGroupMember = groupMembers.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Formats both dates with new SimpleDateFormat instances that use the default locale, joined
     * by " - ".
     */
    public String formatInterval(
            final Date startTime,
            final Date endTime) {
        final DateFormat startTimeFormat = new SimpleDateFormat(fromFormatString);
        final DateFormat endTimeFormat = new SimpleDateFormat(toFormatString);

        return startTimeFormat.format(startTime) + " - " + endTimeFormat.format(endTime);
    }

    /**
     * The null guard means the adapter never receives a null list; an empty list would show only
     * the footer.
     */
    private void initRecyclerView(View view) {
        if (days == null) {
            days = new ArrayList<GroupParents>();
        }
        final RecyclerView rcvAttendanceReport = view.findViewById(R.id.rcv_attendance_report);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvAttendanceReport.setLayoutManager(layoutManager);
        cardAdapter = new CardAdapter(days);
        rcvAttendanceReport.setAdapter(cardAdapter);

    }


    /**
     * Shows a progress dialog that cannot be dismissed by touching outside it, then posts a
     * parentList request carrying the stored parent id. The callback parses the result into
     * groupMembers and refreshes the views.
     */
    public void getGroupMemberList() {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "parentList");
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post("https://api.tracker.example/parent-list", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                // A null mActivity means the fragment was destroyed; in that case the response is
                // ignored and the dialog is left as it is.
                if (mActivity != null) {
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        // On success with a body, the members are parsed before the adapters are
                        // notified, so the spinner count matches the new list. On success with no
                        // body, the dialog is only dismissed.
                        if (apiResponse.body != null) {
                            checkJsonAndFillAdapter(apiResponse.body);
                            progressDialog.dismiss();
                            notifyDataSetChanged();
                            return;
                        }
                        progressDialog.dismiss();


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

    /**
     * Clears the list first so a repeated response does not duplicate members. Each key in payLoad
     * is read as a numeric member id and its value as the name. If a JSONException stops the loop
     * partway, the members already added remain. A key that is not numeric makes Long.parseLong
     * throw NumberFormatException, which this catch does not handle.
     */
    private void checkJsonAndFillAdapter(String response) {
        groupMembers.clear();

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("payLoad")) {
                // payLoad maps member ids to member names
                JSONObject payLoadObject = jsonObject.getJSONObject("payLoad");
                JSONArray array = payLoadObject.names();


                for (int index = 0; array != null && index < array.length(); index++) {
                    String key = array.getString(index);
                    GroupMember parent = new GroupMember();
                    parent.setMemberId(Long.parseLong(key));
                    parent.setName(payLoadObject.getString(key));
                    groupMembers.add(parent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This does nothing until initRecyclerView has created cardAdapter; once it has, it refreshes
     * both adapters and updates the empty-state view.
     */
    private void notifyDataSetChanged() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
            groupMemberSpinnerAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * The no-record layout is shown only for an empty days list; with the eight rows built in
     * onCreateView it stays hidden.
     */
    private void checkAndHandleNoRecordException() {
        View view = returnView.findViewById(R.id.layout_no_record_found);
        if (days != null && days.isEmpty()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Callbacks test this field to drop responses that arrive after the fragment is gone.
        mActivity = null;

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Collects one entry per changed row, mapping the day name to the chosen day. A row counts as
     * changed only when its stop name is non-empty and differs from its own name, ignoring case.
     * For example, setting TUE to SAT gives {"TUE":"SAT"}, while MON left on MON is skipped.
     */
    private void sendDataToServer() {
        JSONObject dataObject = new JSONObject();
        for (GroupParents groupParents : days) {
            if (!TextUtils.isEmpty(groupParents.getStopName()) && !groupParents.getParentName().equalsIgnoreCase(groupParents.getStopName())) {
                try {
                    dataObject.put(groupParents.getParentName(), groupParents.getStopName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // When nothing has changed, no request is made and no dialog is shown.
        if (dataObject.length() == 0) {
            AppUtils.showToast(mActivity, "No assignment changes detected");
        } else {

            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(R.string.loading_message));
            progressDialog.show();
            JSONObject requestObject = new JSONObject();
            try {

                JSONArray memberId = new JSONArray();
                // A selected member sends a single id. "ALL" sends every loaded id, which is an
                // empty array if the member list never loaded.
                if (selectedGroupMember != null)
                    memberId.put(selectedGroupMember.getMemberId());
                else {
                    for (GroupMember member : groupMembers) {
                        memberId.put(member.getMemberId());

                    }
                }
                requestObject.put("memberIds", memberId);

                requestObject.put("list", dataObject);
                requestObject.put("type", "routeMapping");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiClient apiClient = ApiClient.getInstance(mActivity);
            apiClient.post("https://api.tracker.example/update-route", requestObject, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse apiResponse) {
                    if (mActivity != null) {
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            try {
                                JSONObject jsonObject = new JSONObject(apiResponse.body);
                                // Only an explicit "SUCCESS" status closes the hosting activity.
                                // An "err" object shows its errorMessage, if it has one, and
                                // leaves the screen open.
                                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    AppUtils3.showToast(mActivity, "Successfully configured", Toast.LENGTH_SHORT);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    mActivity.finish();
                                } else if (jsonObject.has("err")) {
                                    JSONObject jsonObje = jsonObject.getJSONObject("err");
                                    if (jsonObje.has("errorMessage")) {
                                        String errorMessage = jsonObje.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                        }

                        // This runs for every outcome after the response is handled; the isShowing
                        // check skips the dialog already dismissed in the success branch.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Adapter for the day rows plus one trailing footer. items is the fragment's days list itself,
     * so selections written here are the ones sendDataToServer reads.
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<GroupParents> items;

        public CardAdapter(ArrayList<GroupParents> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // The day rows plus the footer with the set button.
            return items.size() + 1;
        }

        /**
         * View type 0 inflates a day row and any other type inflates the footer, matching the
         * values from getItemViewType.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                final View view = mActivity.getLayoutInflater().inflate(R.layout.item_assign_route_to_parent, parent, false);
                return new MyViewHolder(view);
            } else {
                final View view = mActivity.getLayoutInflater().inflate(R.layout.item_set_button, parent, false);
                return new FootViewHolder(view);
            }
        }

        // the last position holds the footer with the set button
        @Override
        public int getItemViewType(int position) {
            // The footer follows the last day row (HOLIDAY).
            if (position == items.size()) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * For a day row, binds the name and a spinner whose choices are all day names from items.
         * The footer is not counted, so spinner index i always refers to items.get(i). For the
         * footer, the button sends the current mapping.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                // Captured as final so the listener below updates this row's model, not whatever
                // row the recycled holder shows later.
                final GroupParents groupParents = items.get(position);
                myViewHolder.parentName.setText(groupParents.getParentName());
                BaseAdapter parentListAdapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return items.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            LayoutInflater inflater = (LayoutInflater) getOuterFragment().mActivity.getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
                            convertView = inflater.inflate(R.layout.large_textview_item, parent, false);
                        }
                        GroupParents groupParent = items.get(position);

                        TextView TV = convertView.findViewById(R.id.tv_item);
                        TV.setGravity(Gravity.CENTER);
                        TV.setText(groupParent.getParentName());
                        return convertView;
                    }
                };
                myViewHolder.quantitySpinner.setAdapter(parentListAdapter);
                // detach the listener so restoring the selection does not count as a user change
                myViewHolder.quantitySpinner.setOnItemSelectedListener(null);
                myViewHolder.quantitySpinner.setSelection(groupParents.getSelection());
                myViewHolder.quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Stores both the index, used to restore the spinner on rebind, and the
                        // chosen day's name, which is what gets sent. Picking position 5 on the
                        // TUE row stores 5 and "SAT".
                        groupParents.setSelection(position);
                        groupParents.setStopName(items.get(position).getParentName());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else if (holder instanceof FootViewHolder) {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                footViewHolder.setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOuterFragment().sendDataToServer();
                    }
                });
            }
        }

        /**
         * Returns the enclosing fragment instance, which gives the adapter's inner classes access
         * to mActivity and sendDataToServer.
         */
        final NewBizDayAssignmentFrag getOuterFragment() {
            return NewBizDayAssignmentFrag.this;
        }


        /**
         * Holds a day row's name label and the spinner used to pick that day's target.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            CustomFontTextView parentName;
            Spinner quantitySpinner;

            public MyViewHolder(View view) {
                super(view);
                parentName = view.findViewById(R.id.tvParentName);
                quantitySpinner = view.findViewById(R.id.quantity_spinner_cart);

            }
        }

        /**
         * Holds the footer's set button, which triggers the upload.
         */
        public class FootViewHolder extends RecyclerView.ViewHolder {


            TextView setButton;

            public FootViewHolder(View view) {
                super(view);
                setButton = view.findViewById(R.id.btn_set);

            }
        }
    }


}
