/*
 * Launches the payment web screen as soon as the view is created, then relays its outcome to the
 * host activity. The intent carries the merchant codes, an order id built from the price's
 * approval level and the parent id, the INR amount and the callback URLs. A result under request
 * code 999 either opens the success screen with request code 100 (on OK) or shows a toast and
 * finishes the host. When the success screen returns under 100, the host finishes as well. The
 * arguments must hold "licenseModel", because the launch reads it without a null check.
 */
package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltano.app.ccavenue.uifiles.WebViewActivity;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.PriceInfo;
import com.vehicle.app.vd.R;

public class AutoServicePaymentFrag extends CustomFragment {
    /**
     * Host activity, used to build intents, set results and finish; it is cleared in onDestroy.
     */
    AppCompatActivity mActivity;
    String redirectUrl = "https://portal.example/rsa-service-payment";
    String cancelUrl = "https://portal.example/license/cancel?purchaseType=";
    /**
     * Set when the payment screen is launched and reused for the success screen, so both screens
     * carry the same order id.
     */
    String orderId;
    PriceInfo licenseModel;
    long rsaId;
    long parId;
    String currType = "INR";
    String licenseType = "NEW";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mActivity = (AppCompatActivity) getActivity();
        if (getArguments() != null) {
            // Bundle.getLong returns 0 for a missing key, so absent ids arrive here as 0.
            rsaId = getArguments().getLong("rsaId");
            parId = getArguments().getLong("parentId");
            licenseModel = (PriceInfo) getArguments().getSerializable("licenseModel");
        }
        // 0 means no parent id came with the arguments, so the one stored in preferences is used
        // instead.
        if (parId == 0) {
            parId = ChildPreferences.getInstance(MyApplication.getInstance()).getParentId();
        }
        // The payment screen is started on every call to onCreateView, before any view is
        // returned.
        callCCAvenueWebActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void callCCAvenueWebActivity() {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("access_code", mActivity.getResources().
                getString(R.string.ccavenue_merchant_access_code));
        intent.putExtra("merchant_id", mActivity.getResources().
                getString(R.string.ccavenue_merchant_id));
        // The order id is built from the approval level (as a string) together with parId.
        orderId = AppUtils.buildTimestampedLabel(((licenseModel.getApprovalLevel()) + ""), parId);
        intent.putExtra("order_id", orderId);
        intent.putExtra("currency", currType);
        // The amount is read for currType ("INR") and sent again as merchant_param5.
        intent.putExtra("amount", licenseModel.amountFor(currType) + "");
        intent.putExtra("redirect_url", redirectUrl);
        // The purchase type appended to the cancel URL is always "RENEW".
        intent.putExtra("cancel_url", cancelUrl + "RENEW");
        intent.putExtra("rsa_key_url", "https://portal.example/android-get-rsa");

        // The five merchant parameters repeat, as strings, the approval level, rsaId, parent id,
        // currency and amount.
        intent.putExtra("merchant_param1", (licenseModel.getApprovalLevel()) + "");
        intent.putExtra("merchant_param2", rsaId + "");
        intent.putExtra("merchant_param3", parId + "");
        intent.putExtra("merchant_param4", currType + "");
        intent.putExtra("merchant_param5", licenseModel.amountFor(currType) + "");
        // 999 is the only launch code that onActivityResult acts on for the payment result.
        startActivityForResult(intent, 999);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success screen (100) closed: the host closes too, with the payment's result set
        // below. Other codes are the host's copies of results already delivered here.
        if (requestCode == 100) {
            mActivity.finish();
            return;
        }
        if (requestCode != 999) {
            return;
        }
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (data != null) {
                // On OK with null data, the host's result is left unset, but the success screen
                // still opens.
                mActivity.setResult(resultCode, data);
            }
            goToAutoServicePaymentSuccessFragment(mActivity, licenseModel, orderId);
        } else {
            AppUtils.showToast(mActivity, mActivity.getString(R.string.transaction_cancelled_msg));
            mActivity.setResult(resultCode, data);
            mActivity.finish();
        }
    }

    private void goToAutoServicePaymentSuccessFragment(AppCompatActivity context, PriceInfo license, String orderId) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("frag_name", AutoServicePaymentSuccessFragment.class.getSimpleName());
        intent.putExtra("title", getResources().getString(R.string.locate_protect));
        intent.putExtra("message", getResources().getString(R.string.auto_service_payment_congo_msg));
        intent.putExtra("licenseModel", license);
        intent.putExtra("orderId", orderId);
        intent.putExtra("rsaId", rsaId);
        // Launch code 100 makes onActivityResult finish the host once this screen closes.
        startActivityForResult(intent, 100);
    }
}
