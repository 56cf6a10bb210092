package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltano.app.ccavenue.uifiles.WebViewActivity;
import com.daltano.app.junior.models.GroupInfo;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.model.PriceInfo;
import com.daltano.app.senior.model.RsaPolicyModel;
import com.daltano.app.views.LabelledSpinner;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Road-side assistance: the Locate365 hub and its plans, registering and paying for a plan, pay as
 * you go, asking for help under a policy, and the history.
 */
public class RoadsideAssistanceTest extends ServerTest {

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    static void type(Fragment screen, int id, String value) {
        ((EditText) screen.getView().findViewById(id)).setText(value);
    }

    static ShadowActivity.IntentForResult nextStarted(Fragment screen) {
        return shadowOf(screen.getActivity()).getNextStartedActivityForResult();
    }

    static Bundle extras(ShadowActivity.IntentForResult started) {
        return started.intent.getExtras();
    }

    private static PriceInfo carPremium() {
        PriceInfo plan = new PriceInfo();
        plan.setApprovalLevel(8303);
        plan.setInrAmount(2499);
        plan.setOtherAmount(33);
        plan.setCurrencyCode("Car Premium");
        plan.setSymbol("CAR_PREMIUM");
        return plan;
    }

    /** Closes the payment page the screen opened and hands its answer back as the app does. */
    static ShadowActivity.IntentForResult pay(Fragment screen, ShadowActivity.IntentForResult page) {
        assertEquals(WebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        Activity payment = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        payment.findViewById(R.id.btn_payment_close).performClick();
        assertTrue(payment.isFinishing());
        shadowOf(screen.getActivity()).receiveResult(page.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        ShadowLooper.idleMainLooper();
        return nextStarted(screen);
    }

    @Test
    public void theHubOffersTheSeededCarPlansAndTheirCardsLeadToRegistration() {
        loginAsDemo();
        Locate365AutoFragment hub = openScreen("Locate365AutoFragment", null);
        waitUntil(() -> hub.licenseModels.size() == 4);
        hub.getView().findViewById(R.id.cv_rsa_car_subscription).performClick();
        Bundle plans = extras(nextStarted(hub));
        assertEquals("AutoCareServiceCarFragment", plans.getString("frag_name"));
        assertEquals(2499, ((PriceInfo) plans.getSerializable("premium")).getInrAmount());
        assertEquals(1499, ((PriceInfo) plans.getSerializable("standard")).getInrAmount());

        AutoCareServiceCarFragment prices = openScreen("AutoCareServiceCarFragment", plans);
        assertEquals("1499/- INR", text(prices, R.id.tv_standard_value));
        prices.getView().findViewById(R.id.tv_start_trial).performClick();
        Bundle tiers = extras(nextStarted(prices));
        assertEquals("AutoCareCarServicePlanTypeFragment", tiers.getString("frag_name"));

        AutoCareCarServicePlanTypeFragment cards = openScreen("AutoCareCarServicePlanTypeFragment", tiers);
        RecyclerView pager = cards.getView().findViewById(R.id.rcv_plans);
        assertEquals(2, pager.getAdapter().getItemCount());
        View premiumCard = row(pager, 0);
        assertEquals("₹ 2499", ((TextView) premiumCard.findViewById(R.id.tv_amount)).getText().toString());
        premiumCard.findViewById(R.id.btn_buy).performClick();
        Bundle form = extras(nextStarted(cards));
        assertEquals("AutoServiceUserDetailFrag", form.getString("frag_name"));
        assertEquals("CAR_PREMIUM", ((PriceInfo) form.getSerializable("licenseModel")).getSymbol());
    }

    @Test
    public void registrationFillsCityFromThePincodeStoresThePolicyAndOpensPayment() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putSerializable("licenseModel", carPremium());
        AutoServiceUserDetailFrag form = openScreen("AutoServiceUserDetailFrag", extras);
        type(form, R.id.et_pin_code, "560001");
        waitUntil(() -> text(form, R.id.et_city).equals("Bangalore"));
        assertEquals("Karnataka", text(form, R.id.et_state));

        type(form, R.id.et_first_name, "Demo");
        type(form, R.id.et_mobile_number, "9800000001");
        type(form, R.id.et_address, "MG Road");
        type(form, R.id.et_vehicle_no, "KA03ZZ0001");
        type(form, R.id.et_vehicle_year, "2020");
        type(form, R.id.et_vehicle_make, "Honda");
        type(form, R.id.et_vehicle_model, "Honda City");
        form.getView().findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> server.store().first("rsaPolicies", "vehicleNo", "KA03ZZ0001") != null);

        JsonObject policy = server.store().first("rsaPolicies", "vehicleNo", "KA03ZZ0001");
        assertEquals("PENDING_PAYMENT", policy.get("status").getAsString());
        assertEquals("CAR_PREMIUM", policy.get("service").getAsString());
        assertEquals("City", policy.get("vehicleModel").getAsString());
        assertEquals("Bangalore", policy.get("city").getAsString());
        assertFalse(policy.has("lastName"));
        waitUntil(() -> shadowOf(form.getActivity()).peekNextStartedActivityForResult() != null);
        Bundle payment = extras(nextStarted(form));
        assertEquals("AutoServicePaymentFrag", payment.getString("frag_name"));
        assertEquals(policy.get("rsaId").getAsLong(), payment.getLong("rsaId"));
    }

