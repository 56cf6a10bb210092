/*
 * Loads one member's route stops for one day from the server, lets the user edit, insert and
 * delete stops, and posts the whole list back. onCreateView reads the member id and day, starts
 * getRouteList, and binds RouteEditAdapter to routeElements; the adapter holds that same list
 * object, so changes made in either place show in both. Edit and add buttons record the target in
 * selectedRouteElement and open the stop editor with request code 685 or 684, and onActivityResult
 * applies the returned address, coordinates, time and name to that element. Deletes of saved stops
 * collect their ids in deleteArray. sendDataToServer numbers the stops by list order and, on
 * success, finishes the host activity with RESULT_OK.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.RouteElement;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBizRouteEditFrag extends CustomFragment {
    /**
     * Cached root view; onCreateView inflates and fetches only while this is null, so a later call
     * reuses the same tree without a second request.
     */
    View returnView;
    AppCompatActivity mActivity;
    /**
     * Same list object as RouteEditAdapter.items, so clear/add/remove here or in the adapter
     * change what is displayed.
     */
    ArrayList<RouteElement> routeElements = new ArrayList<>();
    RouteEditAdapter routeAdapter;
    /**
     * Stop that the next editor result applies to: an existing list element for edits, or a new
     * unattached element carrying its insert position for adds.
     */
    RouteElement selectedRouteElement = null;
    String day;
    long memberId;
    /**
     * Server ids of deleted stops that were already saved (id > 0), sent as deleteList so the
     * server can remove them.
     */
    JSONArray deleteArray = new JSONArray();
    boolean isElementAdded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.new_bizz_route_edit, container, false);
            mActivity = (AppCompatActivity) getActivity();
            String memberNameText = null;
            // Without arguments memberId stays 0 and day and the name stay null, so both header
            // text views are set to null.
            if (getArguments() != null) {
                memberId = getArguments().getLong("memberId");
                day = getArguments().getString("day");
                memberNameText = getArguments().getString("name");
            }

            TextView memberNameView = returnView.findViewById(R.id.tv_mem_name);
            memberNameView.setText(memberNameText);

            TextView daytextView = returnView.findViewById(R.id.tv_day_name);
            daytextView.setText(day);

            // The request is started before the adapter exists; the response handler's
            // notifyDataSetChanged does nothing while routeAdapter is null.
            getRouteList();

            initRecyclerView(returnView);

            returnView.findViewById(R.id.tv_set).setOnClickListener(v -> sendDataToServer());
        }

        return returnView;
    }

    private void initRecyclerView(View returnView) {
        RecyclerView recyclerView = returnView.findViewById(R.id.rcv_attendance_report);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        routeAdapter = new RouteEditAdapter(routeElements);
        recyclerView.setAdapter(routeAdapter);
    }

    /**
     * Builds the upload list from the current list order, so wayPointId is the 1-based index, not
     * the position read from the server. Example: stops [saved id 7, new, saved id 9] become
     * wayPointId 1, 2, 3, with the second object having no id; reportTime is likewise left out
     * when it is 0 or less.
     */
    private JSONArray getRouteArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (int i=0;i<routeElements.size();i++){
            RouteElement routeElement = routeElements.get(i);
            JSONObject object = new JSONObject();
            if (routeElement.getId()>0){
                object.put("id", routeElement.getId());
            }
            object.put("latitude", routeElement.getLatitude());
            object.put("longitude", routeElement.getLongitude());
            object.put("wayPointId", (i+1));
            object.put("meetingPlaceName", routeElement.getStopName());
            object.put("meetingPlaceAddr", routeElement.getAddress());
            if (routeElement.getReportTime()>0){
                object.put("reportTime", routeElement.getReportTime());
            }
            array.put(object);
        }
        return array;
    }

    public void getRouteList() {
        // Modal loading dialog; it is dismissed only inside the callback and only while mActivity
        // is non-null.
        ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.loading_message));
        dialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        String url = "https://api.example/parent-list";
        JSONObject object = new JSONObject();
        try {
            object.put("memberId", memberId);
            object.put("type", "routeList");
            object.put("day", day);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback does nothing at all, not even dismissing the dialog, when mActivity is
        // null.
        apiClient.post(url, object, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject object = new JSONObject(response.body);
                                // Status is compared case-insensitively; a non-success body
                                // without "err", or an "err" without "errorMessage", gives no
                                // message.
                                if (object.has("status") && object.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    checkJsonAndFillAdapter(object);
                                } else if (object.has("err")) {
                                    JSONObject errObject = object.getJSONObject("err");
                                    if (errObject.has("errorMessage")) {
                                        String errorMessage = errObject.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                            }
                            // Runs after any parsed body, success or not, so the empty-list layout
                            // matches routeElements; the list is only replaced when the status was
                            // SUCCESS.
                            notifyDataSetChanged();
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }



    /**
     * Sends the full current list plus deletions in one request; the server receives stops and
     * deletions together.
     */
    public void sendDataToServer() {
        ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.loading_message));
        dialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        String url = "https://api.example/update-route";
        JSONObject object = new JSONObject();
        try {
            object.put("memberId", memberId);
            object.put("type", "routeEdit");
            object.put("day", day);
            // If getRouteArray throws, the catch below only logs and the request is still posted
            // with the fields put before the failure.
            object.put("list", getRouteArray());
            // deleteList is left out entirely when nothing was deleted.
            if (deleteArray.length()>0){
                object.put("deleteList", deleteArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post(url, object, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject object = new JSONObject(response.body);
                                if (object.has("status") && object.getString("status").equalsIgnoreCase("SUCCESS")){
                                    Intent intent = new Intent();
                                    // Returns RESULT_OK with an empty intent to whatever started
                                    // the host activity and closes it; the local list is not
                                    // refreshed.
                                    mActivity.setResult(Activity.RESULT_OK, intent);
                                    mActivity.finish();
                                } else if (object.has("err")) {
                                    JSONObject errObject = object.getJSONObject("err");
                                    if (errObject.has("errorMessage")) {
                                        String errorMessage = errObject.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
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
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Replaces routeElements with the payLoad array; clearing first means a missing payLoad leaves
     * an empty list. Each field is set only when its key is present, an id of 0 is treated as
     * absent, and JSON nulls for name and address leave those fields unset.
     */
    private void checkJsonAndFillAdapter(JSONObject object) throws JSONException {
        routeElements.clear();
        if (object.has("payLoad")){
            JSONArray array = object.getJSONArray("payLoad");
            for (int i = 0;i<array.length();i++){
                RouteElement element = new RouteElement();
                JSONObject pointObject = array.getJSONObject(i);
                if(pointObject.has("id") && pointObject.optLong("id")!=0){
                    element.setId(pointObject.optLong("id"));
                }
                if (pointObject.has("latitude")){
                    element.setLatitude(pointObject.optDouble("latitude"));
                }
                if (pointObject.has("longitude")){
                    element.setLongitude(pointObject.optDouble("longitude"));
                }
                if (pointObject.has("wayPointId")){
                    // wayPointId is kept as the element position but getRouteArray renumbers from
                    // list order on upload.
                    element.setPosition(pointObject.optInt("wayPointId"));
                }
                if (pointObject.has("reportTime")){
                    element.setReportTime(pointObject.optLong("reportTime"));
                }

                if (pointObject.has("meetingPlaceName")){
                    if (!pointObject.isNull("meetingPlaceName")){
                        element.setStopName(pointObject.getString("meetingPlaceName"));
                    }
                }

                if (pointObject.has("meetingPlaceAddr")){
                    if (!pointObject.isNull("meetingPlaceAddr")){
                        element.setAddress(pointObject.getString("meetingPlaceAddr"));
                    }
                }

                routeElements.add(element);
            }
        }
    }

    /**
     * Full redraw plus empty-view update; skipped before the adapter is created.
     */
    private void notifyDataSetChanged() {
        if (routeAdapter!=null){
            routeAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * Shows the no-record layout only when the list is empty and hides it otherwise.
     */
    private void checkAndHandleNoRecordException() {
        View layout_no_record_found = returnView.findViewById(R.id.layout_no_record_found);
        if (routeElements.isEmpty()) {
            layout_no_record_found.setVisibility(View.VISIBLE);
        } else {
            layout_no_record_found.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied; the address fields and reportTime are copied only
        // when a "Message" Address extra is present.
        if (resultCode == Activity.RESULT_OK) {
            Address addressDetails = data.getExtras().getParcelable("Message");
            if (addressDetails != null) {
                String addressLine = addressDetails.getAddressLine(0);
                double latitude = addressDetails.getLatitude();
                double longitude = addressDetails.getLongitude();
                selectedRouteElement.setAddress(addressLine);
                selectedRouteElement.setLatitude(latitude);
                selectedRouteElement.setLongitude(longitude);

                // A missing reportTime extra gives 0, which getRouteArray then leaves out of the
                // upload.
                long reportTime = data.getLongExtra("reportTime",0);
                selectedRouteElement.setReportTime(reportTime);
            }
            // The stop name is applied even when no Address came back.
            String stopName = data.getExtras().getString("stopName");
            selectedRouteElement.setStopName(stopName);

            // 685: an existing stop was edited in place, 684: a new stop was added
            if (requestCode == 685) {
            } else if (requestCode == 684) {
                // For an edit (685) nothing is inserted because selectedRouteElement is already
                // the list element. For an add, its position is the clicked row index + 1, so it
                // lands just below that row. Example: with 3 stops, clicking add on index 0
                // inserts at 1; clicking on index 2 gives 3, which is not less than the size, so
                // it is appended.
                isElementAdded = true;
                if (routeElements.size()>(selectedRouteElement.getPosition())){
                    routeElements.add(selectedRouteElement.getPosition(), selectedRouteElement);
                }else{
                    routeElements.add(selectedRouteElement);
                }
            }
            // Full refresh rather than an item insert, so every row rebinds with the new order.
            notifyDataSetChanged();

        }
    }

    /**
     * Binds each stop to a row with map, edit, add and delete actions; all of them change the
     * fragment's shared state.
     */
    final class RouteEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<RouteElement> items;

        public RouteEditAdapter(ArrayList<RouteElement> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = mActivity.getLayoutInflater()
                    .inflate(R.layout.item_new_biz_route_edit, parent, false);

            return new RouteEditViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            RouteEditViewHolder viewHolder = (RouteEditViewHolder)holder;
            // Listeners capture the element itself so later clicks act on the right stop even
            // after rows shift.
            RouteElement element = items.get(position);
            viewHolder.nameView.setText(element.getStopName());
            viewHolder.mapView.setOnClickListener(v -> AppUtils3.showLocationOnMap(mActivity,element.getLatitude(),element.getLongitude(),
                    element.getStopName()));

            viewHolder.editView.setOnClickListener(v -> {
                selectedRouteElement = element;
                goToAddNewBizRouteStopFrag(element, mActivity.getString(R.string.edit_meetings), 685);
            });

            // Unsaved stops (id 0) are just dropped locally; only saved ids go into deleteArray.
            viewHolder.deleteView.setOnClickListener(v -> {
                if (element.getId() > 0) {
                    deleteArray.put(element.getId());
                }
                // the bound position goes stale after earlier removals
                int removedPosition = RouteEditAdapter.this.items.indexOf(element);
                RouteEditAdapter.this.items.remove(element);
                // indexOf returns -1 if the element is already gone, for example after a second
                // tap, and then no removal is signalled.
                if (removedPosition >= 0) {
                    notifyItemRemoved(removedPosition);
                }
                checkAndHandleNoRecordException();
            });

            viewHolder.addView.setOnClickListener(v -> {
                // The insert position comes from the element's current index, falling back to the
                // bound position only if it is no longer in the list.
                int currentPosition = RouteEditAdapter.this.items.indexOf(element);
                selectedRouteElement = new RouteElement();
                selectedRouteElement.setPosition((currentPosition >= 0 ? currentPosition : position)+1);
                goToAddNewBizRouteStopFrag(selectedRouteElement, mActivity.getString(R.string.add_meeting), 684);
            });
        }

        final class RouteEditViewHolder extends RecyclerView.ViewHolder {
            CustomFontTextView nameView, mapView, editView, addView, deleteView;
            public RouteEditViewHolder(View v) {
                super(v);
                nameView = v.findViewById(R.id.tv_route_name);
                mapView = v.findViewById(R.id.tv_map);
                editView = v.findViewById(R.id.tv_edit);
                addView = v.findViewById(R.id.tv_add);
                deleteView = v.findViewById(R.id.tv_delete);
            }
        }


    }

    /**
     * Opens the stop editor in CommonActivity, passing the element's current values. buildType is
     * 1 when isMavenBuild holds, else 2 when isBusinessBuild holds, else 0. A new stop has
     * reportTime 0, so it gets the start of the day, and its coordinates are 0.0 and its name and
     * address null.
     */
    private void goToAddNewBizRouteStopFrag(RouteElement element, String title, int requestCode) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", AddNewBizRouteStopFrag.class.getSimpleName());
        int buildType = 0;
        if (AppUtils.isMavenBuild(mActivity)) {
            buildType = 1;
        } else if (AppUtils.isBusinessBuild(mActivity)) {
            buildType = 2;
        }
        intent.putExtra("buildType", buildType);
        intent.putExtra("title", title);
        if (element.getReportTime()==0l){
            intent.putExtra("reportTime", AppUtils.getStartOfDayMillis());
        }else{
            intent.putExtra("reportTime", element.getReportTime());
        }
        intent.putExtra("latitude", element.getLatitude());
        intent.putExtra("longitude", element.getLongitude());
        intent.putExtra("stopName", element.getStopName());
        intent.putExtra("address", element.getAddress());
        // Started through the host activity with the request code that onActivityResult uses to
        // tell edits (685) from adds (684).
        mActivity.startActivityForResult(intent, requestCode);
    }


}
