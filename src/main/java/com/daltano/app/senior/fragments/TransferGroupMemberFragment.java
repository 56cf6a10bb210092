/*
 * Binds a group-transfer form inside a view that is already inflated. It shows the current group's
 * name, fills one spinner with members and another with target groups, and posts a transfer
 * request when the transfer button is tapped. Spinner choices are stored in selectedMember and
 * selectedToGroup, and the click handler reads those fields to build the request body. On a
 * SUCCESS status the hosting activity is finished with RESULT_OK. Server errors, failures and
 * unparsable replies are reported with toasts. All wiring happens in the constructor.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferGroupMemberFragment {
	
	private View rootView;
	private TextView currentGroupView;
	private AppCompatSpinner memberSpinner, toGroupSpinner;
	
	private BaseAdapter memberAdapter, groupAdapter;
	
	/**
	 * selectedToGroup and selectedMember stay null until a spinner reports a valid position, and
	 * the transfer button checks both before sending anything.
	 */
	GroupInfo currentGroup, selectedToGroup;
	GroupMember selectedMember;
	
	AppCompatActivity activity;
	
	List<GroupMember> members = new ArrayList<GroupMember>();
	List<GroupInfo> groups = new ArrayList<GroupInfo>();
	
	public TransferGroupMemberFragment(){
		
	}
	/**
	 * rootView must contain tv_curr_group, spinner_to_group, spinner_member_list and btn_transfer,
	 * and currentGroup must be non-null because its name is read at once. The member and group
	 * lists are kept by reference, and the adapters read their sizes and entries on every call.
	 */
	public TransferGroupMemberFragment(AppCompatActivity activity, View rootView, GroupInfo currentGroup, long parentId, 
			List<GroupMember> members, List<GroupInfo> groups){
		this.activity = activity;
		this.rootView = rootView;
		this.currentGroup = currentGroup;
		this.members = members;
		this.groups = groups;
		currentGroupView = rootView.findViewById(R.id.tv_curr_group);
		currentGroupView.setText(this.currentGroup.getGroupName());
		toGroupSpinner = rootView.findViewById(R.id.spinner_to_group);
		memberSpinner = rootView.findViewById(R.id.spinner_member_list);

		rootView.findViewById(R.id.btn_transfer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent until a member and a target group have been picked in the
				// spinners. Tapping before that does nothing and shows no message.
				if (TransferGroupMemberFragment.this.selectedToGroup != null && TransferGroupMemberFragment.this.selectedMember != null) {
					final ProgressDialog progressDialog = new ProgressDialog(TransferGroupMemberFragment.this.activity);
					progressDialog.setMessage(TransferGroupMemberFragment.this.activity.getResources().getString(R.string.loading_message));
					progressDialog.show();
					ApiClient apiClient = ApiClient.getInstance(TransferGroupMemberFragment.this.activity);
					JSONObject jsonObject = new JSONObject();
					try {
						// The moved member is sent by its own parent id. fromGroupId is always the
						// group shown at the top, not a spinner choice.
						jsonObject.put("parentId", TransferGroupMemberFragment.this.selectedMember.getParentId());
						jsonObject.put("fromGroupId", TransferGroupMemberFragment.this.currentGroup.getGroupId());
						jsonObject.put("currentVersion", 19);
						if (TransferGroupMemberFragment.this.selectedToGroup != null) {
							jsonObject.put("toGroupId", TransferGroupMemberFragment.this.selectedToGroup.getGroupId());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					apiClient.post("https://app.example/transfer-group-member", jsonObject, new ApiClient.ResponseCallback2
							() {
						@Override
						public void onResponse(ApiClient.ApiResponse response) {
							// The reply arrives later, so the handler checks that an activity is
							// still held before it shows toasts or finishes anything.
							if (null != TransferGroupMemberFragment.this.activity) {
								if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
									if (response.body != null) {
										String errorMessage;
										try {
											JSONObject jsonObject = new JSONObject(response.body);
											// On a SUCCESS status the caller gets RESULT_OK with
											// an empty intent, so it learns only that a transfer
											// happened, not which one.
											if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase
													("SUCCESS")) {
												AppUtils3.showToast(TransferGroupMemberFragment.this.activity, "Parent " +
														"successfully transferred", Toast.LENGTH_LONG);
												Intent returnIntent = new Intent();
												TransferGroupMemberFragment.this.activity.setResult(AppCompatActivity.RESULT_OK, returnIntent);
												TransferGroupMemberFragment.this.activity.finish();
											} else if (jsonObject.has("err")) {
												JSONObject errJsonObject = jsonObject.getJSONObject("err");
												errorMessage = errJsonObject.getString("errorMessage");
												AppUtils3.showToast(TransferGroupMemberFragment.this.activity, errorMessage, Toast.LENGTH_LONG);
											}
										} catch (JSONException e) {
											// A body that is not valid JSON, or an "err" without
											// "errorMessage", ends here with the generic server
											// message.
											e.printStackTrace();
											Toast.makeText(TransferGroupMemberFragment.this.activity, R.string.server_wrong_message, Toast
													.LENGTH_SHORT).show();
										}
									}
								} else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
									Toast.makeText(TransferGroupMemberFragment.this.activity, response.message, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(TransferGroupMemberFragment.this.activity, R.string.server_wrong_message, Toast
											.LENGTH_SHORT).show();
								}
								// This runs after every branch above, including the one that has
								// already called finish, so the dialog never stays on screen.
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
							}
						}
					});
				}
			}
		});
		// getItem and getItemId return placeholders because the selection listener maps the
		// position straight into members instead of going through the adapter.
		memberAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return TransferGroupMemberFragment.this.members.size();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					// simple_list_item_1 has a TextView as its root, so rows inflated here pass
					// the instanceof checks below and in the listener.
					view = View.inflate(TransferGroupMemberFragment.this.activity, android.R.layout.simple_list_item_1, null);
				}
				// An empty name clears the row's text, so a reused view does not keep whatever
				// it showed before.
				if (view instanceof TextView && !TextUtils.isEmpty(TransferGroupMemberFragment.this.members.get(position)
						.getName())) {
					((TextView) view).setText(TransferGroupMemberFragment.this.members.get(position).getName());
				} else if (view instanceof TextView) {
					((TextView) view).setText("");
				}
				return view;
			}

		};
		memberSpinner.setAdapter(memberAdapter);
		memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check keeps the member list from throwing if it shrank after the
				// spinner was laid out. With an empty list no member is ever chosen, and the
				// button stays inert.
				if (view instanceof TextView && TransferGroupMemberFragment.this.members.size() > position) {
					TransferGroupMemberFragment.this.selectedMember = TransferGroupMemberFragment.this.members.get(position);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		groupAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return TransferGroupMemberFragment.this.groups.size();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = View.inflate(TransferGroupMemberFragment.this.activity, android.R.layout.simple_list_item_1, null);
				}
				// Group rows follow the same rule as member rows: an empty group name clears the
				// reused row.
				if (view instanceof TextView && !TextUtils.isEmpty(TransferGroupMemberFragment.this.groups.get(position)
						.getGroupName())) {
					((TextView) view).setText(TransferGroupMemberFragment.this.groups.get(position).getGroupName());
				} else if (view instanceof TextView) {
					((TextView) view).setText("");
				}
				return view;
			}
		};
		toGroupSpinner.setAdapter(groupAdapter);
		toGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any listed group can be chosen here, including one equal to currentGroup,
				// because the list is shown as passed in.
				if (view instanceof TextView && TransferGroupMemberFragment.this.groups.size() > position) {
					TransferGroupMemberFragment.this.selectedToGroup = TransferGroupMemberFragment.this.groups.get(position);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	}
	
}
