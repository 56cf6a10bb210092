package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltano.app.junior.models.CountryCode;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.familyhawkutil.AppUtils;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountScreensTest extends ServerTest {

    private JsonObject demo() {
        return server.store().first("parents", "parentId", DEMO_PARENT_ID);
    }

    private ParentProfileFragment openProfile() {
        loginAsDemo();
        for (String[] country : new String[][]{{"India", "IN", "+91"}, {"United States", "US", "+1"}}) {
            CountryCode code = new CountryCode();
            code.setCountryName(country[0]);
            code.setCountryId(country[1]);
            code.setCountryCode(country[2]);
            code.save();
        }
        demo().addProperty("countryCode", "US");
        final ParentProfileFragment screen = openScreen("ParentProfileFragment", null);
        waitUntil(() -> screen.et_email_id.getText().length() > 0);
        return screen;
    }

    @Test
    public void profileShowsTheAccountAndSavesTheEdits() {
        ParentProfileFragment screen = openProfile();
        assertEquals("Demo", screen.et_first_name.getText().toString());
        assertEquals("9800000001", screen.et_mobile_number.getText().toString());
        assertEquals(1, screen.spinner_countryCode_parent.getSelectedItemPosition());

        screen.et_first_name.setText("Dina");
        screen.et_last_name.setText("Rao");
        screen.tv_submit.performClick();
        waitUntil(() -> screen.getActivity().isFinishing());
        assertEquals("Dina Rao", demo().get("parentName").getAsString());
        assertEquals("US", demo().get("countryCode").getAsString());
        assertEquals("Dina", AppUtils.getParentUser().getFirstName());
    }

    @Test
    public void profileNeedsAnEmail() {
        ParentProfileFragment screen = openProfile();
        screen.et_email_id.setText("");
        screen.tv_submit.performClick();
        assertEquals("Email Mandatory", screen.et_email_id.getError().toString());
        screen.et_email_id.setText("not-an-email");
        screen.tv_submit.performClick();
        assertEquals(screen.getString(R.string.please_enter_valid_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSixDigitPincodeFillsCityAndState() {
        final ParentProfileFragment screen = openProfile();
        screen.et_pin_code.setText("560038");
        waitUntil(() -> "Bangalore".equals(screen.et_city.getText().toString()));
        assertEquals("Karnataka", screen.et_state.getText().toString());
    }

    @Test
    public void aShortPincodeIsRefused() {
        ParentProfileFragment screen = openProfile();
        screen.et_pin_code.setText("5600");
        waitUntil(() -> "Pincode must be 6 digits".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void secondaryEmailIsStoredOnTheMember() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("memberId", 3062);
        final AddSecondaryEmailAddress screen = openScreen("AddSecondaryEmailAddress", extras);
        screen.getView().findViewById(R.id.btn_done).performClick();
        assertEquals("Please enter emailId", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.getView().findViewById(R.id.ed_secondary_email_address)).setText("kiran.home@vd.example");
        screen.getView().findViewById(R.id.btn_done).performClick();
        waitUntil(() -> screen.getActivity().isFinishing());
        JsonObject member = null;
        for (com.google.gson.JsonElement element : server.store().first("groups", "groupId", 2007).getAsJsonArray("members")) {
            if (element.getAsJsonObject().get("memberId").getAsLong() == 3062) {
                member = element.getAsJsonObject();
            }
        }
        assertEquals("kiran.home@vd.example", member.get("subMemberEmailId").getAsString());
    }

    private GroupGeneralSettings openSettings() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        final GroupGeneralSettings screen = openScreen("GroupGeneralSettings", extras);
        waitUntil(() -> screen.tv_max_business_grp_number.getText().length() > 0);
        return screen;
    }

    @Test
    public void settingsShowTheLicenceAndSaveAPickedHomeAddress() {
        GroupGeneralSettings screen = openSettings();
        assertEquals("25", screen.tv_max_business_grp_number.getText().toString());
        assertTrue(screen.tv_expiry_time.getText().length() > 0);

        Address home = new Address(Locale.ENGLISH);
        home.setAddressLine(0, "12 Lake Road, Bengaluru");
        home.setLatitude(12.95);
        home.setLongitude(77.6);
        Intent picked = new Intent().putExtra("Message", home);
        screen.onActivityResult(680, Activity.RESULT_OK, picked);
        waitUntil(() -> AppUtils.getParentUser().getHomeLat() == 12.95);
        assertEquals("12 Lake Road, Bengaluru", demo().get("home").getAsString());
        assertEquals("12 Lake Road, Bengaluru", ((TextView) screen.getView().findViewById(R.id.tv_home_address)).getText().toString());
    }

    @Test
    public void settingsSendAnIgnitionCommandForTheParentsVehicles() {
        GroupGeneralSettings screen = openSettings();
        ((SwitchCompat) screen.getView().findViewById(R.id.switchIgnition)).setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText("RELAY,1#");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final int vehicles = server.store().where("vehicles", "ownerId", DEMO_PARENT_ID).size();
        waitUntil(() -> server.store().where("vehicleCommands", "parentId", DEMO_PARENT_ID).size() == vehicles);
        assertEquals("RELAY,1#", server.store().first("vehicleCommands", "parentId", DEMO_PARENT_ID).get("command").getAsString());
    }

    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anExpiredLicenceStopsLeavingTheSettings() {
        loginAsDemo();
        server.store().first("licences", "licenseId", 8101).addProperty("expiryDate", System.currentTimeMillis() - 86400000L);
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        final GroupGeneralSettings screen = openScreen("GroupGeneralSettings", extras);
        waitUntil(() -> screen.isLicExpired);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.onBackPressed());
        assertTrue(!screen.getActivity().isFinishing());
    }
}
