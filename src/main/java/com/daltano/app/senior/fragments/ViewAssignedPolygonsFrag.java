/*
 * Shows the polygons assigned under a member's parent id as a selectable list and lets the user
 * unassign the selected ones. onCreateView builds the view once, reads the arguments, attaches the
 * adapter to polygonModels and starts the fetch; getPolygonList parses the response into that same
 * list and refreshes it. Tapping a row toggles its entry in selectedUserMap, keyed by polygon db
 * id, and tapping its icon opens the polygon in CommonActivity as either a radius or a point-based
 * view. The button posts the selection through sendDataToServer, and a successful reply finishes
 * the host activity with RESULT_OK.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAssignedPolygonsFrag extends CustomFragment {
    /**
     * Backing list the adapter reads directly; only getPolygonList adds to it.
     */
    ArrayList<PolygonModel> polygonModels = new ArrayList<>();
    AssignedPolygonAdapter adapter;
    AppCompatActivity mActivity;
    View returnView;
    CardView cv_spinner_polygons;
    GroupMember memberInfo;
    /**
     * Parent id from the arguments, sent as the top-level parentId of the unassign request.
     */
    long parId;
    /**
     * Selected polygons keyed by db id, so each id is selected at most once; its values become the
     * entries built by getRouteArray.
     */
    HashMap<Long, PolygonModel> selectedUserMap = new HashMap<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view is cached, so a recreated fragment view returns the same hierarchy without
        // inflating it again or fetching the list again.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.assign_polygon_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            cv_spinner_polygons = returnView.findViewById(R.id.cv_spinner_polygons);
            cv_spinner_polygons.setVisibility(View.GONE);
            // memberInfo must be supplied here because getPolygonList reads its parent id straight
            // away.
            if (getArguments() != null) {
                memberInfo =  (GroupMember) getArguments().get("memberInfo");
                parId = getArguments().getLong("parentId");

            }
            // The adapter is created before the fetch so that the refresh in the response callback
            // has an adapter to notify.
            initRecyclerView(returnView);
            getPolygonList();
            Button btn_assign_polygon = returnView.findViewById(R.id.btn_assign_polygon);
            // The same layout's button is relabeled as an unassign action.
            btn_assign_polygon.setText(getResources().getString(R.string.unassign_polygon));

            btn_assign_polygon.setOnClickListener(v -> {
                // With an empty selection only a toast is shown and no request is sent.
                if (selectedUserMap.size() == 0) {
                    AppUtils.showToast(mActivity, "Select atleast one polygon");
                    return;
                }

                sendDataToServer();
            });
        }
        return returnView;


    }

    /**
     * Posts the member's parentId and turns each payLoad entry into a PolygonModel. Circular
     * entries get a center, an address and an alert distance, and other entries get a list of
     * LocationLog points. Any reply, parse error included, ends with the dialog dismissed, as long
     * as mActivity is set. Each call appends to polygonModels without clearing it.
     */
    public void  getPolygonList() {

        final ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getResources().getString(R.string.loading_message));
        pd.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject json = new JSONObject();
        try {
            json.put("parentId",memberInfo.getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://api.tracker.example/polygon/assigned/view", json, response -> {
            // All UI work in the callback, including dismissing the dialog, depends on mActivity
            // being non-null.
            if (mActivity != null) {
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {

                    if (response.body != null) {
                        try {
                            JSONObject respJson = new JSONObject(response.body);
                            // The status check ignores case. A reply without SUCCESS falls to the
                            // err branch, and a reply with neither shows nothing.
                            if (respJson.has("status") && respJson.getString("status").equalsIgnoreCase("SUCCESS")) {
                                // A null payLoad still reaches the refresh below, so the
                                // empty-state view appears.
                                if (!respJson.isNull("payLoad")) {
                                    JSONArray payloadArray = respJson.getJSONArray("payLoad");
                                    for (int i = 0; i < payloadArray.length(); i++) {
                                        JSONObject dataJson = payloadArray.getJSONObject(i);
                                        PolygonModel model = new PolygonModel();

                                        // isNull is also true for a missing key, so absent fields
                                        // leave the model's defaults.
                                        if (!dataJson.isNull("parentId")) {
                                            model.setParentId(dataJson.optLong("parentId"));
                                        }
                                        if (!dataJson.isNull("polygonId")) {
                                            model.setDbId(dataJson.optLong("polygonId"));
                                        }
                                        if (!dataJson.isNull("name")) {
                                            model.setName(dataJson.getString("name"));
                                        }
                                        if (!dataJson.isNull("polygonType")) {
                                            model.setPolygonType(dataJson.getString("polygonType"));
                                        }
                                        // polygonType is read before this check so that the check
                                        // sees it.
                                        boolean isCircular = PolygonModel.isCircular(model);

                                        if (isCircular) {
                                            // getDouble throws on a non-numeric value, which
                                            // aborts the whole loop into the catch. Models added
                                            // before it stay in the list, but the refresh below is
                                            // skipped.
                                            if (!dataJson.isNull("latitude")) {
                                                model.setLatitude(dataJson.getDouble("latitude"));
                                            }
                                            if (!dataJson.isNull("longitude")) {
                                                model.setLongitude(dataJson.getDouble("longitude"));
                                            }
                                            if (!dataJson.isNull("address")) {
                                                model.setAddress(dataJson.getString("address"));
                                            }
                                            if (!dataJson.isNull("alertDistance")) {
                                                model.setAlertDistance(dataJson.getInt("alertDistance"));
                                            }
                                        } else {
                                            if (!dataJson.isNull("points")) {
                                                JSONArray pointsArray = dataJson.getJSONArray("points");
                                                for (int j = 0; j < pointsArray.length(); j++) {
                                                    JSONObject pointJson = pointsArray.getJSONObject(j);
                                                    LocationLog log = new LocationLog();
                                                    // An id of 0, or a null or non-numeric id, is
                                                    // treated as absent.
                                                    if (pointJson.has("id") && pointJson.optLong("id") != 0) {
                                                        log.setId(pointJson.optLong("id"));
                                                    }
                                                    // has() is also true for JSON null; optDouble then
                                                    // yields NaN rather than throwing.
                                                    if (pointJson.has("latitude")) {
                                                        log.setLatitude(pointJson.optDouble("latitude"));
                                                    }

                                                    if (pointJson.has("longitude")) {
                                                        log.setLongitude(pointJson.optDouble("longitude"));
                                                    }
                                                    if (!pointJson.isNull("name")) {
                                                        log.setStopName(pointJson.getString("name"));
                                                    }
                                                    if (!pointJson.isNull("address")) {
                                                        log.setAddress(pointJson.getString("address"));
                                                    }
                                                    // polygonId was parsed before the points, so each
                                                    // point carries its polygon's id.
                                                    log.setPolygonId(model.getDbId());
                                                    model.getLocationLogs().add(log);
                                                }

                                            }
                                        }


                                        polygonModels.add(model);
                                    }

                                }
                                // Refreshing once after the loop also updates the empty-state
                                // view.
                                ViewAssignedPolygonsFrag.this.notifyDataSetChanged();


                            } else if (respJson.has("err")) {
                                // getJSONObject throws if err is not an object; the catch below
                                // handles it.
                                JSONObject errJson = respJson.getJSONObject("err");
                                if (errJson.has("errorMessage")) {
                                    String msg = errJson.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, msg, Toast.LENGTH_SHORT);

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
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }
    /**
     * Vertical list over polygonModels. Because the adapter reads the field itself, later
     * additions appear after a refresh.
     */
    private void initRecyclerView (View view){
        RecyclerView rcv = view.findViewById(R.id.rcv_members);


        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(llm);
        adapter = new AssignedPolygonAdapter(polygonModels);
        rcv.setAdapter(adapter);

    }


    /**
     * Opens the point list read-only (isSaveEnabled false). It is launched through the activity
     * with request code 100, so the activity, not this fragment, receives the result.
     */
    private void goToViewPolgonFrag (PolygonModel polygonModel) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ViewPolygonFrag.class.getSimpleName());
        intent.putExtra("mList", polygonModel.getLocationLogs());
        intent.putExtra("isSaveEnabled", false);
        intent.putExtra("title",polygonModel.getName());
        mActivity.startActivityForResult(intent, 100);
    }

    /**
     * Passes the whole model and launches through the fragment with request code 691, so the
     * result is routed back to this fragment.
     */
    private void goToRadiusPolygon (PolygonModel polygonModel) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", RadiusPolygonFrag.class.getSimpleName());
        intent.putExtra("title",polygonModel.getName());
        intent.putExtra("polygonModel", polygonModel);
        intent.putExtra("isCircular",true);

        startActivityForResult(intent,691);



    }

    /**
     * Builds one entry per selected polygon with the member's parentId, the polygon's db id and
     * its type. The order follows HashMap iteration, not the list order.
     */
    private JSONArray getRouteArray() throws JSONException {
        JSONArray arrayItemsJson = new JSONArray();
        for (PolygonModel item : selectedUserMap.values()) {
            JSONObject json = new JSONObject();
            json.put("parentId", memberInfo.getParentId());
            json.put("polygonId", item.getDbId());
            json.put("polygonType", item.getPolygonType());

            arrayItemsJson.put(json);
        }
        return arrayItemsJson;
    }
    /**
     * Does nothing until initRecyclerView has created the adapter.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * Shows the no-polygon-assigned message when the list is empty and hides it otherwise.
     * layout_no_record_found must exist in returnView.
     */
    private void checkAndHandleNoRecordException()
    {
        View noRecordFoundView = returnView.findViewById(R.id.layout_no_record_found);
        if(polygonModels.isEmpty())
        {
            TextView tvTitle = noRecordFoundView.findViewById(R.id.tv_title);
            tvTitle.setText(mActivity.getString(R.string.no_polygon_assigned));
            noRecordFoundView.setVisibility(View.VISIBLE);
        }else
        {
            noRecordFoundView.setVisibility(View.GONE);
        }

    }
    /**
     * Reads the outer polygonModels and selectedUserMap directly; the constructor argument is not
     * stored.
     */
    final class AssignedPolygonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public AssignedPolygonAdapter(List<PolygonModel> polygonModels) {

        }

        @Override
        public int getItemCount() {

            return polygonModels.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position RecyclerView asks about is below the size, so each item gets type 0;
            // onCreateViewHolder ignores the type anyway.
            return position < polygonModels.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = mActivity.getLayoutInflater().inflate(R.layout.item_assign_member_polygon, parent, false);
            return new AssignedPolygonHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            AssignedPolygonHolder assignedPolygonHolder = (AssignedPolygonHolder) holder;
            PolygonModel polygonModel = polygonModels.get(position);
            assignedPolygonHolder.nameView.setText(polygonModel.getName());
            assignedPolygonHolder.picView.setImageResource(R.drawable.icon_location);
            // Listeners are set again on each bind because holders are recycled; each lambda
            // captures the model at this position.
            assignedPolygonHolder.picView.setOnClickListener(v -> {
                if(PolygonModel.isCircular(polygonModel)) {
                    getOuterFragment().goToRadiusPolygon(polygonModel);
                } else {
                    getOuterFragment().goToViewPolgonFrag(polygonModel);
                }
            });

            // The tick is restored from selectedUserMap on every bind, so a recycled holder does
            // not keep another row's tick.
            if (selectedUserMap.containsKey(polygonModel.getDbId())){
                assignedPolygonHolder.tickView.setVisibility(View.VISIBLE);
            } else {
                assignedPolygonHolder.tickView.setVisibility(View.INVISIBLE);
            }
            // Toggles the selection of this polygon
            assignedPolygonHolder.itemView.setOnClickListener(v -> {

                // A toggle updates only this row's tick in place instead of refreshing the
                // adapter. Rows that share a db id share one selection.
                if (selectedUserMap.containsKey(polygonModel.getDbId())){
                    selectedUserMap.remove(polygonModel.getDbId());
                    assignedPolygonHolder.tickView.setVisibility(View.INVISIBLE);
                } else {
                    selectedUserMap.put(polygonModel.getDbId(), polygonModel);
                    assignedPolygonHolder.tickView.setVisibility(View.VISIBLE);
                }
            });

        }


        /**
         * Looks up the name, tick and icon views once per inflated row.
         */
        final class AssignedPolygonHolder extends RecyclerView.ViewHolder {

            CustomFontTextView nameView, tickView;
            ImageView picView;

            public AssignedPolygonHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_prof_name);
                tickView = itemView.findViewById(R.id.ivTick);
                picView = itemView.findViewById(R.id.iv_prof_pic);


            }
        }

        /**
         * Gives the row listeners an explicit handle on the enclosing fragment.
         */
        final ViewAssignedPolygonsFrag getOuterFragment() {
            return ViewAssignedPolygonsFrag.this;
        }


    }

    /**
     * Posts the parent id from the arguments and the selected polygons. On SUCCESS it sets
     * RESULT_OK and finishes the host activity; on any other outcome the selection is kept.
     */
    public void sendDataToServer() {
        final ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getResources().getString(R.string.loading_message));
        pd.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject json = new JSONObject();
        try {
            json.put("parentId", parId);
            // A JSONException from getRouteArray is caught below, and the request is still sent
            // with whatever was already put.
            json.put("points", getRouteArray());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://api.tracker.example/polygon/un-assign", json, response -> {
            if (mActivity != null) {
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null) {
                        try {
                            JSONObject respJson = new JSONObject(response.body);
                            if (respJson.has("status") && respJson.getString("status").equalsIgnoreCase("SUCCESS")) {
                                final Intent i = new Intent();
                                // The caller receives RESULT_OK with an empty intent.
                                mActivity.setResult(Activity.RESULT_OK, i);
                                mActivity.finish();


                            } else if (respJson.has("err")) {
                                JSONObject errJson = respJson.getJSONObject("err");
                                if (errJson.has("errorMessage")) {
                                    String msg = errJson.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, msg, Toast.LENGTH_SHORT);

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
                // This runs after finish(), so the dialog is still dismissed on success.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }



}
