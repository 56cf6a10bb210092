package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.signaturepad.views.SignaturePad;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

import backend.S3Routes;

import static com.daltano.app.senior.fragments.RoadsideAssistanceTest.nextStarted;
import static com.daltano.app.senior.fragments.RoadsideAssistanceTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Courier and e-way packages (package details, delivery with or without the customer's signature,
 * adding a package) and the driver screens (trip check-ins, profile).
 */
public class CourierAndDriversTest extends ServerTest {

    private static GroupMember member(long memberId, long parentId, String type) {
        GroupMember member = new GroupMember();
        member.setMemberId(memberId);
        member.setParentId(parentId);
        member.setMemberType(type);
        return member;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void packageDetailsListTheDriversStopsWithTheirBillsAndTravelTime() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putSerializable("memberInfo", member(3042, 1005, "DRIVER"));
        extras.putSerializable("selfInfo", member(3041, DEMO_PARENT_ID, "GROUP_ADMIN"));
        PackageDetailPageFragment screen = openScreen("PackageDetailPageFragment", extras);
        RecyclerView list = screen.getView().findViewById(R.id.rcv_search_detail_group);
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("Neha Shah", text(row(list, 0), R.id.tv_name));
        assertEquals("C-101", text(row(list, 1), R.id.tv_eway));
        assertEquals("INV-7101", text(row(list, 1), R.id.tv_invoice));
        assertEquals("Arjun Mehta", text(row(list, 2), R.id.tv_name));
        waitUntil(() -> text(row(list, 0), R.id.tv_time).contains("ETA"));
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.btn_view_history).getVisibility());
    }

    private MemberBillDetailFragment openBill() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putSerializable("memberInfo", member(3044, 0, "CUSTOMER"));
        extras.putSerializable("selfInfo", member(3042, 1005, "DRIVER"));
        extras.putLong("parentId", 1005);
        extras.putLong("groupId", 2005);
        MemberBillDetailFragment screen = openScreen("MemberBillDetailFragment", extras);
        RecyclerView list = screen.getView().findViewById(R.id.rcv_search_detail_group);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        return screen;
    }

    @Test
    public void deliveringAPackageStoresTheCheckInOfThatBill() {
        MemberBillDetailFragment screen = openBill();
        RecyclerView list = screen.getView().findViewById(R.id.rcv_search_detail_group);
        assertEquals("Arjun Mehta", text(row(list, 0), R.id.tv_name));
        assertEquals("Headphones", text(row(list, 1), R.id.tv_prod_name));
        row(list, 1).findViewById(R.id.btn_deliver).performClick();
        waitUntil(() -> screen.getActivity().isFinishing());
        JsonObject checkIn = server.store().first("checkIns", "ewayId", 8602);
        assertEquals("TRANSACTION_COMPLETED", checkIn.get("status").getAsString());
        assertEquals(3044, checkIn.get("memberId").getAsLong());

        MemberBillDetailFragment again = openBill();
        View delivered = row((RecyclerView) again.getView().findViewById(R.id.rcv_search_detail_group), 1);
        assertEquals(again.getString(R.string.delivered), text(delivered, R.id.btn_deliver));
    }

    /** The customer draws a stroke on the pad and saves it; the screen finishes once it is stored. */
    static void signAndSave(SignatureFragment signature) {
        SignaturePad pad = signature.getView().findViewById(R.id.signature_pad);
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 60, 0));
        signature.getView().findViewById(R.id.save_button).performClick();
        waitUntil(() -> signature.getActivity().isFinishing());
    }

    @Test
    public void theCustomersSignatureGoesToS3AndTheDeliveryNamesIt() {
        MemberBillDetailFragment bill = openBill();
        RecyclerView list = bill.getView().findViewById(R.id.rcv_search_detail_group);
        row(list, 2).findViewById(R.id.btn_signature).performClick();
        ShadowActivity.IntentForResult signing = nextStarted(bill);
        assertEquals("SignatureFragment", signing.intent.getStringExtra("frag_name"));

        SignatureFragment signature = openScreen("SignatureFragment", signing.intent.getExtras());
        signAndSave(signature);

        Intent result = shadowOf(signature.getActivity()).getResultIntent();
        String fileKey = result.getStringExtra("fileKey");
        assertTrue(fileKey.startsWith("0/signature/Signature_"));
        byte[] stored = S3Routes.bytes(server.store(), "example-bucket", fileKey);
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);

        shadowOf(bill.getActivity()).receiveResult(signing.intent, Activity.RESULT_OK, result);
        waitUntil(() -> server.store().first("checkIns", "ewayId", 8603) != null);
        assertEquals(fileKey, server.store().first("checkIns", "ewayId", 8603).get("fileKey").getAsString());
    }

    private AddMemberFrag openAddPackage() {
        loginAsDemo();
        GroupInfo group = new GroupInfo();
        group.setGroupId(2006);
        group.setGroupType("EWAY");
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putSerializable("groupInfo", group);
        extras.putBoolean("sendStartJourney", false);
        return openScreen("AddMemberFrag", extras);
    }

    private static void type(AddMemberFrag screen, int id, String value) {
        ((TextInputLayout) screen.getView().findViewById(id)).getEditText().setText(value);
    }

    @Test
    public void addingAPackageStoresTheStopAndItsBill() {
        AddMemberFrag screen = openAddPackage();
        type(screen, R.id.et_name, "Ravi Stores");
        type(screen, R.id.et_mobile_number, "9811100099");
        type(screen, R.id.et_eway_bill_number, "331099");
        type(screen, R.id.et_product_name, "Cement");
        screen.getView().findViewById(R.id.btn_edit_location_pick).performClick();
        ShadowActivity.IntentForResult map = nextStarted(screen);
        Address picked = new Address(Locale.ENGLISH);
        picked.setAddressLine(0, "Yeshwanthpur, Bengaluru");
        picked.setLatitude(13.0285);
        picked.setLongitude(77.5407);
        shadowOf(screen.getActivity()).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("Message", picked));

        screen.getView().findViewById(R.id.btn_add).performClick();
        waitUntil(() -> screen.getActivity().isFinishing());
        JsonObject bill = server.store().first("ewayPackages", "billNumber", "331099");
        assertEquals("Cement", bill.get("productName").getAsString());
        JsonObject stop = server.store().first("groups", "groupId", 2006).getAsJsonArray("members").get(4).getAsJsonObject();
        assertEquals("Ravi Stores", stop.get("customerName").getAsString());
        assertEquals(bill.get("memberId").getAsLong(), stop.get("memberId").getAsLong());
        assertEquals("Yeshwanthpur, Bengaluru", stop.get("address").getAsString());
    }

    @Test
    public void addingAPackageWithoutAMobileNumberShowsTheFormMessage() {
        AddMemberFrag screen = openAddPackage();
        type(screen, R.id.et_name, "Ravi Stores");
        screen.getView().findViewById(R.id.btn_add).performClick();
        assertEquals(screen.getString(R.string.please_enter_mobile_number),
                ((TextInputLayout) screen.getView().findViewById(R.id.et_mobile_number)).getError().toString());
    }

    private DriverCheckInFrag openTrip() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putSerializable("memberInfo", member(3083, 1004, "MEMBER"));
        extras.putSerializable("selfInfo", member(3082, 1005, "DRIVER"));
        extras.putLong("groupId", 2009);
        return openScreen("DriverCheckInFrag", extras);
    }

    @Test
    public void aDriverStartsTheJourneyAndTheCheckInIsStored() {
        DriverCheckInFrag screen = openTrip();
        screen.getView().findViewById(R.id.btn_start_journey).performClick();
        waitUntil(() -> screen.getActivity().isFinishing());
        java.util.List<JsonObject> checkIns = server.store().where("checkIns", "memberId", 3083);
        JsonObject checkIn = checkIns.get(checkIns.size() - 1);
        assertEquals("START_JOURNEY", checkIn.get("status").getAsString());
        assertEquals("DRIVER", checkIn.get("chkInBy").getAsString());
    }

    @Test
    public void theDriverProfileShowsTheAvatarAndRating() {
        loginAsDemo();
        DriverProfileFrag screen = openScreen("DriverProfileFrag", null);
        assertEquals(4.0f, ((RatingBar) screen.getView().findViewById(R.id.ratingBar)).getRating(), 0.01);
        assertNotNull(((android.widget.ImageView) screen.getView().findViewById(R.id.iv_user_profile_photo)).getDrawable());
    }
}
