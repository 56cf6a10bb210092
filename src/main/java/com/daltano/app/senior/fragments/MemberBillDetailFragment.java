/*
 * Loads one member's bill details and shows them as a list: the member id is posted, the reply's
 * payload becomes one header row followed by one row per bill entry, and each row's buttons either
 * mark the entry delivered at once or first open a signature screen. mList and headers are shared
 * with the adapter and are cleared and refilled in place, then the adapter is notified, so the
 * adapter never receives new list objects. A row's click handler sets selectedItem before the send
 * method runs or the signature screen opens, and the signature result comes back through
 * onActivityResult. A local broadcast receiver, registered from onResume to onPause, reloads the
 * list when a check-in message arrives.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.model.SearchData;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the bill list; it owns the data lists that its inner adapter reads by
 * reference.
 */
public class MemberBillDetailFragment extends CustomFragment {

    /**
     * Set in onCreateView and set to null in onDestroy; the network callbacks test it for null so
     * replies that arrive after destruction are dropped.
     */
    AppCompatActivity mActivity;
    /**
     * Cached root view, so a repeated onCreateView reuses it and skips inflating, reading
     * arguments and reloading.
     */
    View returnView;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    /**
     * Both come from the fragment arguments; selfInfo, when present, supplies driverMemberId in
     * the check-in request.
     */
    GroupMember memberInfo, selfInfo;
    /**
     * Rows in display order: the header row first, then the bill entries.
     */
    ArrayList<SearchData> mList = new ArrayList<>();
    /**
     * Indexes into mList that render as header rows; with one payload this holds just [0].
     */
    ArrayList<Integer> headers = new ArrayList<>();
    MemberBillDetailAdapter adapter = null;
    /**
     * The bill row whose button was tapped last; the send method reads its fields, and
     * onActivityResult clears it.
     */
    SearchData selectedItem;
    /**
     * Read with getLong, so a missing "parentId" or "groupId" argument yields 0.
     */
    long parId, grpId;

    public MemberBillDetailFragment() {

    }

    /**
     * Does all setup only on the first call, while returnView is still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(returnView == null) {
            returnView = inflater.inflate(R.layout.search_detail_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if(getArguments() != null){
                memberInfo = (GroupMember) getArguments().get("memberInfo");
                parId = getArguments().getLong("parentId");
                grpId = getArguments().getLong("groupId");
                selfInfo = (GroupMember) getArguments().get("selfInfo");
            }

            View shareBtn = returnView.findViewById(R.id.btn_share);
            // The share button is hidden when there is no member or when the member's parent id
            // equals the stored parent id; the click listener is attached either way.
            if(memberInfo == null || ChildPreferences.getInstance(mActivity).getParentId() == memberInfo.getParentId())
                shareBtn.setVisibility(View.GONE);
            shareBtn.setOnClickListener(v -> callCustomShareUrl());

            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mActivity);
            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView rv = returnView.findViewById(R.id.rcv_search_detail_group);
            rv.setLayoutManager(mLinearLayoutManager);
            // The adapter gets the same list instances the parsing code fills, so refreshing only
            // needs notifyDataSetChanged.
            adapter = new MemberBillDetailAdapter(headers, mList);
            rv.setAdapter(adapter);

            getData();
        }
        return returnView;
    }

    /**
     * Opens CommonActivity hosting ShareMyLocationFragment, chosen by its simple class name, with
     * request code 100; onActivityResult only acts on 672, so this result only clears
     * selectedItem.
     */
    private void callCustomShareUrl() {
        Intent intentCmn = new Intent(mActivity, CommonActivity.class);
        if(memberInfo != null)
            intentCmn.putExtra("memberId", memberInfo.getMemberId());
        intentCmn.putExtra("frag_name", ShareMyLocationFragment.class.getSimpleName());
        intentCmn.putExtra("url", "https://app.fleet-portal.example/driver-live-location-link");
        intentCmn.putExtra("title", getResources().getString(R.string.share_driver_live_location));
        startActivityForResult(intentCmn, 100);
    }

