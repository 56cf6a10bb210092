/*
 * Builds a route for a group as a start point, an ordered list of intermediate stops and an end
 * point, and saves it to the server. onCreateView reads groupId and groupType from the arguments
 * and, when groupId is positive, getOldRoute fetches the saved route and fills the start and end
 * coordinates and the stop list. The three location buttons open LocationChooseMapsActivity under
 * request codes 112, 113 and 114, and onActivityResult writes the picked Address into the matching
 * coordinate fields. The add-stop handler inserts RouteElements into routeElementArrayList,
 * RouteStopsAdapter shows and edits that same list in place, and the send button turns start,
 * stops and end into one JSON request. The coordinate fields and the list are shared, mutable
 * state read by all of these callbacks.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.DividerItemDecoration2;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.senior.activity.LocationChooseMapsActivity;
import com.daltano.app.senior.model.RouteElement;
import com.daltano.app.views.CustomFontButton;
import com.daltano.app.views.CustomFontEditText;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside an AppCompatActivity held in mActivity; onDestroy sets mActivity to null, and both
 * network callbacks check it for null before they touch the screen.
 */
public class AddRouteAndStopsFragment extends Fragment {

    /**
     * Reads routeElementArrayList directly, so each change to the list is followed by
     * notifyDataSetChanged to keep the rows in step.
     */
    RouteStopsAdapter routeStopsAdapter;
    ProgressDialog progressDialog;
    /**
     * Optional 1-based position of the stop that a new stop should be placed before; when it is
     * blank or out of range the new stop is appended.
     */
    CustomFontEditText beforeValue;
    /**
     * Icon-font tick views: tvLocationSet shows that a location is picked for the pending stop,
     * and the other two show that an endpoint is set and open it on a map when tapped.
     */
    CustomFontTextView addOther,tvLocationSet,tvStartLocation,tvSchoolLocation;
    RecyclerView recyclerView;
    LinearLayout linearLayout;
    CustomFontButton enteredLocation,startingLocation,schoolLocation;
    /**
     * latitude and longitude hold the pending stop location from request code 112 and go back to
     * null once that stop is added; the start and school pairs are the route endpoints and stay
     * null until the load or a picker sets them.
     */
    Double latitude,longitude,startLatitude,startLongitude,schoolLatitude,schoolLongitude;
    /**
     * Holds only the intermediate stops, in route order; the start and end points are kept in
     * their own fields.
     */
    ArrayList<RouteElement> routeElementArrayList;
    CustomFontButton sendData;
    AppCompatActivity mActivity;
    /**
     * Stays null when no arguments are passed, in which case no saved route is loaded.
     */
    Long groupId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout holds the endpoint buttons, the stop editor and the stops list.
        View rootView = inflater.inflate(R.layout.add_route_stops, container, false);
        mActivity = (AppCompatActivity) getActivity();
        routeElementArrayList = new ArrayList<RouteElement>();
        // Used only for the courier check further down.
        String groupType = null;
        if (getArguments() != null) {
           groupId = getArguments().getLong("groupId");
           groupType = getArguments().getString("groupType");
        }
        // The dialog is shown before the load starts and dismissed right away when there is no
        // positive groupId to load.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading Route Details");
        progressDialog.show();
        if(groupId != null && groupId>0)
            getOldRoute(groupId);
        // Otherwise the load callback dismisses the dialog when a status-100 or -100 response arrives.
        else
            progressDialog.dismiss();
        // Final so the add-stop listener can read the typed stop name.
        final CustomFontEditText editText=rootView.findViewById(R.id.et_StopByUser);
        addOther =rootView.findViewById(R.id.tvAddOther);
        // Each tick or icon view uses the icon font, so its text is drawn as a glyph.
        addOther.setTypeface(AppUtils.loadIconFont(mActivity));
        tvLocationSet =rootView.findViewById(R.id.tvSetLocationTick);
        tvLocationSet.setTypeface(AppUtils.loadIconFont(mActivity));
        tvStartLocation =rootView.findViewById(R.id.setLocationTick);
        tvStartLocation.setTypeface(AppUtils.loadIconFont(mActivity));
        tvSchoolLocation =rootView.findViewById(R.id.schoolLocationTick);
        tvSchoolLocation.setTypeface(AppUtils.loadIconFont(mActivity));
        beforeValue=rootView.findViewById(R.id.et_beforeStop);
        enteredLocation=rootView.findViewById(R.id.btnGetLocationUser);
        startingLocation=rootView.findViewById(R.id.btnGetLocationStartingPoint);
        schoolLocation=rootView.findViewById(R.id.btnGetLocationEndingPoint);
        linearLayout=rootView.findViewById(R.id.layoutDynamic);
        sendData=rootView.findViewById(R.id.btn_yes);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView=rootView.findViewById(R.id.recycleView_Stops);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A drawable divider is drawn between stop rows.
        Drawable drawable = ContextCompat.getDrawable(mActivity,R.drawable.divider_drawable);
        recyclerView.addItemDecoration(new DividerItemDecoration2(drawable));
        // The adapter is attached before any load callback can notify it of new stops.
        routeStopsAdapter= new RouteStopsAdapter();
        recyclerView.setAdapter(routeStopsAdapter);

        tvStartLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens only when both start coordinates are set; otherwise a snackbar
                // tells the user.
                if(startLatitude!=null && startLongitude!=null){
                    AppUtils3.showLocationOnMap(mActivity,startLatitude,startLongitude,"Starting Point");
                }else{
                    showSnackBar("Home Location Not Set");
                }
            }
        });

        tvSchoolLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(schoolLatitude!=null && schoolLongitude!=null){
                    AppUtils3.showLocationOnMap(mActivity,schoolLatitude,schoolLongitude,"School Location");
                }else{
                    showSnackBar("School Location Not Set");
                }
            }
        });

        // Request codes: 112 = stop location, 113 = starting point, 114 = school / final location
        enteredLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity; the picked Address returns through onActivityResult
                // under the "Message" extra.
                Intent intent = new Intent(mActivity,LocationChooseMapsActivity.class);
                mActivity.startActivityForResult(intent,112);
            }
        });

        startingLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,LocationChooseMapsActivity.class);
                mActivity.startActivityForResult(intent,113);
            }
        });

        schoolLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(mActivity,LocationChooseMapsActivity.class);
                    mActivity.startActivityForResult(intent,114);
            }
        });

        // For courier groups the save button is hidden and the end point is shown as "Final
        // Location".
        if(!TextUtils.isEmpty(groupType)) {
            if (groupType.equalsIgnoreCase(AppConstants.GroupType.COURIER.toString())) {
                sendData.setVisibility(View.INVISIBLE);
                ((TextView)rootView.findViewById(R.id.tvEndingPoint)).setText("Final Location");
                // The new listener replaces the school one set above only to change the map title
                // and the snackbar text.
                tvSchoolLocation.setOnClickListener(null);
                tvSchoolLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(schoolLatitude!=null && schoolLongitude!=null){
                            AppUtils3.showLocationOnMap(mActivity,schoolLatitude,schoolLongitude,"Final Location");
                        }else{
                            showSnackBar("Final Location Not Set");
                        }
                    }
                });
            }
        }

        sendData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving stops here only when both start coordinates are null.
                if(startLatitude==null && startLongitude==null){
                    showSnackBar("Home Location Not Set");
                    return;
                }else{
                    if(schoolLatitude==null && schoolLongitude==null){
                        showSnackBar("School Location Not Set");
                        return;
                    }else{
                        // groupId is unboxed for this comparison, and the request is sent only for
                        // a nonzero group.
                        if(groupId!=0) {
                            JSONArray routePointsList = new JSONArray();
                            JSONObject startPointJson = new JSONObject();
                            try {
                                startPointJson.put("latitude", startLatitude);
                                startPointJson.put("longitude", startLongitude);
                                startPointJson.put("stopName", "startLocation");
                                // Positions are 1-based and follow list order: the start is 1,
                                // stop i is i + 2, and the end comes next. With two stops the
                                // positions are 1, 2, 3, 4; with none, 1 and 2.
                                startPointJson.put("position", 1);
                                routePointsList.put(startPointJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            int lastIndex = 0;
                            // Each stop takes position i + 2 in list order; any position loaded
                            // from the server is not used.
                            for (int i = 0; i < routeElementArrayList.size(); i++) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("latitude", routeElementArrayList.get(i).getLatitude());
                                    object.put("longitude", routeElementArrayList.get(i).getLongitude());
                                    object.put("stopName", routeElementArrayList.get(i).getStopName());
                                    object.put("position", i + 2);
                                    routePointsList.put(object);
                                    lastIndex = i;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            JSONObject endPointJson = new JSONObject();
                            try {
                                endPointJson.put("latitude", schoolLatitude);
                                endPointJson.put("longitude", schoolLongitude);
                                endPointJson.put("stopName", "schoolLocation");
                                // The end point comes right after the last stop
                                endPointJson.put("position", routeElementArrayList.size() + 2);
                                routePointsList.put(endPointJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The request body carries the route points, the fixed service type
                            // "NEW", the group id and the parent id from ChildPreferences.
                            JSONObject finalJson = new JSONObject();
                            try {
                                finalJson.put("route", routePointsList);
                                finalJson.put("serviceType", "NEW");
                                finalJson.put("groupId", groupId);
                                finalJson.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.d("Route 1111", "finalJson--->" + finalJson);
                            // On SUCCESS the body is parsed, logged and the hosting activity is
                            // finished; if the body is not valid JSON the exception is printed and
                            // the screen stays open. FAILURE shows a toast, and any other status
                            // does nothing.
                            ApiClient.getInstance(mActivity).post("https://api.example/save-route-info", finalJson, (apiResponse) -> {
                                // mActivity is null once onDestroy has run, so a late response
                                // changes nothing.
                                if (mActivity != null) {
                                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(apiResponse.body);
                                            Log.d("Route 1111", "finalJson Status--->" + jsonObject);
                                            mActivity.finish();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

        addOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops can be added only after both the start and school locations are set.
                if(startLatitude==null || schoolLatitude == null){
                    Toast.makeText(mActivity, "Please Select Start and School Location", Toast.LENGTH_SHORT).show();
                }else {
                    // A blank stop name puts an error on the field and adds nothing.
                    if (editText.getText().toString().trim().isEmpty()) {
                        editText.setError("Add a Stop...");
                        return;
                    }
                    // A stop needs a location picked under request code 112 before it can be
                    // added.
                    if (latitude == null && longitude == null) {
                        Toast.makeText(mActivity, "Select Location", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!editText.getText().toString().trim().isEmpty() && latitude != null && longitude != null) {
                            // Example with three stops: a value of 2 inserts at index 1, so the
                            // new stop becomes second and the old second and third move down; 0, a
                            // negative number, 4 or more, or text that is not a number all append
                            // the stop at the end.
                            if (beforeValue.getText().toString().length() > 0) {
                                Integer value;
                                try {
                                    value = Integer.parseInt(beforeValue.getText().toString());
                                } catch (NumberFormatException e) {
                                    // A value that is not a number becomes 0, which falls through
                                    // to the append branch.
                                    value = 0;
                                }

                                if (value > 0 && value <= routeElementArrayList.size()) {
                                    RouteElement routeElement = new RouteElement();
                                    routeElement.setLatitude(latitude);
                                    routeElement.setLongitude(longitude);
                                    routeElement.setStopName(editText.getText().toString().trim());
                                    routeElementArrayList.add(value - 1, routeElement);
                                    routeStopsAdapter.notifyDataSetChanged();
                                } else {
                                    RouteElement routeElement = new RouteElement();
                                    routeElement.setLatitude(latitude);
                                    routeElement.setLongitude(longitude);
                                    routeElement.setStopName(editText.getText().toString().trim());
                                    routeElementArrayList.add(routeElement);
                                    routeStopsAdapter.notifyDataSetChanged();
                                }
                            } else {
                                RouteElement routeElement = new RouteElement();
                                routeElement.setLatitude(latitude);
                                routeElement.setLongitude(longitude);
                                routeElement.setStopName(editText.getText().toString().trim());
                                routeElementArrayList.add(routeElement);
                                routeStopsAdapter.notifyDataSetChanged();
                            }
                            // Clearing the inputs, hiding the tick and nulling the pending
                            // coordinates means each new stop needs a fresh name and a fresh
                            // location pick.
                            editText.setText("");
                            beforeValue.setText("");
                            tvLocationSet.setVisibility(View.GONE);
                            latitude = null;
                            longitude = null;
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Sends a GET with groupId in the query string, and its callback fills the endpoint fields and
     * appends the saved stops to the list.
     */
    private void getOldRoute(Long groupId) {
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        Logger.log("GcmIntentService", "Childs Tag Confirm-->https://api.example/get-route-info?groupId="+groupId);
        // ApiClient.post is called with METHOD_GET, so no body is sent.
        apiClient.post("https://api.example/get-route-info?groupId="+groupId, null, ApiClient.METHOD_GET, (apiResponse) -> {
            if (mActivity != null) {
                if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(apiResponse.body);
                        Logger.log("Route Data", "-->" + jsonObject);
                        // Only a body whose status equals "SUCCESS" fills the screen. On any
                        // status-100 reply the dialog is dismissed, whether or not the body parses
                        // or is usable.
                        if (jsonObject.has("status") && jsonObject.get("status").equals("SUCCESS")) {
                            if (jsonObject.has("payLoad")) {
                                if (jsonObject.get("payLoad") != null) {
                                    // getJSONArray throws when payLoad is not an array; the catch
                                    // below prints it and dismisses the dialog.
                                    JSONArray objects = jsonObject.getJSONArray("payLoad");
                                    Logger.log("Route AAAAA", "-->" + objects.length());
                                    Integer i = 0;

                                    // First entry is the starting point, last entry the school location
                                    JSONObject starting_object = objects.getJSONObject(i);
                                    if (starting_object.has("latitude")) {
                                        // A coordinate of 0 counts as unset, so the field keeps
                                        // its old value.
                                        if (starting_object.getDouble("latitude") != 0) {
                                            startLatitude = starting_object.getDouble("latitude");
                                        }
                                    }
                                    if (starting_object.has("longitude")) {
                                        if (starting_object.getDouble("longitude") != 0) {
                                            startLongitude = starting_object.getDouble("longitude");
                                            // The start tick is shown only from the longitude
                                            // branch, so it stays hidden when only latitude is
                                            // present.
                                            tvStartLocation.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // The last entry gives the end point.
                                    JSONObject ending_object = objects.getJSONObject(objects.length() - 1);
                                    if (ending_object.has("latitude")) {
                                        if (ending_object.getDouble("latitude") != 0) {
                                            schoolLatitude = ending_object.getDouble("latitude");
                                        }
                                    }
                                    if (ending_object.has("longitude")) {
                                        if (ending_object.getDouble("longitude") != 0) {
                                            schoolLongitude = ending_object.getDouble("longitude");
                                            tvSchoolLocation.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // Only the entries between the first and the last become
                                    // stops; with four entries, index 0 is the start, 1 and 2 are
                                    // stops and 3 is the end.
                                    for (i = 1; i < objects.length() - 1; i++) {
                                        RouteElement routeElement=new RouteElement();
                                        JSONObject object = objects.getJSONObject(i);
                                        if (object.has("latitude")) {
                                            if (object.getDouble("latitude") != 0) {
                                                routeElement.setLatitude(object.getDouble("latitude"));
                                            }
                                        }
                                        if (object.has("longitude")) {
                                            if (object.getDouble("longitude") != 0) {
                                                routeElement.setLongitude(object.getDouble("longitude"));
                                            }
                                        }
                                        if (object.has("position")) {
                                            // The loaded position is stored on the element, but
                                            // the send handler numbers stops from list order.
                                            if (object.getInt("position") != 0) {
                                                routeElement.setPosition(object.getInt("position"));
                                            }
                                        }
                                        if (object.has("stopName")) {
                                            // The name is set only when the entry has a stopName
                                            // key.
                                            if (object.getString("stopName") != null) {
                                                routeElement.setStopName(object.getString("stopName"));
                                            }
                                        }
                                        // Loaded stops are appended after anything already in the
                                        // list.
                                        routeElementArrayList.add(routeElement);
                                        Logger.log("GDRoute-->", "Points--->" + object);
                                    }
                                    // The adapter may not be attached yet, so it is checked before
                                    // being notified.
                                    if (routeStopsAdapter != null) {
                                        routeStopsAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        // Reached for every body that parses, whether or not its status was
                        // "SUCCESS", so the dialog closes in both cases.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
                // A FAILURE status from the client also closes the dialog.
                if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used; the request code picks whether the Address becomes the
        // pending stop (112), the start (113) or the end (114) point.
        if (resultCode == Activity.RESULT_OK && requestCode==112) {
            Log.e("LocData-->", "-->" + data.getExtras());
            // The picker returns an android.location.Address under the "Message" extra.
            Address address = data.getExtras().getParcelable("Message");
            latitude = address.getLatitude();
            longitude = address.getLongitude();
            tvLocationSet.setVisibility(View.VISIBLE);
        }else{
            if (resultCode == Activity.RESULT_OK && requestCode==113) {
                Log.e("LocData-->", "-->" + data.getExtras());
                Address address = data.getExtras().getParcelable("Message");
                startLatitude = address.getLatitude();
                startLongitude = address.getLongitude();
                tvStartLocation.setVisibility(View.VISIBLE);
            }else{
                if (resultCode == Activity.RESULT_OK && requestCode == 114) {
                    Log.e("LocData-->", "-->" + data.getExtras());
                    Address address = data.getExtras().getParcelable("Message");
                    schoolLatitude = address.getLatitude();
                    schoolLongitude = address.getLongitude();
                    tvSchoolLocation.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Closes the dialog if it is still showing so its window does not outlive the fragment, then
     * clears mActivity so the pending callbacks skip their work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        mActivity = null;
    }

    /**
     * Shows routeElementArrayList from the enclosing fragment, one row per intermediate stop,
     * numbered from 1.
     */
    final class RouteStopsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_route_dynamic_row, parent, false);
            return new RouteStopViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are bound straight from the shared list, so the row position equals the list
            // index.
            RouteElement routeElement = routeElementArrayList.get(position);
            RouteStopViewHolder viewHolder = (RouteStopViewHolder) holder;

            // Tapping a non-empty stop name opens the rename dialog; an empty name gets no click
            // listener, so it cannot be renamed.
            if (!TextUtils.isEmpty(routeElement.getStopName())) {
                viewHolder.stopNameView.setText(routeElement.getStopName());
                viewHolder.stopNameView.setOnClickListener((v) -> {
                    getOuterFragment().updateStopName(position);
                });
            } else {
                viewHolder.stopNameView.setText("");
                viewHolder.stopNameView.setOnClickListener(null);
            }
            // Row numbers are 1-based, matching the 1-based before-position typed in beforeValue.
            viewHolder.countView.setText(String.valueOf(position + 1));

            // position is the index captured at bind time; notifyDataSetChanged rebinds every row,
            // so the remaining rows get fresh indexes after a removal.
            viewHolder.removeView.setOnClickListener((v -> {
                // Skips the removal when the index is no longer inside the list.
                if (position < getOuterFragment().routeElementArrayList.size()) {
                    getOuterFragment().routeElementArrayList.remove(position);
                    notifyDataSetChanged();
                }
            }));

            viewHolder.locationView.setOnClickListener(v -> {
                // Opens the stop's own coordinates on a map, titled with its stop name.
                AppUtils3.showLocationOnMap(getOuterFragment().mActivity, routeElement.getLatitude(), routeElement.getLongitude(), routeElement.getStopName());
            });

            // Empty handlers consume taps and long presses on the row, and the long press reports
            // itself as handled.
            viewHolder.itemView.setOnClickListener(v -> {
            });

            viewHolder.itemView.setOnLongClickListener(v -> {
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return routeElementArrayList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Holds the four row views and gives the remove and location icons the icon font.
         */
        final class RouteStopViewHolder extends RecyclerView.ViewHolder {
            public CustomFontTextView stopNameView, locationView, removeView, countView;

            public RouteStopViewHolder(View itemView) {
                super(itemView);
                stopNameView = itemView.findViewById(R.id.etDynamic);
                locationView = itemView.findViewById(R.id.showLocationTV);
                removeView = itemView.findViewById(R.id.tvIconRemove);
                countView = itemView.findViewById(R.id.tvCount);
                // Uses the outer fragment's mActivity to load the font.
                removeView.setTypeface(AppUtils.loadIconFont(mActivity));
                locationView.setTypeface(AppUtils.loadIconFont(mActivity));
            }
        }

        /**
         * Gives the row lambdas access to the fragment's list, its activity and updateStopName.
         */
        final AddRouteAndStopsFragment getOuterFragment() {
            return AddRouteAndStopsFragment.this;
        }
    }

    /**
     * Shows a long snackbar on the activity's content view with the primary dark background and
     * white text; it needs mActivity to be non-null.
     */
    final void showSnackBar(final String message) {
        Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.primaryColorDark));
        ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.white, null));
        snackbar.show();
    }

    /**
     * Opens a dialog prefilled with the stop's current name, and the update button writes the new
     * name back into the same RouteElement object.
     */
    private void updateStopName(int position){
        // The position is checked against the list size before the stop is read.
        if (position < routeElementArrayList.size()) {
            final RouteElement routeElement = routeElementArrayList.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.show();
            final CustomFontEditText editText = dialogView.findViewById(R.id.editTextUpdate);
            editText.setText(routeElement.getStopName());
            CustomFontButton updateButton = dialogView.findViewById(R.id.btnUpdate);
            updateButton.setOnClickListener(v -> {
                // Empty text leaves the name unchanged, and the dialog closes either way; the new
                // name is stored untrimmed, unlike the add-stop path.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    routeElement.setStopName(editText.getText().toString());
                    routeStopsAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            });
        }
    }
}
