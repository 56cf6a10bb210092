/*
 * Lets the user pick a saved point of interest from a spinner, enter a radius, and open a vehicle
 * list screen for that point. On first view creation the fragment inflates the layout, wires the
 * spinner and posts a request. The reply fills the shared pointoi list, refreshes the adapter and
 * toggles the no-record layout. The spinner adapter reads pointoi directly, and the selection
 * listener copies the chosen entry into pointOfIntrestModel. A submit click sends that entry's
 * coordinates, with the radius in metres, to CommonActivity.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.PointOfInterestModel;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPOIFrag extends CustomFragment {

    View returnView;
    AppCompatActivity mActivity;
    EditText et_radius;
    Button btn_submit;
    CardView cv_find_poi;
    AppCompatSpinner spinner;

    /**
     * Currently selected point; the spinner's selection listener writes it and the submit click
     * reads it at click time.
     */
    PointOfInterestModel pointOfIntrestModel;

    BaseAdapter SpinnerAdapter;
    /**
     * Backing list for the spinner; checkJsonAndFillAdapter fills it in place and nothing here
     * clears it.
     */
    ArrayList<PointOfInterestModel> pointoi = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once per fragment instance and returned again on later calls, so setup
        // and the server request run only the first time.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.find_poi_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            et_radius = returnView.findViewById(R.id.et_radios_number);
            btn_submit = returnView.findViewById(R.id.btn_submit);
            cv_find_poi = returnView.findViewById(R.id.cv_find_poi);
            initSpinner();
            getSpinnerList();

        }

        return returnView;
    }

    private void initSpinner() {
        spinner = returnView.findViewById(R.id.spinner_find_poi);
        // Counts and draws rows straight from pointoi, so appending to that list and calling
        // notifyDataSetChanged is all a refresh needs; rows are picked by position, not through
        // getItem or getItemId.
        SpinnerAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return pointoi.size();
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
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.large_textview_item, parent, false);
                }
                TextView tv_item = convertView.findViewById(R.id.tv_item);
                tv_item.setGravity(Gravity.CENTER);
                tv_item.setText(pointoi.get(position).name);

                // The submit button targets the point selected in the spinner
                btn_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty radius field shows a toast and starts nothing.
                        if (TextUtils.isEmpty(et_radius.getText().toString())) {
                            Toast.makeText(mActivity, "Please enter radius for POI", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(mActivity, CommonActivity.class);
                            intent.putExtra("frag_name", VehicleListFrag.class.getSimpleName());
                            intent.putExtra("title", "Point of Interest");
                            intent.putExtra("type", "VEHICLE");
                            intent.putExtra("POIReport", true);
                            // The field holds kilometres and is sent as whole metres in a long:
                            // 2.5 gives 2500, and 0.3337 gives 333.7, rounded to 334.
                            intent.putExtra("radius", Math.round(Double.parseDouble(et_radius.getText().toString()) * 1000));
                            intent.putExtra("latitude", pointOfIntrestModel.latitude);
                            intent.putExtra("longitude", pointOfIntrestModel.longitude);
                            // Started from the activity, so the result goes to the host activity's
                            // onActivityResult under request code 678, not to this fragment.
                            mActivity.startActivityForResult(intent, 678);
                        }

                    }
                });

                return convertView;
            }
        };
        spinner.setAdapter(SpinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes straight into pointoi because the adapter draws rows in
                // list order.
                pointOfIntrestModel = pointoi.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void getSpinnerList() {

        // Touches outside cannot dismiss the dialog; it closes at the end of the callback after
        // whichever reply branch has run.
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.show();

        ApiClient client = ApiClient.getInstance(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
            jsonObject.put("type", 0);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        client.post("https://server.example/polygon/points/get/all", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // When mActivity is null the callback returns before touching any view, toast or
                // the dialog.
                if (mActivity == null)
                    return;

                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    if (response.body != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body);
                            // The status match ignores case; only a matching status leads to
                            // parsing the payload and refreshing the spinner.
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                checkJsonAndFillAdapter(jsonObject);
                                notifyDataSetChanged();
                            } else {
                                if (jsonObject.has("err")) {
                                    JSONObject err = jsonObject.getJSONObject("err");
                                    if (err.has("errorMessage")) {
                                        String errorMessage = err.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
                                        // After a server error message the submit button is
                                        // disabled, so no search can start from this screen.
                                        btn_submit.setEnabled(false);
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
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
        });
    }

    /**
     * Appends one model per payLoad entry to pointoi without clearing it first, so rows keep the
     * server's order. Missing name or coordinate keys leave the model's defaults, and a reply
     * without payLoad adds nothing, which the empty check then shows as no records.
     */
    private void checkJsonAndFillAdapter(JSONObject jsonObject) throws JSONException {

        if (jsonObject.has("payLoad")) {
            JSONArray jsonArray = jsonObject.getJSONArray("payLoad");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJson = jsonArray.getJSONObject(i);
                PointOfInterestModel pointOfIntrestModel = new PointOfInterestModel();
                if (itemJson.has("name")) {
                    pointOfIntrestModel.name = itemJson.getString("name");
                }
                if (itemJson.has("latitude")) {
                    pointOfIntrestModel.latitude = itemJson.getDouble("latitude");
                }
                if (itemJson.has("longitude")) {
                    pointOfIntrestModel.longitude = itemJson.getDouble("longitude");
                }
                pointoi.add(pointOfIntrestModel);

            }
        }
    }

    private void notifyDataSetChanged() {
        if (SpinnerAdapter != null) {
            SpinnerAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    /**
     * An empty list shows the no-record layout and hides the search card. A non-empty list only
     * hides the no-record layout and leaves the card as it was.
     */
    private void checkAndHandleNoRecordException() {
        View layout = returnView.findViewById(R.id.layout_no_record_found);

        if (pointoi != null && pointoi.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
            cv_find_poi.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
