package com.daltano.app.familyhawkutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AppConstantsTest {

    @Test
    public void serverStringsMapToConstantsIgnoringCase() {
        assertEquals(AppConstants.GroupType.NEW_BIZZ, AppConstants.GroupType.getGroupTypeFromString("new_bizz"));
        assertEquals(AppConstants.MemberType.HW_ASSET, AppConstants.MemberType.getMemberTypeFromString("HW_ASSET"));
        assertEquals(AppConstants.CheckInStatus.PICKED_UP, AppConstants.CheckInStatus.getCheckInFromString(" Picked_Up "));
        assertEquals("VEHICLE", AppConstants.DEFAULT_GROUP_TYPE);
    }

    @Test
    public void unknownOrMissingStringsGiveNull() {
        assertNull(AppConstants.GroupType.getGroupTypeFromString("CLUB"));
        assertNull(AppConstants.MemberType.getMemberTypeFromString(null));
        assertNull(AppConstants.CheckInStatus.getCheckInFromString(""));
        assertNull(AppConstants.NotificationSetting.getNotificationSettingFromOrdinal(-1));
    }

    @Test
    public void ordinalsIndexTheConstants() {
        AppConstants.CheckInStatus status = AppConstants.CheckInStatus.DROPPED;
        assertEquals(status, AppConstants.CheckInStatus.values[status.ordinal()]);
        assertEquals(AppConstants.NotificationSetting.TEMPERATURE,
                AppConstants.NotificationSetting.getNotificationSettingFromOrdinal(1));
    }

    @Test
    public void pinTypesAreLabelledFromTheirOrdinalOrName() {
        assertEquals("Temperature", AppConstants.PinType.getPinTypeString("1"));
        assertEquals("Door", AppConstants.PinType.getPinTypeString("door"));
        assertEquals("7", AppConstants.PinType.getPinTypeString("7"));
        assertEquals("Fuel", AppConstants.PinType.FUEL.getPinTypeString());
    }
}
