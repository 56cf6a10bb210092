/*
 * Shows a per-day geofence attendance report for one vehicle member, filtered by polygon and date
 * range, and can export it as an .xls spreadsheet to share. Choosing a polygon in the spinner
 * creates a DateRangePicker and fetches report records for that polygon and range. Any later range
 * change fetches again. Each response is parsed into locationLogParents and then folded into one
 * AttendanceModel per day in attendanceModels. The RecyclerView and the spreadsheet both read
 * attendanceModels. Tapping a day opens a day report with the raw records whose label matches that
 * day.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.junior.models.PolygonModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.DateRangePicker;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.daltano.app.senior.model.AttendanceModel;
import com.daltano.app.views.TimeLineView;
import com.vehicle.app.vd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFencingReportFrag extends CustomFragment {
    AppCompatActivity mActivity;
    View returnView;
    /**
     * Raw report records from the last successful response; cleared and refilled on each parse.
     */
    ArrayList<LocationLogParent> locationLogParents;
    /**
     * Polygons passed in the arguments, with an "All" entry inserted at index 0 when the view is
     * first built.
     */
    ArrayList<PolygonModel> polygonModels;
    AttendanceAdapter attendanceAdapter;
    BaseAdapter groupMemberSpinnerAdapter;
    /**
     * Range listener bound to the polygon selected last; it is replaced on every spinner
     * selection.
     */
    Recorder dateChangeCallback;
    String currDate;
    VehicleMember vehicleMember;
    /**
     * Picker created on each spinner selection; later read by sortAndShowDateWise and by the
     * export file name, so both depend on a selection having happened.
     */
    DateRangePicker dateRange;
    /**
     * One entry per day of the selected range, built by sortAndShowDateWise; it backs both the
     * list rows and the spreadsheet rows.
     */
    ArrayList<AttendanceModel> attendanceModels = new ArrayList<>();
    AppCompatSpinner spinner_polygons;
    /**
     * Same object as vehicleMember, held under the GroupMember type for the export header, the
     * file name and the day-report intent.
     */
    GroupMember groupMember;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the setup below, including the "All" insertion, runs
        // only once per fragment instance.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.geo_fencing_report, container, false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                polygonModels = (ArrayList<PolygonModel>) getArguments().get("polygonModels");
                vehicleMember = (VehicleMember) getArguments().get("vehicleMember");
                groupMember = vehicleMember;
            }
            PolygonModel polygonModel = new PolygonModel();
            polygonModel.setName("All");
            polygonModels.add(0, polygonModel);
            // The recycler is set up first because initSpinner ends by refreshing adapters and the
            // no-record view, which read locationLogParents and attendanceAdapter.
            initRecyclerView(returnView);
            initSpinner();

            setHasOptionsMenu(true);
        }
        return returnView;
    }

    private void initSpinner() {
        spinner_polygons = returnView.findViewById(R.id.spinner_polygons);
        returnView.findViewById(R.id.cv_spinner_polygons).setVisibility(View.VISIBLE);
        // Spinner rows are built directly from polygonModels by position; getItem and getItemId
        // return placeholders because nothing reads them.
        groupMemberSpinnerAdapter = new BaseAdapter() {
            @Override
            public final Object getItem(int position) {
                return null;
            }

            @Override
            public final long getItemId(int position) {
                return 0;
            }

            @Override
            public final int getCount() {
                return polygonModels.size();
            }


            @Override
            public final View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.large_textview_item, parent, false);
                }

                TextView textView = convertView.findViewById(R.id.tv_item);
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                textView.setText(polygonModels.get(position).getName());
                return convertView;
            }
        };

        spinner_polygons.setAdapter(groupMemberSpinnerAdapter);
        spinner_polygons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen polygon is captured so that later range changes from the picker
                // refetch for this same polygon.
                final PolygonModel polygonModel = polygonModels.get(position);
                dateChangeCallback = new Recorder() {

                    @Override
                    public void save(String s, long startMillis, long endMillis) {
                        // Stores the picker's text for the range and refetches with the new
                        // bounds.
                        currDate = s;
                        getData(polygonModel.getDbId(), polygonModel.getName(), startMillis, endMillis);
                    }

                    @Override
                    public Long read() {
                        return null;
                    }

                    @Override
                    public void write(String s) {

                    }
                };

                // A new picker is bound to the shared view on each selection, and an immediate
                // fetch uses its current from/to bounds.
                dateRange = new DateRangePicker(returnView, getChildFragmentManager());
                dateRange.setRangeListener(dateChangeCallback);
                getData(polygonModel.getDbId(), polygonModel.getName(), dateRange.getFromMillis(), dateRange.getToMillis());
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs before any data has arrived, so locationLogParents is still empty and the no-record
        // view is shown until a response fills it.
        notifyDataSetChanged();

    }

    private void initRecyclerView(View parentView) {
        if (locationLogParents == null)
            locationLogParents = new ArrayList<>();
        RecyclerView locationLogRcv = parentView.findViewById(R.id.rcv_car_ignition);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        locationLogRcv.setLayoutManager(layoutManager);


        attendanceAdapter = new AttendanceAdapter();
        locationLogRcv.setAdapter(attendanceAdapter);
    }

    /**
     * Fetches report records for one polygon and time range, then repopulates the lists on
     * success. The progress dialog is shown before the connectivity check, so that early return
     * must dismiss it too.
     */
    public void getData(long id, String name, long startDate, long endDate) {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.show();

        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            progressDialog.dismiss();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentId", vehicleMember.getParentId());
            jsonObject.put("type", vehicleMember.getMemberType());
            // "All" reports on every polygon, so no polygon id is sent
            if (!name.equals("All")) {
                jsonObject.put("polygonId", id);
            }
            jsonObject.put("startTime", startDate);
            jsonObject.put("endTime", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance(mActivity).post("https://api.example/polygon-report", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                // mActivity is nulled in onDestroy, so a late response after the fragment is gone
                // skips all UI work, including the toasts.
                if (mActivity != null) {
                    if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        if (response.body != null) {

                            try {
                                JSONObject answer = new JSONObject(response.body);
                                // Only a body whose "status" equals SUCCESS (in any case) replaces
                                // the lists; otherwise an "err.errorMessage", if present, is shown
                                // and the old rows stay.
                                if (answer.has("status") && answer.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    checkJsonAndFillAdapter(response.body);

                                    notifyDataSetChanged();

                                } else if (answer.has("err")) {
                                    JSONObject errObj = answer.getJSONObject("err");
                                    if (errObj.has("errorMessage")) {

                                        String errorMessage = errObj.getString("errorMessage");
                                        AppUtils.showToastWithDuration(mActivity, errorMessage, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    } else if (response != null && response.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Toast.makeText(mActivity, response.message, Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
                    }

                    // Reached on every path inside the activity check, so the dialog closes
                    // whatever the outcome.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Both lists are cleared before parsing. A body without a "payLoad" array, or with an empty
     * one, therefore leaves the report blank and skips the per-day rebuild.
     */
    private void checkJsonAndFillAdapter(String body) {
        locationLogParents.clear();
        attendanceModels.clear();
        try {
            JSONObject jsonResultObj = new JSONObject(body);
            if (jsonResultObj.has("payLoad")) {
                Object jsonObject = jsonResultObj.get("payLoad");
                if (jsonObject instanceof JSONArray) {
                    JSONArray payloadArray = jsonResultObj.getJSONArray("payLoad");
                    if (payloadArray.length() != 0) {

                        for (int i = 0; i < payloadArray.length(); i++) {
                            JSONObject recordJson = payloadArray.getJSONObject(i);

                            LocationLogParent locationLog = new LocationLogParent();

                            // Record fields are mapped onto LocationLogParent setters as they
                            // stand: polygonType to polyLine, polygonName to addressString, and
                            // status to batteryLevel. Absent keys leave the setter uncalled.
                            if (recordJson.has("polygonType"))
                                locationLog.setPolyLine(recordJson.getString("polygonType"));

                            if (recordJson.has("latitude"))
                                locationLog.setLatitude(recordJson.optDouble("latitude"));

                            if (recordJson.has("longitude"))
                                locationLog.setLongitude(recordJson.optDouble("longitude"));

                            if (recordJson.has("polygonName"))
                                locationLog.setAddressString(recordJson.getString("polygonName"));

                            if (recordJson.has("message"))
                                locationLog.setMessage(recordJson.getString("message"));

                            if (recordJson.has("status"))
                                locationLog.setBatteryLevel(recordJson.optInt("status"));

                            if (recordJson.has("time")) {
                                long time = recordJson.optLong("time");
                                locationLog.setStartTime(time);
                                Date todayDate = new Date(time);
                                // This label uses the same pattern and upper-casing as the day
                                // labels in sortAndShowDateWise; the row click matches records to
                                // a day by exact string equality, so the two formats must stay
                                // identical.
                                locationLog.setDisplayData(new SimpleDateFormat("dd-MM-yyyy EEE", Locale.ENGLISH).format(todayDate).toUpperCase(Locale.ENGLISH));

                            }
                            locationLogParents.add(locationLog);
                        }

                        sortAndShowDateWise();

                    }


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The no-record view depends on whether locationLogParents is empty, not on attendanceModels,
     * so days are listed only when at least one record came back.
     */
    private void notifyDataSetChanged() {
        groupMemberSpinnerAdapter.notifyDataSetChanged();
        if (attendanceAdapter != null) {
            attendanceAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    // Builds one attendance entry per day of the selected range from the loaded logs
    private void sortAndShowDateWise() {
        // Walks the range one fixed 24-hour step at a time, starting at the picker's from-millis,
        // and adds a row while the step start is at most the to-millis. For example, with from T
        // and to T plus two days plus an hour, rows start at T, T+1d and T+2d, and T+3d ends the
        // loop.
        long DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(1);
        attendanceModels.clear();
        for (long startTime = dateRange.getFromMillis(); startTime <= dateRange.getToMillis(); startTime += DAY_IN_MILLIS) {
            Date date = new Date(startTime);
            String currDate = new SimpleDateFormat("dd-MM-yyyy EEE", Locale.ENGLISH).format(date).toUpperCase(Locale.ENGLISH);
            AttendanceModel attendance = new AttendanceModel();
            attendance.setCategoryName(currDate);
            attendanceModels.add(attendance);
            for (LocationLogParent locationLogParent : locationLogParents) {
                // A record belongs to a day if its time falls in the half-open window [startTime,
                // startTime + one day), so a record exactly on the boundary counts for the later
                // day.
                if (locationLogParent.getStartTime() >= startTime && locationLogParent.getStartTime() < startTime + DAY_IN_MILLIS) {
                    // Any record in the window marks the day as having data. One with status 1
                    // also marks it blocked, which is shown as present, and ends the scan for that
                    // day.
                    attendance.setHasData(true);
                    if (locationLogParent.getBatteryLevel() == 1) {
                        attendance.setBlocked(true);
                        break;
                    }
                }
            }
        }
    }

    private void checkAndHandleNoRecordException() {
        if (locationLogParents != null && locationLogParents.isEmpty()) {
            AppUtils.showNoRecordFound((ViewGroup) returnView);
        } else {
            AppUtils.hideNoRecordFound((ViewGroup) returnView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference is what the fetch callback's null check relies on to ignore
        // responses after destruction.
        mActivity = null;
    }

    /**
     * Opens the day report in CommonActivity by fragment name, passing that day's records, the
     * member and the day label as title; request code 100.
     */
    private void goToGeoFencingDayReportFrag(ArrayList<LocationLogParent> mList, String title) {
        Intent it = new Intent(mActivity, CommonActivity.class);
        it.putExtra("frag_name", GeoFencingDayReportFrag.class.getSimpleName());
        it.putExtra("mList", mList);
        it.putExtra("memberInfo", groupMember);
        it.putExtra("title", title);
        startActivityForResult(it, 100);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only the share item from R.menu.share appears for this
        // fragment.
        menu.clear();
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With requestPermission set, the method collects the missing storage permissions. If any are
     * missing it requests them (only on M and later) and returns without exporting, so below M a
     * missing permission simply ends the export. When none are missing, hasPermission is forced
     * true and the export proceeds.
     */
    private void startDownloadService(boolean requestPermission, boolean hasPermission) {
        if (requestPermission) {
            Set<String> permissionSet = new HashSet<>();
            if (!AppUtils3.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity)) {
                permissionSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!AppUtils3.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity)) {
                permissionSet.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!permissionSet.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionSet.toArray(new String[permissionSet.size()]), 2);
                }
                return;
            }

            hasPermission = true;
        }

        if (hasPermission && groupMember != null) {
            // The file name is built from the member's name and the picker's from/to texts, so it
            // depends on dateRange already existing.
            File file = saveExcelFile(mActivity, groupMember.getName() + "'s " + dateRange.getFromText() + " to " + dateRange.getToText() + " Attendance Report.xls");
            if (file != null && file.exists()) {
                AppUtils.shareFile(mActivity, file);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. The call re-runs the full permission check, so
        // if another permission is still missing a new request is made instead of exporting.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownloadService(true, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.item_share) {
            // Passes requestPermission true so the storage permissions are checked before each
            // export.
            startDownloadService(true, false);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes an HSSF (.xls) workbook with one sheet. Row 0 holds the member name, row 1 the
     * Date/Status headers, and each AttendanceModel then fills one row from row 2 onward.
     */
    public File saveExcelFile(Context context, String fileName) {
        Workbook wb = new HSSFWorkbook();
        Cell c = null;

        // The lime solid fill is applied only to the name and header cells; data rows keep the
        // default style.
        CellStyle cs = wb.createCellStyle();
        cs.setFillForegroundColor(IndexedColors.LIME.getIndex());
        cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        Sheet sheet = wb.createSheet("Attendance Sheet");

        Row nameRow = sheet.createRow(0);
        c = nameRow.createCell(0);
        c.setCellValue("Emp. Name: ");
        c.setCellStyle(cs);

        c = nameRow.createCell(1);

        if (groupMember != null)
            c.setCellValue(groupMember.getName());
        else
            c.setCellValue(mActivity.getString(R.string.unavailable));
        c.setCellStyle(cs);

        Row headerRow = sheet.createRow(1);
        c = headerRow.createCell(0);
        c.setCellValue("Date");
        c.setCellStyle(cs);

        c = headerRow.createCell(1);
        c.setCellValue("Status");
        c.setCellStyle(cs);

        // POI column widths are in 1/256ths of a character, so 15 * 500 = 7500 units gives each
        // column roughly 29 characters.
        sheet.setColumnWidth(0, (15 * 500));
        sheet.setColumnWidth(1, (15 * 500));

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        int index = 2;
        for (int i = 0; i < attendanceModels.size(); i++) {
            AttendanceModel attendanceModel = attendanceModels.get(i);
            Row rowData = sheet.createRow(index++);
            Cell cVl = rowData.createCell(0);
            cVl.setCellValue(attendanceModel.getCategoryName());

            cVl = rowData.createCell(1);
            // Status follows isBlocked alone, the same rule the list rows use: blocked days read
            // present and all others absent.
            cVl.setCellValue(attendanceModel.isBlocked() ? mActivity.getString(R.string.present) : mActivity.getString(R.string.absent));
        }

        final File txtFile = new File(AppUtils.getReportsDir(), fileName);
        // Any earlier export with the same name is removed first so the new workbook replaces it.
        txtFile.delete();

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(txtFile);
            wb.write(os);
            Log.w("FileUtils", "Writing file" + txtFile);
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing " + txtFile, e);
            // On a write failure the partial file is removed, which makes the caller's exists()
            // check skip sharing.
            txtFile.delete();
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
            txtFile.delete();
        } finally {
            try {
                if (null != os) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A partially written file is deleted. The file is returned either way, and the caller
        // checks exists() before sharing it.
        return txtFile;
    }

    /**
     * Binds attendanceModels to timeline rows. Each row shows the day label and a present/absent
     * marker, and a tap opens the records for that day.
     */
    final class AttendanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private AttendanceAdapter() {

        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_ignition_item, parent, false);
            return new AttendanceViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final AttendanceModel attendanceModel = attendanceModels.get(position);
            AttendanceViewHolder attendanceViewHolder = (AttendanceViewHolder) holder;

            attendanceViewHolder.timeView.setText(attendanceModel.getCategoryName());

            // Blocked days get a dark-green marker and the present text; all other days get red
            // and absent.
            if (attendanceModel.isBlocked()) {
                attendanceViewHolder.timeMarker.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.circle_dark_green));
                attendanceViewHolder.messageView.setText("Status: " + mActivity.getString(R.string.present));
            } else {
                attendanceViewHolder.timeMarker.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.circle_red));
                attendanceViewHolder.messageView.setText("Status: " + mActivity.getString(R.string.absent));
            }
            // INVISIBLE rather than GONE keeps the chevron's space, so rows without data stay
            // aligned with rows that have it.
            if (attendanceModel.hasData()) {
                attendanceViewHolder.locationView.setVisibility(View.VISIBLE);
            } else {
                attendanceViewHolder.locationView.setVisibility(View.INVISIBLE);
            }


            attendanceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the day's record list on each tap by matching each record's label
                    // to the row's label, skipping empty labels on either side.
                    ArrayList<LocationLogParent> mList = new ArrayList<>();
                    for (LocationLogParent locationLogParent : locationLogParents) {
                        if (!TextUtils.isEmpty(attendanceModel.getCategoryName()) && !TextUtils.isEmpty(locationLogParent.getDisplayData())) {
                            if (attendanceModel.getCategoryName().equals(locationLogParent.getDisplayData())) {
                                mList.add(locationLogParent);
                            }
                        }
                    }

                    // Days with no matching records show a toast instead of opening an empty day
                    // report.
                    if (mList.isEmpty()) {
                        AppUtils.showToast(mActivity, getString(R.string.no_data_found));
                        return;
                    }
                    goToGeoFencingDayReportFrag(mList, attendanceModel.getCategoryName());
                }
            });
        }

        @Override
        public final int getItemCount() {
            return attendanceModels.size();
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Holds the row views. The fixed styling is applied once per holder in the constructor,
         * not on every bind.
         */
        final class AttendanceViewHolder extends RecyclerView.ViewHolder {
            public TextView messageView;
            public TextView timeView;
            public TextView locationView;
            TimeLineView timeMarker;
            private TextView iconView;
            private View mapLayout;

            public AttendanceViewHolder(@NonNull View itemView) {
                super(itemView);
                messageView = itemView.findViewById(R.id.tvMessage);
                timeView = itemView.findViewById(R.id.tv_time);
                iconView = itemView.findViewById(R.id.tv_icon_map);
                locationView = itemView.findViewById(R.id.tv_location_shutdown);
                timeMarker = itemView.findViewById(R.id.time_marker);
                mapLayout = itemView.findViewById(R.id.ll_map);
                // The map area's background is made transparent and its icon hidden; the location
                // view is turned into the icon_right_arrow_chevron text drawn in the
                // material_regular font.
                mapLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent));
                iconView.setVisibility(View.INVISIBLE);
                locationView.setText(R.string.icon_right_arrow_chevron);
                locationView.setTextColor(ContextCompat.getColor(mActivity, R.color.primaryColorDark));
                AppUtils3.applyFont(locationView, mActivity.getString(R.string.material_regular));

            }
        }
    }
}
