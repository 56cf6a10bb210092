/*
 * Lets a user pick one polygon from a spinner, tick group members in a list, and send that pairing
 * to a server. On the first view creation it posts the parent id from ChildPreferences and parses
 * the reply into the shared members and polygons lists. It then refreshes both adapters, which
 * read those same lists. Tapping a row flips that member's selected flag. The assign button turns
 * every ticked member into a parentId/polygonId pair and, on a success status, finishes the host
 * activity with RESULT_OK; onDestroy nulls mActivity so network callbacks that arrive later return
 * before touching the UI.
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
import com.daltano.app.junior.models.LocationLog;
import com.daltano.app.junior.models.PolygonModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignPolygonFrag extends CustomFragment {

    AppCompatActivity mActivity;
    View returnView;
    /**
     * Filled in place by checkJsonAndFillAdapter; MemberAdapter is built with this same list
     * reference, so new entries appear after a notify without handing the adapter a new list.
     */
    ArrayList<GroupMember> members = new ArrayList<>();
    /**
     * Cleared and refilled on each parse; the spinner adapter reads its size and names directly,
     * so it must be notified after every change.
     */
    ArrayList<PolygonModel> polygons = new ArrayList<>();

    AppCompatSpinner spinner_polygons;
    /**
     * Set from the first parsed polygon if still null, then replaced whenever the spinner reports
     * a selection; null means both assign and view use no polygon.
     */
    PolygonModel selectedPolygon;

    MemberAdapter memberAdapter;
    BaseAdapter groupMemberSpinnerAdapter;
    /**
     * Holds whichever progress dialog was shown last, so onDestroy can dismiss it if the fragment
     * dies before its request returns.
     */
    private ProgressDialog membersProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so setup and the network fetch run only on the first call;
        // later calls return the same tree with its current data.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.assign_polygon_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            // Initialize the recycler view
            initRecyclerView(returnView);
            // Both adapters are attached before getPolygonAndMembersList runs, so
            // notifyDataSetChanged always finds memberAdapter set when the reply arrives.
            initSpinner();
            returnView.findViewById(R.id.btn_assign_polygon).setOnClickListener(this);
            returnView.findViewById(R.id.btn_view_polygons).setOnClickListener(this);
            getPolygonAndMembersList();
        }

        return returnView;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_assign_polygon) {
            sendDataToServer();
        } else if (v.getId() == R.id.btn_view_polygons) {
            // With no polygon chosen, for example when the server returned none, the view button
            // does nothing.
            if (selectedPolygon != null) {
                goToViewPolgonFrag(selectedPolygon);
            }
        }
    }

    private void initRecyclerView(View returnView) {
        RecyclerView recyclerView = returnView.findViewById(R.id.rcv_members);
        // setting up the layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps the field's list itself rather than a copy, which is why later
        // in-place adds and clears show up after a notify.
        memberAdapter = new MemberAdapter(members);
        recyclerView.setAdapter(memberAdapter);
    }

    private void initSpinner() {
        spinner_polygons = returnView.findViewById(R.id.spinner_polygons);
        // Backs the spinner with the polygons list; each row shows only the polygon name, centred,
        // and reuses convertView when one is offered.
        groupMemberSpinnerAdapter = new BaseAdapter() {
            @Override
            public final int getCount() {
                return polygons.size();
            }

            @Override
            public final Object getItem(int position) {
                return null;
            }

            @Override
            public final long getItemId(int position) {
                return 0;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                View view;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.large_textview_item, parent, false);
                } else {
                    view = convertView;
                }
                TextView textView = view.findViewById(R.id.tv_item);
                textView.setGravity(Gravity.CENTER);
                textView.setText(polygons.get(position).getName());
                return view;
            }
        };
        spinner_polygons.setAdapter(groupMemberSpinnerAdapter);
        spinner_polygons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner position indexes polygons directly, which holds because getCount
                // returns polygons.size().
                PolygonModel polygonModel = polygons.get(position);
                selectedPolygon = polygonModel;
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into options-menu callbacks from the host activity.
        setHasOptionsMenu(true);
    }

    /**
     * Renders one row per GroupMember with a tick that mirrors the member's selected flag and an
     * optional label for an already assigned polygon.
     */
    final class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GroupMember> members;

        public MemberAdapter(List<GroupMember> members) {
            this.members = members;
        }

        @Override
        public final int getItemCount() {
            return members.size();
        }

        @Override
        public final int getItemViewType(int position) {
            // Bound positions are always below the size, so every row gets view type 0 and the
            // single MemberViewHolder layout.
            return position < this.members.size() ? 0 : 1;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            MemberViewHolder holder = new MemberViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_assign_member_polygon, viewGroup, false));
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final GroupMember member;
            final MemberViewHolder holder = (MemberViewHolder) viewHolder;
            // Reads from the outer members field, which is the same list object passed to the
            // constructor.
            member = AssignPolygonFrag.this.members.get(position);
            holder.nameView.setText(member.getName());

            // Only the value 1 counts as ticked; any other value, including the -1 written on
            // untick, shows the tick as invisible.
            if (member.getSelected() == 1) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.tickView.setVisibility(View.INVISIBLE);
            }

            // The toggle writes into the GroupMember itself, so the state survives scrolling and
            // rebinding, and getRouteArray later reads this flag to pick which members to send.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (member.getSelected() == 1) {
                        member.setSelected(-1);
                        holder.tickView.setVisibility(View.INVISIBLE);
                    } else {
                        member.setSelected(1);
                        holder.tickView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // getKidName holds the last polygonName parsed for this member; with none, the label
            // is removed from the layout rather than left blank.
            if (TextUtils.isEmpty(member.getKidName())) {
                holder.polygonNameView.setVisibility(View.GONE);
            } else {
                holder.polygonNameView.setVisibility(View.VISIBLE);
                holder.polygonNameView.setText(mActivity.getString(R.string.assigned_polygon_lbl) + member.getKidName());
            }
        }

        final class MemberViewHolder extends RecyclerView.ViewHolder {
            CustomFontTextView nameView, tickView, polygonNameView;

            public MemberViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.tv_prof_name);
                tickView = view.findViewById(R.id.ivTick);
                polygonNameView = view.findViewById(R.id.tv_polygon_name);
            }
        }
    }

    /**
     * Fetches members and polygons for the stored parent id while a non-cancellable progress
     * dialog blocks touches outside it; the dialog is dismissed in every branch once a response
     * arrives.
     */
    public void getPolygonAndMembersList() {
        final ProgressDialog progressDialog = new ProgressDialog(this.mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(this.getResources().getString(R.string.loading_message));
        progressDialog.show();
        membersProgressDialog = progressDialog;
        ApiClient instance = ApiClient.getInstance(this.mActivity);
        JSONObject object = new JSONObject();
        // A JSONException here would leave the body empty but the request is still posted.
        try {
            ChildPreferences preferences = ChildPreferences.getInstance(mActivity);
            object.put("parentId", preferences.getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        instance.post("https://api.example/members-and-polygon-new", object, new ApiClient.ResponseCallback2() {
            @Override
            public final void onResponse(ApiClient.ApiResponse response) {
                // onDestroy sets mActivity to null, so a response that arrives after destruction
                // is dropped here before any UI is touched. In that case onDestroy has already
                // dismissed the progress dialog.
                if (mActivity == null) return;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null) {
                        try {
                            JSONObject object = new JSONObject(response.body);
                            // The status match ignores case; any other status with an "err" object
                            // shows its errorMessage, and a reply with neither shows nothing.
                            if (object.has("status") && object.getString("status").equalsIgnoreCase("SUCCESS")) {
                                checkJsonAndFillAdapter(object);
                            } else if (object.has("err")) {
                                JSONObject jsonObject = object.getJSONObject("err");
                                if (jsonObject.has("errorMessage")) {
                                    String errorMessage = jsonObject.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs whenever a body was present, even after a parse error or server
                        // error, so the empty-state view is updated from whatever the lists hold.
                        notifyDataSetChanged();
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds one entry per ticked member, all sharing the chosen polygon id, or 0 when none is
     * selected. For example, members with parentIds 7, 8, 9 and flags 1, -1, 1 with polygon 42
     * selected give [{parentId:7, polygonId:42}, {parentId:9, polygonId:42}]. An empty selection
     * yields an empty array.
     */
    private JSONArray getRouteArray() throws JSONException {
        JSONArray route = new JSONArray();
        long selectedPolygonId = 0;
        if (selectedPolygon != null) {
            selectedPolygonId = selectedPolygon.getDbId();
        }
        for (int i = 0; i < members.size(); i++) {
            GroupMember model = members.get(i);
            if (model.getSelected() == 1) {
                JSONObject qObj = new JSONObject();
                qObj.put("parentId", model.getParentId());
                qObj.put("polygonId", selectedPolygonId);
                route.put(qObj);
            }
        }
        return route;
    }

    /**
     * Posts the assignment built by getRouteArray and, on a success status, closes the host
     * activity with RESULT_OK; the lists are not refreshed here.
     */
    public void sendDataToServer() {
        final ProgressDialog progressDialog = new ProgressDialog(this.mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(this.getResources().getString(R.string.loading_message));
        progressDialog.show();
        membersProgressDialog = progressDialog;
        ApiClient instance = ApiClient.getInstance(this.mActivity);
        JSONObject object = new JSONObject();
        try {
            ChildPreferences preferences = ChildPreferences.getInstance(this.mActivity);
            object.put("parentId", preferences.getParentId());
            // If building the points throws, the request still goes out carrying only parentId.
            object.put("points", getRouteArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        instance.post("https://api.example/assign-polygon", object, new ApiClient.ResponseCallback2() {
            @Override
            public final void onResponse(ApiClient.ApiResponse response) {
                // Same early return as the fetch callback: once onDestroy has run, the reply is
                // ignored and no activity is touched.
                if (mActivity == null) return;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null) try {
                        JSONObject object = new JSONObject(response.body);
                        if (object.has("status") && object.getString("status").equalsIgnoreCase("SUCCESS")) {
                            Intent addIntent = new Intent();
                            // The empty intent only carries the OK result code back to whichever
                            // activity started this one.
                            mActivity.setResult(AppCompatActivity.RESULT_OK, addIntent);
                            mActivity.finish();
                        } else if (object.has("err")) {
                            JSONObject jsonObject = object.getJSONObject("err");
                            if (jsonObject.has("errorMessage")) {
                                String errorMessage = jsonObject.getString("errorMessage");
                                AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Expects payLoad.members and payLoad.polygons. Missing keys or null fields are skipped rather
     * than treated as errors.
     */
    private void checkJsonAndFillAdapter(JSONObject object) throws JSONException {
        // Only polygons are cleared here; members is appended to, so the list grows by each parsed
        // member.
        polygons.clear();
        if (object.has("payLoad")) {
            JSONObject payLoadObject = object.getJSONObject("payLoad");
            if (payLoadObject.has("members")) {
                JSONArray memberArray = payLoadObject.getJSONArray("members");
                for (int i = 0; i < memberArray.length(); i++) {
                    JSONObject memberObject = memberArray.getJSONObject(i);
                    GroupMember model = new GroupMember();
                    // isNull is true both for a missing key and a JSON null, so absent fields
                    // leave the model's defaults untouched.
                    if (!memberObject.isNull("parentId")) {
                        model.setParentId(memberObject.optLong("parentId"));
                    }
                    if (!memberObject.isNull("firstName")) {
                        model.setName(memberObject.getString("firstName"));
                    } else if (!memberObject.isNull("emailId")) {
                        model.setName(memberObject.getString("emailId"));
                        model.setEmailId(memberObject.getString("emailId"));
                    }
                    if (!memberObject.isNull("mobileNo")) {
                        model.setMobileNo(memberObject.getString("mobileNo"));
                    }
                    if (!memberObject.isNull("memberId")) {
                        model.setMemberId(memberObject.optLong("memberId"));
                    }
                    if (!memberObject.isNull("polygons")) {
                        JSONArray polygonArray = memberObject.getJSONArray("polygons");
                        // Each entry overwrites the same fields, so only the last polygon's id and
                        // name remain. For two entries, JetCheckInId and KidName come from the
                        // second, and ReportTime is 2.
                        for (int k = 0; k < polygonArray.length(); k++) {
                            JSONObject polygonObject = polygonArray.getJSONObject(k);
                            if (!polygonObject.isNull("polygonId")) {
                                model.setJetCheckInId(polygonObject.optLong("polygonId"));
                            }
                            if (!polygonObject.isNull("polygonName")) {
                                model.setKidName(polygonObject.getString("polygonName"));
                            }
                            model.setReportTime(polygonArray.length());
                        }
                    }
                    members.add(model);
                }
            }
            // the polygons to choose from in the spinner
            if (payLoadObject.has("polygons")) {
                JSONArray polygonArray = payLoadObject.getJSONArray("polygons");
                for (int i = 0; i < polygonArray.length(); i++) {
                    JSONObject polygonObject = polygonArray.getJSONObject(i);
                    PolygonModel polygonModel = new PolygonModel();
                    // optLong yields 0 for a missing id and optString yields an empty string for a
                    // missing name, so malformed entries still appear in the spinner.
                    polygonModel.setDbId(polygonObject.optLong("polygonId"));
                    polygonModel.setName(polygonObject.optString("name"));
                    JSONArray pointArray = polygonObject.optJSONArray("points");
                    // A missing or non-array points value gives a polygon with no location logs
                    // instead of an error.
                    for (int j = 0; pointArray != null && j < pointArray.length(); j++) {
                        JSONObject pointObject = pointArray.getJSONObject(j);
                        LocationLog point = new LocationLog();
                        // optDouble returns NaN when a coordinate is missing or not numeric.
                        point.setLatitude(pointObject.optDouble("latitude"));
                        point.setLongitude(pointObject.optDouble("longitude"));
                        // The null fallback keeps absent names and addresses as null rather than
                        // empty strings.
                        point.setStopName(pointObject.optString("name", null));
                        point.setAddress(pointObject.optString("address", null));
                        point.setPolygonId(polygonModel.getDbId());
                        polygonModel.getLocationLogs().add(point);
                    }
                    polygons.add(polygonModel);
                }
                // An earlier choice is kept, so a reload does not reset the user's selection,
                // though it may then point at an object no longer in polygons.
                if (selectedPolygon == null && !polygons.isEmpty()) {
                    selectedPolygon = polygons.get(0);
                }
            }
        }
    }


    private void notifyDataSetChanged() {
        if (memberAdapter != null) {
            // Runs before the adapters are notified because it may clear members, and the list
            // must redraw from that cleared state.
            checkAndHandleNoRecordException();
            groupMemberSpinnerAdapter.notifyDataSetChanged();
            memberAdapter.notifyDataSetChanged();
        }
    }

    private void checkAndHandleNoRecordException() {
        ViewGroup excep_layout = returnView.findViewById(R.id.layout_no_record_found);
        View spinnerView = returnView.findViewById(R.id.cv_spinner_polygons);
        // With no polygons, nothing can be assigned, so the member list is emptied, the spinner
        // card hidden and a no-polygon message shown in its place.
        if (polygons.isEmpty()) {
            excep_layout.setVisibility(View.VISIBLE);
            TextView tvTitle = excep_layout.findViewById(R.id.tv_title);
            tvTitle.setText(mActivity.getString(R.string.no_polygon_created));
            members.clear();
            spinnerView.setVisibility(View.GONE);
        } else {
            excep_layout.setVisibility(View.GONE);
            spinnerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one goToViewPolgonFrag uses, so an OK result from the polygon
        // viewer closes this screen as well.
        if (AppCompatActivity.RESULT_OK == resultCode && requestCode == 100) {
            mActivity.finish();
            return;
        }
    }

    /**
     * Opens CommonActivity hosting ViewPolygonFrag, passing the polygon's points, its name as the
     * title and saving disabled; the call goes through the activity with request code 100.
     */
    private void goToViewPolgonFrag(PolygonModel model) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewPolygonFrag.class.getSimpleName());
        intent.putExtra("mList", model.getLocationLogs());
        intent.putExtra("isSaveEnabled", false);
        intent.putExtra("title", model.getName());
        mActivity.startActivityForResult(intent, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending callbacks check this field first, so clearing it stops them from showing toasts
        // or finishing a destroyed activity.
        mActivity = null;
        // Only the most recently shown dialog is tracked, so this dismisses that one alone.
        if (membersProgressDialog != null && membersProgressDialog.isShowing()) {
            membersProgressDialog.dismiss();
        }
    }

}
