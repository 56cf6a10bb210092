// Stand-in for the slide date-time picker bundled with MaterialDateRangePicker
// (com.borax12.materialdaterangepicker), which no reachable registry serves: what SlideDateTimePicker
// tells when a date and time are set.
package com.borax12.materialdaterangepicker.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);
}
