/*
 * Lets the user build an ordered list of route stops for one group member and submit it to the
 * server. The fragment owns the stop list. Its inner adapter shows one row per stop plus a
 * trailing add row, and the map, edit, add and delete buttons on each row act on that same shared
 * list. Editing or adding opens a stop-editor screen for a result, after first recording the
 * target stop in selectedRouteElement; onActivityResult later fills that stop in and inserts it.
 * sendDataToServer turns the list into JSON, choosing a polygon-points payload for hardware
 * members and a route payload otherwise, and finishes the activity on success.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.RouteElement;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRouteFrag extends CustomFragment {

    AppCompatActivity mActivity;
    View returnView;
    long memberId;

    GroupMember memberInfo;
    GroupMember selfInfo;
    /**
     * This single list is shared by reference with RouteAdapter, so inserts made here and deletes
     * made in the adapter both change what is shown.
     */
    ArrayList<RouteElement> routeElements = new ArrayList<>();
    /**
     * Stop awaiting the editor's result. It is set by the edit, add and footer handlers right
     * before the editor is launched, and read in onActivityResult, which expects it to be set.
     */
    RouteElement selectedRouteElement = null;
    RouteAdapter routeAdapter;
    boolean isElementAdded = false;
    /**
     * True sends the route as temporary. It starts true and then follows the route-type radio
     * group, where only rb_once keeps it true.
     */
    boolean isTemporary = true;
    // the weekday the route is opened for, e.g. "MON"
    String day;

    public AddRouteFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // The view is inflated and wired only once; if the fragment's view is created again, the
        // cached view is returned with its listeners, adapter and arguments already in place.
        if (null == returnView) {
            returnView = inflater.inflate(R.layout.add_route_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            String name = null;
            // Without arguments, memberId stays 0, day, selfInfo and memberInfo stay null, and the
            // name label is given null text.
            if (getArguments() != null) {
                memberId = getArguments().getLong("memberId");
                day = getArguments().getString("day");
                name = getArguments().getString("name");
                selfInfo = (GroupMember) getArguments().get("selfInfo");
                memberInfo = (GroupMember) getArguments().get("memberInfo");
            }
            ((TextView) returnView.findViewById(R.id.tv_mem_name)).setText(name);
            returnView.findViewById(R.id.tv_day_name).setVisibility(View.INVISIBLE);
            initRecyclerView(returnView);
            returnView.findViewById(R.id.tv_set).setOnClickListener(view -> {
                sendDataToServer();
            });
            ((RadioGroup) returnView.findViewById(R.id.rg_route_type)).setOnCheckedChangeListener((radioGroup, checkedId) -> {
                if (R.id.rb_once == checkedId) {
                    isTemporary = true;
                } else {
                    isTemporary = false;
                }
            });
        }
        return returnView;

    }
    
    /**
     * Binds the shared routeElements list to a vertical RecyclerView. It must run after mActivity
     * is assigned, because the layout manager and the adapter's inflation both use it.
     */
    private void initRecyclerView(View view) {
        RecyclerView rcvAttendanceReportView = view.findViewById(R.id.rcv_attendance_report);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvAttendanceReportView.setLayoutManager(linearLayoutManager);

        routeAdapter = new RouteAdapter(routeElements);
        rcvAttendanceReportView.setAdapter(routeAdapter);
    }

    final class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<RouteElement> routeElements;

        public RouteAdapter(ArrayList<RouteElement> routeElements) {
            this.routeElements = routeElements;
        }

        @Override
        public int getItemCount() {
            // There is one more row than there are stops, for the footer: with 3 stops there are 4
            // rows and position 3 is the footer. An empty list still shows the footer.
            return routeElements.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 3 comes from getItemViewType for stop rows; any other type, in practice 4, gets
            // the footer layout.
            if (viewType == 3) {
                View view = mActivity.getLayoutInflater().inflate(R.layout.item_new_biz_route_edit, parent, false);
                return new RouteElementHolder(view);
            } else {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.item_add_new_meeting, parent, false);
                return new MeetingFooterHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RouteElementHolder) {
                RouteElementHolder helper = (RouteElementHolder) holder;
                // The element is captured at bind time, so the button handlers below act on this
                // object even if positions later shift.
                final RouteElement element = routeElements.get(position);
                helper.routeNameView.setText(element.getStopName());
                helper.mapButton.setOnClickListener(view -> {
                    AppUtils3.showLocationOnMap(getOuterFrag().mActivity, element.getLatitude(), element.getLongitude(), element.getStopName());
                });
                helper.editButton.setOnClickListener(v -> {
                    getOuterFrag().selectedRouteElement = element;
                    AppUtils.isDevBuild();
                    getOuterFrag().goToAddNewBizRouteStopFrag(
                            element.getLatitude(),
                            element.getLongitude(),
                            element.getStopName(),
                            element.getAddress(),
                            getOuterFrag().mActivity.getString(R.string.edit_meetings), 685
                    );
                });
                helper.deleteButton.setOnClickListener(v -> {
                    // Removes by object rather than by index, then refreshes the whole list and
                    // the empty-list view through the fragment.
                    routeElements.remove(element);
                    getOuterFrag().notifyDataSetChanged();
                });
                helper.addButton.setOnClickListener(v -> {
                    // A fresh stop is queued to go right after this row. Tapping add on position 1
                    // sets position 2, and onActivityResult later inserts it at index 2 if the
                    // list still has more than 2 items, else appends it.
                    getOuterFrag().selectedRouteElement = new RouteElement();
                    getOuterFrag().selectedRouteElement.setPosition(position + 1);
                    AppUtils.isDevBuild();
                    getOuterFrag().goToAddNewBizRouteStopFrag(
                            getOuterFrag().selectedRouteElement.getLatitude(),
                            getOuterFrag().selectedRouteElement.getLongitude(),
                            getOuterFrag().selectedRouteElement.getStopName(),
                            getOuterFrag().selectedRouteElement.getAddress(),
                            getOuterFrag().mActivity.getString(R.string.add_meeting), 684
                    );
                });
            }
        }

        // 3 = route stop row, 4 = trailing "add meeting" row
        @Override
        public int getItemViewType(int position) {
            // The footer is the position just past the last stop, which equals the list size.
            boolean isFooterView = position == routeElements.size();
            if (isFooterView) {
                return 4;
            }
            return 3;
        }

        final class MeetingFooterHolder extends RecyclerView.ViewHolder {
            private TextView labelView;

            public MeetingFooterHolder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.tv_label);
                AppUtils.isDevBuild();
                // The listener is set once in the constructor because the footer carries no
                // per-row data. The new stop's position is the list size at click time, e.g. 3
                // with 3 stops, which onActivityResult appends at the end.
                itemView.setOnClickListener(view -> {
                    getOuterFrag().selectedRouteElement = new RouteElement();
                    getOuterFrag().selectedRouteElement.setPosition(getOuterAdapter().routeElements.size());
                    AppUtils.isDevBuild();
                    getOuterFrag().goToAddNewBizRouteStopFrag(
                            getOuterFrag().selectedRouteElement.getLatitude(),
                            getOuterFrag().selectedRouteElement.getLongitude(),
                            getOuterFrag().selectedRouteElement.getStopName(),
                            getOuterFrag().selectedRouteElement.getAddress(),
                            getOuterFrag().mActivity.getString(R.string.add_meeting), 684
                    );
                });
            }

            final RouteAdapter getOuterAdapter() {
                return RouteAdapter.this;
            }
        }

        final class RouteElementHolder extends RecyclerView.ViewHolder {

            CustomFontTextView routeNameView;
            CustomFontTextView mapButton;
            CustomFontTextView editButton;
            CustomFontTextView addButton;
            CustomFontTextView deleteButton;

            public RouteElementHolder(View itemView) {
                super(itemView);
                routeNameView = itemView.findViewById(R.id.tv_route_name);
                mapButton = itemView.findViewById(R.id.tv_map);
                editButton = itemView.findViewById(R.id.tv_edit);
                addButton = itemView.findViewById(R.id.tv_add);
                deleteButton = itemView.findViewById(R.id.tv_delete);
            }
        }

        final AddRouteFrag getOuterFrag() {
            return AddRouteFrag.this;
        }
    }

    /**
     * Serializes the stops in list order. wayPointId is the 1-based index, so the first stop gets
     * 1 whatever its stored position. An id is sent only for stops that already have a positive
     * id, so new stops go without one.
     */
    private JSONArray getRouteArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < routeElements.size(); i++) {
            RouteElement element = routeElements.get(i);
            JSONObject jsonObject = new JSONObject();
            if (element.getId() > 0) {
                jsonObject.put("id", element.getId());
            }
            jsonObject.put("latitude", element.getLatitude());
            jsonObject.put("longitude", element.getLongitude());
            jsonObject.put("wayPointId", i + 1);
            // A stop with a positive reportTime takes its weekday from that time via
            // AppUtils.getDayName; otherwise it falls back to the day the screen was opened for.
            jsonObject.put("day", element.getReportTime() > 0 ? AppUtils.getDayName(element.getReportTime()) : day);
            jsonObject.put("meetingPlaceName", element.getStopName());
            jsonObject.put("meetingPlaceAddr", element.getAddress());
            jsonObject.put("customerMob", element.getCustomerMob());
            jsonObject.put("vehicleNo", element.getVehicleNo());
            jsonObject.put("customerName", element.getCustomerName());
            jsonObject.put("flatNo", element.getFlatNo());
            if (element.getReportTime() > 0)
                jsonObject.put("reportTime", element.getReportTime());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Builds the hardware-member payload with the same ordering, id and wayPointId rules as
     * getRouteArray, but with name and address keys and without day or customer fields.
     * alertDistance is filled from the stop's customerMob value.
     */
    private JSONArray getPolygonPoints() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < routeElements.size(); i++) {
            RouteElement element = routeElements.get(i);
            JSONObject jsonObject = new JSONObject();
            if (element.getId() > 0) {
                jsonObject.put("id", element.getId());
            }
            jsonObject.put("latitude", element.getLatitude());
            jsonObject.put("longitude", element.getLongitude());
            jsonObject.put("wayPointId", i + 1);
            jsonObject.put("name", element.getStopName());
            jsonObject.put("address", element.getAddress());
            jsonObject.put("alertDistance", element.getCustomerMob());
            if (element.getReportTime() > 0)
                jsonObject.put("reportTime", element.getReportTime());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Shows a modal progress dialog, posts the payload and handles the reply asynchronously.
     * selfInfo and memberInfo are both read while building the payload, so they must be set here.
     */
    public void sendDataToServer() {
        String url = "https://api.routeservice.example/add-member-route";
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        ApiClient client = ApiClient.getInstance(mActivity);
        JSONObject postData = new JSONObject();
        // A JSONException while building is only printed, so the request is still posted with
        // whatever fields were added before it.
        try {
            postData.put("adminId", selfInfo.getParentId());

            // Hardware members get polygon points, with an assignedId taken from the member's
            // parentId, and go to a separate endpoint. Other members get the route list with
            // isTemporary and memberType, keyed by memberId.
            if (GroupMember.isHardware(memberInfo)) {
                postData.put("parentId", selfInfo.getParentId());
                postData.put("assignedId", memberInfo.getParentId());
                JSONArray polygonPoints = getPolygonPoints();
                postData.put("points", polygonPoints);
                url = "https://api.routeservice.example/save-polygon-points";
            } else {
                postData.put("parentId", selfInfo.getParentId());
                postData.put("memberId", memberId);
                postData.put("type", "routeEdit");
                JSONArray routeArray = getRouteArray();
                postData.put("list", routeArray);
                postData.put("isTemporary", isTemporary);
                postData.put("memberType", selfInfo.getMemberType());

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post(url, postData, response -> {
            // All handling, including dismissing the dialog, happens only while mActivity is set.
            if (mActivity != null) {
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null) {
                        try {
                            JSONObject jObj = new JSONObject(response.body);
                            // Only a status of SUCCESS, in any letter case, sets RESULT_OK and
                            // finishes the activity. An err object without errorMessage, or a
                            // reply with neither key, leaves the screen open with no message.
                            if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                Intent intent = new Intent();
                                mActivity.setResult(Activity.RESULT_OK, intent);
                                mActivity.finish();
                            } else if (jObj.has("err")) {
                                JSONObject errObj = jObj.getJSONObject("err");
                                if (errObj.has("errorMessage")) {
                                    String errMsg = errObj.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, errMsg, Toast.LENGTH_SHORT);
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

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Refreshes every row and then updates the empty-list view. It does nothing before
     * initRecyclerView has created the adapter.
     */
    private void notifyDataSetChanged() {
        if (routeAdapter != null) {
            routeAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * Shows the no-record layout only when no stops remain. It is updated only through
     * notifyDataSetChanged, so the layout's initial visibility stands until the first change.
     */
    private void checkAndHandleNoRecordException() {
        View noRecordView = returnView.findViewById(R.id.layout_no_record_found);
        if (routeElements.isEmpty()) {
            noRecordView.setVisibility(View.VISIBLE);
        } else
            noRecordView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, such as backing out of the editor, leaves the list untouched. An OK
        // result is expected to carry extras.
        if (Activity.RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            Address geoAddress = bundle.getParcelable("Message");
            // Without an Address, only the stop name is applied below; coordinates and customer
            // details keep their old values. A missing reportTime becomes 0, which later makes the
            // day fall back to the screen's day.
            if (geoAddress != null) {
                String address = geoAddress.getAddressLine(0);
                double latitude = geoAddress.getLatitude();
                double longitude = geoAddress.getLongitude();
                selectedRouteElement.setAddress(address);
                selectedRouteElement.setLatitude(latitude);
                selectedRouteElement.setLongitude(longitude);
                selectedRouteElement.setReportTime(data.getLongExtra("reportTime", 0));
                selectedRouteElement.setCustomerMob(data.getStringExtra("customerMob"));
                selectedRouteElement.setVehicleNo(data.getStringExtra("vehicleNo"));
                selectedRouteElement.setCustomerName(data.getStringExtra("customerName"));
                selectedRouteElement.setFlatNo(data.getStringExtra("flatNo"));
            }
            String stopName = bundle.getString("stopName");
            selectedRouteElement.setStopName(stopName);
            // 685: an existing stop was edited in place, 684: a new stop is inserted
            if (requestCode == 685) {

            } else if (requestCode == 684) {
                isElementAdded = true;
                // Inserts at the queued position only when it lies inside the list. With 3 stops,
                // position 2 inserts before the current third stop, while position 3 or more
                // appends.
                if (routeElements.size() > selectedRouteElement.getPosition()) {
                    routeElements.add(selectedRouteElement.getPosition(), selectedRouteElement);
                } else {
                    routeElements.add(selectedRouteElement);
                }
            }
            // This also runs for edits, where the element was changed in place, so its row redraws
            // with the new values.
            notifyDataSetChanged();
        }
    }

    /**
     * Opens CommonActivity hosting the stop editor, passing the stop's current values, both
     * members and a build type. The code is passed so onActivityResult can tell an edit from an
     * add.
     */
    private void goToAddNewBizRouteStopFrag(double latitude, double longitude, String stopName, String address, String title, int code) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        int buildType = 0;
        // Build type is 1 when isMavenBuild holds, 2 when isBusinessBuild holds, and 0 otherwise.
        // The checks run in that order, so the first match wins.
        if (AppUtils.isMavenBuild(mActivity)) {
            buildType = 1;
        } else if (AppUtils.isBusinessBuild(mActivity)) {
            buildType = 2;
        } else if (AppUtils.isDevBuild()) {
            buildType = 0;
        }
        intent.putExtra("buildType", buildType);
        intent.putExtra("frag_name", AddNewBizRouteStopFrag.class.getSimpleName());
        intent.putExtra("title", title);
        intent.putExtra("latitude", latitude);
        // The reportTime sent to the editor is always AppUtils.getStartOfDayMillis(), not the
        // stop's own reportTime.
        intent.putExtra("reportTime", AppUtils.getStartOfDayMillis());
        intent.putExtra("longitude", longitude);
        intent.putExtra("stopName", stopName);
        intent.putExtra("address", address);
        intent.putExtra("memberInfo", memberInfo);
        intent.putExtra("selfInfo", selfInfo);
        mActivity.startActivityForResult(intent, code);
    }
}
