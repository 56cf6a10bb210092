/*
 * Lets a user pick polygons from a server-provided list and assign the ticked ones in one request.
 * On first view creation it reads parentId, memberInfo, adminId and isCreateRadius from the
 * arguments, loads the polygons for that parent, and fills one shared list that backs both a
 * spinner and a tick-box RecyclerView. Tapping a row toggles the polygon's status between 1 and
 * -1. The assign button sends every polygon with status 1 and, on success, finishes the host
 * activity with RESULT_OK. Other controls open a polygon's points in a view screen or, when
 * enabled, a radius-polygon screen; a RESULT_OK from either also finishes the host.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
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

public class AssignPolygonNewFrag extends CustomFragment {
    View returnView;
    AppCompatActivity mActivity;
    /**
     * Single list shared by the spinner adapter, the RecyclerView adapter (same instance passed
     * in) and the request builder, so rebuilding it in place and notifying both adapters keeps
     * every view consistent.
     */
    ArrayList<PolygonModel> polygons = new ArrayList<>();
    PolygonAdapter polygonAdapter;
    GroupMember memberInfo;
    long adminId;
    /**
     * Parent id sent as the top-level parentId in both requests; it comes from the "parentId"
     * argument and stays 0 when there are no arguments.
     */
    long parId;
    AppCompatSpinner spinner_polygons;
    /**
     * Polygon opened by the view button: set to the first parsed polygon on load, then replaced by
     * whatever the spinner reports as selected.
     */
    PolygonModel selectedPolygon;
    BaseAdapter groupMemberSpinnerAdapter;
    /**
     * When true the radius-polygon button is shown; it stays hidden otherwise, since only the
     * visible case is set.
     */
    boolean isCreateRadius;
    FloatingActionButton fab_create_radius_poly;
    /**
     * Holds the most recently shown loading dialog so onDestroy can dismiss it if a request is
     * still pending.
     */
    ProgressDialog polygonsProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and the list loaded only once; later calls, such as after a back-stack
        // return, reuse the cached view without reloading.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.assign_polygon_frag, container, false);
            // mActivity must be set before initRecyclerView, which builds its layout manager from
            // it, and before the load call, which creates the dialog and client with it.
            mActivity = (AppCompatActivity) getActivity();
            initRecyclerView(returnView);
            initSpinner();
            // Arguments are read before getPolygonAndMembersList because that request sends parId,
            // and before the button visibility check that reads isCreateRadius.
            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
                memberInfo = (GroupMember) getArguments().get("memberInfo");
                adminId = getArguments().getLong("adminId");
                isCreateRadius = getArguments().getBoolean("isCreateRadius", false);
            }
            returnView.findViewById(R.id.btn_assign_polygon).setOnClickListener(this);
            returnView.findViewById(R.id.btn_view_polygons).setOnClickListener(this);
            getPolygonAndMembersList();

            fab_create_radius_poly = returnView.findViewById(R.id.fab_create_radius_poly);
            if (isCreateRadius)
                fab_create_radius_poly.setVisibility(View.VISIBLE);

            fab_create_radius_poly.setOnClickListener(view -> goToRadiusPolygon());
        }
        return returnView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_assign_polygon) {
            sendDataToServer();
        } else if (v.getId() == R.id.btn_view_polygons) {
            // selectedPolygon is null until the list has loaded with at least one entry, so the
            // tap does nothing before then.
            if (selectedPolygon != null) {
                goToViewPolgonFrag(selectedPolygon);
            }
        }
    }

    private void initRecyclerView(View view) {
        RecyclerView rv_members = view.findViewById(R.id.rcv_members);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_members.setLayoutManager(layoutManager);
        // The adapter receives the polygons list itself, not a copy, so getItemCount and
        // onBindViewHolder see the same contents.
        polygonAdapter = new PolygonAdapter(polygons);
        rv_members.setAdapter(polygonAdapter);
    }

    /**
     * Opens the radius-polygon screen in CommonActivity, passing the fragment's simple class name,
     * the title, memberInfo and adminId; 691 is matched in onActivityResult.
     */
    private void goToRadiusPolygon() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", RadiusPolygonFrag.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.circular_polygon));
        intent.putExtra("memberInfo", memberInfo);
        intent.putExtra("adminId", adminId);
        startActivityForResult(intent, 691);
    }

    private void initSpinner() {
        spinner_polygons = returnView.findViewById(R.id.spinner_polygons);
        // getItem returns null and getItemId returns 0, so the selection listener reads the
        // polygon from the list by position instead of from the adapter.
        groupMemberSpinnerAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView tv_title = view.findViewById(R.id.tv_item);
                tv_title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv_title.setText(polygons.get(position).getName());

                return view;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return polygons.size();
            }
        };
        spinner_polygons.setAdapter(groupMemberSpinnerAdapter);
        spinner_polygons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the spinner changes selectedPolygon here; row ticks in the RecyclerView are
                // tracked separately through each polygon's status.
                selectedPolygon = polygons.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    /**
     * The callback does its work, including dismissing the dialog, only while mActivity is
     * non-null, which stops being true after onDestroy. onDestroy dismisses a dialog still showing.
     */
    public void getPolygonAndMembersList() {
        // Shows a non-dismissable loading dialog, posts parId, and on reply either rebuilds the
        // list, toasts the server's error message, or toasts a failure message.
        ProgressDialog progress = new ProgressDialog(mActivity);
        polygonsProgress = progress;
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage(getResources().getString(R.string.loading_message));
        progress.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("parentId", parId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://api.example/created-polygons", requestObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                if (mActivity != null) {
                    // A transport SUCCESS still needs a body whose "status" equals SUCCESS,
                    // ignoring case; otherwise an "err.errorMessage" is toasted when present.
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (apiResponse.body != null) {
                            try {
                                JSONObject responseObject = new JSONObject(apiResponse.body);
                                if (responseObject.has("status") && responseObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    checkJsonAndFillAdapter(responseObject);
                                } else if (responseObject.has("err")) {
                                    JSONObject error = responseObject.getJSONObject("err");
                                    if (error.has("errorMessage")) {
                                        String errMessage = error.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, errMessage, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after success, an error reply and a JSON failure alike, so the
                            // views and the empty-state layout reflect whatever the list holds,
                            // which can be a partial list if parsing stopped midway.
                            notifyDataSetChanged();
                        }
                    } else {
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The dialog is dismissed on every reply path, but only while mActivity is
                    // non-null; after onDestroy, that method dismisses it instead.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Builds one object per ticked polygon, with status exactly 1. Example: statuses 1, -1, 1 give
     * a two-element array holding the first and third polygon ids. Each entry's parentId comes
     * from memberInfo, while the request's top-level parentId is parId.
     */
    private JSONArray getRouteArray() throws JSONException {
        JSONArray pointArray = new JSONArray();
        for (int i = 0; i < polygons.size(); i++) {
            PolygonModel pm = polygons.get(i);
            if (pm.getStatus() == 1) {
                JSONObject memberObj = new JSONObject();
                memberObj.put("parentId", memberInfo.getParentId());
                memberObj.put("polygonId", pm.getDbId());
                pointArray.put(memberObj);
            }
        }
        return pointArray;
    }

    /**
     * Sends parId plus the ticked polygons under "points"; a SUCCESS status sets RESULT_OK on the
     * host activity and finishes it, so the list is not refreshed here.
     */
    public void sendDataToServer() {
        ProgressDialog progress = new ProgressDialog(mActivity);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage(getResources().getString(R.string.loading_message));
        progress.show();
        // Overwrites any earlier dialog reference, so onDestroy only tracks the newest dialog.
        polygonsProgress = progress;
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("parentId", parId);
            requestObject.put("points", getRouteArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://api.example/assign-polygon-new", requestObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                if (mActivity != null) {
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (apiResponse.body != null) {
                            try {
                                JSONObject responseObject = new JSONObject(apiResponse.body);
                                if (responseObject.has("status") && responseObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    Intent intent = new Intent();
                                    // The empty Intent carries no data; the caller learns only
                                    // that the assignment succeeded.
                                    mActivity.setResult(Activity.RESULT_OK, intent);
                                    mActivity.finish();
                                } else if (responseObject.has("err")) {
                                    JSONObject error = responseObject.getJSONObject("err");
                                    if (error.has("errorMessage")) {
                                        String errMessage = error.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, errMessage, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Clears the list first, so a reply with no payLoad or no polygons array leaves it empty. Each
     * field is copied only when its key exists, leaving the model default otherwise.
     */
    private void checkJsonAndFillAdapter(JSONObject responseObject) throws JSONException {
        polygons.clear();
        if (responseObject.has("payLoad")) {
            JSONObject payLoad = responseObject.getJSONObject("payLoad");
            if (payLoad.has("polygons")) {
                JSONArray polygonArray = payLoad.getJSONArray("polygons");
                for (int i = 0; i < polygonArray.length(); i++) {
                    JSONObject polygonJson = polygonArray.getJSONObject(i);
                    PolygonModel polygonModel = new PolygonModel();
                    // Preselecting the first polygon lets the view button work before the user
                    // touches the spinner.
                    if (i == 0) {
                        selectedPolygon = polygonModel;
                    }
                    if (polygonJson.has("parentId"))
                        polygonModel.setParentId(polygonJson.optLong("parentId"));
                    // polygonId must be parsed before the points loop, because each point copies
                    // the polygon's dbId below.
                    if (polygonJson.has("polygonId"))
                        polygonModel.setDbId(polygonJson.optLong("polygonId"));
                    if (polygonJson.has("name"))
                        polygonModel.setName(polygonJson.getString("name"));
                    if (polygonJson.has("points")) {
                        JSONArray pointsArray = polygonJson.getJSONArray("points");
                        for (int pIndex = 0; pIndex < pointsArray.length(); pIndex++) {
                            JSONObject pointJson = pointsArray.getJSONObject(pIndex);
                            LocationLog location = new LocationLog();
                            // An id of 0, or one that is missing, is skipped, so the LocationLog
                            // keeps its own default id.
                            if (pointJson.has("id") && pointJson.optLong("id") != 0)
                                location.setId(pointJson.optLong("id"));
                            if (pointJson.has("latitude"))
                                location.setLatitude(pointJson.optDouble("latitude"));
                            if (pointJson.has("longitude"))
                                location.setLongitude(pointJson.optDouble("longitude"));
                            if (pointJson.has("wayPointId"))
                                location.setWayPointId(pointJson.optInt("wayPointId"));
                            // isNull is true both for a missing key and for JSON null, so either
                            // case leaves the stop name unset; the same holds for address.
                            if (!pointJson.isNull("name"))
                                location.setStopName(pointJson.getString("name"));
                            if (!pointJson.isNull("address"))
                                location.setAddress(pointJson.getString("address"));

                            location.setPolygonId(polygonModel.getDbId());
                            polygonModel.getLocationLogs().add(location);
                        }
                    }
                    polygons.add(polygonModel);
                }
            }
        }
    }

    /**
     * polygonAdapter is non-null once initRecyclerView has run, and the spinner adapter is created
     * in the same onCreateView pass, so both can be notified together.
     */
    private void notifyDataSetChanged() {
        if (polygonAdapter != null) {
            checkAndHandleNoRecordException();
            groupMemberSpinnerAdapter.notifyDataSetChanged();
            polygonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the spinner card on every call; the no-record layout is made visible with its message
     * only when the list is empty and is not hidden again here when it has items.
     */
    private void checkAndHandleNoRecordException() {
        ViewGroup no_reco_found_layout = returnView.findViewById(R.id.layout_no_record_found);
        returnView.findViewById(R.id.cv_spinner_polygons).setVisibility(View.GONE);
        if (polygons.isEmpty()) {
            no_reco_found_layout.setVisibility(View.VISIBLE);
            TextView tv_title = no_reco_found_layout.findViewById(R.id.tv_title);
            tv_title.setText(mActivity.getString(R.string.no_polygon_created));
        }
    }

    /**
     * Row adapter in which each row shows a polygon name, a location icon and a tick reflecting
     * whether the polygon's status is 1.
     */
    final class PolygonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<PolygonModel> items;

        public PolygonAdapter(List<PolygonModel> items) {
            this.items = items;
        }

        final class PolygonViewHolder extends RecyclerView.ViewHolder {
            protected ImageView profilePic;
            protected CustomFontTextView tickIcon;
            protected CustomFontTextView nameText;

            public PolygonViewHolder(View v) {
                super(v);
                nameText = v.findViewById(R.id.tv_prof_name);
                tickIcon = v.findViewById(R.id.ivTick);
                profilePic = v.findViewById(R.id.iv_prof_pic);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
            // The second argument is the view type, not a position; every row uses the same
            // layout.
            View itemLayoutView = mActivity.getLayoutInflater().inflate(R.layout.item_assign_member_polygon, viewGroup, false);
            return new PolygonViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PolygonViewHolder viewHolder = (PolygonViewHolder) holder;
            // Reads from the outer polygons list, which is the same instance as items, so indices
            // match getItemCount.
            final PolygonModel polygon = polygons.get(position);
            viewHolder.nameText.setText(polygon.getName());
            viewHolder.profilePic.setImageResource(R.drawable.icon_location);
            // Tapping the icon opens that polygon's points instead of toggling the tick.
            viewHolder.profilePic.setOnClickListener(v -> goToViewPolgonFrag(polygon));
            if (polygon.getStatus() == 1) {
                viewHolder.tickIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tickIcon.setVisibility(View.INVISIBLE);
            }
            // Toggles status in place so getRouteArray picks it up later. Example: a status of 0
            // becomes 1 and shows the tick, and a second tap sets -1 and hides it. Any status
            // other than 1 becomes 1.
            viewHolder.itemView.setOnClickListener(view -> {
                if (polygon.getStatus() == 1) {
                    polygon.setStatus(-1);
                    viewHolder.tickIcon.setVisibility(View.INVISIBLE);
                } else {
                    polygon.setStatus(1);
                    viewHolder.tickIcon.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Since getItemCount equals the list size, every bound position is below it and gets
            // type 0.
            if (position < polygons.size()) return 0;
            else return 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes, 100 for the view screen and 691 for the radius screen, finish the
        // host activity on RESULT_OK; other results are ignored.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 100) {
                mActivity.finish();
            }
            else if (requestCode == 691) {
                mActivity.finish();
            }
        }
    }

    /**
     * Opens CommonActivity on the view screen with the polygon's location logs, saving disabled
     * and the polygon name as the title; the request is started from the activity with code 100.
     */
    private void goToViewPolgonFrag(PolygonModel selectedPolygon) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewPolygonFrag.class.getSimpleName());
        intent.putExtra("mList", selectedPolygon.getLocationLogs());
        intent.putExtra("isSaveEnabled", false);
        intent.putExtra("title", selectedPolygon.getName());
        mActivity.startActivityForResult(intent, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog whose request has not answered yet, since its callback will
        // no longer do so.
        if (polygonsProgress != null && polygonsProgress.isShowing()) {
            polygonsProgress.dismiss();
        }
        // Clearing mActivity is what makes both response callbacks skip all their work after the
        // fragment is destroyed.
        mActivity = null;
    }
}
