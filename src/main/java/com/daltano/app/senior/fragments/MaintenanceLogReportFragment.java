/*
 * Fetches maintenance log entries for one group member within a chosen date range from a server
 * and lists them in a RecyclerView. onCreateView reads the ids from the arguments, hooks a
 * DateRangePicker whose save callback re-runs the fetch, sets up the list and fetches once
 * straight away. getDataFromServer shows a progress dialog, posts a JSON request with the range
 * bounds, parses the payload into ReportItem objects in mData and notifies the adapter, which
 * reads mData directly. onDestroy dismisses any showing dialog and clears mActivity, which the
 * response callback checks before touching the UI.
 */
package com.daltano.app.senior.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.DividerItemDecoration2;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.DateRangePicker;
import com.daltano.app.senior.model.ReportItem;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceLogReportFragment extends Fragment
{

	ReportAdapter reportAdapter;
	RecyclerView rcv_reports;
	/**
	 * Shared by the response callback, which clears and refills it, and the adapter, which reads
	 * it by position; it is replaced only when a successful response carries a payLoad array.
	 */
	ArrayList<ReportItem> mData = new ArrayList<ReportItem>();
	DateRangePicker dateRange;
	AppCompatActivity mActivity;
	Recorder dateChangeCallback;
	/**
	 * Without arguments groupId stays null and memberId stays 0; a null groupId drops out of the
	 * request, since JSONObject.put with a null value removes the key.
	 */
	Long groupId;
	long parId;
	long memberId;
	/**
	 * Holds the latest dialog so onDestroy can dismiss it; each fetch creates a new one and
	 * overwrites this reference.
	 */
	android.app.ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.driver_reports_fragment, container, false);
		mActivity = (AppCompatActivity) getActivity();

		if (getArguments() != null) {
			groupId = getArguments().getLong("groupId");
			parId = getArguments().getLong("parentId");
			memberId = getArguments().getLong("memberId");
		}
		
		// Only save acts: any range pick triggers a fresh fetch, and its arguments go unused
		// because the request reads the bounds back from dateRange.
		dateChangeCallback = new Recorder()
		{
			@Override
			public void write(String rName)
			{
				
			}

			@Override
			public void save(String key, long timeFrom, long timeTo)
			{
				getDataFromServer();
			}

			@Override
			public Long read()
			{
				return null;
			}
		};
		
		dateRange = new DateRangePicker(mainView, getChildFragmentManager());
		dateRange.setRangeListener(dateChangeCallback);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rcv_reports = mainView.findViewById(R.id.rcv_reports);
		rcv_reports.setLayoutManager(linearLayoutManager);
		Drawable dDrawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_drawable);
		RecyclerView.ItemDecoration divider = new DividerItemDecoration2(dDrawable);
		rcv_reports.addItemDecoration(divider);
		reportAdapter = new ReportAdapter();
		rcv_reports.setAdapter(reportAdapter);
		// This first fetch uses whatever range DateRangePicker starts with.
		getDataFromServer();

		return mainView;
	}

	final class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			View woItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_driver_report, viewGroup, false);
			ReportViewHolder holder = new ReportViewHolder(woItem);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			ReportItem mItem = mData.get(position);

			ReportViewHolder hh = (ReportViewHolder) holder;

			// The duration field holds the entry's epoch millis from timeInMillis; for example,
			// 86400000 shows as 02-01-1970 00:00 in a UTC default zone.
			Date mTime = new Date(mItem.getDuration());
			hh.timeView.setText(dateFormat.format(mTime));
			StringBuilder sbDetail = new StringBuilder()
					.append("Vehicle No.: ").append(mItem.getLabel())
					.append("\nOdometer Reading: ").append(mItem.getTimestamp());
			hh.detailsView.setText(sbDetail);
			// Setting null clears the view, so a recycled row does not keep a previous entry's
			// comment.
			hh.messageView.setText(TextUtils.isEmpty(mItem.getNote()) ? null : "Comment: " + mItem.getNote());
		}

		private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);

		final class ReportViewHolder extends RecyclerView.ViewHolder
		{
			public CustomFontTextView messageView;
			public CustomFontTextView timeView;
			public CustomFontTextView detailsView;

			public ReportViewHolder(View cardView)
			{
				super(cardView);
				messageView = cardView.findViewById(R.id.tvMessage);
				timeView = cardView.findViewById(R.id.tvTimeAtStop);
				detailsView = cardView.findViewById(R.id.tvVehicleDetails);
			}
		}

		@Override
		public int getItemCount()
		{
			return mData.size();
		}

		@Override
		public long getItemId(int index)
		{
			// The id equals the position, so it names a row slot rather than a particular entry.
			return index;
		}
	}

	private void getDataFromServer()
	{
		final android.app.ProgressDialog pDialog = new android.app.ProgressDialog(mActivity);
		pDialog.show();
		progressDialog = pDialog;
		// When offline, an alert is shown and no request is sent, so mData and the list stay as
		// they were.
		if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
			AppUtils3.showInternetAlert(mActivity);
			pDialog.dismiss();
			return;
		}
		JSONObject postData = new JSONObject();
		try {
			postData.put("groupId", groupId);
			postData.put("memberId", memberId);
			postData.put("startTime", dateRange.getFromMillis());
			postData.put("endTime", dateRange.getToMillis());
			postData.put("type", "Maintain");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		ApiClient.getInstance(mActivity).post("https://app.fleet-service.example/fuel-or-maintain-report", postData, new ApiClient.ResponseCallback2()
		{
			@Override
			public void onResponse(ApiClient.ApiResponse response)
			{
				// After onDestroy mActivity is null, so a late response is dropped before any UI
				// work.
				if (mActivity == null)
					return;
				
				if ((response != null) && (response.statusCode == ApiClient.ApiResponse.SUCCESS)) {
					Logger.debug("MaintenanceLogReportFragment", "-----Server------>" + response.body);
					try {
						JSONObject jObj = new JSONObject(response.body);
						// Unless status equals "SUCCESS" and payLoad is an array, the list is left
						// untouched, though the dialog is still dismissed below.
						if (jObj.has("status") && jObj.get("status").equals("SUCCESS")) {
							if (jObj.has("payLoad") && jObj.get("payLoad") instanceof JSONArray) {
								JSONArray jarray = jObj.getJSONArray("payLoad");
								// Cleared only after the payload is confirmed to be an array; an
								// empty array empties the list.
								mData.clear();
								for(int i = 0; i < jarray.length(); i++) {
									JSONObject jo = jarray.getJSONObject(i);
									ReportItem r = new ReportItem();
									if (jo.has("driverName") && (jo.getString("driverName") != null)) {
										jo.getString("driverName");
									}
										
									if (jo.has("timeInMillis") && (jo.getString("timeInMillis") != null)) {
										// optLong gives 0 when the value cannot be read as a
										// number.
										long time = jo.optLong("timeInMillis");
										r.setDuration(time);
									}
									
									if (jo.has("vehicleNo") && (jo.getString("vehicleNo") != null))
										r.setLabel(jo.getString("vehicleNo"));
										
									if (jo.has("message") && (jo.getString("message") != null))
										r.setNote(jo.getString("message"));
										
									if (jo.has("odometerReading")) {
										r.setTimestamp(jo.optLong("odometerReading"));
									}
									mData.add(r);
								}
								if (reportAdapter != null)
									reportAdapter.notifyDataSetChanged();
							}
						}
					}
					catch (JSONException e) {
						// A malformed entry ends parsing here; items added before it stay in mData
						// and the adapter is not notified.
						e.printStackTrace();
					}
				}
				else if ((response != null) && (response.statusCode == ApiClient.ApiResponse.FAILURE)) {
					// Only FAILURE shows the server's message; a null response or any other status
					// code shows nothing.
					Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
				}
				// Every response that reaches here dismisses its dialog, including after a parse
				// error.
				if ((pDialog != null) && (pDialog.isShowing()))
					pDialog.dismiss();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps the dialog from staying attached to the activity's window once the
		// fragment is gone.
		if ((progressDialog != null) && progressDialog.isShowing())
			progressDialog.dismiss();
		mActivity = null;
	}
}
