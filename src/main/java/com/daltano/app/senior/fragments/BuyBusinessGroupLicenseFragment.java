/*
 * Fetches a list of group licenses for a parent and lets the user pick a license and a currency
 * before paying through a web checkout page. onCreateView reads the arguments, starts getData and
 * builds the two-entry currency spinner. When the server answers, checkAndInflateTheSpinner fills
 * licenseModels and initSpinner binds them to the license spinner. Both spinners update the shared
 * licenseModel and currType fields, which drive the amount label and the checkout extras. The buy
 * button opens WebViewActivity, and onActivityResult ends the host activity once payment succeeds.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.ccavenue.uifiles.WebViewActivity;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.senior.model.ChildrenItem;
import com.daltano.app.senior.model.PriceInfo;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyBusinessGroupLicenseFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroy; the network callback checks it for null so
     * that late responses are dropped.
     */
    AppCompatActivity mActivity;
    /**
     * Filled by checkAndInflateTheSpinner and read by position by the license spinner adapter and
     * its selection listener.
     */
    ArrayList<PriceInfo> licenseModels = new ArrayList<>();
    /**
     * The chosen license, or null until the first response or selection; the buy button and the
     * amount label do nothing while it is null.
     */
    PriceInfo licenseModel;
    View returnView;
    Long parId;
    TextView tv_amount;
    AppCompatSpinner spinner_license;
    String redirectUrl = "https://portal.example/group-license-payment-redirect/";
    String cancelUrl = "https://portal.example/license/cancel?purchaseType=";
    ChildrenItem childrenItem;
    /**
     * Holds the label of the selected currency row, so it is always "INR" or "USD" and is passed
     * to amountFor and the checkout extras as is.
     */
    String currType = "INR";
    /**
     * Shared by both spinner setups, so it refers to whichever adapter was built last.
     */
    BaseAdapter adapter;
    String licenseType = "NEW";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the arguments are read and the list
        // is fetched only once per fragment instance.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.buy_license_fragment, container, false);
            mActivity = (AppCompatActivity) getActivity();
            // Arguments replace the field defaults; an absent string key makes the field null, and
            // an absent parentId reads as 0.
            if (getArguments() != null) {
                parId = getArguments().getLong("parentId");
                childrenItem = (ChildrenItem) getArguments().get("childrenItem");
                licenseType = getArguments().getString("licType");
                redirectUrl = getArguments().getString("redirectUrl");
            }
            Button btnBuy = returnView.findViewById(R.id.btn_buy);
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until a license has been loaded or selected.
                    if (licenseModel != null) {
                        callCCAvenueWebActivity();
                    }
                }
            });
            tv_amount = returnView.findViewById(R.id.tv_amount);
            AppCompatSpinner currency_spinner = returnView.findViewById(R.id.spinner_currency_type);
            spinner_license = returnView.findViewById(R.id.spinner_license);
            // The fetch is started before the currency spinner exists, but every spinner update
            // happens in the response callback.
            getData(licenseType);
            intiCurrSpinner(currency_spinner);
        }
        return returnView;
    }

    /**
     * Builds the fixed currency spinner: its adapter shows two rows, INR at position 0 and USD
     * otherwise, and returns null items and id 0, so the selection is read back from the row's
     * text.
     */
    private void intiCurrSpinner(final AppCompatSpinner spinner) {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return 2;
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
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, and their text is rewritten on every call.
                if (convertView == null) {
                    convertView = View.inflate(mActivity, android.R.layout.simple_list_item_1, null);
                }
                if (convertView instanceof TextView) {
                    if (position == 0) {
                        ((TextView) convertView).setText("INR");
                    } else {
                        ((TextView) convertView).setText("USD");
                    }
                }
                return convertView;
            }
        };

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof TextView) {
                    // For example, picking the second row sets currType to "USD", and if amountFor
                    // returns 30 the label reads "30USD".
                    currType = ((TextView) view).getText().toString();
                    if (licenseModel != null) {
                        tv_amount.setText(licenseModel.amountFor(currType) + currType);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Passes the payment page the merchant codes from string resources, the order and amount
     * details, and the return URLs. Requires licenseModel to be non-null, which the buy button
     * checks.
     */
    private void callCCAvenueWebActivity() {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("access_code", mActivity.getResources().getString(R.string.ccavenue_merchant_access_code));
        intent.putExtra("merchant_id", mActivity.getResources().getString(R.string.ccavenue_merchant_id));
        // The order id is built from the license's approval level, which comes from the server's
        // "id" field, and from the parent id.
        intent.putExtra("order_id", AppUtils.buildTimestampedLabel(licenseModel.getApprovalLevel() + "", parId));
        intent.putExtra("currency", currType);

        intent.putExtra("amount", licenseModel.amountFor(currType) + "");
        // The parent id is appended to the redirect URL; the cancel URL's purchaseType is fixed at
        // RENEW.
        intent.putExtra("redirect_url", redirectUrl + parId);
        intent.putExtra("cancel_url", cancelUrl + "RENEW");
        intent.putExtra("rsa_key_url", "https://portal.example/android-get-rsa");
        // The currency-code field of PriceInfo holds the server's licenseName.
        intent.putExtra("merchant_param1", licenseModel.getCurrencyCode());
        intent.putExtra("merchant_param2", ChildPreferences.getInstance(mActivity).getEmail());
        intent.putExtra("merchant_param3", parId + "");
        intent.putExtra("merchant_param4", currType);
        // The amount is sent twice, as "amount" and as merchant_param5, both computed from the
        // same currType.
        intent.putExtra("merchant_param5", licenseModel.amountFor(currType) + "");

        // Request code 999 is the code onActivityResult accepts.
        startActivityForResult(intent, 999);
    }

    /**
     * Binds licenseModels to the license spinner. Each row shows the license name, and a row whose
     * name is empty keeps whatever text its view already had.
     */
    private void initSpinner(final AppCompatSpinner spinner) {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return licenseModels.size();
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
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = View.inflate(mActivity, android.R.layout.simple_list_item_1, null);

                PriceInfo priceInfo = licenseModels.get(position);
                if (convertView instanceof TextView && !TextUtils.isEmpty(priceInfo.getCurrencyCode())) {
                    ((TextView) convertView).setText(priceInfo.getCurrencyCode());
                }

                return convertView;
            }
        };
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row makes that PriceInfo the current license and refreshes the
                // amount in the current currency.
                PriceInfo priceInfo = licenseModels.get(position);
                licenseModel = priceInfo;
                tv_amount.setText(licenseModel.amountFor(currType) + currType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // On the first load licenseModel is still null here, so the label is filled later, when a
        // selection event arrives.
        if (licenseModel != null) {
            tv_amount.setText(licenseModel.amountFor(currType) + currType);
        }
    }

    /**
     * Posts the parent id and license type, then on success parses the body, binds the license
     * spinner and preselects the first license. The dialog is dismissed in every branch while the
     * fragment is alive.
     */
    public void getData(String groupLicenseType) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();
        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", parId);
            jsonObject.put("licenseType", groupLicenseType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiClient.post("https://portal.example/get-group-license-list", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {
                            try {
                                // A JSONException here skips binding the spinner and the
                                // preselection, but the dialog is still dismissed below.
                                checkAndInflateTheSpinner(response.body);
                                initSpinner(spinner_license);
                                adapter.notifyDataSetChanged();
                                if (!licenseModels.isEmpty()) {
                                    // Makes the buy button usable even before the spinner reports
                                    // a selection.
                                    licenseModel = licenseModels.get(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Appends one PriceInfo per payLoad element when status equals SUCCESS in any letter case.
     * Keys missing from an element leave the PriceInfo defaults, and optInt gives 0 for a
     * non-numeric price. Otherwise an "err" object's errorMessage is shown as a toast. The return
     * value is 0 on every path, and the caller ignores it.
     */
    private long checkAndInflateTheSpinner(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        if (object.has("status") && object.getString("status").equalsIgnoreCase("SUCCESS")) {
            if (object.has("payLoad") && object.get("payLoad") instanceof JSONArray) {
                JSONArray jsonArray = object.getJSONArray("payLoad");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objectTemp = jsonArray.getJSONObject(i);
                    PriceInfo priceInfo = new PriceInfo();
                    if (objectTemp.has("id"))
                        priceInfo.setApprovalLevel(objectTemp.optInt("id"));
                    if (objectTemp.has("priceInINR"))
                        priceInfo.setInrAmount(objectTemp.optInt("priceInINR"));
                    if (objectTemp.has("priceInUSD"))
                        priceInfo.setOtherAmount(objectTemp.optInt("priceInUSD"));
                    if (objectTemp.has("licenseName"))
                        priceInfo.setCurrencyCode(objectTemp.getString("licenseName"));
                    licenseModels.add(priceInfo);
                }
            }
            return 0;
        } else if (object.has("err")) {
            JSONObject errObj = object.getJSONObject("err");
            String errorMsg = errObj.getString("errorMessage");
            AppUtils3.showToast(mActivity, errorMsg, Toast.LENGTH_LONG);
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the activity reference is what makes pending callbacks skip their work.
        mActivity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment page's result (999); the host forwards a copy under another code.
        if (requestCode != 999) {
            return;
        }
        // On success the payment result is passed to the host activity, which is then closed; any
        // other result only shows a toast and keeps the screen open.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null)
                mActivity.setResult(resultCode, data);
            mActivity.finish();
        } else {
            Toast.makeText(mActivity, "Transaction cancelled, please try again", Toast.LENGTH_LONG).show();
        }
    }
}
