/*
 * Shows seven weekday cards and a spinner of group members loaded from the server; tapping a day
 * while a member is selected opens the route view for that member and the day's three-letter
 * abbreviation. onCreateView fills the day list, binds it to CardAdapter, builds the spinner
 * adapter over groupMembers, and then requests the members. The response is parsed into
 * groupMembers and both adapters are refreshed. The header shows the range from today to seven
 * days ahead. onDestroy clears mActivity so a late response is ignored.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBizRouteFrag extends CustomFragment {

    View returnView;
    long startTime;
    String type;
    CardAdapter cardAdapter;
    AppCompatActivity mActivity;
    ArrayList<String> days;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating and fetching happen once; later calls return the cached view.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.new_bizz_day_edit_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                startTime = getArguments().getLong("startTime");
                type = getArguments().getString("type");
            }

            // An empty or missing type argument becomes CHECKEDIN.
            if (TextUtils.isEmpty(type))
                type = "CHECKEDIN";

            // Order matters: days must exist before the card adapter is built, and init must
            // create groupMembers before the request, because the response handler clears that
            // list and refreshes the spinner adapter.
            fillDummyData();
            initRecyclerView(returnView);
            init(returnView);
            getGroupMemberList();

            TextView startTextView = returnView.findViewById(R.id.tv_start);
            // The end date is today plus seven calendar days; formatInterval shows only the
            // start's day of month, so a range that crosses a month boundary shows only the end
            // date's month and year.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, +7);
            Date endDate = calendar.getTime();
            startTextView.setText(formatInterval(new Date(), endDate));
        }

        return returnView;
    }

    /**
     * Seven uppercase day names starting with Monday; the card click passes on their first three
     * letters.
     */
    private void fillDummyData() {
        days = new ArrayList<>();
        days.add("MONDAY");
        days.add("TUESDAY");
        days.add("WEDNESDAY");
        days.add("THURSDAY");
        days.add("FRIDAY");
        days.add("SATURDAY");
        days.add("SUNDAY");
    }

    AppCompatSpinner spinner_member_list;
    ArrayList<GroupMember> groupMembers;
    BaseAdapter groupMemberSpinnerAdapter;
    String fromFormatString = "dd";
    String toFormatString = "dd MMM yyyy";
    GroupMember selectedGroupMember;

    private void init(View returnView) {
        spinner_member_list = returnView.findViewById(R.id.spinner_member_list);
        groupMembers = new ArrayList<>();
        // The spinner adapter reads groupMembers directly; getItem returns null and getItemId 0,
        // so the selection is resolved by position in onItemSelected.
        groupMemberSpinnerAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return groupMembers.size();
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
                    LayoutInflater inflater =
                            (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView textView = convertView.findViewById(R.id.tv_item);
                textView.setGravity(Gravity.CENTER);
                textView.setText(groupMembers.get(position).getName());
                return convertView;
            }
        };

        spinner_member_list.setAdapter(groupMemberSpinnerAdapter);

        spinner_member_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedGroupMember stays null until the spinner reports a selection, which the
                // day-card click checks.
                selectedGroupMember = groupMembers.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Formats as "dd - dd MMM yyyy" using the default locale; new formatters are built each call.
     */
    public String formatInterval(Date startDate, Date endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(fromFormatString);
        SimpleDateFormat endFormat = new SimpleDateFormat(toFormatString);
        String dateString = sdf.format(startDate) + " - " + endFormat.format(endDate);
        return dateString;
    }

    private void initRecyclerView(View returnView) {
        // Makes sure the adapter gets a non-null list even if fillDummyData did not run first.
        if (days == null)
            days = new ArrayList<>();
        RecyclerView recyclerView = returnView.findViewById(R.id.rcv_attendance_report);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        cardAdapter = new CardAdapter(days);
        recyclerView.setAdapter(cardAdapter);

    }

    /**
     * Requests the parent's member list using the parent id stored in ChildPreferences.
     */
    public void getGroupMemberList() {
        ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.loading_message));
        dialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        String url = "https://api.example/parent-list";
        JSONObject object = new JSONObject();
        try {
            object.put("type", "parentList");
            object.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post(url, object, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            // On success the dialog is dismissed without an isShowing check, and
                            // the adapters refresh only when a body arrived.
                            checkJsonAndFillAdapter(response.body);
                        }
                        dialog.dismiss();
                        if (response.body != null) {
                            notifyDataSetChanged();
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds groupMembers from a payLoad object whose keys are member ids and whose values are
     * names; for example {"payLoad":{"12":"A"}} yields one member with id 12 and name "A". Each
     * key must parse as a long. A JSONException stops the loop and keeps only the members added so
     * far.
     */
    private void checkJsonAndFillAdapter(String body) {
        groupMembers.clear();
        try {
            JSONObject object = new JSONObject(body);
            if (object.has("payLoad")){
                object = object.getJSONObject("payLoad");
                JSONArray nameArray = object.names();
                for (int i=0;nameArray != null && i<nameArray.length();i++){
                    String name = nameArray.getString(i);
                    GroupMember groupMember = new GroupMember();
                    groupMember.setMemberId(Long.parseLong(name));
                    groupMember.setName(object.getString(name));
                    groupMembers.add(groupMember);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the day cards and the member spinner together; skipped before cardAdapter exists.
     */
    private void notifyDataSetChanged() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
            groupMemberSpinnerAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {
        View layout_no_record_found = returnView.findViewById(R.id.layout_no_record_found);
        // days always holds seven entries after fillDummyData, so in practice the empty layout is
        // hidden.
        if ((null != days && days.isEmpty())) {
            layout_no_record_found.setVisibility(View.VISIBLE);
        } else {
            layout_no_record_found.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The response callback checks mActivity, so a request still pending after destruction has
        // no effect.
        mActivity = null;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Renders each day name as a card; clicking it opens the route view for the selected member.
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<String> days;

        public CardAdapter(ArrayList<String> days) {
            this.days = days;
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = mActivity.getLayoutInflater()
                    .inflate(R.layout.item_large_text_center_white_background, parent, false);

            return new MyViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.label.setText(days.get(position));

            viewHolder.itemView.setOnClickListener(v -> {
                if (selectedGroupMember !=null) {
                    // substring(0,3) turns "MONDAY" into "MON", which is passed as the day extra.
                    goNewBizRouteViewFrag(selectedGroupMember.getMemberId(), days.get(position).substring(0,3), selectedGroupMember.getName());
                }else{
                    AppUtils.showToast(mActivity, "Please select a member first");
                }
            });
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            CustomFontTextView label;

            public MyViewHolder(View view) {
                super(view);
                label = view.findViewById(R.id.tv_item);

            }
        }
    }

    /**
     * Starts CommonActivity hosting NewBizRouteViewFrag with the member id, name and day
     * abbreviation, using request code 100 through the fragment.
     */
    private void goNewBizRouteViewFrag(long memberId, String day, String name) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", NewBizRouteViewFrag.class.getSimpleName());
        intent.putExtra("title", mActivity.getString(R.string.view_meetings));
        intent.putExtra("memberId", memberId);
        intent.putExtra("name", name);
        intent.putExtra("day", day);
        startActivityForResult(intent, 100);
    }

}
