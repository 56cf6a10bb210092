/*
 * Shows a parent's notifications as a vertical card list, fetched from the server when the view is
 * created and again on swipe-to-refresh. Tapping a card that is not yet seen marks it seen locally
 * and records its ID in both jsonArray and longHashSet. The tap then routes by notification type
 * to a detail screen hosted in CommonActivity. The delete button asks the server to delete one ID
 * and removes the card from the shared list at once. Leaving by home, back or a 679 OK result
 * returns the set size as "seenCount", posts any recorded IDs in one batch, and finishes the host
 * activity. mActivity is cleared in onDestroy, so each server callback that arrives later returns
 * early.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.junior.models.NotificationModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.RsaPolicyModel;
import com.vehicle.app.vd.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends CustomFragment {

    /**
     * Host activity, set in onCreateView and cleared in onDestroy; every server callback checks it
     * for null before touching the UI.
     */
    AppCompatActivity mActivity;
    /**
     * Backing list shared by reference with cardAdapter, so a clear, add or remove here is what
     * the adapter shows after notifyDataSetChanged.
     */
    ArrayList<NotificationModel> notificationModels;
    CardAdapter cardAdapter;
    TextView tv_no_data;
    /**
     * Read from the "parentId" argument and sent as the filter in getData; it stays 0 when no
     * arguments were given.
     */
    long parentId;
    /**
     * IDs of notifications tapped while unseen in this view's lifetime, in tap order; sendData
     * sends them as "idList".
     */
    JSONArray jsonArray;
    /**
     * Distinct IDs that were either tapped while unseen or deleted; its size is the "seenCount"
     * returned, e.g. tapping A and then deleting A and B gives {A, B} and a count of 2.
     */
    Set<Long> longHashSet; //keys will be unique here

    public NotificationFragment() {
        // Created once per fragment instance rather than per view, so it is not reset when the
        // view is recreated.
        longHashSet = new HashSet<>(); //initializing
    }

    /**
     * True from the start of getData until its response arrives; the refresh listener skips a new
     * fetch while it is set.
     */
    boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_frag, container, false);
        mActivity = (AppCompatActivity) getActivity();
        tv_no_data = view.findViewById(R.id.tv_no_data);
        if (getArguments() != null) {
            parentId = getArguments().getLong("parentId");
        }
        // A fresh array each time the view is created, dropping IDs recorded for a previous view.
        jsonArray = new JSONArray();
        initRecyclerView(view);
        // Runs after initRecyclerView because its callback calls notifyDataSetChanged, which needs
        // cardAdapter and tv_no_data in place.
        getData();
        return view;
    }

    private void initRecyclerView(View view) {
        // An existing list is kept, so a recreated view starts with the data already loaded.
        if (notificationModels == null)
            notificationModels = new ArrayList<>();
        //assign recycler view
        RecyclerView rcv_notification = view.findViewById(R.id.rcv_notification);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_notification.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list object, not a copy, so later changes to
        // notificationModels need only a notify.
        cardAdapter = new CardAdapter(notificationModels);
        rcv_notification.setAdapter(cardAdapter);
        //set refresh listener
        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.sfl_notification);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // The swipe spinner is stopped at once; getData shows its own progress dialog
                // instead.
                swipeRefreshLayout.setRefreshing(false);
                // Skips a second request while one is still in flight.
                if (!isLoading) {
                    getData();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button takes the same exit path as onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("seenCount", longHashSet.size());
            mActivity.setResult(Activity.RESULT_OK, intent);
            // The batch status update is posted only when at least one ID was recorded.
            if (jsonArray.length() > 0) {
                sendData(); //calling server to update the data
            }
            // The activity finishes right after the request is fired; sendData's callback returns
            // early once onDestroy has cleared mActivity.
            mActivity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true after setting the result and finishing the host activity.
        Intent intent = new Intent();
        intent.putExtra("seenCount", longHashSet.size());
        mActivity.setResult(Activity.RESULT_OK, intent);
        if (jsonArray.length() > 0) {
            sendData(); //calling server to update the data
        }
        mActivity.finish();
        return true;
    }

    /**
     * Posts parentId, then replaces the whole list with the "payLoad" array of the response and
     * refreshes the adapter and empty view; every branch dismisses the progress dialog.
     */
    public void getData() {
        isLoading = true;
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        final ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only logged, and the request is still sent.
            jsonObject.put("parentId", parentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://api.notifyhub.example/get-notifications", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(final ApiClient.ApiResponse response) {
                isLoading = false;
                // The fragment may have been destroyed while the request ran.
                if (mActivity == null)
                    return;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body);
                            // If "payLoad" is missing or is not an array, the current list is left
                            // as it was, but the dialog is still dismissed and the views
                            // refreshed.
                            if (jsonObject.has("payLoad") && jsonObject.get("payLoad") instanceof JSONArray) {
                                JSONArray jsonArray = jsonObject.getJSONArray("payLoad");
                                int count = jsonArray.length();
                                // Clearing before the loop makes a refresh replace rather than
                                // append: 3 cards shown and a payload of 2 leaves 2 cards.
                                notificationModels.clear();
                                for (int i = 0; i < count; i++) {
                                    JSONObject notificationObj = jsonArray.getJSONObject(i);
                                    NotificationModel notificationModel = new NotificationModel();
                                    notificationModel.init(notificationObj);
                                    notificationModels.add(notificationModel);
                                }//end of for loop
                            }
                            // On a parse error this line is skipped, so the check after the try
                            // dismisses the dialog instead.
                            progressDialog.dismiss();
                            notifyDataSetChanged();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(mActivity, NotificationFragment.this.getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Also covers a null body, where the try block never ran.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    // A null response or any other status gets the generic server error text.
                    Toast.makeText(mActivity, NotificationFragment.this.getResources().getString(R.string.server_wrong_message), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Rebinds every row and shows tv_no_data only when the list is empty.
     */
    void notifyDataSetChanged() {
        if (cardAdapter != null)
            cardAdapter.notifyDataSetChanged();
        if (notificationModels.size() == 0) {
            tv_no_data.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on every result so seen markers set before opening a detail screen show up.
        notifyDataSetChanged();
        // 679 is the code used by goToAutoServicePayAsYouGoFrag through the fragment's own
        // startActivityForResult; an OK result there ends this screen like back does. The news and
        // location screens use code 100 and are started from the activity instead.
        if (requestCode == 679 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // seenCount goes into the result only when data is non-null; otherwise no result
                // is set here.
                data.putExtra("seenCount", longHashSet.size());
                mActivity.setResult(resultCode, data);
            }
            if (jsonArray.length() > 0) {
                sendData(); //calling server to update the data
            }
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    class CardAdapter extends RecyclerView.Adapter<CardAdapter.MyViewHolder> {

        ArrayList<NotificationModel> notificationModels;

        public CardAdapter(ArrayList<NotificationModel> notificationsList) {
            this.notificationModels = notificationsList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflates through the host activity, so binding depends on mActivity being set.
            View itemView = mActivity.getLayoutInflater().inflate(R.layout.notification_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final NotificationModel model = notificationModels.get(position); //getting single object
            holder.title.setText(model.getHeading());
            holder.description.setText(model.getTitle());
            final long time = model.getTime();

            // Rows are recycled, so both branches must run to reset visibility; INVISIBLE keeps
            // the space in the layout while GONE does not.
            if (!TextUtils.isEmpty(model.getNotificationType())
                    && (model.getNotificationType().equalsIgnoreCase(AppConstants.PushType.ALERT.toString())
                    || model.getNotificationType().equalsIgnoreCase(AppConstants.PushType.PANIC.toString())
                    || model.getNotificationType().equalsIgnoreCase(AppConstants.PushType.NEWS.toString()))) {
                holder.extraUrl.setVisibility(View.VISIBLE);
            } else {
                holder.extraUrl.setVisibility(View.INVISIBLE);
            }

            if (model.getIsSeenBoolean()) {
                holder.readStatus.setVisibility(View.VISIBLE);
            } else {
                holder.readStatus.setVisibility(View.GONE);
            }
            // Only "PANIC", in any letter case, gets the red strip; every other type, and an empty
            // type, gets blue.
            if (!TextUtils.isEmpty(model.getNotificationType()) && model.getNotificationType().equalsIgnoreCase("PANIC")) {
                holder.indicator.setBackgroundColor(getResources().getColor(R.color.panic_red));
            } else {
                holder.indicator.setBackgroundColor(getResources().getColor(R.color.custom_blue));
            }
            // The time is in milliseconds and is formatted as "dd-MM-yyyy HH:mm" in the device's
            // default time zone; 0 or a negative value shows an empty string.
            if (time > 0) {
                Date date = new Date(model.getTime());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                String datStr = simpleDateFormat.format(date);
                holder.time.setText(datStr);
            } else {
                holder.time.setText("");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap on an unseen card records its ID, shows the read marker
                    // and sets the flag, so later taps skip this block.
                    if (!model.getIsSeenBoolean()) {
                        jsonArray.put(model.getNotificationId());
                        holder.readStatus.setVisibility(View.VISIBLE);
                        model.setIsSeen(1);
                        longHashSet.add(model.getNotificationId());//since the set has the automicity of checking duplicates not adding duplicate
                    }
                    // PANIC and ALERT open the location detail with different titles, NEWS opens
                    // the news detail, RSA_PFU_PAYMENT opens the payment screen, and any other
                    // type does nothing beyond marking the card seen.
                    if (AppConstants.PushType.PANIC.toString().equalsIgnoreCase(model.getNotificationType())) {
                        goPanicNotificationDetailFragment(model, "Panic Location");
                    } else if (AppConstants.PushType.ALERT.toString().equalsIgnoreCase(model.getNotificationType())) {
                        goPanicNotificationDetailFragment(model, "Alert Location");
                    } else if (AppConstants.PushType.NEWS.toString().equalsIgnoreCase(model.getNotificationType())) {
                        goNotificationDetailFragment(model);
                    } else if (AppConstants.PushType.RSA_PFU_PAYMENT.toString().equalsIgnoreCase(model.getNotificationType())) {
                        goToAutoServicePayAsYouGoFrag(model);
                    }
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The server call and the local removal are independent; the card is removed
                    // without waiting for the response.
                    sendDataToServer(model.getNotificationId()); //this will call server and will delete
                    longHashSet.add(model.getNotificationId());
                    // The size check skips removal when the position captured at bind time is no
                    // longer inside the list.
                    if (position < notificationModels.size()) {
                        notificationModels.remove(position);
                        // A full refresh rather than an item-removed notify, so every row rebinds
                        // with its current position and the empty view updates.
                        NotificationFragment.this.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            int count = notificationModels.size();
            return count;
        }


        /**
         * Caches the row's views once per inflated layout so binding does no lookups.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title, description, extraUrl, readStatus;
            public TextView time;
            View indicator;
            public TextView delete;

            public MyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.tv_title);
                time = view.findViewById(R.id.tv_time);
                description = view.findViewById(R.id.tv_description);
                extraUrl = view.findViewById(R.id.tv_extra_url);
                readStatus = view.findViewById(R.id.tv_read_status);
                indicator = view.findViewById(R.id.ll_indicator);
                delete = view.findViewById(R.id.tv_delete);
            }
        }
    }

    /**
     * Opens NotificationDetailFragment inside CommonActivity with the model as an extra, started
     * from the host activity with code 100.
     */
    void goNotificationDetailFragment(NotificationModel notificationModel) {
        Intent goToNotificationDetailFragIntent = new Intent(mActivity, CommonActivity.class);
        goToNotificationDetailFragIntent.putExtra("frag_name", NotificationDetailFragment.class.getSimpleName());
        goToNotificationDetailFragIntent.putExtra("title", mActivity.getResources().getString(R.string.news));
        goToNotificationDetailFragIntent.putExtra("notificationModel", notificationModel);
        mActivity.startActivityForResult(goToNotificationDetailFragIntent, 100);
    }

    /**
     * Expects the image URL's query to hold coordinates after '='; for example, query
     * "q=12.5,77.25" gives indexOf 1, substring "12.5,77.25", latitude 12.5 and longitude 77.25.
     */
    void goPanicNotificationDetailFragment(NotificationModel model, String title) {
        String imageUrl = model.getImgUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            URL url = null;
            try {
                url = new URL(imageUrl);
                // the query holds "latitude,longitude" after the '='
                String latLongStr = url.getQuery();
                if (!TextUtils.isEmpty(latLongStr)) {
                    // With no '=', indexOf returns -1 and substring(0) keeps the whole query.
                    int start = latLongStr.indexOf("=");
                    latLongStr = latLongStr.substring(start + 1);
                    String[] latLong = latLongStr.split(",");
                    // With fewer than two comma-separated parts, no screen is opened.
                    if (latLong != null && latLong.length > 1) {
                        double latitude = Double.parseDouble(latLong[0]);
                        double logtitde = Double.parseDouble(latLong[1]);
                        LocationLogParent obj = new LocationLogParent();
                        obj.setLatitude(latitude);
                        obj.setLongitude(logtitde);
                        // The display string uses the same pattern as the list row but, unlike the
                        // row, has no check for a zero time.
                        Date date = new Date(model.getTime());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                        String datStr = simpleDateFormat.format(date);
                        obj.setDisplayData(datStr);
                        goPanicNotificationDetailFragment(obj, model.getName(), title);
                    }
                }
            } catch (MalformedURLException e) {
                // A malformed URL, a non-numeric coordinate or any other exception is only logged,
                // and no screen is opened.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens PanicNotificationDetailFragment inside CommonActivity with the location, name and
     * title, and isNotificationCall set to true.
     */
    private void goPanicNotificationDetailFragment(LocationLogParent locationLogParent, String name, String title) {
        Intent goGeofenceListFragIntent = new Intent(mActivity, CommonActivity.class);
        goGeofenceListFragIntent.putExtra("frag_name", PanicNotificationDetailFragment.class.getSimpleName());
        goGeofenceListFragIntent.putExtra("locationLogParent", locationLogParent);
        goGeofenceListFragIntent.putExtra("title", title);
        goGeofenceListFragIntent.putExtra("isNotificationCall", true);
        goGeofenceListFragIntent.putExtra("name", name);
        mActivity.startActivityForResult(goGeofenceListFragIntent, 100);
    }

    /**
     * Posts every ID in the field jsonArray as "idList" together with "currentVersion"; it is
     * called only on the exit paths, just before the activity finishes.
     */
    public void sendData() {

        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject json = new JSONObject();
        try {
            json.put("idList", jsonArray);
            json.put("currentVersion", 19);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://api.notifyhub.example/change-status", json, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // The activity has usually been finished by the time this runs, so this returns
                // early once it is destroyed.
                if (mActivity == null) {
                    return;
                }
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS && response.body != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body);
                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                        } else {
                            if (jsonObject.has("err")) {
                                String errmsg = jsonObject.getJSONObject("err").getString("errorMessage");
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Deletes one notification on the server, wrapping the single ID in a one-element "idList".
     */
    public void sendDataToServer(long notificationId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // This local array shadows the field, so deleting never adds the ID to the batch that
            // sendData posts.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(notificationId);
            jsonObject.put("idList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed after every response branch, but only when the fragment still
        // has its activity.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        final ApiClient apiClient = ApiClient.getInstance(mActivity);
        apiClient.post("https://api.notifyhub.example/delete-notification", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(final ApiClient.ApiResponse response) {
                if (mActivity == null)
                    return;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (!TextUtils.isEmpty(response.body)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body);
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status");
                                if (status.equalsIgnoreCase("SUCCESS")) {
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                } else {
                    // A null response or any other status gets the generic server error text.
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Parses the notification's extraData as JSON into an RsaPolicyModel and opens the payment
     * screen; any parse error or other exception is only logged, and nothing opens.
     */
    void goToAutoServicePayAsYouGoFrag(NotificationModel notificationModel) {
        try {
            RsaPolicyModel rsaPolicyModel = new RsaPolicyModel();
            rsaPolicyModel.parseJson(new JSONObject(notificationModel.getExtraData()));
            Intent goRSAInputActivityIntent = new Intent(mActivity, CommonActivity.class);
            goRSAInputActivityIntent.putExtra("frag_name", AutoServicePayAsYouGoFrag.class.getSimpleName());
            goRSAInputActivityIntent.putExtra("title", getResources().getString(R.string.rsa_request_pay_as_you_go));
            goRSAInputActivityIntent.putExtra("rsaModel", rsaPolicyModel);
            // Started from the fragment rather than the activity, so the 679 result comes back to
            // onActivityResult here.
            startActivityForResult(goRSAInputActivityIntent, 679);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
