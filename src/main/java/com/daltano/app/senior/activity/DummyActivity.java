/*
 * Starts, writes one debug log line and finishes itself at once without showing a layout.
 */
package com.daltano.app.senior.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daltano.app.familyhawkutil.Logger;

public class DummyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("DummyActivity", "YouWillNeverKillME");
        finish();
    }
}