    /**
     * When offline it shows an alert and returns, leaving the current rows unchanged.
     */
    public void getData(){
        ViewUtils.hideKeyboard(returnView);
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jObj = new JSONObject();
        // A JSONException here is only logged, so the request would still go out without memberId.
        try {
            jObj.put("memberId", memberInfo.getMemberId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.post("https://app.fleet-portal.example/eway/member-bill-details", jObj, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // The callback may run after onDestroy has set mActivity to null, and every step
                // below needs it.
                if(mActivity == null){
                    return;
                }
                // SUCCESS parses the body and FAILURE shows the message; a null response or any
                // other status code does nothing.
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    checkAndHandleJson(response.body);
                }else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Null-safe because a reply can only update the adapter once onCreateView has built it.
     */
    private void notifyDataSetChanged(){
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Both lists are cleared before parsing, so each reply replaces the rows instead of appending
     * to them; the status is compared without regard to case.
     */
    private void checkAndHandleJson(String body) {
        headers.clear();
        mList.clear();
        try {
            JSONObject jsonData = new JSONObject(body);
            if(jsonData.has("status") && jsonData.getString("status").equalsIgnoreCase("success")){
                if(jsonData.has("payLoad")){
                    checkJson(jsonData.getJSONObject("payLoad"));
                    notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the header row from the payload; any field that is missing or JSON null is left unset
     * on the SearchData.
     */
    private void checkJson(JSONObject object) throws JSONException {
        SearchData data = new SearchData();
        if (!object.isNull("firstName"))
            data.setName(object.getString("firstName"));

        if (!object.isNull("mobileNo"))
            data.setNumber(object.getString("mobileNo"));
        if (!object.isNull("checkedInInfo"))
            data.setStatus(object.getString("checkedInInfo"));
        if (!object.isNull("polyLine"))
            data.setTimePolyUrl(object.getString("polyLine"));
        // The header's index is recorded before it is added, so the stored value equals its list
        // position (0 after the clear).
        headers.add(mList.size());
        mList.add(data);
        // Bill entries are appended after the header, so they take the following positions.
        if (!object.isNull("ewayInfoList")) {
            convertGroupJsonArrayToList(object.getJSONArray("ewayInfoList"));
        }
    }

    /**
     * Adds one row per array element, in order, and none to headers, so all of them render as
     * TYPE_ITEM. Example: three entries give mList size 4, headers [0], and item rows at positions
     * 1 to 3.
     */
    private void convertGroupJsonArrayToList(JSONArray grpjArr) throws JSONException {
        if (grpjArr == null || grpjArr.length() <= 0) {
            return;
        }
        for (int i = 0; i < grpjArr.length(); i++) {
            SearchData data = new SearchData();
            JSONObject jObj = grpjArr.getJSONObject(i);

            if (!jObj.isNull("billNumber"))
                data.setEwayNo(jObj.getString("billNumber"));
            // optLong returns 0 instead of throwing when the value cannot be read as a number.
            if (!jObj.isNull("ewayId"))
                data.setEwayId(jObj.optLong("ewayId"));
            if (!jObj.isNull("barcodeNumber"))
                data.setBarcode(jObj.getString("barcodeNumber"));
            if (!jObj.isNull("firstName"))
                data.setName(jObj.getString("firstName"));
            if (!jObj.isNull("mobileNo"))
                data.setNumber(jObj.getString("mobileNo"));
            if (!jObj.isNull("productName"))
                data.setProductName(jObj.getString("productName"));
            if (!jObj.isNull("purchaseId"))
                data.setPurchase(jObj.getString("purchaseId"));
            if (!jObj.isNull("supplierEmail"))
                data.setSupplierEmail(jObj.getString("supplierEmail"));
            if (!jObj.isNull("supplierMobile"))
                data.setSupplierMobile(jObj.getString("supplierMobile"));

            // checkInType decides in onBindViewHolder whether the row's buttons are disabled.
            if (!jObj.isNull("checkInType"))
                data.setCheckInType(jObj.getString("checkInType"));

            mList.add(data);
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume, so the receiver only runs while
     * the fragment is resumed.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver,
                new IntentFilter("my-event"));
        super.onResume();
    }

    /**
     * Acts only on a "my-event" broadcast with check_in true and a non-empty errorMessage: it
     * shows the message, reloads the list, and plays the default ringtone when errCode is ERR08
     * (case-insensitive).
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String action = intent.getAction();
            if(action.equals("my-event")){
                boolean checkIn = intent.getBooleanExtra("check_in", false);

                if(checkIn) {
                    String msg = intent.getStringExtra("errorMessage");
                    String errCode = intent.getStringExtra("errCode");
                    if(!TextUtils.isEmpty(msg)){
                        AppUtils3.showToast(mActivity, msg, Toast.LENGTH_LONG);
                        getData();
                        if(!TextUtils.isEmpty(errCode) && errCode.equalsIgnoreCase("ERR08"))
                            AppUtils.playDefaultRingtone(mActivity);
                    }
                }
            }
        }
    };

    /**
     * Clearing mActivity makes pending network callbacks return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewUtils.hideKeyboard(returnView);
        mActivity = null;
    }

    /**
     * Request code 672 is the one onActivityResult matches to send a signed check-in.
     */
    private void goToSignatureFragment(long parentId) {
        Intent intentCmn = new Intent(mActivity, CommonActivity.class);
        intentCmn.putExtra("frag_name", SignatureFragment.class.getSimpleName());
        intentCmn.putExtra("title", getResources().getString(R.string.save_signature));
        intentCmn.putExtra("parentId", parentId);
        startActivityForResult(intentCmn, 672);
    }

    /**
     * A signed check-in is sent only for request 672 with RESULT_OK, non-null data and a member
     * set, and only when both fileName and fileKey are non-empty; otherwise a toast asks the user
     * to try again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(memberInfo != null) {
            if (requestCode == 672 && resultCode == Activity.RESULT_OK && data != null) {
                String fileKey = data.getStringExtra("fileKey");
                String fileName = data.getStringExtra("fileName");

                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileKey))
                    sendTransactionCompleteCheckInDataToServer(fileName, fileKey);
                else
                    AppUtils3.showToast(mActivity, "Signature capture failed. Please try again", Toast.LENGTH_LONG);
            }
        }
        // The send method has already read selectedItem synchronously by this point, so clearing
        // it after any result, including a cancel, forces the next tap to choose a row again.
        selectedItem = null;
    }

    /**
     * Builds the check-in request from the arguments, the member, the last known location and the
     * selected row, marking it TRANSACTION_COMPLETED. The deliver button calls it with null
     * fileName and fileKey; JSONObject.put with a null value removes the key, so those two fields
     * are left out of the request.
     */
    private void sendTransactionCompleteCheckInDataToServer(String fileName, String fileKey){
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }

        final JSONObject memobject = new JSONObject();
        try {
            memobject.put("parentId", parId);
            memobject.put("groupId", grpId);
            if(selfInfo != null)
                memobject.put("driverMemberId", selfInfo.getMemberId());

            memobject.put("memberlist", memberInfo.getMemberId());
            // Latitude and longitude are sent only when a last location exists; otherwise both
            // keys are absent.
            if (LocationTracker2.lastLog != null) {
                memobject.put("latitude", LocationTracker2.lastLog.getLatitude());
                memobject.put("longitude", LocationTracker2.lastLog.getLongitude());
            }
            memobject.put("billNumber", selectedItem.getEwayNo());
            memobject.put("barcodeNumber", selectedItem.getBarcode());
            memobject.put("supplierEmail", selectedItem.getSupplierEmail());
            memobject.put("purchaseId", selectedItem.getPurchase());
            memobject.put("supplierMobile", selectedItem.getSupplierMobile());
            memobject.put("ewayId", selectedItem.getEwayId());
            memobject.put("productName", selectedItem.getProductName());
            memobject.put("addressType", AppConstants.CheckInStatus.TRANSACTION_COMPLETED.toString());
            memobject.put("fileName", fileName);
            // Check-in time is the device clock in epoch milliseconds.
            memobject.put("checkInTime", System.currentTimeMillis());
            memobject.put("fileKey", fileKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A non-cancelable dialog blocks further taps until the reply arrives, and it is dismissed
        // at the end of the callback.
        final ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setCancelable(false);
        pd.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        apiClient.post("https://app.fleet-portal.example/process-checkin", memobject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if(mActivity == null){
                    return;
                }
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    try {
                        JSONObject jsonData = new JSONObject(response.body);
                        // A SUCCESS status closes the host activity, which ends this screen.
                        if(jsonData.has("status") && jsonData.getString("status").equalsIgnoreCase("SUCCESS") ){
                            mActivity.finish();
                        }else if(jsonData.has("err")){
                            JSONObject jobj = jsonData.getJSONObject("err");
                            if (!jobj.isNull("errCode")) {
                                String errCode = jobj.getString("errCode");
                                if(!TextUtils.isEmpty(errCode) && errCode.equalsIgnoreCase("ERR08")){
                                    AppUtils.playDefaultRingtone(mActivity);
                                }
                            }
                            String msg = jobj.getString("errorMessage");
                            AppUtils3.showToast(mActivity, msg, Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                }
                if (pd != null && pd.isShowing()) pd.dismiss();
            }
        });
    }

    /**
     * Decides a row's type by whether its position is listed in headerPositions; it holds the
     * fragment's lists by reference rather than copies.
     */
    final class MemberBillDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Integer> headerPositions;
        private ArrayList<SearchData> items;

        public MemberBillDetailAdapter(ArrayList<Integer> headerPositions, ArrayList<SearchData> items) {
            this.headerPositions = headerPositions;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Any type other than the two constants throws, so getItemViewType must only return
            // TYPE_HEADER or TYPE_ITEM.
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_customer_details, viewGroup, false);
                return new HeaderViewHolder(view);
            } else if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_package_details, viewGroup, false);
                return new ItemViewHolder(view);
            } else {
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header row shows the name and the mobile number, the number going into the view
            // held as addressText.
            SearchData item = items.get(position);
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerController = (HeaderViewHolder) holder;
                headerController.nameText.setText(item.getName());
                headerController.addressText.setText(item.getNumber());
            } else if (holder instanceof ItemViewHolder) {
                final ItemViewHolder itemController = (ItemViewHolder) holder;
                itemController.supplierMobileText.setText(item.getSupplierMobile());
                itemController.barcodeText.setText(item.getBarcode());
                itemController.productNameText.setText(item.getProductName());
                itemController.supplierEmailText.setText(item.getSupplierEmail());

                // A row whose checkInType equals TRANSACTION_COMPLETED loses its click listeners
                // and is greyed out. Because holders are recycled, both branches set the listener,
                // background and text colour, so a reused view does not keep the previous row's
                // state.
                if (!TextUtils.isEmpty(item.getCheckInType()) && item.getCheckInType().equalsIgnoreCase(AppConstants.CheckInStatus.TRANSACTION_COMPLETED.toString())) {
                    itemController.deliverButton.setOnClickListener(null);
                    itemController.deliverButton.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.button_disabled));
                    itemController.deliverButton.setText(mActivity.getResources().getString(R.string.delivered));
                    itemController.deliverButton.setTextColor(ContextCompat.getColor(mActivity, R.color.gray_50));

                    itemController.signatureButton.setOnClickListener(null);
                    itemController.signatureButton.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.button_disabled));
                    itemController.signatureButton.setTextColor(ContextCompat.getColor(mActivity, R.color.gray_50));
                } else {
                    itemController.deliverButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // selectedItem must be set before the send method runs, since that
                            // method reads the bill fields from it.
                            selectedItem = item;
                            sendTransactionCompleteCheckInDataToServer(null,null);
                        }
                    });
                    itemController.signatureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedItem = item;
                            // The member's parent id is passed to the signature screen, and the
                            // reply returns with request code 672.
                            goToSignatureFragment(memberInfo.getParentId());
                        }
                    });
                    itemController.deliverButton.setText(mActivity.getResources().getString(R.string.deliver));
                    itemController.deliverButton.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.button_click_effect_primary_curved));
                    itemController.deliverButton.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    itemController.signatureButton.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.button_click_effect_primary_curved));
                    itemController.signatureButton.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only positions recorded in headers are headers; every other position is a bill
            // entry.
            if (isPositionHeader(position))
                return TYPE_HEADER;

            return TYPE_ITEM;
        }

        // Header rows sit at the list positions recorded in headerPositions
        private boolean isPositionHeader(int position) {
            // A linear search over the list, which is short because each payload adds a single
            // header.
            return headerPositions.contains(position);
        }

        /**
         * Holds the bill entry's text fields; the deliver and signature controls are TextViews
         * used as buttons.
         */
        final class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView supplierMobileText, productNameText, barcodeText, supplierEmailText, deliverButton, signatureButton;

            public ItemViewHolder(View view) {
                super(view);
                supplierMobileText = view.findViewById(R.id.tv_supplier_mobile);
                productNameText = view.findViewById(R.id.tv_prod_name);
                barcodeText = view.findViewById(R.id.tv_barcode);
                supplierEmailText = view.findViewById(R.id.tv_supplier_email);
                deliverButton = view.findViewById(R.id.btn_deliver);
                signatureButton = view.findViewById(R.id.btn_signature);
            }

        }

        /**
         * Holds the header's name view and the view that shows the mobile number.
         */
        final class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText, addressText;

            public HeaderViewHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.tv_name);
                addressText = view.findViewById(R.id.tv_address);
            }
        }
    }
}
