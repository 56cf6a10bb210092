package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.daltano.app.senior.fragments.FleetTestSupport.select;
import static com.daltano.app.senior.fragments.FleetTestSupport.waitShown;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.senior.model.VehicleModel;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The fleet reports: the report hub (DownloadReportFrag) and the reports it opens (distance with
 * its .xls export, analytics, over-speed alerts), trips (ViewVehicleHistoryReportFrag), ignition,
 * asset tracking and the e-way bill search, with their date pickers.
 */
public class FleetReportsTest extends ServerTest {

    static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Before
    public void login() {
        loginAsDemo();
    }

    private static Bundle range(long start, long end) {
        Bundle extras = new Bundle();
        extras.putLong("startTime", start);
        extras.putLong("endTime", end);
        extras.putSerializable("vehicleList", new ArrayList<VehicleModel>());
        return extras;
    }

    @Test
    public void reportHubOpensTheReportsWithTheVehiclesAndTheLastSevenDays() {
        DownloadReportFrag hub = openScreen("DownloadReportFrag", null);
        waitShown(() -> hub.vehicleList.size() == 4);
        assertEquals(AppUtils.getStartOfDayMillis() - 6 * DAY, hub.dateRange.getFromMillis(), 3600000);
        hub.getView().findViewById(R.id.cv_download_distance_travelled).performClick();
        Intent report = shadowOf(hub.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("ViewDistanceTravelledReportFrag", report.getStringExtra("frag_name"));
        assertEquals(4, ((ArrayList<?>) report.getSerializableExtra("vehicleList")).size());

        // analytics covers at most a week
        hub.dateRange.setRange(AppUtils.getStartOfDayMillis() - 10 * DAY, System.currentTimeMillis());
        hub.getView().findViewById(R.id.cv_download_analytics_report).performClick();
        assertEquals(hub.getString(R.string.analytics_report_vallidation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void distanceReportListsEveryVehicleAndExportsAnXlsToShare() throws Exception {
        ViewDistanceTravelledReportFrag report = openScreen("ViewDistanceTravelledReportFrag",
                range(AppUtils.getStartOfDayMillis() - 2 * DAY, System.currentTimeMillis()));
        waitShown(() -> report.vehicleList.size() == 5 && report.distanceTravelledModels.size() == 1);
        select(report.spinner, 4); // "All"
        waitShown(() -> report.distanceTravelledModels.size() == 4);
        assertEquals("KA01AB1234", report.distanceTravelledModels.get(0).name);
        assertTrue(report.distanceTravelledModels.get(1).distance.endsWith(" km"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        report.onOptionsItemSelected(new RoboMenuItem(R.id.item_download));
        File dir = AppUtils.getReportsDir();
        waitShown(() -> dir.listFiles() != null && dir.listFiles().length == 1);
        File xls = dir.listFiles()[0];
        assertTrue(xls.getName().startsWith("All Vehicle Distance Traveled Report"));
        waitShown(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(report.getActivity()).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.ms-excel", share.getType());
        assertEquals(xls.getName(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        try (FileInputStream in = new FileInputStream(xls)) {
            Sheet sheet = new HSSFWorkbook(in).getSheetAt(0);
            assertEquals("KA01AB1234", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals(report.distanceTravelledModels.get(0).distance, sheet.getRow(2).getCell(1).getStringCellValue());
            assertEquals(4, sheet.getLastRowNum() - 1);
        }

        report.onOptionsItemSelected(new RoboMenuItem(R.id.item_download));
        waitShown(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open).performClick();
        Intent open = shadowOf(report.getActivity()).getNextStartedActivity();
        assertEquals("content", open.getData().getScheme()); // a file:// address throws from Android 7 on
    }

    @Test
    public void analyticsShowTheChosenVehiclesDays() {
        ViewVehicleAnalyticsFrag report = openScreen("ViewVehicleAnalyticsFrag",
                range(AppUtils.getStartOfDayMillis() - 2 * DAY, System.currentTimeMillis()));
        waitShown(() -> report.vehicleList.size() == 5 && report.pointOfIntrestModelArrayList.size() == 1);
        select(report.spinner, 1);
        waitShown(() -> report.pointOfIntrestModelArrayList.size() == 1
                && "KA01CD5678".equals(report.pointOfIntrestModelArrayList.get(0).name));
        // the day before yesterday, yesterday and today each have records
        assertEquals(3, report.pointOfIntrestModelArrayList.get(0).getAnalyticsReportModelList().size());
        assertEquals("61.0 KM/H", report.pointOfIntrestModelArrayList.get(0).getAnalyticsReportModelList().get(0).maxSpeed);
        assertEquals(View.GONE, report.getView().findViewById(R.id.layout_no_record_found).getVisibility());
        select(report.spinner, 4);
        waitShown(() -> report.pointOfIntrestModelArrayList.size() == 4);
    }

    @Test
    public void tripHistoryListsTheTripsWithTheirTotalDistance() {
        Bundle extras = new Bundle();
        extras.putLong("memberId", 3072);
        extras.putLong("startTime", AppUtils.getStartOfDayMillis() - DAY);
        extras.putLong("endTime", AppUtils.getStartOfDayMillis() - 1);
        ViewVehicleHistoryReportFrag report = openScreen("ViewVehicleHistoryReportFrag", extras);
        waitShown(() -> report.locationLogs.size() == 2);
        int total = report.totalDistanceTravelled;
        assertTrue(total > 10000);
        assertEquals(report.getString(R.string.total_distance_travelled) + ":- " + total,
                report.tv_total_distance.getText().toString());
        assertEquals("", FleetTestSupport.text(FleetTestSupport.row(report.recyclerView, 0).itemView, R.id.tv_start_address));
    }

    @Test
    public void overSpeedAlertsOfTheChosenVehicleAndDay() {
        OverSpeedReportFrag report = openScreen("OverSpeedReportFrag", range(0, 0));
        // the first vehicle, the first alert type (over-speed) and today are chosen at once
        waitShown(() -> report.vehicleList.size() == 4 && report.currDate != null);
        select((AppCompatSpinner) report.getView().findViewById(R.id.spinner_overspeed_report), 1);
        report.currDate = null; // set again by the answer for the new pick
        waitShown(() -> report.currDate != null); // KA01CD5678 today: 50 km/h at most
        assertTrue(report.carIgnitionRecords.isEmpty());
        DateSelectionFragment day = (DateSelectionFragment) report.getChildFragmentManager().findFragmentById(R.id.frag_dateselection);
        String today = day.currDate;
        day.getView().findViewById(R.id.btn_prev_date).performClick();
        waitShown(() -> report.carIgnitionRecords.size() == 1); // yesterday 61 km/h on a 60 km/h limit
        assertEquals("Speed 61 km/h over the limit of 60 km/h", report.carIgnitionRecords.get(0).getDisplayData());
        day.getView().findViewById(R.id.btn_next_date).performClick();
        waitShown(() -> report.carIgnitionRecords.isEmpty());
        // a day beyond today is refused by the picker
        day.getView().findViewById(R.id.btn_next_date).performClick();
        assertEquals(today, ((TextView) day.getView().findViewById(R.id.tv_display_date)).getText().toString());
    }

    @Test
    public void ignitionAndAssetReportsShowTodaysEvents() {
        Bundle car = new Bundle();
        car.putLong("parentId", 1203);
        CarIgnitionReportFragment ignition = openScreen("CarIgnitionReportFragment", car);
        waitShown(() -> ignition.carIgnitionRecords != null && ignition.carIgnitionRecords.size() >= 2);
        assertEquals("ON", ignition.carIgnitionRecords.get(0).getAddressString());
        assertEquals("OFF", ignition.carIgnitionRecords.get(ignition.carIgnitionRecords.size() - 1).getAddressString());

        Bundle asset = new Bundle();
        asset.putLong("parentId", 1301);
        AssetTrackingReport assets = openScreen("AssetTrackingReport", asset);
        waitShown(() -> assets.businessModels != null && assets.businessModels.size() == 2);
        assertEquals("LATE", assets.businessModels.get(0).getComment());
    }

    @Test
    public void ewayBillSearchFindsTheDaysDeliveriesByDriver() {
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        EwayBillSearchFrag search = openScreen("EwayBillSearchFrag", extras);
        waitShown(() -> search.businessModels != null && search.businessModels.size() == 2);
        assertEquals("Parcel #C-101", search.businessModels.get(0).getName());

        search.et_person_name.setText("nobody");
        search.getData(null, null);
        waitShown(() -> search.businessModels.isEmpty());
    }
}
