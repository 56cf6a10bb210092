package com.daltano.app.junior.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.models.CountryCode;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.senior.activity.LoginActivity;
import com.vehicle.app.vd.ServerTest;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings sync after login: the device's settings come from the server, and the next sync is
 * due at the next midnight (CoreServiceTest covers the sync when that time has come).
 */
public class SettingsSyncHelperTest extends ServerTest {

    private Field pending;

    @Before
    public void forgetEarlierSyncs() throws Exception {
        pending = SettingsSyncHelper.class.getDeclaredField("syncTask");
        pending.setAccessible(true);
        pending.set(null, null);
    }

    private static long nextMidnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTimeInMillis();
    }

    private void awaitNextSyncTime() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs().getNextSyncTime() > 0;
            }
        });
    }

    @Test
    public void signingInSyncsTheSettingsUntilTheNextMidnight() {
        loginAsDemo();
        Robolectric.buildActivity(LoginActivity.class).setup();

        awaitNextSyncTime();
        assertEquals(nextMidnight(), prefs().getNextSyncTime());
        assertFalse(server.store().where("devices", "parentId", DEMO_PARENT_ID).isEmpty());
        assertEquals(4, CountryCode.listAll(CountryCode.class).size());
        assertEquals("IN", AppUtils.getParentUser().getCountryCode());
        assertEquals("TB-0001", prefs().getTempBeaconId());
    }

    @Test
    public void aFailedSyncDoesNotHoldBackTheNextOne() throws Exception {
        loginAsDemo();
        ParentUser user = new ParentUser();
        user.setParentId(DEMO_PARENT_ID);
        user.setEmailId(DEMO_EMAIL);
        user.save();
        prefs().setServerUrl("http://127.0.0.1:1");
        SettingsSyncHelper.syncSettings(RuntimeEnvironment.getApplication());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return pending.get(null) == null;
            }
        });
        assertEquals(0, prefs().getNextSyncTime());

        prefs().setServerUrl(server.baseUrl());
        SettingsSyncHelper.syncSettings(RuntimeEnvironment.getApplication());

        awaitNextSyncTime();
        assertEquals(nextMidnight(), prefs().getNextSyncTime());
    }
}
