/*
 * Runs a form in which the user registers a tracking device against a car or hardware asset and
 * then submits it to the car-group endpoint. Leaving the serial field posts a validation request
 * whose reply stores obdId and may fill in the mobile number. Focus changes and radio changes
 * re-run validateCompulsoryFields, which turns the submit button on or off. Submitting posts the
 * whole form with the stored obdId; on success the activity finishes with the returned group id.
 * The make/model field suggests names from a string array through a filterable adapter, and a date
 * dialog fills the month and year labels.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.daltano.app.familyhawkutil.AppConstants.MemberType;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarDeviceFragment extends CustomFragment {

  TextInputLayout et_serial_number;
  TextInputLayout et_car_number;
  TextInputLayout et_mobile_number;
  TextView btn_enable;
  AppCompatActivity mActivity;
  TextView tv_pur_month_value;
  TextView tv_pur_year_value;
  AutoCompleteTextView autocomplete_cars;
  View returnView;
  /**
   * Set only by the car-status radio group; validateCompulsoryFields keeps the button disabled
   * while it is false.
   */
  boolean isCarOn = false;
  /**
   * Zero means no serial has been verified yet; a successful validation reply stores the server's
   * id here, an error reply resets it to zero, and the submit request sends it as is.
   */
  long obdId = 0;
  /**
   * Switched by the device-type radio group and sent as its toString() value in the submit
   * request.
   */
  MemberType memberType = MemberType.VEHICLE;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept in returnView, so when the fragment's view is created again the
    // same view is returned and init() (and its listeners) runs only once.
    if (returnView == null) {
      mActivity = (AppCompatActivity) getActivity();
      returnView = inflater.inflate(R.layout.add_car_device_frag, container, false);

      // Resizing the window for the keyboard keeps the lower fields and the submit button
      // reachable while typing.
      mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      init(returnView);
    }
    return returnView;
  }

  private DatePickerDialog createDialogWithoutDateField() {
    Calendar Cal = Calendar.getInstance();

    // The dialog opens on today's date; only the year and month of the chosen date are used.
    DatePickerDialog dpd = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
      @Override

      public void onDateSet(DatePicker view, int year, int month, int day) {
        // Appending an empty string turns the int year into text, for example 2021 becomes "2021".
        tv_pur_year_value.setText(year + "");
        // Locale.US gives fixed English three-letter names such as "Jan" whatever the device
        // language is.
        SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.US);
        Calendar cal = Calendar.getInstance();
        // Day 1 is set before the month so the calendar cannot roll over: if today is the 31st and
        // month is 1 (February, zero-based), setting the month first would give 31 February, which
        // becomes early March and would show "Mar"; with day 1 first it shows "Feb".
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month);
        String month_name = month_date.format(cal.getTime());
        tv_pur_month_value.setText(month_name);
      }
    }, Cal.get(Calendar.YEAR), Cal.get(Calendar.MONTH), Cal.get(Calendar.DAY_OF_MONTH));

    // This line will eliminate the option of setting the date in future days
    dpd.getDatePicker().setMaxDate(Cal.getTimeInMillis());
    return dpd;
  }

  private void init(View view) {
    et_serial_number = view.findViewById(R.id.et_serial_number);
    // Leaving the serial field triggers a network check of that serial; the check runs each time
    // focus is lost, even if the text has not changed.
    et_serial_number.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean focused) {
        if (!focused) {
          checkValidation(et_serial_number, "serialId");
        }
      }
    });
    et_mobile_number = view.findViewById(R.id.et_mobile_number);
    et_mobile_number.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean focused) {
        if (!focused) {
          // The mobile number counts as valid only when it has exactly 10 or 13 characters; the
          // button check uses the same rule.
          if (!TextUtils.isEmpty(et_mobile_number.getEditText().getText())
                  && (et_mobile_number.getEditText().getText().length() == 10
                  || et_mobile_number.getEditText().getText().length() == 13)) {
            et_mobile_number.setErrorEnabled(
                    false);
          } else {
            et_mobile_number.setError(
                    mActivity.getString(R.string.pls_enter_mobile_num));
          }
          // Called after the error is set or cleared so the button state follows the edited field.
          validateCompulsoryFields();
        }
      }
    });
    et_car_number = view.findViewById(R.id.et_car_number);
    et_car_number.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean focused) {
        if (!focused) {
          if (TextUtils.isEmpty(et_car_number.getEditText().getText())) {
            et_car_number.setError(
                    mActivity.getString(R.string.pls_enter_car_num));
          } else {
            et_car_number.setErrorEnabled(false);
          }
          validateCompulsoryFields();
        }
      }
    });
    tv_pur_year_value = view.findViewById(R.id.tv_pur_year_value);
    tv_pur_month_value = view.findViewById(R.id.tv_pur_month_value);
    View tvDatePicker = view.findViewById(R.id.tvDatePicker);
    autocomplete_cars = view.findViewById(R.id.autocomplete_cars);

    // The array resource is copied into a mutable ArrayList, which the adapter keeps as its
    // unfiltered source.
    String[] carNamesList = getResources().getStringArray(R.array.cars_list);
    List<String> carNamesListAsList = Arrays.asList(carNamesList);
    ArrayList<String> carNamesArrayList = new ArrayList<>();
    carNamesArrayList.addAll(carNamesListAsList);
    autocomplete_cars.setAdapter(new CarAutoCompleteAdapter(carNamesArrayList));

    tvDatePicker.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The keyboard is hidden first so it does not cover the dialog.
        ViewUtils.hideKeyboard(view);
        createDialogWithoutDateField().show();
      }
    });

    btn_enable = view.findViewById(R.id.btn_enable);
    btn_enable.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The button is also disabled by validateCompulsoryFields, so this check runs again at
        // click time before anything is sent.
        boolean isValid = validateCompulsoryFields();
        if (isValid) {
          ViewUtils.hideKeyboard(view);
          sendDataToServer();
        }
      }
    });

    // The button starts disabled; only validateCompulsoryFields can enable it.
    btn_enable.setEnabled(false);

    final RadioGroup rg = view.findViewById(R.id.rg_car_status);
    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any choice other than the "yes" button counts as car off.
        isCarOn = (checkedId == R.id.rb_yes);
        validateCompulsoryFields();
      }
    });

    final RadioGroup rg_device_type = view.findViewById(R.id.rg_device_type);
    rg_device_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_hw_asset) {
          memberType = MemberType.HW_ASSET;
          et_car_number.setHint(getString(R.string.identifier));
          ((RadioButton) rg.findViewById(R.id.rb_yes)).setChecked(true);
        } else {
          et_car_number.setHint(getString(R.string.car_number));
          memberType = MemberType.VEHICLE;
          ((RadioButton) rg.findViewById(R.id.rb_no)).setChecked(true);
        }
      }
    });

  }

  /**
   * Shows only the filtered subset of the car names; visibleItems starts empty, so the list stays
   * empty until the filter first publishes results.
   */
  final class CarAutoCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * The source items.
     */
    private final ArrayList<String> sourceItems;

    /**
     * The items displayed.
     */
    private ArrayList<String> visibleItems = new ArrayList<String>();

    /**
     * Creates a new {@link AddCarDeviceFragment.CarAutoCompleteAdapter} over the given items.
     *
     * @param sourceItems the source items
     */
    public CarAutoCompleteAdapter(final ArrayList<String> sourceItems) {
      this.sourceItems = sourceItems;
    }

    @Override
    public int getCount() {
      return this.visibleItems.size();
    }

    @Override
    public Object getItem(final int position) {
      return this.visibleItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
      // Every row reports id 0; rows are identified only by position.
      return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
      final String currentCar = this.visibleItems.get(position);

      final LayoutInflater inflater = LayoutInflater.from(getContext());

      // A recycled row view is reused and only its text is replaced.
      if (view == null) {
        view = inflater.inflate(R.layout.simple_textview_item, parent, false);
      }

      final TextView textView = view.findViewById(R.id.tv_item);
      textView.setText(currentCar);
      return view;
    }

    @Override
    public Filter getFilter() {
      // Each call returns a new filter over the same source list, which that filter only reads.
      return new CarNameFilter(this, this.sourceItems);
    }
  }

  /**
   * performFiltering builds the match list and publishResults copies it into the adapter's visible
   * list and refreshes the dropdown.
   */
  final class CarNameFilter extends Filter {
    private AddCarDeviceFragment.CarAutoCompleteAdapter adapter;

    private ArrayList<String> items;

    private ArrayList<String> matches;

    public CarNameFilter(final AddCarDeviceFragment.CarAutoCompleteAdapter adapter,
                         final ArrayList<String> items) {
      this.adapter = adapter;
      this.items = items;
      this.matches = new ArrayList<String>();
    }

    @Override
    protected FilterResults performFiltering(final CharSequence constraint) {
      // A fresh matches list is made for each run, so results from earlier runs do not pile up
      // and a list already handed to publishResults is never changed.
      this.matches = new ArrayList<String>();
      final FilterResults result = new FilterResults();

      if (constraint == null || constraint.length() == 0) {
        this.matches.addAll(this.items);
      } else {
        // Matching is a case-insensitive substring test on the trimmed input: " bet" becomes "bet"
        // and matches an item "Alpha Beta". Input made only of spaces trims to "", which every
        // item contains, so all items match.
        final String pattern = constraint.toString().toLowerCase().trim();

        for (final String item : this.items) {
          if (item.toLowerCase().contains(pattern)) {
            this.matches.add(item);
          }
        }
      }

      result.values = this.matches;
      result.count = this.matches.size();
      return result;
    }

    @Override
    protected void publishResults(final CharSequence constraint, final FilterResults results) {
      // The adapter's list is cleared and refilled rather than replaced, so the adapter keeps the
      // same list object.
      this.adapter.visibleItems.clear();
      this.adapter.visibleItems.addAll((List<String>) results.values);

      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * Enables the submit button only when the serial, mobile and car fields are non-empty, the
   * mobile number has 10 or 13 digits, the car-status radio is "yes" and a serial check has stored
   * a non-zero obdId. Only an empty serial
   * shows an error here; the other failures just leave the button disabled.
   */
  private boolean validateCompulsoryFields() {
    // The button is disabled before any check, so every path that does not reach the final branch
    // leaves it off.
    boolean isValid = false;
    btn_enable.setEnabled(false);

    if (TextUtils.isEmpty(et_serial_number.getEditText().getText())) {
      et_serial_number.setError(
              mActivity.getString(R.string.pls_enter_serial_num));
    } else if (TextUtils.isEmpty(et_mobile_number.getEditText().getText())
            || (et_mobile_number.getEditText().length() != 10 && et_mobile_number.getEditText().length() != 13)
            || TextUtils.isEmpty(et_car_number.getEditText().getText())
            || !isCarOn
            || obdId == 0) {
      isValid = false;
    } else {
      isValid = true;
      btn_enable.setEnabled(true);
    }
    return isValid;
  }

  private void checkValidation(final TextInputLayout textInputLayout, String key) {
    // The dialog cannot be closed by tapping outside it; only the response callback dismisses it.
    final ProgressDialog progress_bar = new ProgressDialog(mActivity);
    progress_bar.setMessage(mActivity.getString(R.string.verify_device_msg));
    progress_bar.setCanceledOnTouchOutside(false);
    progress_bar.show();
    ApiClient apiClient = ApiClient.getInstance(mActivity);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
      jsonObject.put(key, textInputLayout.getEditText().getText());
      // The flag marks this request as a validation-only check, unlike sendDataToServer, which
      // sends false.
      jsonObject.put("isValidation", true);
      apiClient.post("https://app.tracker-service.example/car-group", jsonObject, new ApiClient.ResponseCallback2() {
        @Override
        public void onResponse(ApiClient.ApiResponse response) {
          // Once onDestroy has cleared mActivity, a late response is ignored entirely, including
          // dismissing the dialog.
          if (mActivity != null) {
            if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
              JSONObject jObject = null;
              try {
                jObject = new JSONObject(response.body);
                if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("SUCCESS")) {

                  if (!jObject.isNull("payLoad")) {
                    JSONObject payLoad = jObject.getJSONObject("payLoad");
                    if (payLoad.has("obdId")) {
                      // obdId changes only when the payload has that key; the reply does not
                      // re-run validateCompulsoryFields, so the button state reflects the new
                      // value only at the next focus or radio change.
                      obdId = payLoad.optLong("obdId");
                    }

                    if (!payLoad.isNull("mobileNo")) {
                      String mobileNo = payLoad.getString("mobileNo");
                      // The server's stored mobile number replaces whatever the user typed.
                      et_mobile_number.getEditText().setText(mobileNo);
                    }
                  }
                  textInputLayout.setErrorEnabled(
                          false);
                } else if (jObject.has("err")) {
                  // A rejected serial clears any earlier verification, so the form cannot be
                  // submitted with an id from a previous serial.
                  obdId = 0;
                  JSONObject error = jObject.getJSONObject("err");
                  String errMsg = error.getString("errorMessage");
                  // An empty error message leaves the field's previous error state unchanged.
                  if (!TextUtils.isEmpty(errMsg)) {
                    textInputLayout.setError(errMsg);
                  }
                }
              } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
              } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                Crashlytics.logException(nfe);
              } catch (Exception genExp) {
                genExp.printStackTrace();
                Crashlytics.logException(genExp);
              }
            }
            if (progress_bar != null) {
              progress_bar.dismiss();
            }
          }
        }
      });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void sendDataToServer() {
    final ProgressDialog progress_bar = new ProgressDialog(mActivity);
    progress_bar.setMessage(mActivity.getString(R.string.enable_device_msg));
    progress_bar.setCanceledOnTouchOutside(false);
    progress_bar.show();
    ApiClient apiClient = ApiClient.getInstance(mActivity);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("parentId", ChildPreferences.getInstance(mActivity).getParentId());
      jsonObject.put("serialId", et_serial_number.getEditText().getText());
      // Sending false, together with all the form values and the verified obdId, asks the endpoint
      // to perform the registration rather than only check the serial.
      jsonObject.put("isValidation", false);
      jsonObject.put("vehicleNo", et_car_number.getEditText().getText());
      jsonObject.put("obdId", obdId);
      jsonObject.put("mobileNumber", et_mobile_number.getEditText().getText());
      jsonObject.put("carMakeModel", autocomplete_cars.getText());
      jsonObject.put("manufactureYear", tv_pur_year_value.getText());
      jsonObject.put("manufactureMonth", tv_pur_month_value.getText());
      jsonObject.put("memberType", memberType.toString());
      apiClient.post("https://app.tracker-service.example/car-group", jsonObject, new ApiClient.ResponseCallback2() {
        @Override
        public void onResponse(ApiClient.ApiResponse response) {
          if (mActivity != null) {
            if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
              JSONObject jObject = null;
              try {
                jObject = new JSONObject(response.body);
                if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                  // The group id stays 0 when the payload or its groupId key is missing, and 0 is
                  // still returned as a success.
                  long groupId = 0;
                  if (!jObject.isNull("payLoad")) {
                    JSONObject payLoad = jObject.getJSONObject("payLoad");
                    if (payLoad.has("groupId")) {
                      groupId = payLoad.optLong("groupId");
                    }
                  }
                  Intent data = new Intent();
                  // The caller receives the new group id under the extra "selectedGrpId" with
                  // RESULT_OK, and the hosting activity is finished.
                  data.putExtra("selectedGrpId", groupId);
                  mActivity.setResult(Activity.RESULT_OK, data);
                  mActivity.finish();
                } else if (jObject.has("err")) {
                  JSONObject error = jObject.getJSONObject("err");
                  String errMsg = error.getString("errorMessage");
                  // On an error reply the form stays open with its values, so the user can correct
                  // them and submit again.
                  AppUtils.showToastWithDuration(mActivity, errMsg, Toast.LENGTH_LONG);
                }
              } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
              } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                Crashlytics.logException(nfe);
              } catch (Exception genExp) {
                genExp.printStackTrace();
                Crashlytics.logException(genExp);
              }
            }
            if (progress_bar != null) {
              progress_bar.dismiss();
            }
          }
        }
      });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The keyboard is hidden before the reference is dropped; clearing mActivity is what makes the
    // pending network callbacks skip their UI work.
    ViewUtils.hideKeyboard(returnView);
    mActivity = null;
  }
}
