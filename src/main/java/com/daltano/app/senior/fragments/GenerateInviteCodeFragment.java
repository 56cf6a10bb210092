/*
 * Shows a group's invite code with its expiry date, lets the user share it, and fetches a fresh
 * code from the server when the stored one has expired. onCreateView builds the view once, may
 * show a one-time help overlay in the host activity, wires the share button and calls
 * checkValidityOfInviteCode. That method either renders the cached code or calls getData, whose
 * callback writes the new code and expiry into groupInfo and calls checkValidityOfInviteCode again
 * to render them. onDestroy dismisses the loading dialog and nulls mActivity, which the network
 * callback checks before touching the UI.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupInfo;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateInviteCodeFragment extends CustomFragment {

    /**
     * Cached root view; onCreateView inflates and wires it only while this is null, so returning
     * to the fragment reuses the view and skips the setup and the expiry check.
     */
    View returnView;

    AppCompatActivity mActivity;

    long grpId = 0;

    /**
     * Comes from the "groupInfo" argument and is updated in place by getData; when it is null,
     * neither the code display nor the fetch happens.
     */
    GroupInfo groupInfo;

    TextView tv_invite_code;

    TextView tv_time_remaining;

    private ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(returnView == null) {
            returnView = inflater.inflate(R.layout.generate_invite_code_frag, container, false);

            mActivity = (AppCompatActivity) getActivity();


            if (getArguments() != null) {
                grpId = getArguments().getLong("groupId");
                groupInfo = (GroupInfo) getArguments().getSerializable("groupInfo");
            }

            // Show the help overlay until it has been displayed once
            ChildPreferences preferences = ChildPreferences.getInstance(mActivity);
            // The preference counts how many times the overlay has been shown; 0 or less means
            // never, so it appears on the first visit only.
            int showHelp = preferences.getHelpInviteCode();
            if(showHelp <= 0) {

                // These views are looked up in the activity, not in returnView, so they must
                // belong to the host activity's layout.
                final View buttonGotIt = mActivity.findViewById(R.id.btn_got_it);
                final View helpView = mActivity.findViewById(R.id.rl_help);
                final ImageView helpImage = mActivity.findViewById(R.id.iv_help);

                DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                // The image is decoded at screen size; the overlay is shown and the counter
                // advanced only when a bitmap comes back, so a failed decode leaves the overlay to
                // be tried on the next visit.
                Bitmap bitmap = AppUtils2.decodeSampledBitmap(mActivity.getResources(), R.drawable.invite_code_help, screenWidth, screenHeight);

                if (bitmap != null) {
                    helpImage.setImageBitmap(bitmap);
                    helpView.setVisibility(View.VISIBLE);

                    final View mainLayout = mActivity.findViewById(R.id.ll_main);
                    mainLayout.setVisibility(View.INVISIBLE);

                    float pxShift = ViewUtils.dpToPx(50.0f);
                    buttonGotIt.setTranslationY(pxShift);



                    buttonGotIt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            helpView.setVisibility(View.INVISIBLE);
                            mainLayout.setVisibility(View.VISIBLE);
                        }
                    });

                    showHelp += 1;
                    preferences.setHelpInviteCode(showHelp);



                    // Raises the button above its siblings so the overlay image cannot cover it.
                    buttonGotIt.bringToFront();
                }
            }


            tv_invite_code = returnView.findViewById(R.id.tv_invite_code);
            tv_time_remaining = returnView.findViewById(R.id.tv_time_remaining);


            Button btn_share = returnView.findViewById(R.id.btn_share);

            btn_share.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {


                    // Uses the stored invite link base when one is set, otherwise a built-in
                    // default. The code is appended to it, so the shared text carries the code
                    // twice. groupInfo is read at click time, so a code refreshed by getData is
                    // the one shared.
                    String referral = ChildPreferences.getInstance(mActivity).getInviteUrl();
                    if(TextUtils.isEmpty(referral)) {
                        referral = "http://vendor.example/downloadApp.php/";
                    }
                    AppUtils3.shareText(mActivity, "Join my group - "+ groupInfo.getGroupName() +" by using the invite code "+groupInfo.getInviteCode()+"\n"+referral  + groupInfo.getInviteCode());
                }
            });

            checkValidityOfInviteCode();
        }

        return returnView;
    }



    private void checkValidityOfInviteCode(){

        if (groupInfo != null) {
            // Expiry is in epoch milliseconds, and a code expiring exactly now counts as expired;
            // an expiry 1000 ms before the current time goes to getData.
            if (groupInfo.getInviteCodeExpiry() > System.currentTimeMillis()) {

                tv_invite_code.setText(groupInfo.getInviteCode());

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMMM-yyyy", getResources().getConfiguration().locale);
                Date expiryDate = new Date(groupInfo.getInviteCodeExpiry());
                tv_time_remaining.setText(mActivity.getString(R.string.expires_on)+" "+simpleDateFormat.format(expiryDate)+" "+getResources().getString(R.string.expires_on_end));



            } else {
                // getData's callback calls this method again after storing the new expiry, so if
                // that expiry is not in the future either, another fetch starts.
                getData(null);
            }
        }
    }


    public void getData(String groupNickName) {
        // A new dialog is made for each call; the callback dismisses this local copy, while the
        // field keeps the latest one for onDestroy.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);

        progressDialog.setMessage(getResources().getString(R.string.loading_message));

        progressDialog.show();
        this.progressDialog = progressDialog;

        ApiClient apiClient = ApiClient.getInstance(mActivity);
        if (groupInfo != null) {

            String url = "https://app.vendor.example/get/group-invite-code?groupId=" + groupInfo.getGroupId();

            apiClient.post(url, null, ApiClient.METHOD_GET, new ApiClient.ResponseCallback2() {
                public final void onResponse(ApiClient.ApiResponse apiResponse) {
                    // onDestroy nulls mActivity, so a response arriving after the fragment is
                    // destroyed is ignored.
                    if (mActivity != null) {
                        if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            // An empty body with a success status shows no message; only the
                            // dialog is dismissed below.
                            if (!TextUtils.isEmpty(apiResponse.body)) {
                                Logger.debug("GenerateInviteCodeFragment", apiResponse.body);
                                try {
                                    JSONObject answer = new JSONObject(apiResponse.body);
                                    // The JSON status must be SUCCESS in any letter case. The code
                                    // is refreshed only when payLoad also carries
                                    // inviteCodeExpiry; every other outcome, including a
                                    // JSONException, falls through to the retry toast.
                                    if (answer.has("status") && answer.getString("status").equalsIgnoreCase("SUCCESS")) {

                                        JSONObject payLoad = answer.getJSONObject("payLoad");

                                        if (payLoad.has("inviteCode")) {
                                            String inviteCode = payLoad.getString("inviteCode");
                                            groupInfo.setInviteCode(inviteCode);
                                        }

                                        if (payLoad.has("inviteCodeExpiry")) {
                                            long inviteExpiry = payLoad.optLong("inviteCodeExpiry");
                                            groupInfo.setInviteCodeExpiry(inviteExpiry);

                                            checkValidityOfInviteCode();

                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                AppUtils3.showToast(mActivity, "Could not generate code. Please try again", Toast.LENGTH_SHORT);

                            }
                        } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            // The server sent a message meant for the user
                            Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                        }

                        // Reached on every path except a successful refresh, so the dialog closes
                        // whether or not an error toast was shown.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity. Nulling mActivity
        // afterwards makes a late network callback do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        mActivity = null;
    }
}
