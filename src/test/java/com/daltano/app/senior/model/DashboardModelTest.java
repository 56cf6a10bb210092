package com.daltano.app.senior.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardModelTest {
    @Test
    public void totalCountWinsOverCarListSizeAndEachKeyCounts() throws Exception {
        DashboardModel model = new DashboardModel();
        int count = model.parseFromJson(new JSONObject("{\"carListSize\":3,\"totalCount\":7,\"ewayDeliverdCount\":2}"));
        assertEquals(3, count);
        assertEquals(Long.valueOf(7), model.getCarListSize());
    }
}
