package com.daltano.app.senior.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Before;
import org.junit.Test;

/**
 * Adding an OBD car or asset device (AddCarDeviceFragment) and calibrating a vehicle's device pins
 * (PinCalibrationFrag).
 */
public class VehicleDevicesTest extends ServerTest {

    @Before
    public void login() {
        loginAsDemo();
    }

    private AddCarDeviceFragment openAddDevice() {
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        return openScreen("AddCarDeviceFragment", extras);
    }

    /** Types into a field and leaves it, as the user moving to the next field does. */
    private static void enter(TextInputLayout field, String text) {
        EditText editText = field.getEditText();
        editText.setText(text);
        editText.getOnFocusChangeListener().onFocusChange(editText, false);
    }

    @Test
    public void aCheckedSerialRegistersTheDeviceAsAVehicle() {
        AddCarDeviceFragment screen = openAddDevice();
        enter(screen.et_serial_number, "OBD-77001");
        waitUntil(() -> screen.obdId == 4501);
        assertEquals("9900004501", screen.et_mobile_number.getEditText().getText().toString());
        enter(screen.et_car_number, "KA02ZZ0001");
        ((RadioButton) screen.getView().findViewById(R.id.rb_yes)).setChecked(true);
        assertTrue(screen.btn_enable.isEnabled());

        Activity host = screen.getActivity();
        screen.btn_enable.performClick();
        waitUntil(host::isFinishing);
        JsonObject vehicle = null;
        for (JsonObject candidate : server.store().where("vehicles", "vehicleNo", "KA02ZZ0001")) {
            vehicle = candidate;
        }
        assertEquals(DEMO_PARENT_ID, vehicle.get("ownerId").getAsLong());
        assertEquals("VEHICLE", vehicle.get("memberType").getAsString());
        assertEquals(vehicle.get("id"), server.store().first("obdDevices", "obdId", 4501).get("vehicleId"));
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(2008L, shadowOf(host).getResultIntent().getLongExtra("selectedGrpId", 0));
    }

    @Test
    public void serialRulesShowTheirMessagesOnTheField() {
        AddCarDeviceFragment screen = openAddDevice();
        enter(screen.et_mobile_number, "9900");
        assertEquals(screen.getString(R.string.pls_enter_serial_num), screen.et_serial_number.getError().toString());
        assertEquals(screen.getString(R.string.pls_enter_mobile_num), screen.et_mobile_number.getError().toString());

        enter(screen.et_serial_number, "OBD-40001");
        waitUntil(() -> screen.et_serial_number.getError() != null
                && screen.et_serial_number.getError().toString().equals("This device is already registered"));
        enter(screen.et_serial_number, "NO-SUCH");
        waitUntil(() -> screen.et_serial_number.getError().toString().startsWith("No device found"));
        assertEquals(0, screen.obdId);
        assertTrue(!screen.btn_enable.isEnabled());
    }

    @Test
    public void pinsOfTheSelectedVehicleAreListedSavedAndDeleted() {
        PinCalibrationFrag screen = openScreen("PinCalibrationFrag", null);
        waitUntil(() -> screen.viewPinList.size() == 2);
        assertEquals("KA01AB1234", screen.vehicleMember.getName());
        assertEquals("Temperature", com.daltano.app.familyhawkutil.AppConstants.PinType
                .getPinTypeString(screen.viewPinList.get(0).getPinType()));

        RecyclerView rows = screen.rv_view_pin_type;
        FleetTestSupport.row(rows, 0).itemView.findViewById(R.id.tv_delete).performClick();
        waitUntil(() -> screen.viewPinList.size() == 1);
        assertEquals(null, server.store().first("pinConfigs", "id", 4601));

        screen.et_pin_no.setText("7");
        screen.spinner_pin_type.setSelection(2);
        waitUntil(() -> screen.pinType == 2);
        screen.btn_save.performClick();
        waitUntil(() -> screen.getActivity().isFinishing());
        JsonObject saved = server.store().first("pinConfigs", "pinNo", 7);
        assertEquals(4001, saved.get("obdUserId").getAsLong());
        assertEquals(2, saved.get("pinType").getAsInt());
    }

    @Test
    public void anEmptyPinIsRefused() {
        PinCalibrationFrag screen = openScreen("PinCalibrationFrag", null);
        waitUntil(() -> screen.vehicleMember != null);
        screen.btn_save.performClick();
        assertEquals("Mandatory Field", screen.et_pin_no.getError().toString());
        assertEquals(3, server.store().list("pinConfigs").size());
    }
}
