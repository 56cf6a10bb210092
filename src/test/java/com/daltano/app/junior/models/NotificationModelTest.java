package com.daltano.app.junior.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A notification as the get-notifications payLoad carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationModelTest {

    @Test
    public void readsServerEntry() throws Exception {
        NotificationModel model = new NotificationModel();
        model.init(new JSONObject("{\"notificationId\": 8005, \"notificationType\": \"RSA_PFU_PAYMENT\","
                + " \"heading\": \"Road-side assistance\", \"title\": \"Policy due\", \"desc\": null,"
                + " \"time\": 1700000000000, \"isSeen\": 0, \"extraData\": {\"rsaId\": 8201}}"));

        assertEquals(8005L, model.getNotificationId());
        assertEquals("RSA_PFU_PAYMENT", model.getNotificationType());
        assertEquals("Road-side assistance", model.getHeading());
        assertEquals("Policy due", model.getTitle());
        assertNull(model.getDesc());
        assertNull(model.getImgUrl());
        assertEquals(1700000000000L, model.getTime());
        assertFalse(model.getIsSeenBoolean());
        // An object in extraData is kept as its JSON text, which the payment screen parses again.
        assertEquals(8201, new JSONObject(model.getExtraData()).getInt("rsaId"));
    }

    @Test
    public void seenMayComeAsBoolean() throws Exception {
        NotificationModel model = new NotificationModel();
        model.init(new JSONObject("{\"notificationId\": 1, \"isSeen\": true}"));
        assertTrue(model.getIsSeenBoolean());

        model.init(new JSONObject("{\"notificationId\": 1, \"isSeen\": 1}"));
        assertTrue(model.getIsSeenBoolean());
    }
}
