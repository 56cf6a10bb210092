/*
 * Searches the server for groups by a typed query and a chosen type (eway, purchase or invoice),
 * shows the matching group names in a list, and returns the tapped group's id to the host activity
 * as its result. A search starts from the keyboard's Enter or Done action or from the go button,
 * and `getGroupList` posts the parent id, query and type. A success response is parsed by
 * `createGroupList` and `convertGroupJsonArrayToList` into `grpList`. `CardAdapter` holds that
 * same list object, so the parsed rows appear once the adapter is notified. `onDestroy` nulls
 * `mActivity`, and the response callback checks it before touching the UI.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupTimeSettingModel;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupFragment extends CustomFragment {

    AppCompatActivity mActivity;
    View returnView;
    /**
     * Boxed Long, so it stays null when the fragment was created without arguments.
     */
    Long parId;
    /**
     * Shared by reference with `CardAdapter`; it is cleared and refilled in place, never replaced,
     * so the adapter always renders the current contents.
     */
    private List<GroupInfo> grpList = new ArrayList<>();
    CardAdapter ca;
    enum SearchType{EWAY,PURCHASE,INVOICE}
    /**
     * Starts as EWAY to match the default radio choice; the enum name (e.g. "PURCHASE") is sent as
     * the request's type.
     */
    private SearchType searchtype = SearchType.EWAY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and wired only once, and later calls return the cached view, so
        // listeners and the adapter are not attached twice when the fragment's view is recreated.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.search_group, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if(getArguments() != null){
                parId = getArguments().getLong("parentId");
            }
            final EditText text = returnView.findViewById(R.id.et_search);
            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Fires on a hardware Enter key event or on the soft keyboard's Done action;
                    // blank input is ignored so no empty search is posted.
                    if(((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE))){
                        if(!TextUtils.isEmpty(textView.getText())) {
                            getGroupList(textView.getText().toString().trim());
                        }
                    }
                    // Returning false leaves the default editor handling in place, for example
                    // closing the keyboard on Done.
                    return false;
                }
            });
            returnView.findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!TextUtils.isEmpty(text.getText())) {
                        getGroupList(text.getText().toString().trim());
                    }
                }
            });
            RadioGroup rg_type = returnView.findViewById(R.id.rg_groupType);
            rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    if(id == R.id.rb_eway){
                        searchtype = SearchType.EWAY;
                    }else if(id == R.id.rb_purchase){
                        searchtype = SearchType.PURCHASE;
                    }else{
                        searchtype = SearchType.INVOICE;
                    }
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView rcvGroup = returnView.findViewById(R.id.rcv_group);
            rcvGroup.setLayoutManager(layoutManager);
            ca = new CardAdapter(grpList);
            rcvGroup.setAdapter(ca);
        }
        return returnView;
    }

    /**
     * Hides the keyboard first so the results are not covered. Without a network connection it
     * shows an alert and sends nothing.
     */
    public void getGroupList(String searchQuery){

        ViewUtils.hideKeyboard(returnView);
        if(!ConnectivityReceiver.isNetworkAvailable(mActivity)){
            AppUtils3.showInternetAlert(mActivity);
            return;
        }
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject grpObj = new JSONObject();
        try {
            grpObj.put("parentId", parId);
            grpObj.put("searchQuery", searchQuery);
            grpObj.put("type", searchtype.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post("https://app.service.example/eway/search", grpObj, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // The response can arrive after `onDestroy` has nulled `mActivity`, and this check
                // stops it from creating toasts or touching views for a dead fragment.
                if(mActivity == null){
                    return;
                }

                // A null response or a status other than SUCCESS or FAILURE is dropped with no
                // feedback, and the list keeps its previous results.
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    Logger.logResponse("SearchGroupFragment");
                    createGroupList(response.body);
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void notifyDataSetChanged(){
        if(ca != null){
            ca.notifyDataSetChanged();
        }
    }

    /**
     * Clears the old results before parsing, so a response whose status is not "success"
     * (case-insensitive) or lacks payLoad leaves an empty list.
     */
    private void createGroupList(String response) {

        grpList.clear();
        try {
            JSONObject jsonResponse = new JSONObject(response);
            if ((jsonResponse.has("status") && jsonResponse.getString("status").equalsIgnoreCase("success")) &&
                    jsonResponse.has("payLoad")) {
                JSONObject payLoadObj = jsonResponse.getJSONObject("payLoad");
                JSONArray jsonArray = payLoadObj.getJSONArray("groupList");
                convertGroupJsonArrayToList(jsonArray);
            }
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs after the early return and after a JSONException, so the adapter is refreshed
            // in every case. On a parse error part way through the array, the groups already added
            // stay visible.
            notifyDataSetChanged();
        }
        return ;
    }

    /**
     * Each key is optional: a missing field leaves that GroupInfo property at its default. A
     * present but non-numeric id yields 0 through `optLong`. A non-string name throws and stops
     * the loop.
     */
    private void convertGroupJsonArrayToList(JSONArray jsonArray) throws JSONException {

        if(jsonArray != null && jsonArray.length()>0)
        {
            for(int i = 0 ; i < jsonArray.length(); i++){
                GroupInfo groupInfo = new GroupInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.has("groupName")) {
                    groupInfo.setGroupName(jsonObject.getString("groupName"));
                }

                if (jsonObject.has("groupId")) {
                    groupInfo.setGroupId(jsonObject.optLong("groupId"));
                }

                if (jsonObject.has("groupAdminId")) {
                    groupInfo.setAdminId(jsonObject.optLong("groupAdminId"));
                }

                if (jsonObject.has("adminName")) {
                    groupInfo.setAdminName(jsonObject.getString("adminName"));
                }

                if (jsonObject.has("timeZoneId")) {
                    groupInfo.setTimeZoneId(jsonObject.getString("timeZoneId"));
                }

                if (jsonObject.has("groupType")) {
                    groupInfo.setGroupType(jsonObject.getString("groupType"));
                }

                if (jsonObject.has("configList")) {
                    JSONArray configArray = jsonObject.getJSONArray("configList");
                    // An empty configList leaves the group's config list unset rather than setting
                    // an empty list.
                    if (configArray.length() > 0) {
                        ArrayList<GroupTimeSettingModel> configList = new ArrayList<>();
                        for (int ii = 0; ii < configArray.length(); ii++) {
                            JSONObject configJson = configArray.getJSONObject(ii);
                            GroupTimeSettingModel configModel = new GroupTimeSettingModel();
                            if(configJson.has("configId")){
                                configModel.setConfigId(configJson.optLong("configId"));
                            }
                            if(configJson.has("startTime")){
                                configModel.setStartTime(configJson.optLong("startTime"));
                            }
                            if(configJson.has("endTime")){
                                configModel.setEndTime(configJson.optLong("endTime"));
                            }

                            if(configJson.has("days")){
                                configModel.setDays(configJson.getString("days"));
                            }
                            // The display text is built from the fields set just above, so it must
                            // come after them. It uses `mActivity`, which this path only reaches
                            // while the activity is still attached.
                            configModel.setDisplayString(AppUtils.formatTimeSettingText(configModel, mActivity));
                            configList.add(configModel);
                        }
                        groupInfo.setConfigList(configList);
                    }
                }

                if(jsonObject.has("createdTime")){
                    groupInfo.setCreatedTime(jsonObject.optLong("createdTime"));
                }

                // `save()` is called on every parsed group before it is added for display, so each
                // search result is saved as well as shown.
                groupInfo.save();
                grpList.add(groupInfo);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard before `mActivity` is nulled; the response callbacks rely on that
        // null to skip late results.
        ViewUtils.hideKeyboard(returnView);
        mActivity = null;
    }

    final class CardAdapter extends RecyclerView.Adapter {

        private List<GroupInfo> items;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public MyViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.tv_item);
            }
        }

        public CardAdapter(List<GroupInfo> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.simple_textview_item2, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            final GroupInfo groupInfo = items.get(position);
            // An empty name still gets setText(""), so a recycled row does not keep the previous
            // group's title.
            if (!TextUtils.isEmpty(groupInfo.getGroupName())) {
                myViewHolder.titleView.setText(groupInfo.getGroupName());
            } else {
                myViewHolder.titleView.setText("");
            }

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen group's id goes back as "selectedGrpId" with RESULT_OK, and the
                    // host activity is finished, so one tap ends the search screen.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("selectedGrpId", groupInfo.getGroupId());
                    mActivity.setResult(Activity.RESULT_OK, returnIntent);
                    mActivity.finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
