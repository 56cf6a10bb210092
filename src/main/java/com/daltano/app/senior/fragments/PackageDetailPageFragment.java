/*
 * Shows the package entries for one group member and lets the viewer share the member's live
 * location, open the member's location history or dial the member. On the first view creation it
 * reads two GroupMember arguments and uses them to decide which buttons show. It then posts the
 * member id to a server and flattens the JSON reply into one list, where each entry record is
 * followed by its bill items. headers holds the list positions of the entry records, and the inner
 * adapter uses it to choose header or item rows. Binding a header row that has a route URL starts
 * a background request, and its distance and duration are written into that row only if the row
 * still carries the same URL tag. mActivity is set to null in onDestroy, and the network callbacks
 * check it before touching the UI.
 */
package com.daltano.app.senior.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.DirectionsParser;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.model.SearchData;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageDetailPageFragment extends CustomFragment {
    /**
     * Cached root view: onCreateView inflates, wires buttons and fetches data only while this is
     * null, so later calls return the same view without a new request.
     */
    View returnView;
    AppCompatActivity mActivity;
    /**
     * Both come from the fragment arguments and stay null if the arguments are absent; several
     * branches compare their parent ids to decide what the viewer may see.
     */
    GroupMember memberInfo, selfInfo;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; they must stay
     * distinct.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    /**
     * Flat list of header and item rows; headers holds the mList indices of header rows. The
     * adapter is given these same list objects, so createGroupList's clear-and-refill changes what
     * it shows once it is notified.
     */
    ArrayList<SearchData> mList = new ArrayList<SearchData>();
    ArrayList<Integer> headers = new ArrayList<Integer>();
    SearchDetailAdapter adapter = null;


    public PackageDetailPageFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        if (returnView == null) {
            returnView = inflater.inflate(R.layout.package_details_frag,
                    container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                memberInfo = (GroupMember) getArguments().get("memberInfo");
                selfInfo = (GroupMember) getArguments().get("selfInfo");
            }

            View btnCallDriver = returnView.findViewById(R.id.btn_share);
            // The share button is hidden when either member is missing or both have the same
            // parent id; otherwise it keeps its layout visibility.
            if (memberInfo == null || selfInfo == null ||
                    selfInfo.getParentId() == memberInfo.getParentId()) {
                btnCallDriver.setVisibility(View.GONE);
            }
            btnCallDriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callCustomShareUrl();
                }
            });

            View _btnViewHistory = returnView.findViewById(R.id.btn_view_history);
            // The history button is shown only when the parent ids differ, the viewer is a group
            // admin and the shown member is a driver; every other case hides it.
            if (memberInfo == null || selfInfo == null ||
                    selfInfo.getParentId() == memberInfo.getParentId()) {
                _btnViewHistory.setVisibility(View.GONE);
            } else {
                if (selfInfo.getMemberType().equals(AppConstants.MemberType.GROUP_ADMIN.toString())
                        && memberInfo.getMemberType().equals(AppConstants.MemberType.DRIVER.toString())) {
                    _btnViewHistory.setVisibility(View.VISIBLE);
                    _btnViewHistory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToLocationHistoryFragment(memberInfo, selfInfo);
                        }
                    });
                } else {
                    _btnViewHistory.setVisibility(View.GONE);
                }
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView itemListView = returnView.findViewById(R.id.rcv_search_detail_group);
            itemListView.setLayoutManager(layoutManager);
            adapter = new SearchDetailAdapter(headers, mList);
            itemListView.setAdapter(adapter);

            // The fetch starts only after the adapter is attached, so rows appear as soon as the
            // reply is parsed.
            getGroupList();

        }

        return returnView;
    }

    /**
     * Starts CommonActivity with the target fragment's simple class name under "frag_name". The
     * parent id is read from stored preferences rather than from the arguments.
     */
    private void goToLocationHistoryFragment(GroupMember memberInfo, GroupMember selfInfo) {


        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", LocationHistoryMemberFragment.class.getSimpleName());
        intent.putExtra("parentId", ChildPreferences.getInstance(mActivity).getParentId());
        intent.putExtra("memberInfo", memberInfo);
        intent.putExtra("title", "Location History");
        intent.putExtra("groupType", AppConstants.GroupType.NEW_BIZZ.toString());
        intent.putExtra("selfInfo", selfInfo);

        startActivityForResult(intent, 100);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.member_call) {
            // Dials only when a number is present; an empty number falls through to the
            // superclass. ACTION_DIAL opens the dialer with the trimmed number filled in and does
            // not place the call itself.
            if (!TextUtils.isEmpty(memberInfo.getMobileNo())) {
                try {
                    AppUtils3.logEvent("MEMBER_CALL");
                    String uri = "tel:" + memberInfo.getMobileNo().trim();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 999);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added earlier by the host, so the call item appears only
        // when the two members have different parent ids.
        menu.clear();
        if (memberInfo.getParentId() != selfInfo.getParentId()) {
            inflater.inflate(R.menu.location_member_detail_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Opens the share screen in CommonActivity; memberId is added only when memberInfo exists, and
     * the title comes from a string resource.
     */
    private void callCustomShareUrl() {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        if (memberInfo != null) {
            intent.putExtra("memberId", memberInfo.getMemberId());
        }
        intent.putExtra("frag_name", ShareMyLocationFragment.class.getSimpleName());
        intent.putExtra("url", "https://portal.tracker.example/driver-live-location-link");
        String msg = getResources().getString(R.string.share_driver_live_location);
        intent.putExtra("title", msg);
        startActivityForResult(intent, 100);
    }


    public void getGroupList() {

        ViewUtils.hideKeyboard(returnView);
        // With no network it shows an alert and returns without clearing the lists, so rows from
        // an earlier load stay on screen.
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }

        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonObjectReq = new JSONObject();
        try {
            // If the put fails, the request is still sent without a memberId.
            jsonObjectReq.put("memberId", memberInfo.getMemberId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://portal.tracker.example/eway/member-ewaybill-info",
                jsonObjectReq,
                new ApiClient.ResponseCallback2() {
                    @Override
                    public void onResponse(ApiClient.ApiResponse apiResponse) {
                        // After onDestroy, mActivity is null and the reply is dropped. A success
                        // status triggers parsing, a failure status shows the server message, and
                        // any other status or a null response is ignored.
                        if (mActivity != null) {
                            if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                Logger.logSuccess("PackageDetailPageFragment");
                                createGroupList(apiResponse.body);
                            } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                                Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                });

    }

    /**
     * Fetches route distance and duration off the main thread for one header row. Because
     * RecyclerView recycles holders, the row is tagged with its URL, and the result is applied
     * only if that tag still matches. Example: a holder is bound to entry A, then scrolled and
     * rebound to B; when A's result arrives the tag holds B's URL, so A's values are discarded.
     */
    private void getTravelTime(final String timePolyUrl, final SearchDetailAdapter.HeaderViewHolder headerViewHolder) {

        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }


        AsyncTask<String, Void, String> delayRequest =
                new AsyncTask<String, Void, String>() {

                    // These are set in doInBackground and read in onPostExecute; on an IO or JSON
                    // failure they keep the empty defaults.
                    private String distance = "";
                    private String duration = "";

                    @Override
                    protected String doInBackground(String... params) {
                        try {
                            String response = ApiClient.fetchUrl(timePolyUrl);
                            JSONObject jsonObject = new JSONObject(response);
                            DirectionsParser dp = new DirectionsParser();
                            HashMap<String, String> data = dp.summarize(jsonObject);

                            distance = data.get("distance");
                            duration = data.get("duration");

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The result travels through the fields above, not through the return
                        // value.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);

                        // isDestroyed needs API 17, so on older devices this condition is false
                        // and the time text is never set.
                        if (mActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !mActivity.isDestroyed()
                                && timePolyUrl.equals(headerViewHolder.timeText.getTag())) {
                            StringBuffer sb;
                            // The label resource depends on whether the viewer and the member
                            // share a parent id; the text reads label, distance, "&", ETA label,
                            // duration.
                            if (memberInfo != null && selfInfo != null && selfInfo.getParentId() == memberInfo.getParentId()) {
                                sb = new StringBuffer(mActivity.getResources().getString(R.string.distance_from_you));
                            } else {
                                sb = new StringBuffer(mActivity.getResources().getString(R.string.distance_to_customer));
                            }
                            sb.append(" ").append(distance).append(" & ")
                                    .append(mActivity.getResources().getString(R.string.eta_lbl)).append(duration);
                            headerViewHolder.timeText.setText(sb);
                        }

                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                };

        // The tag is set before execute so that it is already in place when onPostExecute compares
        // it.
        headerViewHolder.timeText.setTag(timePolyUrl);
        delayRequest.execute();
    }

    private void notifyDataSetChanged() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears both lists, then walks payLoad.list. If the status is not success or payLoad is
     * missing, the lists stay empty and the adapter is not notified. A parse error partway through
     * keeps the rows added so far. Example: entries A with two bills, B with none and C with one
     * give mList [A, a1, a2, B, C, c1] and headers [0, 3, 4].
     */
    private void createGroupList(String jStr) {

        headers.clear();
        mList.clear();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jStr);
            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {

                if (jsonObject.has("payLoad")) {
                    JSONObject jsonPayLoad = jsonObject.getJSONObject("payLoad");
                    if (jsonPayLoad.has("list")) {
                        JSONArray jsonArray = jsonPayLoad.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject _findObject = jsonArray.getJSONObject(i);
                            checkJson(_findObject);
                        }
                    }

                    notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkJson(JSONObject _findObject) throws JSONException {
        SearchData mData = new SearchData();
        if (_findObject.has("firstName")) {
            mData.setName(_findObject.getString("firstName"));
        }
        if (_findObject.has("address")) {
            mData.setNumber(_findObject.getString("address"));
        }
        if (_findObject.has("checkedInInfo")) {
            mData.setStatus(_findObject.getString("checkedInInfo"));
        }
        if (_findObject.has("polyLine")) {
            mData.setTimePolyUrl(_findObject.getString("polyLine"));
        }
        // The header index is taken before the add, so it equals the position this record gets in
        // mList.
        headers.add(mList.size());
        mList.add(mData);
        if (_findObject.has("ewayInfoList")) {
            JSONArray ewayInfoList = _findObject.getJSONArray("ewayInfoList");
            // Bill rows are appended right after their header, which keeps each header followed by
            // its own items.
            convertGroupJsonArrayToList(ewayInfoList);
        }
    }

    /**
     * Each bill becomes one item row; keys that are missing leave those fields unset. supplyId is
     * stored through setSupplierEmail and later shown in the invoice text.
     */
    private void convertGroupJsonArrayToList(JSONArray ewayInfoList) throws JSONException {
        if (ewayInfoList != null && ewayInfoList.length() > 0) {
            for (int i = 0; i < ewayInfoList.length(); i++) {
                SearchData mData = new SearchData();
                JSONObject jsonObject = ewayInfoList.getJSONObject(i);
                if (jsonObject.has("billNumber")) {
                    mData.setEwayNo(jsonObject.getString("billNumber"));
                }
                if (jsonObject.has("barcodeNumber")) {
                    mData.setBarcode(jsonObject.getString("barcodeNumber"));
                }
                if (jsonObject.has("productName")) {
                    mData.setProductName(jsonObject.getString("productName"));
                }
                if (jsonObject.has("purchaseId")) {
                    mData.setPurchase(jsonObject.getString("purchaseId"));
                }
                if (jsonObject.has("supplyId")) {
                    mData.setSupplierEmail(jsonObject.getString("supplyId"));
                }

                mList.add(mData);

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewUtils.hideKeyboard(returnView);
        // Clearing this makes the pending response and travel-time callbacks skip their UI work.
        mActivity = null;
    }


    /**
     * Reads the fragment's own lists rather than copies; a position indexes mList directly, and
     * headerPositions decides whether that position is a header.
     */
    final class SearchDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<SearchData> items;
        private ArrayList<Integer> headerPositions;

        public SearchDetailAdapter(ArrayList<Integer> headerPositions, ArrayList<SearchData> items) {
            this.headerPositions = headerPositions;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_detail_head_item, parent, false);
                return new HeaderViewHolder(headerView);
            } else if (viewType == TYPE_ITEM) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_detail_inside_item, parent, false);
                return new ItemViewHolder(itemView);
            }

            // Reached only for a view type other than the two constants, which getItemViewType
            // never returns.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SearchData currentItem = items.get(position);
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.nameText.setText(currentItem.getName());
                headerViewHolder.addressText.setText(currentItem.getNumber());
                headerViewHolder.statusText.setText(currentItem.getStatus());
                // Resetting the tag and text keeps a recycled holder from showing the previous
                // row's time, and makes an older request's result fail the tag check.
                headerViewHolder.timeText.setTag(null);
                headerViewHolder.timeText.setText("");
                String timePolyUrl = currentItem.getTimePolyUrl();
                if (!TextUtils.isEmpty(timePolyUrl)) {
                    // The current time in milliseconds is appended to the departure time, so each
                    // bind builds a new URL and starts a new request, even for the same row.
                    timePolyUrl += "&traffic_model=pessimistic&departure_time=" + System.currentTimeMillis() +
                            "&key=" + mActivity.getString(R.string.google_api_key);
                    getTravelTime(timePolyUrl, headerViewHolder);
                }
            } else if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.ewayText.setText(currentItem.getEwayNo());
                itemViewHolder.barcodeText.setText(currentItem.getBarcode());
                itemViewHolder.purchaseText.setText(currentItem.getPurchase());
                itemViewHolder.invoiceText.setText(currentItem.getSupplierEmail());
            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            boolean isItemHeader = false;
            // Linear scan of the header positions on every call; a position found in the list is a
            // header, and anything else is an item.
            for (int id : headerPositions) {
                if (id == position) {
                    isItemHeader = true;
                    break;
                }
            }
            if (isItemHeader) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

        final class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView addressText;
            public TextView statusText;
            public TextView timeText;

            public HeaderViewHolder(View headerView) {
                super(headerView);
                nameText = headerView.findViewById(R.id.tv_name);
                addressText = headerView.findViewById(R.id.tv_address);
                statusText = headerView.findViewById(R.id.tv_status);
                timeText = headerView.findViewById(R.id.tv_time);
            }
        }

        final class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView ewayText;
            public TextView barcodeText;
            public TextView purchaseText;
            public TextView invoiceText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ewayText = itemView.findViewById(R.id.tv_eway);
                barcodeText = itemView.findViewById(R.id.tv_barcode);
                purchaseText = itemView.findViewById(R.id.tv_purchase);
                invoiceText = itemView.findViewById(R.id.tv_invoice);
            }
        }
    }
}
