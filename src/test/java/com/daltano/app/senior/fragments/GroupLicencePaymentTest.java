package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.daltano.app.ccavenue.uifiles.WebViewActivity;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.daltano.app.senior.fragments.RoadsideAssistanceTest.nextStarted;
import static com.daltano.app.senior.fragments.RoadsideAssistanceTest.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying or renewing a business-group licence: the price list, and the payment page's answer.
 */
public class GroupLicencePaymentTest extends ServerTest {

    private BuyBusinessGroupLicenseFragment open(String licType) {
        loginAsDemo();
        Bundle extras = new Bundle();
        extras.putString("licType", licType);
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putString("redirectUrl", "https://app.service.example/group-license-payment-redirect/");
        return openScreen("BuyBusinessGroupLicenseFragment", extras);
    }

    @Test
    public void aNewLicenceListsThePlansAndTheUnpaidPageLeavesTheScreenOpen() {
        BuyBusinessGroupLicenseFragment screen = open("NEW");
        waitUntil(() -> screen.licenseModels.size() == 3);
        assertEquals("6000INR", ((TextView) screen.getView().findViewById(R.id.tv_amount)).getText().toString());

        screen.getView().findViewById(R.id.btn_buy).performClick();
        ShadowActivity.IntentForResult page = nextStarted(screen);
        assertEquals("6000", page.intent.getStringExtra("amount"));
        assertEquals("1001", page.intent.getStringExtra("merchant_param3"));
        assertEquals("https://app.service.example/group-license-payment-redirect/1001", page.intent.getStringExtra("redirect_url"));

        pay(screen, page);
        assertEquals("Transaction cancelled, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(screen.getActivity().isFinishing());
    }

    @Test
    public void aPaidAnswerClosesTheScreenWithSuccess() {
        BuyBusinessGroupLicenseFragment screen = open("NEW");
        waitUntil(() -> screen.licenseModels.size() == 3);
        screen.getView().findViewById(R.id.btn_buy).performClick();
        WebViewActivity.answerNextPaymentAsPaidForTest();
        pay(screen, nextStarted(screen));
        assertTrue(screen.getActivity().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.getActivity()).getResultCode());
    }

    @Test
    public void renewingOffersOnlyThePlanOfTheLicenceHeld() {
        BuyBusinessGroupLicenseFragment screen = open("RENEW");
        waitUntil(() -> screen.licenseModels.size() == 1);
        assertEquals("Business 25", screen.licenseModels.get(0).getCurrencyCode());
        assertEquals("12000INR", ((TextView) screen.getView().findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void renewingWithoutALicenceShowsTheServersMessage() {
        server.store().delete("licences", "parentId", DEMO_PARENT_ID);
        BuyBusinessGroupLicenseFragment screen = open("RENEW");
        waitUntil(() -> "You have no business licence to renew".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.licenseModels.isEmpty());
    }
}
