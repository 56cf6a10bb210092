/*
 * Stands in for the payment page of the billing service (CCAvenue), which is not rebuilt here: no
 * payment can be made through this app. The page shows the order it was opened with and answers
 * "not paid" when it is closed (its button, Up or Back): RESULT_CANCELED with the extras "status"
 * = "Aborted" and "order_id". Callers read only the result code (RESULT_OK means paid) and pass the
 * data on to their own caller.
 *
 * Test hook: answerNextPaymentAsPaidForTest() makes the next page opened answer paid (RESULT_OK,
 * "status" = "Success") instead. Only tests call it; nothing in the app does.
 */
package com.daltano.app.ccavenue.uifiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.vehicle.app.vd.R;

public class WebViewActivity extends AppCompatActivity {
    public static final String STATUS_PAID = "Success";
    public static final String STATUS_NOT_PAID = "Aborted";

    // Set only by tests through answerNextPaymentAsPaidForTest; read and cleared by the next page.
    private static boolean nextAnswerPaidForTest;

    private boolean answerPaid;
    private String orderId;

    /** For tests only: the next payment page opened answers paid. */
    public static void answerNextPaymentAsPaidForTest() {
        nextAnswerPaidForTest = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_page);
        answerPaid = nextAnswerPaidForTest;
        nextAnswerPaidForTest = false;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.payment_page_title);
        }

        // The callers put every value as text except BuyBusinessGroupLicenseFragment's parent id,
        // so the extras are read as objects.
        Bundle extras = getIntent().getExtras();
        orderId = extras == null ? null : String.valueOf(extras.get("order_id"));
        String amount = extras == null ? "" : String.valueOf(extras.get("amount"));
        String currency = extras == null ? "" : String.valueOf(extras.get("currency"));
        ((TextView) findViewById(R.id.tv_payment_order)).setText(
                getString(R.string.payment_page_order, orderId, amount, currency));

        findViewById(R.id.btn_payment_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            answer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        answer();
    }

    private void answer() {
        Intent data = new Intent();
        data.putExtra("status", answerPaid ? STATUS_PAID : STATUS_NOT_PAID);
        data.putExtra("order_id", orderId);
        setResult(answerPaid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        finish();
    }
}
