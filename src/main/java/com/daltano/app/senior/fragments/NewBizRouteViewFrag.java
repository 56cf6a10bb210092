/*
 * Shows the saved route stops of one member for one day as a list, with an edit action that opens
 * a separate editing screen. onCreateView reads the member id, day and name from the arguments,
 * requests the stops from the server and builds the list. The server callback refills the shared
 * routeElements list, and the adapter reads that same list, so one notify call refreshes the
 * screen and the no-record view. When the edit screen returns RESULT_OK, the route is requested
 * again.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class NewBizRouteViewFrag extends CustomFragment {

    AppCompatActivity mActivity;
    View returnView;
    long memberId;
    /**
     * day is sent to the server as given and also shown as the day label; memName is only
     * displayed and passed on to the edit screen.
     */
    String day,memName;
    /**
     * RouteAdapter holds this same instance, so the list is cleared and refilled in place rather
     * than replaced, or the adapter would keep showing the old list.
     */
    ArrayList<RouteElement> routeElements = new ArrayList<>();
    RouteAdapter routeAdapter;
    RouteElement selectedRouteElement = null;
    JSONArray deleteArray = new JSONArray();

    boolean isElementAdded = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Passes the current member, day and name to the edit screen; the reload happens later, in
        // onActivityResult.
        if (itemId == R.id.item_edit) {
            goToNewBizRouteEditFrag(memberId,day,memName);
            return true;
        }
        // Returning false lets other handlers process items this fragment does not handle.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu( Menu menu) {
        super.onPrepareOptionsMenu( menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops items added by the activity or other fragments, so only edit_menu's
        // items show.
        menu.clear();
        menuInflater.inflate(R.menu.edit_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so a later onCreateView call returns
        // the same view without reloading the route or rebuilding the list.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.new_bizz_route_edit, container, false);
            mActivity = (AppCompatActivity) getActivity();
            boolean showMenu = true;
            if (getArguments() != null) {
                memberId = getArguments().getLong("memberId");
                day = getArguments().getString("day");
                memName = getArguments().getString("name");
                // A missing "showMenu" defaults to true; with no arguments at all the menu is
                // shown too, memberId stays 0, and day and memName stay null.
                showMenu = getArguments().getBoolean("showMenu", true);
            }
            setHasOptionsMenu(showMenu);
            TextView memberNameView = returnView.findViewById(R.id.tv_mem_name);

            memberNameView.setText(memName);

            TextView dayNameView = returnView.findViewById(R.id.tv_day_name);
            dayNameView.setText(day);

            // The request is asynchronous and its callback runs later; initRecyclerView below
            // builds the adapter over the same list the callback fills.
            getRouteList();

            initRecyclerView(returnView);
            View saveBtn = returnView.findViewById(R.id.tv_set);
            // The shared layout's save button is hidden because this screen only views the route.
            saveBtn.setVisibility(View.GONE);
        }
        return returnView;
    }

    private void initRecyclerView(View view) {
        RecyclerView rv = view.findViewById(R.id.rcv_attendance_report);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);

        routeAdapter = new RouteAdapter(routeElements);

        rv.setAdapter(routeAdapter);
    }

    public void getRouteList() {
        // The dialog cannot be closed by touching outside it; the callback dismisses it after
        // handling the response.
        ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getResources().getString(R.string.loading_message));
        pd.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("memberId", memberId);
            requestJson.put("type", "viewRoute");
            requestJson.put("day", day);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://app.example/parent-list", requestJson, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (!(mActivity == null)) {


                    // Three outcomes: SUCCESS with a body parses it, FAILURE shows the response's
                    // own message, and anything else, including a null response, shows the generic
                    // server error.
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                JSONObject responseJson = new JSONObject(response.body);

                                // When "status" is not SUCCESS (case ignored), an "err" object's
                                // errorMessage is shown; with neither, no message appears and
                                // checkJsonAndFillAdapter is not called, so the list keeps its
                                // contents.
                                if (responseJson.has("status") &&
                                        responseJson.getString("status").equalsIgnoreCase("SUCCESS")) {

                                    checkJsonAndFillAdapter(responseJson);

                                } else if (responseJson.has("err")) {

                                    JSONObject newObject = responseJson.getJSONObject("err");
                                    if (newObject.has("errorMessage")) {
                                        String errorMsg = newObject.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, errorMsg, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mActivity, R.string.server_wrong_message,Toast.LENGTH_SHORT).show();
                            }
                            // Runs after the try/catch, so the list and the empty view refresh
                            // even when parsing threw partway; the elements added before the
                            // exception stay in the list.
                            notifyDataSetChanged();
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message,Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message,Toast.LENGTH_SHORT).show();
                    }
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds routeElements from the "payLoad" array, one RouteElement per entry, in server
     * order. Because the list is cleared first, a response without "payLoad" leaves it empty and
     * the no-record layout appears. Fields missing from an entry keep RouteElement's defaults.
     */
    private void checkJsonAndFillAdapter(JSONObject responseJson) throws JSONException {
        routeElements.clear();
        if (responseJson.has("payLoad")) {
            JSONArray routArray = responseJson.getJSONArray("payLoad");
            for (int i = 0; i < routArray.length(); i++) {
                RouteElement element = new RouteElement();
                JSONObject object = routArray.getJSONObject(i);
                if (object.has("id")) {
                    // An id of 0, or a value optLong cannot read as a number (which yields 0),
                    // leaves the element's id unset.
                    if (object.optLong("id") != 0) {
                        element.setId(object.optLong("id"));
                    }
                }

                if (object.has("latitude")) {
                    element.setLatitude(object.optDouble("latitude"));
                }

                if (object.has("longitude")) {
                    element.setLongitude(object.optDouble("longitude"));
                }

                if (object.has("wayPointId")) {
                    // wayPointId is stored as the element's position, so wayPointId 3 gives
                    // position 3; the adapter still shows rows in list order, not by this value.
                    element.setPosition(object.optInt("wayPointId"));
                }

                if (object.has("meetingPlaceName")) {
                    // A JSON null is skipped, so the stop name keeps its default instead of being
                    // set from the null value.
                    if (!object.isNull("meetingPlaceName")) {
                        element.setStopName(object.getString("meetingPlaceName"));
                    }
                }

                if (object.has("meetingPlaceAddr")) {
                    if (!object.isNull("meetingPlaceAddr")) {
                        element.setAddress(object.getString("meetingPlaceAddr"));
                    }
                }

                routeElements.add(element);
            }
        }
    }

    /**
     * While no adapter exists, both the refresh and the empty-view check are skipped.
     */
    private void notifyDataSetChanged() {
        if (routeAdapter != null) {
            routeAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {
        View noRecordFoundLayout = returnView.findViewById(R.id.layout_no_record_found);
        if (routeElements.isEmpty()) {
            // show the view
            noRecordFoundLayout.setVisibility(View.VISIBLE);
        } else {
            noRecordFoundLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result reloads the route, including one from
        // the edit screen started with code 100.
        if (Activity.RESULT_OK == resultCode) {
            getRouteList();
        }
    }

    private void goToNewBizRouteEditFrag(long memberId, String day, String name) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        // CommonActivity is told which fragment to host by that fragment's simple class name under
        // "frag_name".
        intent.putExtra("frag_name", NewBizRouteEditFrag.class.getSimpleName());
        intent.putExtra("title", mActivity.getString(R.string.edit_meetings));
        intent.putExtra("memberId", memberId);
        intent.putExtra("name", name);
        intent.putExtra("day", day);
        startActivityForResult(intent, 100);
    }

    final class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<RouteElement> elements;

        public RouteAdapter(ArrayList<RouteElement> elements) {
            this.elements = elements;
        }

        @Override
        public final int getItemCount() {
            return elements.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View holderView = mActivity.getLayoutInflater().inflate(R.layout.item_new_biz_route_view, parent, false);
            RouteViewHolder yardViewHolder = new RouteViewHolder(holderView);
            return yardViewHolder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder yardViewHolder, int position) {
            RouteViewHolder routeViewHolder = (RouteViewHolder) yardViewHolder;

            RouteElement element = elements.get(position);

            routeViewHolder.routeNameView.setText(element.getStopName());

            // A new listener is set on each bind and captures this position's element, so a
            // recycled holder opens the map for the stop it shows now.
            routeViewHolder.mapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils3.showLocationOnMap(mActivity, element.getLatitude(),
                            element.getLongitude(), element.getStopName());
                }
            });
        }

        final class RouteViewHolder extends RecyclerView.ViewHolder {
            CustomFontTextView routeNameView, mapView;

            public RouteViewHolder(View view) {
                super(view);
                routeNameView = view.findViewById(R.id.tv_route_name);
                mapView = view.findViewById(R.id.tv_map);
            }
        }
    }
}
