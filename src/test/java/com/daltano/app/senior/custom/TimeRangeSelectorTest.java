package com.daltano.app.senior.custom;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Times are minutes after midnight, the unit GroupTimeSettingModel stores.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeRangeSelectorTest {

    @Test
    public void rangeTextBecomesMinutesAfterMidnight() {
        Context context = RuntimeEnvironment.getApplication();
        TimeRangeSelector selector = new TimeRangeSelector(context, new LinearLayout(context));
        selector.setMode(0);

        selector.setTimeRange("09:00 AM", "07:00 PM");
        assertEquals(540, selector.getStartTime());
        assertEquals(1140, selector.getEndTime());

        selector.setTimeRange("12:00 AM", "21:30");
        assertEquals(0, selector.getStartTime());
        assertEquals(1290, selector.getEndTime());

        // Text in neither clock leaves the time as it was.
        selector.setTimeRange("soon", "later");
        assertEquals(0, selector.getStartTime());
        assertEquals(1290, selector.getEndTime());

        assertEquals("09:30 PM", selector.format(1290));
        selector.setMode(1);
        assertEquals("21:30", selector.format(1290));
    }
}
