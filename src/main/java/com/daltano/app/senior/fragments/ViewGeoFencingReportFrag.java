/*
 * Shows the parent's vehicles in a list and, on a tap, fetches the geo-fence polygons assigned
 * under that vehicle's parent id, then opens the report screen with them. onCreateView builds the
 * list once and starts getVehicleList, whose callback appends parsed VehicleMember entries to
 * groupMembers, the same list the adapter renders. A tap stores the vehicle in vehicleMemb, then
 * either reuses the polygons cached in polyModelMap for its parent id or calls getPolygonList,
 * whose callback fills the cache and opens the report. Callbacks check mActivity, which onDestroy
 * clears, before touching the UI.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLog;
import com.daltano.app.junior.models.PolygonModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the vehicles and opens the geo-fencing report of the selected one.
 */

public class ViewGeoFencingReportFrag extends CustomFragment {

    /**
     * Inflated once and kept, so later onCreateView calls return the same view tree instead of
     * rebuilding it and reloading the vehicles.
     */
    View returnView;
    /**
     * Host activity captured in onCreateView and set to null in onDestroy, so network callbacks
     * that arrive late return early.
     */
    AppCompatActivity mActivity;
    VehicleMemberAdapter adapter;
    /**
     * Backing list shared with the adapter; vehicles are only appended to it, so the adapter must
     * be notified after each change.
     */
    ArrayList<VehicleMember> groupMembers = new ArrayList<>();

    /**
     * Belongs to the shared assign-polygon layout; this screen hides it and the button below so
     * only the vehicle list shows.
     */
    CardView cv_spinner_polygons;
    Button btn_assign_polygon;
    /**
     * Vehicle last tapped; getPolygonList's callback reads it to open the report, so the click
     * handler sets it before the request starts.
     */
    VehicleMember vehicleMemb;

