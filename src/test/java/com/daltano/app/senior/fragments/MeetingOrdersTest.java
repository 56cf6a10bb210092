package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltano.app.junior.models.CheckInModel;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.ParentUser;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static com.daltano.app.senior.fragments.MeetingTestSupport.row;
import static com.daltano.app.senior.fragments.MeetingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders taken at a meeting: create one (CreateOrderFormFrag with AddOrEditOrderFrag for each
 * product), and a meeting's orders from the meeting search (ViewOrderListFrag, ViewOrdersFrag).
 */
public class MeetingOrdersTest extends ServerTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void seedTimesOfToday() {
        MeetingTestSupport.keepSeedTimesToday(server.store());
    }

    private static void type(View screen, int layout, String text) {
        ((TextInputLayout) screen.findViewById(layout)).getEditText().setText(text);
    }

    private static CharSequence error(View screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    @Test
    public void anOrderWithItsProductsIsStoredForTheMeeting() {
        loginAsDemo();
        ParentUser user = new ParentUser();
        user.setParentId(DEMO_PARENT_ID);
        user.setMobileNo("9800000001");
        user.save();
        CheckInModel meeting = new CheckInModel();
        meeting.setMeetingId(7004);
        meeting.setRouteId(3034);
        meeting.setMeetingName("Acme Traders");
        GroupMember self = new GroupMember();
        self.setParentId(DEMO_PARENT_ID);
        Bundle extras = new Bundle();
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putSerializable("checkInModel", meeting);
        extras.putSerializable("selfInfo", self);
        CreateOrderFormFrag form = openScreen("CreateOrderFormFrag", extras);
        View root = form.getView();
        Activity host = form.getActivity();
        assertTrue(((TextInputLayout) root.findViewById(R.id.til_order_number)).getEditText().getText().toString().startsWith("1001-0001-"));

        root.findViewById(R.id.tv_submit).performClick();
        assertEquals(form.getString(R.string.compulsory_field), error(root, R.id.til_name));
        type(root, R.id.til_name, "Vikram Shah");
        type(root, R.id.til_mobile_number, "9811122233");
        root.findViewById(R.id.tv_submit).performClick();
        assertEquals(form.getString(R.string.please_add_products), ShadowToast.getTextOfLatestToast());

        RecyclerView products = root.findViewById(R.id.rcv_orders);
        row(products, 1).performClick();
        Intent add = shadowOf(host).getNextStartedActivity();
        AddOrEditOrderFrag product = openScreen("AddOrEditOrderFrag", add.getExtras());
        View item = product.getView();
        item.findViewById(R.id.btn_add).performClick();
        assertEquals(product.getString(R.string.compulsory_field), error(item, R.id.til_product_name));
        type(item, R.id.til_product_name, "Door sensor");
        type(item, R.id.til_price, "900");
        type(item, R.id.til_quantity, "3");
        item.findViewById(R.id.btn_add).performClick();
        shadowOf(host).receiveResult(add, Activity.RESULT_OK, shadowOf(product.getActivity()).getResultIntent());
        assertEquals("Door sensor", text(row(products, 1), R.id.tv_prod_name));

        root.findViewById(R.id.tv_submit).performClick();
        waitUntil(host::isFinishing);
        JsonObject order = server.store().first("orders", "meetingId", 7004);
        assertEquals("Vikram Shah", order.get("name").getAsString());
        assertEquals("Acme Traders", order.get("companyName").getAsString());
        assertEquals("3", Store.array(order, "orderList").get(0).getAsJsonObject().get("quantity").getAsString());
    }

    @Test
    public void aMeetingsOrdersOpenFromTheMeetingSearch() {
        loginAsDemo();
        GroupMember ravi = new GroupMember();
        ravi.setMemberId(3032);
        Bundle extras = new Bundle();
        extras.putString("type", "ALL");
        extras.putLong("parentId", DEMO_PARENT_ID);
        extras.putSerializable("memberInfo", ravi);
        extras.putLong("startTime", Store.dayStart(System.currentTimeMillis()) - DAY);
        final NewBizMeetingSearchFrag search = openScreen("NewBizMeetingSearchFrag", extras);
        waitUntil(() -> search.businessModels.size() == 1);
        row((RecyclerView) search.getView().findViewById(R.id.item_list), 0).findViewById(R.id.ll_orders).performClick();
        Intent opened = shadowOf(search.getActivity()).getNextStartedActivity();

        ViewOrderListFrag list = openScreen("ViewOrderListFrag", opened.getExtras());
        final RecyclerView orders = list.getView().findViewById(R.id.rcv_rsa_history);
        waitUntil(() -> orders.getAdapter().getItemCount() == 1);
        assertEquals("9800000004-7002", text(row(orders, 0), R.id.tv_item));
        row(orders, 0).performClick();
        opened = shadowOf(list.getActivity()).getNextStartedActivity();

        ViewOrdersFrag detail = openScreen("ViewOrdersFrag", opened.getExtras());
        RecyclerView items = detail.getView().findViewById(R.id.rcv_orders);
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("Cold-chain tracker", text(row(items, 1), R.id.tv_prod_name));
        assertEquals("Vikram Shah", ((TextInputLayout) detail.getView().findViewById(R.id.til_name)).getEditText().getText().toString());
    }
}
