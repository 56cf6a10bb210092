/*
 * Lets a user assign each member of a group to one stop of the group's route and saves that
 * mapping. onCreateView reads groupId and starts a GET that fills routePointsList with way points
 * and parentUserArrayList with members, each member linked to the way point it already has, then
 * refreshes the list. Each row shows a member with a spinner whose first entry means no stop, and
 * choosing an entry writes the RouteElement straight into that member. The Done button regroups
 * member ids under their chosen way points and posts the whole route together with routeInfoIds as
 * received. A bad load reply closes the screen; the save reply closes it on success or on a
 * failure status.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.senior.model.GroupParents;
import com.daltano.app.senior.model.RouteElement;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignRouteToParent extends Fragment {
    /**
     * Stays null when no arguments were passed; Bundle.getLong gives 0 for a missing key, and both
     * cases skip the load below.
     */
    Long groupId;
    AppCompatActivity mActivity;
    ProgressDialog progressDialog;
    ArrayList<GroupParents> parentUserArrayList;
    private ArrayList<RouteElement> routePointsList;
    ParentRouteAdapter assignRouteAdapter;
    ListView listView;
    Button button;
    /**
     * Starts empty and is replaced by the array in the load reply; sendDataToServer posts it back
     * as it stands, so a save before the load finishes sends an empty array.
     */
    JSONArray routeInfoIds = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.assign_route_to_parent, container, false);
        mActivity = (AppCompatActivity) getActivity();
        button = v.findViewById(R.id.btnDoneLV);
        // Both lists are created once and afterwards only filled or read in place, because the
        // adapter keeps references to these same instances.
        parentUserArrayList = new ArrayList<GroupParents>();
        routePointsList = new ArrayList<>();
        if (getArguments() != null) {
            groupId = getArguments().getLong("groupId");
        }

        // When a load starts, only its reply handler dismisses this dialog; otherwise it is
        // dismissed right away.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading Route Details");
        progressDialog.show();
        if (groupId != null && groupId > 0) {
            getAssignedStopToPoint(groupId);
        } else {
            progressDialog.dismiss();
        }

        // creating the adapter
        assignRouteAdapter = new ParentRouteAdapter(mActivity, parentUserArrayList, routePointsList);

        //mapping adapter to listview
        listView = v.findViewById(R.id.list_view);
        listView.setAdapter(assignRouteAdapter);

        button.setOnClickListener(view -> {
            // The same dialog instance is reused for the save and dismissed by its reply handler.
            progressDialog.show();
            sendDataToServer();
        });
        return v;
    }

    /**
     * Way points are parsed before members on purpose: each member's wayPointId is resolved by
     * searching routePointsList, which must already be filled.
     */
    private void getAssignedStopToPoint(Long groupId) {
        final String url = "https://app.tracking.example/get-members-except-driver-and-admin?groupId=" + groupId;

        // loading the route stops and the group members with their assigned stop
        ApiClient.getInstance(mActivity)
            .post(url, null, ApiClient.METHOD_GET,  apiResponse -> {
                // Only status code 100 parses the body; -100 closes the screen with its message.
                // onDestroy nulls mActivity, so a reply arriving after destroy is ignored.
                if (mActivity != null && apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject json = new JSONObject(apiResponse.body);
                        // Only a "SUCCESS" body fills the lists. Any other body closes the screen
                        // with a message, so empty lists can't be saved.
                        if (json.has("status") && json.get("status").equals("SUCCESS") && json.has("payLoad") && json.get("payLoad") != null) {
                            JSONArray jsonArray;
                            JSONObject jsonObject;
                            JSONObject payload = json.getJSONObject("payLoad");
                            if (payload.has("wayPoints") && payload.getJSONArray("wayPoints") != null) {
                                jsonArray = payload.getJSONArray("wayPoints");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    RouteElement routeElement = new RouteElement();
                                    // A missing or non-positive position leaves the element's
                                    // position unset.
                                    if (jsonObject.has("position") &&  jsonObject.getInt("position") > 0) {
                                        routeElement.setPosition(jsonObject.getInt("position"));
                                    }
                                    if (jsonObject.has("routeInfoId")) {
                                        // optLong yields 0 when the value is not a number, so such
                                        // a way point is kept with id 0.
                                        routeElement.setId(jsonObject.optLong("routeInfoId"));
                                    }
                                    if (jsonObject.has("stopName") && jsonObject.getString("stopName") != null) {
                                        routeElement.setStopName(jsonObject.getString("stopName"));
                                    }

                                    // Every way point is kept, even without an id or name, so
                                    // spinner order follows payload order.
                                    routePointsList.add(routeElement);
                                }
                            }

                            if (payload.has("membersList") && payload.getJSONArray("membersList") != null) {
                                jsonArray = payload.getJSONArray("membersList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GroupParents parentUser = new GroupParents();
                                    jsonObject = jsonArray.getJSONObject(i);
                                    // A zero memberId leaves the member's parent id unset.
                                    if (jsonObject.has("memberId") && jsonObject.getLong("memberId") != 0L) {
                                        parentUser.setParentId(jsonObject.getLong("memberId"));
                                    }
                                    if (jsonObject.has("firstName") && jsonObject.getString("firstName") != null) {
                                        parentUser.setParentName(jsonObject.getString("firstName"));
                                    }
                                    if (jsonObject.has("wayPointId")) {
                                        // wayPointId is matched against way point positions, not
                                        // routeInfoId: a value of 3 picks the first stop whose
                                        // position is 3, while 0 or a value with no match leaves
                                        // the member on no stop.
                                        int defaultStopSelectedPosition = jsonObject.optInt("wayPointId");

                                        if (defaultStopSelectedPosition > 0) {
                                            RouteElement selectedRouteElement = getRouteElementAsPerId(defaultStopSelectedPosition);
                                            parentUser.setRouteElement(selectedRouteElement);
                                        }
                                    }

                                    parentUserArrayList.add(parentUser);
                                }
                            }

                            if (payload.has("routeInfoIds") && payload.getJSONArray("routeInfoIds") != null) {
                                routeInfoIds = payload.getJSONArray("routeInfoIds");
                            }

                            // The null check covers a reply delivered before onCreateView has
                            // built the adapter.
                            if (assignRouteAdapter != null) assignRouteAdapter.notifyDataSetChanged();
                        } else {
                            AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                            mActivity.finish();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    } catch (JSONException e) {
                        // A malformed body is treated like a non-SUCCESS body: generic message,
                        // then the screen closes.
                        e.printStackTrace();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                        mActivity.finish();
                    }
                } else if (mActivity != null && apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // A failure status shows the server's own message rather than the generic one.
                    AppUtils3.showToast(mActivity, apiResponse.message, Toast.LENGTH_SHORT);
                    mActivity.finish();
                }
    });
}

    /**
     * Linear search for the first way point whose position equals the given number; returns null
     * when none matches, and duplicate positions resolve to the earliest in payload order.
     */
    private RouteElement getRouteElementAsPerId(long defaultStopSelectedPosition) {
        for (RouteElement element : routePointsList){
            if (element.getPosition().intValue() == defaultStopSelectedPosition) {
                return  element;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // With mActivity null, every pending reply handler in this fragment skips its work.
        this.mActivity = null;
    }

    /**
     * Appends each member's id to the memberIds of the stop that member selected; members on no
     * stop are left out. Depends on the ids having been cleared first, which sendDataToServer
     * does.
     */
    private void createSendData() {
        for (GroupParents parentUser : parentUserArrayList) {
            if (parentUser.getRouteElement() != null) {
                parentUser.getRouteElement().addMemberId(parentUser.getParentId().longValue());
            }
        }
    }

    /**
     * Copies a stop's member ids into a JSON array, skipping null and non-positive ids; a stop
     * without members yields an empty array rather than null.
     */
    private JSONArray getMemberListForRoute(RouteElement routeElement) {JSONArray jsonArray = new JSONArray();
        if (!routeElement.getMemberIds().isEmpty()) {
            for (int i = 0; i < routeElement.getMemberIds().size(); i++) {
                Long memberId = (Long) routeElement.getMemberIds().get(i);
                if (memberId != null && memberId > 0) {
                    jsonArray.put(memberId);
                }
            }
        }
        return  jsonArray;
    }

    private void sendDataToServer() {
        // Clearing first makes a repeated Done tap rebuild the groups from the current spinner
        // choices instead of adding the same ids again.
        for (RouteElement routeElement : routePointsList) {
            routeElement.clearMemberIds();
        }
        createSendData();
        JSONArray jsonArrayToSend = new JSONArray();
        if (!routePointsList.isEmpty()) {
            // One entry per way point in load order. Example: stops at positions 1 and 2 with
            // members 7 and 9 both on the first give [{position 1, mappedMembers [7, 9]},
            // {position 2, mappedMembers []}].
            for (RouteElement routeElement : routePointsList) {
                JSONObject jsonObjectRoutePointsAdded = new JSONObject();
                try {
                    jsonObjectRoutePointsAdded.put("routeInfoId", routeElement.getId());
                    jsonObjectRoutePointsAdded.put("position", routeElement.getPosition());
                    jsonObjectRoutePointsAdded.put("mappedMembers", getMemberListForRoute(routeElement));
                    jsonArrayToSend.put(jsonObjectRoutePointsAdded);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }

        // Request shape: route entries, serviceType UPDATE, groupId and the routeInfoIds from the
        // load.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", jsonArrayToSend);
            jsonObject.put("serviceType", "UPDATE");
            jsonObject.put("groupId", groupId);
            jsonObject.put("routeInfoIds", routeInfoIds);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        ApiClient.getInstance(mActivity)
            .post("https://app.tracking.example/save-route-info", jsonObject,  apiResponse -> {
                if (mActivity != null && apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject answer = new JSONObject(apiResponse.body);
                        // The status is compared ignoring case; success closes the screen.
                        if (answer.has("status") && answer.getString("status").equalsIgnoreCase("SUCCESS") && mActivity != null) {
                            AppUtils3.showToast(mActivity, "Successfully configured", Toast.LENGTH_SHORT);
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            mActivity.finish();
                        } else {
                            // Any other body keeps the screen open, so the user can change choices
                            // and tap Done again.
                            AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                    if (mActivity != null) {
                        AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        mActivity.finish();
                    }
                }
            });
    }

    /**
     * Row adapter over the shared member list: one row per member, and item ids are list indexes.
     */
    final class ParentRouteAdapter extends BaseAdapter {
        private ArrayList<GroupParents> parentUsers;
        ArrayList<RouteElement> routePoints;

        // constructor taking the array that needs to be shown in listview
        public ParentRouteAdapter(Context context, ArrayList<GroupParents> parentUsers, ArrayList<RouteElement> pointsList) {
            this.parentUsers = parentUsers;
            this.routePoints = pointsList;
        }

        @Override
        public final int getCount() {
            return parentUsers.size();
        }

        @Override
        public final Object getItem(int index) {
            return parentUsers.get(index);
        }

        @Override
        public final long getItemId(int index) {
            return index;
        }

        @Override
        public final View getView(final int index, View view, ViewGroup viewGroup) {

            Log.d("TAG", "List Items->" + parentUsers.toString());

            final ItemHolder holder;

            // A new row gets a holder stored as its tag; a recycled row reuses the holder to skip
            // findViewById.
            if (view == null) {
                holder = new ItemHolder();
                view = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_assign_route_to_parent, viewGroup, false);
                holder.nameView = view.findViewById(R.id.tvParentName);
                holder.stopSpinner = view.findViewById(R.id.quantity_spinner_cart);
                view.setTag(holder);
            }
            else {
                holder = (ItemHolder) view.getTag();
            }

            final GroupParents parentUser = (GroupParents) parentUsers.get(index);
            holder.nameView.setText(parentUser.getParentName());
            // A fresh spinner adapter is built on every bind, so it always reflects the current
            // routePoints; its entries are offset by one against that list.
            BaseAdapter adapter = new BaseAdapter() {

                @Override
                public Object getItem(int i) {return null;}

                @Override
                public long getItemId(int i) {return 0;}

                // position 0 is "no stop", then the stops
                @Override
                public int getCount() {return routePoints.size() + 1;}

                @Override
                public View getView(int position, View childView, ViewGroup viewGroup) {
                    if (childView == null) {
                        childView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
                    }
                    // Example: with stops A and B, spinner positions 0, 1 and 2 show the no-stop
                    // label, A and B.
                    RouteElement routeElement = position == 0 ? null : routePoints.get(position - 1);
                    if (childView instanceof TextView) {
                        ((TextView) childView).setText(routeElement == null ? mActivity.getString(R.string.no_stop)
                                : TextUtils.isEmpty(routeElement.getStopName()) ? "" : routeElement.getStopName());
                    }
                    return childView;
                }
            };
            holder.stopSpinner.setAdapter(adapter);
            // The old listener must go before setSelection: a recycled row still holds the
            // listener of the member it showed before, and firing it would overwrite that other
            // member's choice.
            holder.stopSpinner.setOnItemSelectedListener(null);

            if (parentUser.getRouteElement() != null) {
                // indexOf gives -1 for an element not in the list, so the selection falls to 0,
                // the no-stop entry.
                int stopIndex = routePointsList.indexOf(parentUser.getRouteElement());
                holder.stopSpinner.setSelection(stopIndex + 1);
            } else {
                holder.stopSpinner.setSelection(0);
            }
            holder.stopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int selectedIndex, long id) {
                    // The choice is written into the member object itself, so it survives row
                    // recycling and is what createSendData reads on Done.
                    parentUser.setRouteElement(selectedIndex == 0 ? null : routePointsList.get(selectedIndex - 1));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            return view;
        }

        /**
         * Caches a row's name view and stop spinner.
         */
        final class ItemHolder {
            CustomFontTextView nameView;
            Spinner stopSpinner;
        }
    }
}