    /**
     * Polygons per parent id. A missing key means not fetched yet, a null value records an error
     * reply, and an empty list records a success with no polygons; a tap hitting either of the
     * last two shows "No Polygon Found." without a new request.
     */
    HashMap<Long, ArrayList<PolygonModel>> polyModelMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs setup and the vehicle request only on the first call for this fragment instance.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.assign_polygon_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            cv_spinner_polygons = returnView.findViewById(R.id.cv_spinner_polygons);
            btn_assign_polygon = returnView.findViewById(R.id.btn_assign_polygon);
            cv_spinner_polygons.setVisibility(View.GONE);
            btn_assign_polygon.setVisibility(View.GONE);
            // The adapter must exist before getVehicleList runs, since its callback notifies it.
            initRecyclerView(returnView);
            getVehicleList();
        }

        return returnView;
    }

    private void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rcv_members);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VehicleMemberAdapter(groupMembers);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts the parent id, today's start and end in millis with the day name and the VEHICLE type,
     * then fills groupMembers from the reply. A progress dialog blocks touches outside it until
     * the callback dismisses it.
     */
    public void getVehicleList() {

        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        JSONObject parent = new JSONObject();
        try {
            parent.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            parent.put("startTime", AppUtils.getStartOfDayMillis());
            parent.put("endTime", AppUtils.getEndOfDayMillis());
            parent.put("day", AppUtils.getDayName(AppUtils.getStartOfDayMillis()));
            parent.put("type", "VEHICLE");
            parent.put("currentVersion", 19);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        apiClient.post("https://backend.example/vehicle/view/all", parent, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                // The fragment was destroyed while the request ran, so nothing in the UI may be
                // touched.
                if (mActivity == null) {
                    return;
                }

                if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    // Request got completed successfully.
                    if (apiResponse.body != null) {
                        try {
                            JSONObject jObj = new JSONObject(apiResponse.body);

                            // Only a SUCCESS status, in any letter case, with a payLoad array
                            // updates the list; an err object only produces a toast of its
                            // errorMessage.
                            if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (jObj.has("payLoad")) {
                                    JSONArray jArray = jObj.getJSONArray("payLoad");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        VehicleMember memb = new VehicleMember();
                                        // Each payload object becomes one VehicleMember, appended
                                        // in the server's order.
                                        memb.init(memb, jArray.getJSONObject(i));
                                        groupMembers.add(memb);
                                    }
                                    // Refreshes the rows and shows or hides the empty-list notice;
                                    // other replies leave the notice as the layout set it.
                                    notifyDataSetChanged();
                                }
                            } else if (jObj.has("err")) {
                                JSONObject jsonObject = jObj.getJSONObject("err");
                                if (jsonObject.has("errorMessage")) {
                                    String err = jsonObject.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, err, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException ex) {
                            // A body that is not valid JSON, or has fields of the wrong type, ends
                            // here; the dialog is still dismissed below.
                            ex.printStackTrace();
                        }
                    }
                } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }

                // Reached for every outcome except the early return above.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

    /**
     * The empty-state check runs only once initRecyclerView has created the adapter.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * Needs returnView inflated. With no vehicles it sets the no-record layout's title to the
     * no-vehicle text and shows it; otherwise it hides it.
     */
    private void checkAndHandleNoRecordException() {
        View noRecordView = returnView.findViewById(R.id.layout_no_record_found);
        if (groupMembers.isEmpty()) {
            TextView tv_title = noRecordView.findViewById(R.id.tv_title);
            tv_title.setText(mActivity.getString(R.string.no_vehicle_found));
            noRecordView.setVisibility(View.VISIBLE);
        } else {
            noRecordView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens CommonActivity, passing the target fragment's simple class name under frag_name with
     * the polygon list, the vehicle and the screen title; request code 100.
     */
    private void goToGeoFencingReportFrag(ArrayList<PolygonModel> polyList, VehicleMember vehicleMember) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", GeoFencingReportFrag.class.getSimpleName());
        intent.putExtra("polygonModels", polyList);
        intent.putExtra("vehicleMember", vehicleMember);
        intent.putExtra("title", getResources().getString(R.string.geo_fencing_report));
        startActivityForResult(intent, 100);
    }

    /**
     * members is the same list object as groupMembers, so the item count and the rows bound below
     * stay in step.
     */
    final class VehicleMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<VehicleMember> members;

        public VehicleMemberAdapter(List<VehicleMember> members) {
            this.members = members;
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public int getItemViewType(int position) {
            // RecyclerView asks only for positions below getItemCount, so this yields 0;
            // onCreateViewHolder ignores the type and inflates one row layout.
            return position < members.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_assign_member_polygon, parent, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MemberViewHolder memberHolder = (MemberViewHolder) holder;
            // Reads groupMembers directly, which is the same list as members.
            final VehicleMember member = groupMembers.get(position);
            memberHolder.nameView.setText(member.getName());
            memberHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the branch so both the cached path and getPolygonList's
                    // callback open the report for this vehicle.
                    vehicleMemb = member;
                    // Polygons are keyed by the member's parent id, not by the vehicle, so
                    // vehicles with the same parent id share one fetch.
                    if (polyModelMap.containsKey(member.getParentId())) {
                        ArrayList<PolygonModel> list = polyModelMap.get(member.getParentId());
                        if (list != null && !list.isEmpty()) {
                            goToGeoFencingReportFrag(list, vehicleMemb);
                        } else {
                            AppUtils.showToastWithDuration(mActivity, "No Polygon Found.", Toast.LENGTH_SHORT);
                        }
                    } else {
                        // Not cached yet: the request's callback caches the result and opens the
                        // report itself.
                        getPolygonList(member.getParentId());
                    }
                }
            });
        }


        final class MemberViewHolder extends RecyclerView.ViewHolder {
            CustomFontTextView nameView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_prof_name);
            }
        }

    }

    /**
     * Posts only parentId and parses the reply into one PolygonModel per payload entry; a circular
     * polygon gets centre, address and alert distance, any other gets its points as LocationLog
     * entries. On success the list is cached and the report opens for vehicleMemb.
     */
    public void getPolygonList(final long parentId) {

        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        JSONObject parent = new JSONObject();
        try {
            parent.put("parentId", parentId);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        apiClient.post("https://backend.example/polygon/assigned/view", parent, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                if (mActivity == null) {
                    return;
                }

                if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    // Request got completed successfully.
                    if (apiResponse.body != null) {
                        try {
                            JSONObject jObj = new JSONObject(apiResponse.body);

                            if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("SUCCESS")) {

                                // isNull is true both for an absent key and for JSON null; then
                                // nothing is cached, so the next tap asks the server again.
                                if (!jObj.isNull("payLoad")) {
                                    JSONArray arrPolygon = jObj.getJSONArray("payLoad");
                                    ArrayList<PolygonModel> list = new ArrayList<>();
                                    for (int i = 0; i < arrPolygon.length(); i++) {
                                        JSONObject jObject = arrPolygon.getJSONObject(i);
                                        PolygonModel model = new PolygonModel();
                                        if (!jObject.isNull("parentId"))
                                            model.setParentId(jObject.optLong("parentId"));
                                        if (!jObject.isNull("polygonId"))
                                            model.setDbId(jObject.optLong("polygonId"));
                                        if (!jObject.isNull("name"))
                                            model.setName(jObject.getString("name"));
                                        if (!jObject.isNull("polygonType"))
                                            model.setPolygonType(jObject.getString("polygonType"));
                                        // isCircular is checked after polygonType is set, so the
                                        // type must be parsed first for the right branch to be
                                        // chosen.
                                        if (PolygonModel.isCircular(model)) {
                                            if (!jObject.isNull("latitude"))
                                                model.setLatitude(jObject.getDouble("latitude"));
                                            if (!jObject.isNull("longitude"))
                                                model.setLongitude(jObject.getDouble("longitude"));
                                            if (!jObject.isNull("address"))
                                                model.setAddress(jObject.getString("address"));
                                            if (!jObject.isNull("alertDistance"))
                                                model.setAlertDistance(jObject.getInt("alertDistance"));
                                        } else {
                                            if (!jObject.isNull("points")) {
                                                JSONArray arr = jObject.getJSONArray("points");
                                                for (int j = 0; j < arr.length(); j++) {
                                                    JSONObject pointJson = arr.getJSONObject(j);
                                                    LocationLog log = new LocationLog();
                                                    // optLong gives 0 when the id is missing or not
                                                    // numeric, so a zero id is left unset rather than
                                                    // stored.
                                                    if (pointJson.has("id") && pointJson.optLong("id") != 0)
                                                        log.setId(pointJson.optLong("id"));
                                                    if (pointJson.has("latitude"))
                                                        log.setLatitude(pointJson.optDouble("latitude"));
                                                    if (pointJson.has("longitude"))
                                                        log.setLongitude(pointJson.optDouble("longitude"));
                                                    if (!pointJson.isNull("name"))
                                                        log.setStopName(pointJson.getString("name"));
                                                    if (!pointJson.isNull("address"))
                                                        log.setAddress(pointJson.getString("address"));
                                                    // Links each point to its polygon, so polygonId must
                                                    // be parsed before the points.
                                                    log.setPolygonId(model.getDbId());
                                                    model.getLocationLogs().add(log);
                                                }
                                            }
                                        }
                                        list.add(model);
                                    }
                                    // Overwrites any earlier entry; an empty payload array caches
                                    // an empty list, which later taps treat as no polygon.
                                    polyModelMap.put(parentId, list);
                                    // Opens the report even when the list is empty; taps served
                                    // from the cache show a toast for an empty list instead.
                                    goToGeoFencingReportFrag(list, vehicleMemb);
                                }

                            } else if (jObj.has("err")) {
                                JSONObject jsonObject = jObj.getJSONObject("err");
                                // Caching null makes later taps on any vehicle with this parent id
                                // show "No Polygon Found." without a request.
                                polyModelMap.put(parentId, null);
                                // ERR02 gets the fixed no-polygon toast; any other error shows the
                                // server's errorMessage when one is present.
                                if (!jsonObject.isNull("errorCode")
                                        && jsonObject.getString("errorCode").equals("ERR02")) {
                                    AppUtils.showToastWithDuration(mActivity, "No Polygon Found.", Toast.LENGTH_SHORT);
                                } else {
                                    if (jsonObject.has("errorMessage")) {
                                        String err = jsonObject.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, err, Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                            // A parse error opens nothing and leaves the cache as it was before
                            // the failing step.
                            ex.printStackTrace();
                        }
                    }
                } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the fragment as gone for the pending callbacks of getVehicleList and
        // getPolygonList.
        mActivity = null;
    }
}
