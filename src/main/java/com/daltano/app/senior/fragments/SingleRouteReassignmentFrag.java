/*
 * Lists the members available for the meeting in the "businessModel" argument and reassigns the
 * route to the member the user taps. onCreateView attaches the adapter and starts the parent-list
 * request. Its response replaces the shared groupMembers list, which CardAdapter reads for both
 * the item count and binding. A tap posts the meeting, route, parent and member ids to the
 * change-route-member endpoint, and a "SUCCESS" status ends the activity with RESULT_OK. Each
 * network callback checks mActivity before touching the UI.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.model.BusinessModel;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleRouteReassignmentFrag extends CustomFragment {


    AppCompatActivity mActivity;
    /**
     * Shared between the response parser, which rebuilds it, and CardAdapter, which reads it; the
     * adapter is notified after each rebuild.
     */
    ArrayList<GroupMember> groupMembers = new ArrayList<>();

    CardAdapter cardAdapter;
    BusinessModel businessModel;

    public SingleRouteReassignmentFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rsa_history_frag, container, false);

        RecyclerView rcv_rsa_history = view.findViewById(R.id.rcv_rsa_history);
        mActivity = (AppCompatActivity) getActivity();

        if (getArguments() != null) {
            // businessModel stays null without arguments, and both requests call its getters
            // directly, so the argument must be supplied.
            businessModel = (BusinessModel) getArguments().get("businessModel");
        }

        cardAdapter = new CardAdapter();
        rcv_rsa_history.setAdapter(cardAdapter);

        getGroupMemberList();
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * The request body looks like {"type":"parentList","meetingId":<meeting id>,"parentId":<stored
     * parent id>}. A SUCCESS with a body refills the list, FAILURE shows the server's message, and
     * any other status or a null response shows the generic error string.
     */
    public void getGroupMemberList() {
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "parentList");
            jsonObject.put("meetingId", businessModel.getMeetingId());
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://tracker.example/parent-list", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                if (mActivity != null) {
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (apiResponse.body != null) {
                            checkJsonAndFillAdapter(apiResponse.body);
                            notifyDataSetChanged();
                        }
                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The payload maps member ids to names: {"payLoad":{"17":"Asha","23":"Ravi"}} yields member 17
     * "Asha" and member 23 "Ravi". The list is cleared first, so a missing payload leaves it empty
     * and a JSON error partway through leaves only the members read so far. Keys must parse as
     * long values; Long.parseLong throws NumberFormatException, which this catch does not cover.
     */
    private void checkJsonAndFillAdapter(String body) {
        groupMembers.clear();
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.has("payLoad")) {
                JSONObject payLoad = jsonObject.getJSONObject("payLoad");
                JSONArray namesJsonArr = payLoad.names();
                // names() is null when the payload has no entries
                if (namesJsonArr != null) {
                    for (int i = 0; i < namesJsonArr.length(); i++) {
                        String id = namesJsonArr.getString(i);
                        GroupMember groupMember = new GroupMember();
                        groupMember.setMemberId(Long.parseLong(id));
                        groupMember.setName(payLoad.getString(id));
                        groupMembers.add(groupMember);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the options menu as well as the list. It dereferences mActivity, so callers check
     * mActivity first.
     */
    protected void notifyDataSetChanged() {
        mActivity.invalidateOptionsMenu();
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    private void sendDataToServer(final GroupMember member) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        // Taps outside the dialog cannot dismiss it while the request is pending.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("meetingId", businessModel.getMeetingId());
            jsonObject.put("routeId", businessModel.getRouteId());
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            jsonObject.put("memberId", member.getMemberId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        apiClient.post("https://tracker.example/change-route-member", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse apiResponse) {
                if (mActivity != null) {
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        try {
                            JSONObject jsonObject = new JSONObject(apiResponse.body);
                            // On a "SUCCESS" status the dialog is dismissed before finishing, and
                            // the early return skips the shared dismissal below.
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                AppUtils3.showToast(mActivity, "Successfully configured", Toast.LENGTH_SHORT);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                Intent intent = new Intent();
                                mActivity.setResult(Activity.RESULT_OK, intent);
                                mActivity.finish();
                                return;
                            }

                            // Any other status shows err.errorMessage when present; without it
                            // nothing is shown and the dialog just closes.
                            if (jsonObject.has("err")) {
                                JSONObject errJsonObject = jsonObject.getJSONObject("err");
                                if (errJsonObject.has("errorMessage")) {
                                    String errorMessage = errJsonObject.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                        AppUtils3.showToast(mActivity, getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT);
                    }
                    // Reached for every outcome except success, including a null response or an
                    // unrecognised status code, neither of which shows a message.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_textview_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // member is captured at bind time, and a refresh rebinds the row with a new listener,
            // so a tap sends the member currently shown in that row.
            final GroupMember member = groupMembers.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.label.setText(member.checkAndGetName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDataToServer(member);
                }
            });
        }

        @Override
        public int getItemCount() {
            return groupMembers.size();
        }

        final class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView label;

            public ItemViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.tv_item);
            }
        }
    }
}
