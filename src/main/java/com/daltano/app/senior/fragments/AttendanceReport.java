/*
 * Shows a date-filtered report that lists either attendance rows or meeting rows fetched from a
 * tracker server. onCreateView builds the view once, wires a DateRangePicker whose callback
 * records the chosen date text, and starts an ATTEN_ALL fetch. The search button and a radio
 * group, hidden at start, switch between attendance and meeting mode and call getData. getData
 * posts a JSON body to the current url; on success checkJsonAndFillAdapter refills the shared
 * businessModels list, and CardAdapter renders it with a row layout chosen by the current type.
 * The fields type, url, currentDate and loadedDateString are shared state read by all these steps,
 * so each mode change must set type and url before getData runs.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.custom.DateRangePicker;
import com.daltano.app.senior.model.BusinessModel;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceReport extends CustomFragment {

	/**
	 * Set in onCreateView and nulled in onDestroy. The response callback checks it for null so it
	 * does no UI work after the fragment is destroyed.
	 */
	AppCompatActivity mActivity;
	/**
	 * Parent id from the "parentId" argument, sent with every report request. It stays 0 when no
	 * arguments are given.
	 */
	long parId;
	/**
	 * Cached root view. onCreateView inflates and wires everything only while this is null, so a
	 * repeated call returns the same view without refetching.
	 */
	View returnView;
	DateRangePicker dateRange;
	/**
	 * Date text last reported by the DateRangePicker callback. It stays null until the user
	 * changes the range, and getData compares it with loadedDateString.
	 */
	String currentDate;
	View ll_user_input;
	EditText et_employeeDetail, et_company_name, et_person_name;
	Button btn_search;

	/**
	 * Report mode, "ATTEN_ALL" or "Meeting" in this code. It is sent as the request type and also
	 * picks the row layout in CardAdapter.
	 */
	String type;
	/**
	 * Date text of the last fetch started; null means the next getData call goes to the server. It
	 * is cleared on every failed response and when the radio selection changes.
	 */
	private String loadedDateString = null;
	/**
	 * Dialog of the most recent fetch, kept so onDestroy can dismiss it while a request is still
	 * running.
	 */
	ProgressDialog loadDialog;

	/**
	 * Endpoint for the next getData call. Its starting value serves the first ATTEN_ALL load in
	 * onCreateView; the click and radio handlers replace it.
	 */
	String url = "https://app.tracker.example/new-bizz-report";

	Recorder dateChangeCallback;
	/**
	 * The same list instance is held by CardAdapter, so clearing or refilling it here changes what
	 * the adapter shows once notifyDataSetChanged runs.
	 */
	ArrayList<BusinessModel> businessModels;
	CardAdapter ca;

	/**
	 * Mandatory Constructor
	 */
	public AttendanceReport() {

	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		if (returnView == null) {

			returnView = inflater.inflate(R.layout.attendance_meeting_report,
					container, false);

			mActivity = (AppCompatActivity) getActivity();

			// Defaults to 0 when no arguments are passed, which makes both range ends 0 below.
			long startTime = 0;
			if (getArguments() != null) {
				parId = getArguments().getLong("parentId");
				startTime = getArguments().getLong("startTime");
			}

			// Only save does work: it records the picked date text so the next getData can tell a
			// new date from one already loaded. write and read do nothing.
			dateChangeCallback = new Recorder() {
				@Override
				public void save(String dateText, long startTime, long endTime) {
					// called when user changes date.
					currentDate = dateText;
				}

				@Override
				public void write(String value) {

				}

				@Override
				public Long read() {
					return null;
				}
			};
			dateRange = new DateRangePicker(returnView,
					getChildFragmentManager());
			dateRange.setRangeListener(dateChangeCallback);

			// A positive start gives one whole day ending one millisecond before the next:
			// startTime 1000 gives endTime 1000 + 86400000 - 1 = 86400999.
			long endTime = startTime > 0 ? (startTime + TimeUnit.DAYS.toMillis(1) - 1) : 0;
			dateRange.setRange(startTime, endTime);

			ll_user_input = returnView.findViewById(R.id.ll_user_input);
			// Search fields start hidden because the first load runs in ATTEN_ALL mode.
			ll_user_input.setVisibility(View.GONE);
			et_employeeDetail = returnView.findViewById(R.id.et_subject);
			et_company_name = returnView
					.findViewById(R.id.et_company_name);
			et_person_name = returnView
					.findViewById(R.id.et_person_name);
			btn_search = returnView
					.findViewById(R.id.btn_search);

			// In ATTEN_ALL mode a click refetches with the attendance-or-meeting url and the type
			// unchanged. Otherwise the first click only reveals the input fields and empties the
			// list, and a click while they are visible runs a Meeting search with their values.
			btn_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// on search clicked

					// prepare data when type=Meeting
					if(type.equalsIgnoreCase("ATTEN_ALL")){
						url = "https://app.tracker.example/attendance-or-metting-report";
						getData(type);
					}else{
					if (ll_user_input.getVisibility() == View.VISIBLE) {
						type = "Meeting";
						url = "https://app.tracker.example/attendance-or-metting-report";
						getData(type);

					} else {
						ll_user_input.setVisibility(View.VISIBLE);
						btn_search.setText(mActivity.getResources().getString(
								R.string.search));
						// Emptying the list and notifying also shows the no-record placeholder
						// until a search returns rows.
						businessModels.clear();
						notifyDataSetChanged();
					}
					}
				}
			});

			RadioGroup rg_report_type = returnView
					.findViewById(R.id.rg_report_type);
			// While hidden the group cannot be tapped; the listener below handles any change of
			// its checked button.
			rg_report_type.setVisibility(View.GONE);

			rg_report_type
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
													 int checkedId) {

							loadedDateString = null; // changing type, reset loaded used. this will make us sync data

							// The attendance choice fetches at once. The meeting choice only
							// clears the fields and the list and waits for the search button to
							// send the filters.
							if (checkedId == R.id.rb_attendance) {

								// prepare data when type=ATTEN_ALL
								type = "ATTEN_ALL";
								url = "https://app.tracker.example/new-bizz-report";

								businessModels.clear();
								notifyDataSetChanged();
								getData(type);

								ll_user_input.setVisibility(View.GONE);
								btn_search.setText(mActivity.getResources()
										.getString(R.string.search));

							} else {
								ll_user_input.setVisibility(View.VISIBLE);
								clearSearchFields();
								businessModels.clear();
								notifyDataSetChanged();

								// prepare data when type=Meeting
								type = "Meeting";
								url = "https://app.tracker.example/attendance-or-metting-report";
							}
						}
					});

			// Creates the adapter over businessModels. notifyDataSetChanged does nothing while ca
			// is still null.
			initRecyclerView(returnView);

			type = "ATTEN_ALL";
			getData(type);
		}

		return returnView;
	} 

	/**
	 * Clear Search Fields
	 */
	private void clearSearchFields() {

		et_employeeDetail.setText("");
		et_company_name.setText("");
		et_person_name.setText("");
	}

	/**
	 * Initialize Recycler View
	 */
	private void initRecyclerView(View rootView) {

		if (businessModels == null) {
			businessModels = new ArrayList<>();
		}

		RecyclerView rcv_attendance_report = rootView.findViewById(R.id.rcv_attendance_report);
		LinearLayoutManager llm = new LinearLayoutManager(mActivity);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rcv_attendance_report.setLayoutManager(llm);

		ca = new CardAdapter(businessModels);
		rcv_attendance_report.setAdapter(ca);
	}

	/**
	 * Fetch Data
	 */
	public void getData(final String type) {

		// Skips the request when the date text matches the last loaded one, ignoring case. Type is
		// not part of this check, so a mode change must clear loadedDateString first, as the radio
		// listener does. While currentDate is still null the check never matches and every call
		// fetches.
		if (!TextUtils.isEmpty(loadedDateString)
				&& loadedDateString.equalsIgnoreCase(currentDate)) {
			// ok this date was synced with this type already.
			return;
		}

		// store the date that we synced; a failed fetch clears it again.
		loadedDateString = currentDate;

		ViewUtils.hideKeyboard(returnView);

		final ProgressDialog progressDialog = new ProgressDialog(
				mActivity);
		progressDialog.setMessage(getResources().getString(
				R.string.loading_message));
		progressDialog.show();
		// Kept in a field so onDestroy can close it. The callback below closes its own captured
		// reference.
		loadDialog = progressDialog;

		ApiClient apiClient = ApiClient.getInstance(mActivity);
		JSONObject postJson = new JSONObject();
		// Filter fields are added only when non-empty, so blank inputs are left out of the body. A
		// JSONException is only printed, and the request still goes out with whatever keys were
		// set.
		try {
			postJson.put("parentId", parId);
			postJson.put("startTime", dateRange.getFromMillis());
			postJson.put("endTime", dateRange.getToMillis());
			postJson.put("type", type);
			postJson.put("day", AppUtils.getDayName(dateRange.getFromMillis()));

			if (!TextUtils.isEmpty(et_company_name.getText().toString())) {
				postJson.put("companyName", et_company_name.getText().toString());
			}

			if (!TextUtils.isEmpty(et_person_name.getText().toString())) {
				postJson.put("personName", et_person_name.getText().toString());
			}

			if (!TextUtils.isEmpty(et_employeeDetail.getText().toString())) {
				postJson.put("employeeDetail", et_employeeDetail.getText().toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		apiClient.post(url, postJson,
				new ApiClient.ResponseCallback2() {

					@Override
					public void onResponse(ApiClient.ApiResponse apiResponse) {

						// mActivity is null after onDestroy, so a late response leaves the
						// destroyed view alone; onDestroy has already closed the dialog.
						if (mActivity == null) {
							// early exit
							return;
						}

						// Only a SUCCESS with a body fills the list. SUCCESS with no body, FAILURE
						// (which shows the server message) and a null or other response all clear
						// loadedDateString so the same date can be retried, and then close the
						// dialog.
						if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
							// Success
							if (apiResponse.body != null) {

								// populate adapter
								checkJsonAndFillAdapter(apiResponse.body);

								// dismiss progress dialog.
								progressDialog.dismiss();

								// let listener know data may have changed.
								notifyDataSetChanged();
							} else {
								loadedDateString = null;
								progressDialog.dismiss();
								Toast.makeText(mActivity,
										R.string.server_wrong_message,
										Toast.LENGTH_SHORT).show();
							}

						} else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
							// Error
							Toast.makeText(mActivity,
									apiResponse.message,
									Toast.LENGTH_SHORT).show();
							loadedDateString = null;
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

						} else {
							// Error
							Toast.makeText(mActivity,
									R.string.server_wrong_message,
									Toast.LENGTH_SHORT).show();
							loadedDateString = null;
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				});


	}

	/**
	 * Fill Adapter Data from json string.
	 */
	private void checkJsonAndFillAdapter(String result) {

		// clear old data
		businessModels.clear();

		// The list is emptied before parsing, so a response without payLoad, or one that fails to
		// parse, leaves it empty or holding only the rows read before the error.
		try {
			JSONObject objRoot = new JSONObject(result);
			if (objRoot.has("payLoad")) {
				JSONArray jArray = null;
				// payLoad may be the row array itself or an object whose "list" field holds it;
				// both shapes feed the same loop.
				Object obj = objRoot.get("payLoad");
				if(obj instanceof JSONArray){
					jArray = objRoot.getJSONArray("payLoad");
				}else{
					jArray = objRoot.getJSONObject("payLoad").getJSONArray("list");
				}

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);

					BusinessModel model = new BusinessModel();
					model.populate(jsonObject);

					businessModels.add(model);
				}

				// For any type other than "Attendance" with at least one row, the filter fields
				// are hidden and the button offers a new search. With no rows they are left as
				// they are.
				if (!type.equalsIgnoreCase("Attendance")
						&& businessModels.size() > 0) {
					// hide edittext view
					ll_user_input.setVisibility(View.GONE);

					btn_search.setText(mActivity.getResources().getString(
							R.string.search_again));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Let Listener know data Set Changed
	 */
	private void notifyDataSetChanged() {

		// Skipped while ca is null, that is before initRecyclerView. Otherwise it also updates the
		// empty-list placeholder.
		if (ca != null) {
			ca.notifyDataSetChanged();

			// we need to handle no record case.
			checkAndHandleNoRecordException();
		}
	}

	/**
	 * No Record Exception Handling
	 */
	private void checkAndHandleNoRecordException() {

		View convertView = returnView.findViewById(R.id.layout_no_record_found);
		// The placeholder shows for an empty non-null list, so it appears after a local clear as
		// well as after an empty response.
		if (businessModels != null && businessModels.isEmpty()) {

			convertView.setVisibility(View.VISIBLE);

		} else {

			convertView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a dialog left open by a running request. Nulling mActivity afterwards makes that
		// request's callback return early.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}

		ViewUtils.hideKeyboard(returnView);
		mActivity = null;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The Card Adapter
	 */
	final class CardAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<BusinessModel> items;

		/**
		 * Initialize with data set.
		 */
		public CardAdapter(ArrayList<BusinessModel> models) {

			// Keeps the fragment's list reference, so the adapter sees every change made to
			// businessModels.
			this.items = models;
		}

		@Override
		public int getItemViewType(int position) {

			// The view type depends on the fragment's current type, not on the row, so all rows in
			// one pass share a layout: 1 (check-in row) for ATTEN_ALL, 0 (meeting row) for
			// anything else.
			if (type.equalsIgnoreCase("ATTEN_ALL")) {
				return 1;
			} else {
				return 0;
			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {

			if (viewType == 0) {
				final View row = mActivity.getLayoutInflater().inflate(
						R.layout.new_item_meeting, parent, false);
				return new MeetingHolder(row);
			} else {
				final View row = mActivity.getLayoutInflater().inflate(
						R.layout.item_biz_checkin, parent, false);
				return new ViewHolder(row);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
									 int position) {

			final BusinessModel model = items.get(position);

			if (viewHolder instanceof MeetingHolder) {

				final MeetingHolder meetingHolder = (MeetingHolder) viewHolder;

				// An empty value clears the view's text, so a recycled row shows nothing stale.
				if (!TextUtils.isEmpty(model.getEmployeeDetail()))
					meetingHolder.employeeView.setText(model.getEmployeeDetail());
				else
					meetingHolder.employeeView.setText("");

				if (!TextUtils.isEmpty(model.getSubject()))
					meetingHolder.subjectView.setText(model.getSubject());
				else
					meetingHolder.subjectView.setText("");

				if (!TextUtils.isEmpty(model.getCompanyName()))
					meetingHolder.companyNameView.setText(model.getCompanyName());
				else
					meetingHolder.companyNameView.setText("");

				if (!TextUtils.isEmpty(model.getPersonName()))
					meetingHolder.personNameView.setText(model.getPersonName());
				else
					meetingHolder.personNameView.setText("");

				if (!TextUtils.isEmpty(model.getSummary()))
					meetingHolder.summaryView.setText(model.getSummary());
				else
					meetingHolder.summaryView.setText("");

				if (model.getCheckInTime() > 0) {
					// Two spaces separate date and time. A time of 0 or less clears the view.
					SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy  HH:mm", Locale.US);
					meetingHolder.startTimeView.setText(df.format(new Date(model.getCheckInTime())));
				} else {
					meetingHolder.startTimeView.setText("");
				}

				if (model.getCheckOutTime() > 0) {
					SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy  HH:mm", Locale.US);
					meetingHolder.endTimeView.setText(df.format(new Date(model.getCheckOutTime())));
				} else {
					meetingHolder.endTimeView.setText("");
				}

				// A location counts as present when either coordinate is non-zero. Otherwise the
				// off icon is shown and the listener is removed, so a recycled row does not keep
				// the previous row's tap action.
				if (model.getCheckInLatitude() != 0 || model.getCheckInLongitude() != 0) {

					meetingHolder.startLocationView.setText(mActivity.getResources().getString(R.string.icon_location));
					meetingHolder.startLocationLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// startTime:
							String startText = meetingHolder.startTimeView.getText().toString();

							// The map label is read from the time view at tap time, so it is the
							// formatted check-in time or an empty string.
							AppUtils3.showLocationOnMap(mActivity, model.getCheckInLatitude(),
									model.getCheckInLongitude(), startText);
						}

					});

				} else {
					meetingHolder.startLocationView.setText(mActivity.getResources().getString(R.string.icon_location_off));
					meetingHolder.startLocationLayout.setOnClickListener(null);
				}

				if (model.getCheckOutLatitude() != 0 || model.getCheckOutLongitude() != 0) {
					meetingHolder.endLocationView.setText(mActivity.getResources().getString(R.string.icon_location));
					meetingHolder.endLocationLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// endTime:
							String endText = meetingHolder.endTimeView.getText().toString();

							AppUtils3.showLocationOnMap(mActivity, model.getCheckOutLatitude(),
									model.getCheckOutLongitude(), endText);
						}

					});
				} else {
					meetingHolder.endLocationView.setText(mActivity.getResources().getString(R.string.icon_location_off));
					meetingHolder.endLocationLayout.setOnClickListener(null);
				}


			} else {

				final ViewHolder holder = (ViewHolder) viewHolder;
				holder.memberNameView.setText(model.getPersonName());

				// isPresent picks the present or absent string for the second column.
				holder.timeView.setText((model.isPresent()) ?
						getString(R.string.present) : getString(R.string.absent));

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Opens the detail screen for this row's parentId with the report's
						// current range. The range is read at tap time, not when the row was
						// bound.
						Intent intent = new Intent(mActivity,
								CommonActivity.class);
						intent.putExtra("frag_name", AttendanceDetailFragment.class.getSimpleName());
						intent.putExtra("title",
								model.getPersonName());
						intent.putExtra("parentId", model.getParentId());

						// parameters.
						intent.putExtra("startTime", dateRange.getFromMillis());
						intent.putExtra("endTime", dateRange.getToMillis());

						startActivityForResult(intent, 100);
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * The View Holder Class
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {

			public TextView memberNameView;
			public TextView timeView;

			/**
			 * Mandatory constructor
			 * @param v : row view
			 */
			public ViewHolder(View v) {
				super(v);
				timeView = v.findViewById(R.id.tv_time);
				memberNameView = v.findViewById(R.id.tv_mem_name);
			}
		}

		/**
		 * The View Holder Class for Meeting
		 */
		final class MeetingHolder extends RecyclerView.ViewHolder {

			public TextView startTimeView, endTimeView, employeeView, subjectView, summaryView, companyNameView, personNameView;
			TextView startLocationView, endLocationView;
			View startLocationLayout, endLocationLayout;

			/**
			 * Mandatory constructor
			 * @param v : row view
			 */
			public MeetingHolder(View v) {
				super(v);

				startTimeView = v.findViewById(R.id.tv_time_start);
				endTimeView = v.findViewById(R.id.tv_time_end);
				startLocationView = v.findViewById(R.id.tv_map_start_loc);
				endLocationView = v.findViewById(R.id.tv_map_end_loc);
				employeeView = v.findViewById(R.id.tv_employee);
				subjectView = v.findViewById(R.id.tv_subject);
				companyNameView = v.findViewById(R.id.tv_company_name);
				personNameView = v.findViewById(R.id.tv_person_name);
				summaryView = v.findViewById(R.id.tv_summary);

				startLocationLayout = v.findViewById(R.id.ll_start_loc);
				endLocationLayout = v.findViewById(R.id.ll_end_loc);
			}
		}
	}
}
