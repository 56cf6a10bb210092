package com.daltano.app.signaturepad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A finished stroke signs the pad; clear() empties it again. The listener hears both.
 */
@RunWith(RobolectricTestRunner.class)
public class SignaturePadTest {

    @Test
    public void strokeSignsAndClearEmpties() {
        SignaturePad pad = new SignaturePad(RuntimeEnvironment.getApplication());
        final StringBuilder events = new StringBuilder();
        pad.setSignatureListener(new SignaturePad.SignatureListener() {
            @Override
            public void onSigned() {
                events.append("signed;");
            }

            @Override
            public void onCleared() {
                events.append("cleared;");
            }
        });
        assertTrue(pad.isEmpty());

        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        assertTrue(pad.isEmpty());
        pad.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 50, 0));
        assertFalse(pad.isEmpty());

        pad.clear();
        assertTrue(pad.isEmpty());
        assertEquals("signed;cleared;", events.toString());
    }
}
