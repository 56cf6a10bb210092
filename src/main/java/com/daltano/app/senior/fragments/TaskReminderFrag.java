/*
 * Shows and saves one record of five reminder dates (insurance, servicing, oil change, passing,
 * PUC), two distance fields and two notes for the parent id passed in the arguments. On first view
 * creation it fetches the saved record, and checkAndFillView copies it into the views and into the
 * date and id fields. Date pickers overwrite those fields with the chosen day, and the submit
 * button posts everything back, adding the stored id when one was loaded. The long date fields
 * double as flags: 0 means unset and that key is left out of the request.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskReminderFrag extends CustomFragment {
    LinearLayout ll_servicing, ll_insurance, ll_oil_change, ll_passing, ll_puc;
    View returnView;
    long parentId;
    AppCompatActivity mActivity;
    /**
     * Epoch-millisecond deadlines; 0 means no date has been picked or loaded, and sendDataToServer
     * omits that key.
     */
    long insuranceDate, serviceDate, oilChangeDate, passingDate, pucDate;
    TextView tv_insurance_end_date, tv_servicing_end_date, tv_oil_change_end_date, tv_puc_end_date, tv_passing_end_date;
    EditText et_servicing_end_kilometer, et_oil_change_end_kilometer, et_notes_one, et_notes_two;
    Button btn_submit;
    /**
     * Record id from the loaded payload; stays 0 for a parent with no saved record, and then the
     * save request has no "id" key.
     */
    long getID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused, so the server fetch at the end runs only on the first creation,
        // not on every return to this fragment.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.calender_task_reminder_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                parentId = getArguments().getLong("parentId");
            }
            et_servicing_end_kilometer = returnView.findViewById(R.id.et_servicing_end_kilometer);
            et_oil_change_end_kilometer = returnView.findViewById(R.id.et_oil_change_end_kilometer);
            et_notes_one = returnView.findViewById(R.id.et_notes_one);
            et_notes_two = returnView.findViewById(R.id.et_notes_two);
            // Each note is capped at 254 characters, whether typed or set from loaded data.
            et_notes_one.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});
            et_notes_two.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});

            // Labels start at today's date in day-month-year form purely for display; the matching
            // long fields stay 0, so a date the user never touches is not submitted.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            tv_insurance_end_date = returnView.findViewById(R.id.tv_insurance_end_date);
            tv_insurance_end_date.setText(sdf.format(new Date(System.currentTimeMillis())));

            tv_servicing_end_date = returnView.findViewById(R.id.tv_servicing_end_date);
            tv_servicing_end_date.setText(sdf.format(new Date(System.currentTimeMillis())));

            tv_oil_change_end_date = returnView.findViewById(R.id.tv_oil_change_end_date);
            tv_oil_change_end_date.setText(sdf.format(new Date(System.currentTimeMillis())));

            tv_passing_end_date = returnView.findViewById(R.id.tv_passing_end_date);
            tv_passing_end_date.setText(sdf.format(new Date(System.currentTimeMillis())));

            tv_puc_end_date = returnView.findViewById(R.id.tv_puc_end_date);
            tv_puc_end_date.setText(sdf.format(new Date(System.currentTimeMillis())));

            ll_insurance = returnView.findViewById(R.id.ll_insurance);
            ll_servicing = returnView.findViewById(R.id.ll_servicing);
            ll_oil_change = returnView.findViewById(R.id.ll_oil_change);
            ll_passing = returnView.findViewById(R.id.ll_passing);
            ll_puc = returnView.findViewById(R.id.ll_puc);
            btn_submit = returnView.findViewById(R.id.btn_submit);
            // The fragment itself is the listener; onClick tells the rows and the button apart by
            // view id.
            ll_insurance.setOnClickListener(this);
            ll_servicing.setOnClickListener(this);
            ll_oil_change.setOnClickListener(this);
            ll_passing.setOnClickListener(this);
            ll_puc.setOnClickListener(this);
            btn_submit.setOnClickListener(this);
            // Runs after every view is found, because the reply fills those views.
            getDataFromServer();
        }

        return returnView;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each row opens the picker with a fixed type code, 1 insurance, 2 servicing, 3 oil
        // change, 4 passing, 5 PUC, which onDateSet maps back to the label and field to update.
        if (view.getId() == R.id.ll_insurance) {
            datePicker(1);
        } else if (view.getId() == R.id.ll_servicing) {
            datePicker(2);

        } else if (view.getId() == R.id.ll_oil_change) {
            datePicker(3);

        } else if (view.getId() == R.id.ll_passing) {
            datePicker(4);
        } else if (view.getId() == R.id.ll_puc) {
            datePicker(5);

        } else if (view.getId() == R.id.btn_submit) {
            sendDataToServer();

        }
    }

    private void datePicker(final int type) {
        // The Calendar starts at now, seeding the picker with today, and the listener reuses it so
        // only the date and time-of-day fields change.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int startYear, int startMonth, int startDay) {
                c.set(Calendar.YEAR, startYear);
                c.set(Calendar.MONTH, startMonth);
                c.set(Calendar.DAY_OF_MONTH, startDay);
                // The time is pushed to 23:59:59 local time so the stored deadline covers the
                // whole chosen day; MILLISECOND is not reset and keeps the value from when the
                // picker opened. For example, a pick three days out gives that day at 23:59:59
                // plus those leftover milliseconds.
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                Date date = c.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                // A type outside 1 to 5 updates nothing.
                if (1 == type) {
                    tv_insurance_end_date.setText(sdf.format(date));
                    insuranceDate = date.getTime();
                } else if (2 == type) {
                    tv_servicing_end_date.setText(sdf.format(date));
                    serviceDate = date.getTime();
                } else if (3 == type) {
                    tv_oil_change_end_date.setText(sdf.format(date));
                    oilChangeDate = date.getTime();
                } else if (4 == type) {
                    tv_passing_end_date.setText(sdf.format(date));
                    passingDate = date.getTime();
                } else if (5 == type) {
                    tv_puc_end_date.setText(sdf.format(date));
                    pucDate = date.getTime();
                }

            }
        }, year, month, day);
        // Days before today cannot be chosen.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }


    private void sendDataToServer() {
        // Touching outside does not close this dialog; the response callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(mActivity.getString(R.string.enable_device_msg));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject inputJsonObj = new JSONObject();
        try {
            // With an id loaded by checkAndFillView the request carries it; otherwise it holds
            // only parentId as identifier.
            if (getID != 0) {
                inputJsonObj.put("id", getID);
            }
            inputJsonObj.put("parentId", parentId);
            // Each date goes in only when non-zero, so a date that was neither loaded nor picked
            // is absent rather than sent as 0.
            if (insuranceDate != 0) {
                inputJsonObj.put("insuranceDate", insuranceDate);
            }
            if (serviceDate != 0) {
                inputJsonObj.put("serviceDate", serviceDate);
            }
            if (oilChangeDate != 0) {
                inputJsonObj.put("oilChangeDate", oilChangeDate);
            }
            if (passingDate != 0) {
                inputJsonObj.put("passingDate", passingDate);
            }
            if (pucDate != 0) {
                inputJsonObj.put("pucDate", pucDate);
            }
            // Distances are sent as trimmed strings, not numbers; blank or whitespace-only input
            // leaves the key out.
            if (!(et_servicing_end_kilometer.getText().toString().trim().length() == 0)) {
                inputJsonObj.put("serviceDistance", et_servicing_end_kilometer.getText().toString().trim());
            }
            if (!(et_oil_change_end_kilometer.getText().toString().trim().length() == 0)) {
                inputJsonObj.put("oilChangeDistance", et_oil_change_end_kilometer.getText().toString().trim());
            }
            // Notes are tested for blankness after trimming but sent with their original spacing.
            if (!(et_notes_one.getText().toString().trim().length() == 0)) {
                inputJsonObj.put("notesOne", et_notes_one.getText().toString());
            }
            if (!(et_notes_two.getText().toString().trim().length() == 0)) {
                inputJsonObj.put("notesTwo", et_notes_two.getText().toString());
            }

            Logger.log("TASk <--Request JSON", inputJsonObj.toString());

            apiClient.post("https://api.fleet.example/task-reminder/save", inputJsonObj, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse mApiResponse) {
                    if (mActivity != null) {
                        // The body is examined only with a SUCCESS status code; on any other code,
                        // or a null response, nothing is shown and just the dialog is closed.
                        if (mApiResponse != null && mApiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            try {
                                JSONObject mainObj = new JSONObject(mApiResponse.body);
                                // A status of SUCCESS in any case returns RESULT_OK to the host
                                // activity and finishes it; otherwise an "err" object's
                                // errorMessage is shown as a long toast, and a reply with neither
                                // changes nothing.
                                if (mainObj.has("status") && mainObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    Intent returnIntent = new Intent();
                                    mActivity.setResult(Activity.RESULT_OK, returnIntent);
                                    mActivity.finish();

                                }else if (mainObj.has("err")) {
                                    JSONObject errObj = mainObj.getJSONObject("err");
                                    String errMessage = errObj.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, errMessage, Toast.LENGTH_LONG);
                                }


                            } catch (JSONException e) {
                                // Parse failures, including a missing errorMessage inside err, are
                                // printed and reported to Crashlytics; the user sees no message.
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }catch (NumberFormatException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                        // Closed after every outcome above, but only while mActivity is non-null,
                        // as checked at the top of the callback.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Asks for the saved record of parentId, which is 0 when the arguments were missing. Only a
     * SUCCESS status hands the raw body to checkAndFillView, which parses it again.
     */
    private void getDataFromServer() {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(mActivity.getString(R.string.enable_device_msg));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ApiClient apiClient = ApiClient.getInstance(mActivity);
        JSONObject inputJsonObj = new JSONObject();
        try {
            inputJsonObj.put("parentId", parentId);
            apiClient.post("https://api.fleet.example/task-reminder/view", inputJsonObj, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse mApiResponse) {
                    if (mActivity != null) {
                        if (mApiResponse != null && mApiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            try {
                                JSONObject mainObj = new JSONObject(mApiResponse.body);
                                if (mainObj.has("status") && mainObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    checkAndFillView(mApiResponse.body);

                                }else if (mainObj.has("err")) {
                                    // An "err" object's errorMessage is shown as a long toast; a
                                    // reply with neither leaves the default views.
                                    JSONObject errObj = mainObj.getJSONObject("err");
                                    String errMessage = errObj.getString("errorMessage");
                                    AppUtils.showToastWithDuration(mActivity, errMessage, Toast.LENGTH_LONG);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }catch (NumberFormatException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                        // Same closing rule as in sendDataToServer.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the status check, this time comparing with "success" in any case. Fields are filled
     * only when "payLoad" is a JSON object, so a null or array payload leaves every view at its
     * default.
     */
    private void checkAndFillView(String mResponseData) {
        try {
            JSONObject responseJson = new JSONObject(mResponseData);
            if (responseJson.has("status")) {
                if (responseJson.getString("status") != null && responseJson.getString("status").equalsIgnoreCase("success")) {
                    if (responseJson.has("payLoad") && responseJson.get("payLoad") instanceof JSONObject) {

                        JSONObject payloadObj = responseJson.getJSONObject("payLoad");
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        // Each key is used only when present and not JSON null: getString turns a
                        // null value into the text "null", which the comparison rejects, so a null
                        // entry keeps the current view and field value.
                        if (payloadObj.has("id") && !payloadObj.getString("id").equalsIgnoreCase("null")) {
                            getID = payloadObj.getLong("id");
                        }
                        // Dates are both shown and copied into the long fields, so submitting
                        // again without picking resends the loaded value; a timestamp is shown as
                        // dd-MM-yyyy in the device time zone.
                        if (payloadObj.has("insuranceDate") && !payloadObj.getString("insuranceDate").equalsIgnoreCase("null")) {
                            tv_insurance_end_date.setText(sdf.format(new Date(payloadObj.getLong("insuranceDate"))));
                            insuranceDate = payloadObj.getLong("insuranceDate");
                        }
                        if (payloadObj.has("serviceDate") && !payloadObj.getString("serviceDate").equalsIgnoreCase("null")) {
                            tv_servicing_end_date.setText(sdf.format(new Date(payloadObj.getLong("serviceDate"))));
                            serviceDate = payloadObj.getLong("serviceDate");
                        }
                        if (payloadObj.has("oilChangeDate") && !payloadObj.getString("oilChangeDate").equalsIgnoreCase("null")) {
                            tv_oil_change_end_date.setText(sdf.format(new Date(payloadObj.getLong("oilChangeDate"))));
                            oilChangeDate = payloadObj.getLong("oilChangeDate");
                        }
                        // Distances and notes are copied as text into the edit fields only;
                        // sendDataToServer reads them back from there.
                        if (payloadObj.has("oilChangeDistance") && !payloadObj.getString("oilChangeDistance").equalsIgnoreCase("null")) {
                            et_oil_change_end_kilometer.setText(payloadObj.getString("oilChangeDistance"));
                        }
                        if (payloadObj.has("serviceDistance") && !payloadObj.getString("serviceDistance").equalsIgnoreCase("null")) {
                            et_servicing_end_kilometer.setText(payloadObj.getString("serviceDistance"));
                        }
                        if (payloadObj.has("passingDate") && !payloadObj.getString("passingDate").equalsIgnoreCase("null")) {
                            tv_passing_end_date.setText(sdf.format(new Date(payloadObj.getLong("passingDate"))));
                            passingDate = payloadObj.getLong("passingDate");
                        }
                        if (payloadObj.has("pucDate") && !payloadObj.getString("pucDate").equalsIgnoreCase("null")) {
                            tv_puc_end_date.setText(sdf.format(new Date(payloadObj.getLong("pucDate"))));
                            pucDate = payloadObj.getLong("pucDate");
                        }
                        // A loaded note longer than 254 characters is cut by the length filter
                        // when set.
                        if (payloadObj.has("firstNote") && !payloadObj.getString("firstNote").equalsIgnoreCase("null")) {
                            et_notes_one.setText(payloadObj.getString("firstNote"));
                        }
                        if (payloadObj.has("secondNote") && !payloadObj.getString("secondNote").equalsIgnoreCase("null")) {
                            et_notes_two.setText(payloadObj.getString("secondNote"));
                        }
                    }
                }
                else if (responseJson.has("err")) {
                    JSONObject errObj = responseJson.getJSONObject("err");
                    String errMsg = errObj.getString("errorMessage");
                    errObj.getString("errorCode");
                    if (!TextUtils.isEmpty(errMsg)) {
                        AppUtils.showToast(mActivity, errMsg);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed body or a non-numeric date or id stops the fill at that point, leaving
            // fields already set as they are.
            e.printStackTrace();
        }
    }
}
