package com.daltano.app.senior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.fragments.LocationHomeScreen;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;
import com.vehicle.app.vd.ServerTest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * NFC check-in: a tag held to the phone while the home shows a group reaches
 * LocationHomeScreen.checkIfNfcPresent with the tag's text; the member with that tag is checked
 * in at this device's position.
 */
public class HomeNfcCheckInTest extends ServerTest {

    private static final long ASHA = 1002;
    private static final long SALES_TEAM = 2003;
    private static final long TAGGED_MEMBER = 3022;

    /** A tag that the NFC service reports as NDEF holding message (the platform's Tag, its service faked). */
    private static Tag ndefTag(final NdefMessage message) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "ndefRead":
                                return message;
                            case "isNdef":
                            case "isPresent":
                            case "isTagUpToDate":
                                return true;
                            case "connect":
                            case "reconnect":
                            case "getTimeout":
                            case "setTimeout":
                                return 0;
                            default:
                                return null;
                        }
                    }
                });
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 7, 1L, service);
        // Robolectric's Ndef.connect() only sets a flag; the platform's also marks the tag connected
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    private JsonObject tagCheckIn() {
        for (JsonObject checkIn : server.store().where("checkIns", "memberId", TAGGED_MEMBER)) {
            if ("NFCTAG".equals(checkIn.get("status").getAsString())) {
                return checkIn;
            }
        }
        return null;
    }

    @Test
    public void aTaggedMemberIsCheckedInAtThisDevicesPosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        for (JsonElement member : server.store().first("groups", "groupId", SALES_TEAM).getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("memberId").getAsLong() == TAGGED_MEMBER) {
                member.getAsJsonObject().addProperty("nfcTagId", "TAG-3022");
            }
        }
        prefs().saveLoginState("asha@vd.example", ASHA);
        prefs().saveString("password", "asha1234");
        ParentUser user = new ParentUser();
        user.setParentId(ASHA);
        user.setEmailId("asha@vd.example");
        user.save();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9311);
        here.setLongitude(77.6221);
        LocationTracker2.update(here);

        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        assertSame("tags go to the home while it is shown", home, shadowOf(adapter).getEnabledActivity());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
                if (!(shown instanceof LocationHomeScreen)) {
                    return false;
                }
                for (GroupMember member : ((LocationHomeScreen) shown).groupMembers) {
                    if ("TAG-3022".equals(member.getNfcId())) {
                        return true;
                    }
                }
                return false;
            }
        });

        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "TAG-3022"));
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ndefTag(message)));

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tagCheckIn() != null;
            }
        });
        JsonObject checkIn = tagCheckIn();
        assertEquals(SALES_TEAM, checkIn.get("groupId").getAsLong());
        assertEquals(ASHA, checkIn.get("byParentId").getAsLong());
        assertEquals(12.9311, checkIn.get("latitude").getAsDouble(), 0);
    }

    @Test
    public void aTextRecordGivesItsTextWithoutLanguageCode() {
        assertEquals("TAG-3022", AppUtils3.readNdefText(NdefRecord.createTextRecord("en", "TAG-3022")));
        assertEquals("TAG-9", AppUtils3.readNdefText(NdefRecord.createMime("text/plain", "TAG-9".getBytes())));
    }
}
