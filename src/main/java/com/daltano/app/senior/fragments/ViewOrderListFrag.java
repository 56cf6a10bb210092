/*
 * Shows the orders of one meeting as a tappable list and opens the details of a chosen order. On
 * creation the fragment reads a BusinessModel from its arguments, attaches an adapter backed by
 * mList, and posts the parent id and meeting id to the order endpoint. The response callback
 * parses the JSON body into OrderModel objects, replaces mList and refreshes the adapter. Tapping
 * a row starts CommonActivity hosting ViewOrdersFrag with that order. Error messages from the
 * server reach the user as toasts.
 */
package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.BusinessModel;
import com.daltano.app.senior.model.OrderModel;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewOrderListFrag extends CustomFragment {

    AppCompatActivity mActivity;
    /**
     * Shared by the parsing code and the adapter; the adapter reads it by position, so every
     * change must be followed by notifyDataSetChanged for rows to match.
     */
    ArrayList<OrderModel> mList = new ArrayList<OrderModel>();
    ItemAdapter cardAdapter;

    BusinessModel businessModel;

    public ViewOrderListFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rsa_history_frag, container, false);

        RecyclerView grid = v.findViewById(R.id.rcv_rsa_history);

        mActivity = (AppCompatActivity) getActivity();
        // When no arguments are given, businessModel stays null, so getData throws a
        // NullPointerException while reading the meeting id; its catch block swallows it and no
        // request is sent.
        if(getArguments()!=null) {
            businessModel = (BusinessModel) getArguments().get("businessModel");
        }
        // The adapter is attached before the request goes out, so the refresh in the response
        // callback always reaches an adapter that is already on the list.
        cardAdapter = new ItemAdapter();
        grid.setAdapter(cardAdapter);

        getData();

        return v;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    // Requests the orders of the current meeting
    private void getData() {
        try {
            JSONObject reqObj = new JSONObject();
            reqObj.put("parentId", ChildPreferences.getInstance(getActivity()).getParentId());
            reqObj.put("meetingId", businessModel.getMeetingId());

            ApiClient client = ApiClient.getInstance(mActivity);
            client.post("https://api.example/get-meeting-order", reqObj, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse response) {
                    // Responses are handled only when an activity was captured in onCreateView,
                    // since both the toast and the menu refresh need it.
                    if (mActivity != null) {
                        // A null response or any status code other than SUCCESS or FAILURE is
                        // dropped without feedback.
                        if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            checkJsonAndFillAdapter(response.body);
                        } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                            Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void checkJsonAndFillAdapter(String jsonData){
        try{

            JSONObject response = new JSONObject(jsonData);
            // A body such as {"status":"SUCCESS","payLoad":[{...},{...}]} passes both checks,
            // because the status is compared ignoring case, and produces two rows.
            if (response.has("status")) {
                String status = response.getString("status");

                if (status != null && status.equalsIgnoreCase("success")) {

                    if (!response.has("payLoad") || !(response.getJSONArray("payLoad") instanceof JSONArray)) {

                    } else {

                        JSONArray jsonArray = response.getJSONArray("payLoad");
                        // An empty payLoad returns before the clear below, so any previously shown
                        // orders stay on screen.
                        if(jsonArray.length() <= 0){
                            return;
                        }

                        JSONObject jobj;

                        mList.clear();
                        for (int i=0; i<jsonArray.length(); i++){
                            jobj = jsonArray.getJSONObject(i);

                            OrderModel model = new OrderModel();
                            model.parseFromJson(jobj);
                            // mList is cleared before this loop, so each successful response
                            // replaces the list.
                            mList.add(model);
                        }

                        notifyDataSetChanged();
                    }
                } else if (response.has("err")) {
                    JSONObject errObj = response.getJSONObject("err");

                    String msg = errObj.getString("errorMessage");
                    String code = errObj.getString("errorCode");
                    if(!TextUtils.isEmpty(msg)){
                        AppUtils.showToast(mActivity, msg);
                    }
                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void notifyDataSetChanged(){
        // Asks the hosting activity to rebuild its options menu so it reflects the new list.
        mActivity.invalidateOptionsMenu();
        if (cardAdapter != null) {
            // Null only if this runs before onCreateView has built the adapter.
            cardAdapter.notifyDataSetChanged();
        }
    }

    final class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_textview_item, parent, false);
            RecyclerView.ViewHolder holder = new ItemViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The position comes straight from the list, so it is valid only while mList and
            // getItemCount agree.
            final OrderModel orderModel = mList.get(position);

            ItemViewHolder myholder = (ItemViewHolder) holder;
            myholder.textView.setText(orderModel.getOrderNo());

            // The listener captures the order bound at this moment, so a recycled row opens
            // whichever order it was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    goToViewOrdersFrag(orderModel);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        final class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;

            public ItemViewHolder(View view) {
                super(view);
                textView = view.findViewById(R.id.tv_item);
            }
        }
    }

    private void goToViewOrdersFrag(OrderModel order) {
        // CommonActivity chooses which fragment to host from the simple class name passed under
        // frag_name.
        Intent intent = new Intent(mActivity,
                CommonActivity.class);
        intent.putExtra("frag_name",
                ViewOrdersFrag.class.getSimpleName());

        // An order whose number is null or empty gets the fixed title "Order Details".
        String title = TextUtils.isEmpty(order.getOrderNo()) ? "Order Details" : order.getOrderNo();
        intent.putExtra("title", title);

        intent.putExtra("orderModel", order);

        // Started for a result with request code 100.
        startActivityForResult(intent,
                100);

    }
}