    @Test
    public void registrationWithAnEmptyRequiredFieldShowsTheFormMessage() {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putSerializable("licenseModel", carPremium());
        AutoServiceUserDetailFrag form = openScreen("AutoServiceUserDetailFrag", extras);
        type(form, R.id.et_first_name, "Demo");
        type(form, R.id.et_mobile_number, "9800000001");
        form.getView().findViewById(R.id.tv_submit).performClick();
        assertEquals("Please fill all compulsory fields", ShadowToast.getTextOfLatestToast());
        assertEquals("Address Mandatory", ((EditText) form.getView().findViewById(R.id.et_address)).getError().toString());
    }

    private AutoServicePaymentFrag openPayment() {
        Bundle extras = new Bundle();
        extras.putSerializable("licenseModel", carPremium());
        extras.putLong("rsaId", 8202);
        return openScreen("AutoServicePaymentFrag", extras);
    }

    @Test
    public void thePaymentPageAnswersNotPaidAndTheRegistrationIsNotConfirmed() {
        loginAsDemo();
        AutoServicePaymentFrag payment = openPayment();
        ShadowActivity.IntentForResult page = nextStarted(payment);
        assertEquals("2499", page.intent.getStringExtra("amount"));
        assertEquals("8202", page.intent.getStringExtra("merchant_param2"));

        assertNull(pay(payment, page));
        assertEquals(payment.getString(R.string.transaction_cancelled_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(payment.getActivity().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment.getActivity()).getResultCode());
    }

    @Test
    public void aPaidAnswerOpensTheSuccessScreenForTheSameOrder() {
        loginAsDemo();
        WebViewActivity.answerNextPaymentAsPaidForTest();
        AutoServicePaymentFrag payment = openPayment();
        ShadowActivity.IntentForResult page = nextStarted(payment);
        Bundle success = extras(pay(payment, page));
        assertEquals("AutoServicePaymentSuccessFragment", success.getString("frag_name"));
        assertEquals(page.intent.getStringExtra("order_id"), success.getString("orderId"));
        assertFalse(payment.getActivity().isFinishing());
    }

    private AutoServicePaymentSuccessFragment openSuccess(long rsaId, String orderId) {
        Bundle extras = new Bundle();
        extras.putLong("rsaId", rsaId);
        extras.putString("orderId", orderId);
        extras.putString("message", RuntimeEnvironment.getApplication().getString(R.string.auto_service_payment_congo_msg));
        return openScreen("AutoServicePaymentSuccessFragment", extras);
    }

    @Test
    public void theSuccessScreenShowsThePolicyNumberOfAPaidOrder() {
        loginAsDemo();
        AutoServicePaymentSuccessFragment success = openSuccess(8202, "8303_1001_1700000000000");
        waitUntil(() -> text(success, R.id.tv_success_msg).contains("RSA-8202"));
    }

    @Test
    public void theServerConfirmsNoPolicyForAnOrderThatWasNotPaid() {
        loginAsDemo();
        AutoServicePaymentSuccessFragment success = openSuccess(8201, "8103_1001_1700000000000");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(text(success, R.id.tv_success_msg).contains("RSA-8201"));
    }

    @Test
    public void payAsYouGoSendsTheRequestWithThePickedPlaceAndShowsTheCaseNumber() {
        loginAsDemo();
        RsaPolicyModel profile = new RsaPolicyModel();
        profile.setFirstName("Demo");
        profile.setMobileNo(9800000001L);
        Bundle extras = new Bundle();
        extras.putSerializable("rsaModel", profile);
        AutoServicePayAsYouGoFrag form = openScreen("AutoServicePayAsYouGoFrag", extras);
        type(form, R.id.et_vehicle_no, "KA05PQ1111");
        type(form, R.id.et_vehicle_year, "2018");
        type(form, R.id.et_vehicle_make, "Maruti");
        type(form, R.id.et_vehicle_model, "Swift");

        pickPlace(form, "MG Road, Bengaluru, Karnataka, India", 12.9716, 77.5946);

        form.getView().findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> server.store().first("rsaRequests", "vehicleNo", "KA05PQ1111") != null);
        JsonObject request = server.store().first("rsaRequests", "vehicleNo", "KA05PQ1111");
        assertEquals("PFU", request.get("type").getAsString());
        assertEquals("MG Road, Bengaluru, Karnataka, India", request.get("address").getAsString());
        String caseNo = request.get("caseNo").getAsString();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().endsWith(caseNo));
    }

    /** Chooses "choose location on map" and answers the map picker with a place. */
    static void pickPlace(Fragment screen, String line, double latitude, double longitude) {
        ((LabelledSpinner) screen.getView().findViewById(R.id.spinner_location)).setSelection(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent map = shadowOf(screen.getActivity()).getNextStartedActivity();
        assertEquals("com.daltano.app.senior.activity.LocationChooseMapsActivity", map.getComponent().getClassName());
        Address picked = new Address(Locale.ENGLISH);
        picked.setAddressLine(0, line);
        picked.setLatitude(latitude);
        picked.setLongitude(longitude);
        shadowOf(screen.getActivity()).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("Message", picked));
    }

    private Bundle vehicleGroup() {
        GroupInfo group = new GroupInfo();
        group.setGroupId(2008);
        group.setGroupType("VEHICLE");
        group.setRsaId(8201);
        GroupMember vehicle = new GroupMember();
        vehicle.setMemberId(3072);
        vehicle.setParentId(1201);
        vehicle.setMemberType("VEHICLE");
        ArrayList<GroupMember> members = new ArrayList<>();
        members.add(vehicle);
        Bundle bundle = new Bundle();
        bundle.putLong("parentId", DEMO_PARENT_ID);
        bundle.putSerializable("groupInfo", group);
        bundle.putSerializable("memberList", members);
        bundle.putInt("num", 1);
        return bundle;
    }

    /** Shows the request dialog over a CommonActivity screen, as LocationHomeScreen shows it over home. */
    private Fragment requestHost;

    private AddRSARequest showRequestDialog() {
        Fragment host = openScreen("DriverProfileFrag", null);
        requestHost = host;
        AddRSARequest dialog = AddRSARequest.newInstance(vehicleGroup());
        dialog.show(host.getChildFragmentManager(), "AddRSARequest");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void askingForHelpUnderTheGroupsPolicyStoresACaseAndShowsItsNumber() {
        loginAsDemo();
        AddRSARequest dialog = showRequestDialog();
        waitUntil(() -> text(dialog, R.id.et_policy_no).equals("RSA-8201"));
        assertEquals("KA01AB1234", text(dialog, R.id.et_car_no));

        pickPlace(dialog, "Hebbal, Bengaluru", 13.0358, 77.597);
        type(dialog, R.id.et_comment, "Engine will not start");
        dialog.getView().findViewById(R.id.btn_proceed).performClick();
        waitUntil(() -> server.store().first("rsaRequests", "comment", "Engine will not start") != null);
        JsonObject rsaCase = server.store().first("rsaRequests", "comment", "Engine will not start");
        assertEquals("Hebbal, Bengaluru", rsaCase.get("address").getAsString());
        assertEquals(2008, rsaCase.get("groupId").getAsLong());

        waitUntil(() -> requestHost.getActivity().getSupportFragmentManager().findFragmentByTag("successDialog") != null);
        Fragment success = requestHost.getActivity().getSupportFragmentManager().findFragmentByTag("successDialog");
        assertTrue(text(success, R.id.tv_message).contains(rsaCase.get("caseNo").getAsString()));
    }

    @Test
    public void anExpiredPolicyOffersPayAsYouGoInstead() {
        loginAsDemo();
        server.store().first("rsaPolicies", "rsaId", 8201).addProperty("expiryDate", System.currentTimeMillis() - 86400000L);
        AddRSARequest dialog = showRequestDialog();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != dialog.getDialog());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("expired"));
    }

    @Test
    public void theHistoryListsPoliciesAndCasesNewestFirstAndOpensTheirDetails() {
        loginAsDemo();
        RSAHistoryFrag history = openScreen("RSAHistoryFrag", null);
        waitUntil(() -> history.getCardAdapter().getItemCount() == 4);
        RecyclerView list = history.getView().findViewById(R.id.rcv_rsa_history);
        View newest = row(list, 0);
        assertEquals("KA05XY7777", ((TextView) newest.findViewById(R.id.tv_vehicle_number)).getText().toString());
        assertEquals(history.getString(R.string.active), ((TextView) newest.findViewById(R.id.tv_status)).getText().toString());

        row(list, 2).performClick();
        ShadowActivity.IntentForResult started = nextStarted(history);
        assertEquals("RSA-8202", started.intent.getStringExtra("title"));
        RSAHistoryDetails details = openScreen("RSAHistoryDetails", started.intent.getExtras());
        assertEquals("RSA-8202", text(details, R.id.tv_policy_no));
        assertEquals("CAR_PREMIUM", text(details, R.id.tv_service_value));
        assertEquals("2499", text(details, R.id.tv_amount));

        row(list, 0).performClick();
        RSAHistoryDetails onDemand = openScreen("RSAHistoryDetails", nextStarted(history).intent.getExtras());
        assertEquals("On Demand", text(onDemand, R.id.tv_policy_no));
        assertNotNull(text(onDemand, R.id.tv_status));
    }
}
