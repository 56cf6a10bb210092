/*
 * Takes an invite code, posts it with the parent id to a join-group endpoint, and on success
 * finishes the host activity with the new group id as its result. onCreateView builds the view
 * once, prefills the code from the arguments and may show a one-time help overlay. The Done button
 * and the keyboard's Enter or Done action both call getData, which validates the code, calls the
 * API and reads the id through getGroupId. onDestroy clears mActivity, which the response callback
 * checks before touching the UI.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.vehicle.app.vd.R;

import org.json.JSONException;
import org.json.JSONObject;


public class JoinCircleFragment extends Fragment {
    AppCompatActivity mActivity;
    EditText et_invite_code;
    Long parId;
    String inviteCode;
    View returnView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.join_circle_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            // With no arguments, parId and inviteCode both stay null.
            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
                inviteCode = getArguments().getString("inviteCode");
            }

            ChildPreferences childPreferences = ChildPreferences.getInstance(mActivity);

            int helpJoinGrp = childPreferences.getHelpJoinGroup();
            // A counter in ChildPreferences gates the overlay: it shows while the count is zero or
            // less, and the count is raised only after the image loads, so a failed decode tries
            // again next time.
            if(helpJoinGrp <= 0) {
                // These views are looked up in the activity's layout, not in returnView, so the
                // host activity has to contain them.
                final View btnGotIt = mActivity.findViewById(R.id.btn_got_it);
                final View rlHelp = mActivity.findViewById(R.id.rl_help);
                final ImageView ivHelp = mActivity.findViewById(R.id.iv_help);
                DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
                // The help image is requested at the screen's width and height in pixels; a null
                // bitmap skips the overlay entirely.
                final Bitmap bitmap = AppUtils2.decodeSampledBitmap(mActivity.getResources(),
                        R.drawable.join_group_help,
                        displayMetrics.widthPixels, displayMetrics.heightPixels);



                if(bitmap != null) {
                    ivHelp.setImageBitmap(bitmap);
                    rlHelp.setVisibility(View.VISIBLE);
                    final View llMian = mActivity.findViewById(R.id.ll_main);
                    // The main content is hidden, not removed, while the overlay is up, and Got it
                    // shows it again.
                    llMian.setVisibility(View.INVISIBLE);
                    btnGotIt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rlHelp.setVisibility(View.INVISIBLE);
                            llMian.setVisibility(View.VISIBLE);
                        }
                    });
                    helpJoinGrp++;
                    childPreferences.setHelpJoinGroup(helpJoinGrp);
                    // bringToFront raises the button above its siblings so it stays tappable over
                    // the overlay.
                    btnGotIt.bringToFront();
                }

            }

            et_invite_code = returnView.findViewById(R.id.et_invite_code);
            if (!TextUtils.isEmpty(inviteCode)) {
                et_invite_code.setText(inviteCode);
            }

            final AppCompatCheckBox customerCheckBox = returnView.findViewById(R.id.cb_customer);

            // The customer box is hidden, so its state as the layout sets it decides both the
            // endpoint and the isCustomer flag.
            customerCheckBox.setVisibility(View.GONE);

            et_invite_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Fires on a hardware Enter key or the IME Done action; returning false leaves
                    // the event unconsumed, so the default handling still runs.
                    if( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || (actionId == EditorInfo.IME_ACTION_DONE)){

                        getData(v.getText().toString(),customerCheckBox.isChecked());
                    }
                    return false;
                }
            });

            Button btn_done = returnView.findViewById(R.id.btn_done);
            btn_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getData(et_invite_code.getText().toString(),customerCheckBox.isChecked());

                }
            });
        }
        return returnView;
    }


    public void getData(String code, final boolean isCustomer) {
        // Empty and whitespace-only codes are both rejected, e.g. "   " trims to empty; a valid
        // code is sent as typed, without trimming.
        if (TextUtils.isEmpty(code)) {
            AppUtils3.showToast(mActivity, "The invite code cannot be empty", Toast.LENGTH_SHORT);
            return;
        } else if (TextUtils.isEmpty(code.trim())) {
            AppUtils3.showToast(mActivity, "The invite code cannot be empty", Toast.LENGTH_SHORT);
            return;
        }

        ViewUtils.hideKeyboard(et_invite_code);

        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient client = ApiClient.getInstance(mActivity);
        JSONObject params = new JSONObject();
        try {
            // With a null parId, JSONObject.put removes the key, so the request then carries no
            // parentId.
            params.put("parentId", parId);
            params.put("inviteCode", code);
            params.put("isCustomer", isCustomer);
            params.put("currentVersion", 19);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // isCustomer picks between the customer endpoint and the parent endpoint.
        client.post(isCustomer?"https://api.service.example/join-group-as-customer":"https://api.service.example/parent/join-group", params, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse( ApiClient.ApiResponse response) {
                // The fragment may be destroyed before the reply arrives; onDestroy nulls
                // mActivity, so the callback stops here.
                if (mActivity == null) return;
                long grpId = 0;
                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body);
                            // A body whose status is not "SUCCESS", or that has no status, is a
                            // failure; its err message is shown if present and grpId stays 0.
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                grpId = getGroupId(jsonObject);
                            } else {
                                if(jsonObject.has("err")){
                                    String errMsg = jsonObject.getJSONObject("err").getString("errorMessage");
                                    AppUtils3.showToast(mActivity, errMsg, Toast.LENGTH_LONG);
                                }

                                    grpId = 0;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();

                        // Zero is the failure marker, so a reply without a usable group id leaves
                        // the user on this screen to try again.
                        if (grpId == 0) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("selectedGrpId", grpId);
                        mActivity.setResult(Activity.RESULT_OK, intent);
                        mActivity.finish();
                    }
                } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                    // A FAILURE status shows the ApiClient's message; any other outcome, including
                    // a null response, shows the generic server error.
                    Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        return;
                    }
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            }
        });
    }

    /**
     * Returns 0 when payLoad or groupId is missing, and optLong also gives 0 when groupId can't be
     * read as a number, so a group id of 0 is treated as failure.
     */
    private long getGroupId(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("payLoad")) {
            JSONObject payLoad = jsonObject.getJSONObject("payLoad");
            if (payLoad.has("groupId")) {
                return payLoad.optLong("groupId");
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard and clears mActivity so that late API callbacks return early.
        ViewUtils.hideKeyboard(returnView);
        mActivity = null;
    }
}
