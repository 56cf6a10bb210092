/*
 * Lists a member's geofence events for one day in a timeline and exports the same records to an
 * .xls spreadsheet, which is shared from the options menu. onCreateView reads the records, member
 * and title from the arguments and binds ReportAdapter, which renders straight from the fragment's
 * list. Choosing the share item calls startDownloadService. That method makes sure both external
 * storage permissions are held, requesting any that are missing and resuming from
 * onRequestPermissionsResult. Once they are held, saveExcelFile writes the workbook into the
 * reports directory, and the file is handed to the share helper only if it exists.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.junior.models.PolygonModel;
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

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class GeoFencingDayReportFrag extends CustomFragment {


    View returnView;

    AppCompatActivity mActivity;

    GroupMember groupMember;

    /**
     * Passed as the "mList" argument. The adapter and the export both index it directly, so it
     * must be non-null before the view is created.
     */
    ArrayList<LocationLogParent> records;

    /**
     * The day label; it fills the header's Date cell and is part of the export file name.
     */
    String title;


    GeoFencingDayReportFrag.ReportAdapter ca;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (returnView == null) {
            returnView = inflater.inflate(R.layout.geo_fencing_report, container, false);

            mActivity = (AppCompatActivity) getActivity();

            if (getArguments() != null) {
                records = (ArrayList<LocationLogParent>) getArguments().get("mList");
                groupMember = (GroupMember) getArguments().get("memberInfo");
                title = getArguments().getString("title");
            }


            // The share item from onCreateOptionsMenu is shown only while
            // options are enabled.
            setHasOptionsMenu(true);

            initRecyclerView(returnView);

            returnView.findViewById(R.id.ll_date_range).setVisibility(View.GONE);

        }
        return returnView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or other fragments, so only the share
        // menu's items show.
        menu.clear();
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With checkPermissionInActivity true, the granted argument is overridden: it becomes true
     * only when both storage permissions are already held.
     */
    private void startDownloadService(boolean checkPermissionInActivity, boolean granted) {
        if (checkPermissionInActivity) {
            Set<String> permissionsRequired = new HashSet<>();

            if (!AppUtils3.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity)) {
                permissionsRequired.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!AppUtils3.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity)) {
                permissionsRequired.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // When any permission is missing, the export stops here. On API 23+ a request with
            // code 2 is issued and the export resumes from onRequestPermissionsResult; on older
            // versions nothing further happens.
            if (!permissionsRequired.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionsRequired.toArray(new String[permissionsRequired.size()]), 2);
                }
                return;
            }

            granted = true;
        }

        if (granted) {
            // The file name joins the member name, "'s" and the title with no space before the
            // title; member X with title T gives "X'sT Attendance Report.xls".
            if (groupMember != null) {
                // Now export Excel File
                File file = saveExcelFile(mActivity,
                        groupMember.getName() + "'s" + title + " Attendance Report" + ".xls");

                // saveExcelFile returns the File even after a failed write, so exists() decides
                // whether anything is shared.
                if (file != null && file.exists()) {
                    AppUtils.shareFile(mActivity, file);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is inspected. startDownloadService then re-checks both
        // permissions, so one still missing leads to another request instead of an export.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownloadService(true, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.item_share) {
            startDownloadService(true, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initRecyclerView(View top) {


        RecyclerView recyclerView = top.findViewById(R.id.rcv_car_ignition);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        this.ca = new GeoFencingDayReportFrag.ReportAdapter();
        recyclerView.setAdapter(this.ca);
    }

    /**
     * Binds each LocationLogParent to a car_ignition_item row: the start time, the message, a
     * marker colour, and a map icon that opens the location when coordinates exist.
     */
    final class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final SimpleDateFormat timeFormat;

        private ReportAdapter() {
            this.timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new GeoFencingDayReportFrag.ReportAdapter.ReportViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.car_ignition_item, viewGroup, false));
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final LocationLogParent record = records.get(position);
            final GeoFencingDayReportFrag.ReportAdapter.ReportViewHolder holder = (GeoFencingDayReportFrag.ReportAdapter.ReportViewHolder) viewHolder;
            // Rows show a 24-hour date and time, while the exported sheet shows only a 12-hour
            // time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);

            // A start time of 0 or less hides the time view instead of showing the epoch.
            if (record.getStartTime() > 0) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(simpleDateFormat.format(new Date(record.getStartTime())));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(record.getMessage())) {
                holder.messageView.setVisibility(View.VISIBLE);
                holder.messageView.setText(record.getMessage());
            } else {
                holder.messageView.setVisibility(View.GONE);
            }

            // Green only when the battery level equals EventType.INSIDE; any other value is red.
            if (record.getBatteryLevel() != PolygonModel.EventType.INSIDE) {
                holder.timeMarker.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.circle_red));
            } else {
                holder.timeMarker.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.circle_dark_green));
            }

            // A location counts as present when either coordinate is nonzero. Otherwise the
            // listener is cleared so a recycled row cannot open the previous record's location.
            if ((record.getLatitude() != 0.0d) || (record.getLongitude() != 0.0d)) {
                holder.mapIconView.setText(mActivity.getResources().getString(R.string.icon_location));

                holder.mapLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils3.showLocationOnMap(mActivity, record.getLatitude(), record.getLongitude(), record.getMessage());
                    }
                });
            } else {
                holder.mapIconView.setText(mActivity.getResources().getString(R.string.icon_location_off));
                holder.mapLayout.setOnClickListener(null);
            }
        }

        public final int getItemCount() {
            // Reads the fragment's list on every call, so the adapter follows records without
            // keeping a copy.
            return records.size();
        }

        public final long getItemId(int position) {
            return position;
        }

        final class ReportViewHolder extends RecyclerView.ViewHolder {
            public TextView messageView;
            TimeLineView timeMarker;
            View mapLayout;
            public TextView mapIconView;
            public TextView timeView;

            public ReportViewHolder(View view) {
                super(view);
                messageView = view.findViewById(R.id.tvMessage);
                timeView = view.findViewById(R.id.tv_time);
                mapIconView = view.findViewById(R.id.tv_icon_map);
                timeMarker = view.findViewById(R.id.time_marker);
                mapLayout = view.findViewById(R.id.ll_map);
                // The map area is made visible for every row; onBindViewHolder switches its icon
                // between the two location states.
                mapLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Builds one sheet. Row 0 holds the member name and the title, row 1 the column headings, and
     * record i goes to row i + 2, so three records fill rows 2 to 4. A missing member or an empty
     * title falls back to the unavailable string.
     */
    public File saveExcelFile(Context context, String fileName) {

        //New Workbook
        Workbook wb = new HSSFWorkbook();
        //Cell style for the header cells
        CellStyle headerStyle = wb.createCellStyle();
        // A lime solid fill marks the header cells; data rows keep the default style.
        headerStyle.setFillForegroundColor(IndexedColors.LIME.getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        Cell cell = null;

        Sheet sheet = wb.createSheet("LocationLogs");
        Row row = sheet.createRow(0);
        cell = row.createCell(0);
        cell.setCellValue("Emp. Name: ");
        cell.setCellStyle(headerStyle);

        cell = row.createCell(1);
        if (groupMember != null)
            cell.setCellValue(groupMember.getName());
        else
            cell.setCellValue(mActivity.getString(R.string.unavailable));
        cell.setCellStyle(headerStyle);

        cell = row.createCell(2);
        cell.setCellValue("Date: ");
        cell.setCellStyle(headerStyle);

        cell = row.createCell(3);
        if (TextUtils.isEmpty(title))
            cell.setCellValue(mActivity.getString(R.string.unavailable));
        else
            cell.setCellValue(title);
        cell.setCellStyle(headerStyle);

        // header row
        row = sheet.createRow(1);

        cell = row.createCell(0);
        cell.setCellValue("Event Name");
        cell.setCellStyle(headerStyle);

        cell = row.createCell(1);
        cell.setCellValue("Start Time");
        cell.setCellStyle(headerStyle);

        cell = row.createCell(2);
        cell.setCellValue("End Time");
        cell.setCellStyle(headerStyle);

        // POI widths are in 1/256 of a character, so 7500 gives about 29 characters for the event
        // name and start time columns, and 1500 about 6 characters for columns 2 and 3.
        sheet.setColumnWidth(0, 7500);
        sheet.setColumnWidth(1, 7500);
        sheet.setColumnWidth(2, 1500);
        sheet.setColumnWidth(3, 1500);


        // Start and end times are exported as 12-hour times without a date.
        SimpleDateFormat simpleDate = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        for (int i = 0; i < records.size(); i++) {
            LocationLogParent recordItem = records.get(i);
            row = sheet.createRow(i + 2);
            cell = row.createCell(0);
            cell.setCellValue(recordItem.getMessage());

            cell = row.createCell(1);
            cell.setCellValue(simpleDate.format(new Date(recordItem.getStartTime())));

            cell = row.createCell(2);
            // A geofence event has only a time; an end time of 0 leaves the cell empty.
            if (recordItem.getEndTime() > 0)
                cell.setCellValue(simpleDate.format(new Date(recordItem.getEndTime())));
        }



        // Any earlier export with the same name is removed before writing.
        File toFile = new File(AppUtils.getReportsDir(), fileName);
        //Delete existing file
        toFile.delete();

        FileOutputStream outputStream = null;
        try {
            // Write errors are logged and the partial file is deleted. toFile is returned either
            // way, so callers must check exists().
            outputStream = new FileOutputStream(toFile);
            wb.write(outputStream);
            Logger.log("FileUtils", "Writing file" + toFile);
        } catch (IOException e) {
            Logger.logError("FileUtils", "Error writing " + toFile, e);
            toFile.delete();
        } catch (Exception e) {
            Logger.logError("FileUtils", "Failed to save file", e);
            toFile.delete();
        } finally {
            // The stream is closed on every path; a failure to close is only printed.
            try {
                if (null != outputStream)
                    outputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return toFile;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter and the export both use mActivity, so neither may run after it is nulled
        // here.
        mActivity = null;
    }
}
