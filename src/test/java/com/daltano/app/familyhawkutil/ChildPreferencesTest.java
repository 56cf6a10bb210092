package com.daltano.app.familyhawkutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChildPreferencesTest {

    @Test
    public void loginStateAndSettingsArePersistedUnderTheSharedKeys() {
        Context context = RuntimeEnvironment.getApplication();
        ChildPreferences preferences = ChildPreferences.getInstance(context);
        assertFalse(preferences.isLoggedIn());

        preferences.saveLoginState("demo@vd.example", 1001L);
        preferences.saveString("password", "secret");
        preferences.saveLong("selectedGrpId", 42L);
        preferences.setServerUrl("http://127.0.0.1:43567");

        // Read back through the platform's own SharedPreferences, as AppUtils' logout does.
        SharedPreferences stored = context.getSharedPreferences(ChildPreferences.PREFS_NAME, Context.MODE_PRIVATE);
        assertTrue(stored.getBoolean("IsLoggedIn", false));
        assertEquals("demo@vd.example", stored.getString("email", null));
        assertEquals(1001L, stored.getLong("parentID", 0));
        assertEquals("http://127.0.0.1:43567", stored.getString("serverUrl", null));

        assertTrue(preferences.isLoggedIn());
        assertEquals(Long.valueOf(1001L), preferences.getParentId());
        assertEquals("secret", preferences.getStringValue("password"));
        assertEquals(42L, preferences.getLongValue("selectedGrpId"));

        // A logout as AppUtils.logoutUser writes it.
        preferences.editor.putBoolean("IsLoggedIn", false).putString("password", null).commit();
        assertFalse(preferences.isLoggedIn());
        assertNull(preferences.getStringValue("password"));
    }

    @Test
    public void timesAreShownOnATwelveHourClock() {
        assertEquals("9:00AM", ChildPreferences.formatTime(9, 0));
        assertEquals("5:30PM", ChildPreferences.formatTime(17, 30));
        assertEquals("12:05AM", ChildPreferences.formatTime(0, 5));
        assertEquals("12:00PM", ChildPreferences.formatTime(12, 0));
    }
}
