package com.daltano.app.senior.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.daltano.app.junior.models.GroupMember;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.daltano.app.senior.fragments.MeetingTestSupport.row;
import static com.daltano.app.senior.fragments.MeetingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A place's data kept encrypted with the admin's secret key (ViewEncrptedDataFrag, opened by the
 * place card of an encrypted group), and storing that key (AddSecretKeyFragment).
 */
public class EncryptedDataTest extends ServerTest {

    /** The extras CheckInCardHelper sends for the place card "Acme Traders" of Field Visits. */
    private static Bundle acmeCard() {
        GroupMember place = new GroupMember();
        place.setMemberId(3034);
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putLong("groupId", 2004);
        extras.putSerializable("memberInfo", place);
        return extras;
    }

    @Test
    public void theStoredKeyOpensThePlacesData() {
        loginAsDemo();
        AddSecretKeyFragment key = openScreen("AddSecretKeyFragment", null);
        ((EditText) key.getView().findViewById(R.id.etPassword)).setText("vd-demo-secret");
        key.getView().findViewById(R.id.btn_save).performClick();
        assertTrue(key.getActivity().isFinishing());
        assertEquals("vd-demo-secret", prefs().getSecretKey());

        ViewEncrptedDataFrag data = openScreen("ViewEncrptedDataFrag", acmeCard());
        final RecyclerView rows = data.getView().findViewById(R.id.rcv_image);
        waitUntil(() -> rows.getAdapter().getItemCount() == 4);
        assertEquals("Contact person", text(row(rows, 0), R.id.tv_key));
        assertEquals("Vikram Shah", text(row(rows, 0), R.id.tv_value));
        assertEquals("29ABCDE1234F1Z5", text(row(rows, 2), R.id.tv_value));
    }

    @Test
    public void anotherKeyOpensNothing() {
        loginAsDemo();
        prefs().setSecretKey("not-the-key");
        final ViewEncrptedDataFrag data = openScreen("ViewEncrptedDataFrag", acmeCard());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) data.getView().findViewById(R.id.rcv_image)).getAdapter().getItemCount());
        assertTrue(data.getView().findViewById(R.id.ll_no_record_found) != null);
    }

    @Test
    public void withoutAKeyTheScreenSaysWhereToSetIt() {
        loginAsDemo();
        ViewEncrptedDataFrag data = openScreen("ViewEncrptedDataFrag", acmeCard());
        assertEquals("Please set secret key from manage passwords.", ShadowToast.getTextOfLatestToast());
        assertTrue(data.getActivity().isFinishing());
    }
}
