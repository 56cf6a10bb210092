package com.daltano.app.familyhawkutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

/**
 * The app's settings and login session, kept in one SharedPreferences file. One instance per
 * application; prefs and editor are public because some callers write keys directly (logout,
 * the idle alarm).
 */
public final class ChildPreferences {
    public static final String PREFS_NAME = "child_prefs";
    /** Request code of the location permission request; HomeActivity handles its result. */
    public static final int PERMISSION_REQUEST_CODE = 2;

    private static final String KEY_LOGGED_IN = "IsLoggedIn";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PARENT_ID = "parentID";
    private static final String KEY_NAME = "name";
    private static final String KEY_USER_IMAGE_URL = "userImageUrl";
    private static final String KEY_AUTH_TOKEN = "authToken";
    private static final String KEY_SERVER_URL = "serverUrl";

    private static ChildPreferences instance;

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    private final Context context;

    @SuppressLint("CommitPrefEdits")
    private ChildPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * A new application context (a new process, or a new test) gets a new instance.
     */
    public static synchronized ChildPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new ChildPreferences(appContext);
        }
        return instance;
    }

    /**
     * True when the permission is granted. Otherwise it is requested from the activity (the result
     * comes to onRequestPermissionsResult with PERMISSION_REQUEST_CODE) and false is returned.
     */
    public static boolean checkOrRequestPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        return false;
    }

    /**
     * 12-hour clock without a leading zero: (9, 0) gives "9:00AM", (17, 30) "5:30PM", (0, 5)
     * "12:05AM".
     */
    public static String formatTime(int hourOfDay, int minute) {
        int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        return String.format(Locale.US, "%d:%02d%s", hour, minute, hourOfDay < 12 ? "AM" : "PM");
    }

    // Generic access by key

    public void saveString(String key, String value) {
        editor.putString(key, value).commit();
    }

    public String getStringValue(String key) {
        return prefs.getString(key, null);
    }

    public void saveLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public long getLongValue(String key) {
        return prefs.getLong(key, 0L);
    }

    // Login session

    /** Marks the user as logged in; the password is saved separately under "password". */
    public void saveLoginState(String email, long parentId) {
        editor.putBoolean(KEY_LOGGED_IN, true)
                .putString(KEY_EMAIL, email)
                .putLong(KEY_PARENT_ID, parentId)
                .commit();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    /** Location tracking runs while a user is logged in. */
    public boolean isTrackingEnabled() {
        return isLoggedIn();
    }

    public Long getParentId() {
        return prefs.getLong(KEY_PARENT_ID, 0L);
    }

    public String getEmail() {
        return prefs.getString(KEY_EMAIL, null);
    }

    public void setEmail(String email) {
        editor.putString(KEY_EMAIL, email).commit();
    }

    public String getName() {
        return prefs.getString(KEY_NAME, null);
    }

    public void setName(String name) {
        editor.putString(KEY_NAME, name).commit();
    }

    public void setUserImageUrl(String url) {
        editor.putString(KEY_USER_IMAGE_URL, url).commit();
    }

    public String getAuthToken() {
        return prefs.getString(KEY_AUTH_TOKEN, null);
    }

    public void setAuthToken(String authToken) {
        editor.putString(KEY_AUTH_TOKEN, authToken).commit();
    }

    /** Difference between the local clock and the server's, in milliseconds. */
    public void setServerTime(long offsetMillis) {
        editor.putLong("serverTime", offsetMillis).commit();
    }

    public void setFirstRegister(int firstRegister) {
        editor.putInt("firstRegister", firstRegister).commit();
    }

    /** "0" until the first start of the login screen, "1" after it. */
    public String getFirstTimeParent() {
        return prefs.getString("firstTimeParent", "0");
    }

    public void setFirstTimeParent(String value) {
        editor.putString("firstTimeParent", value).commit();
    }

    /** An invite code kept from a deep link until the next login sends it. */
    public String getReferrer() {
        return prefs.getString("referrer", null);
    }

    public void setReferrer(String referrer) {
        editor.putString("referrer", referrer).commit();
    }

    public String getSecretKey() {
        return prefs.getString("secretKey", null);
    }

    public void setSecretKey(String secretKey) {
        editor.putString("secretKey", secretKey).commit();
    }

    // Device

    @SuppressLint("HardwareIds")
    public String getAndroidDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getFcmToken() {
        return prefs.getString("fcmToken", null);
    }

    public void setFcmToken(String token) {
        editor.putString("fcmToken", token).commit();
    }

    /** The child device's id; null when this is not a child device. */
    public Integer getChildId() {
        return prefs.contains("childId") ? prefs.getInt("childId", 0) : null;
    }

    public String getChildKey() {
        return prefs.getString("childKey", null);
    }

    // Settings from the server (login and settings sync)

    public int getAndroidMinVersionCode() {
        return prefs.getInt("androidMinimumVersionCode", 0);
    }

    public void setAndroidMinVersionCode(int versionCode) {
        editor.putInt("androidMinimumVersionCode", versionCode).commit();
    }

    public void setAndroidCurrentVersionCode(int versionCode) {
        editor.putInt("androidCurrentVersionCode", versionCode).commit();
    }

    /** Seconds between location fixes, from the server; 0 when none was received. */
    public int getLocationInterval() {
        return prefs.getInt("locationInterval", 0);
    }

    public void setLocationInterval(int interval) {
        editor.putInt("locationInterval", interval).commit();
    }

    public int getLocationIntervalMultiple() {
        return prefs.getInt("batterySetting", 1);
    }

    /** The server's battery setting: a multiple of the location interval. */
    public void setLocationIntervalMultiple(int multiple) {
        editor.putInt("batterySetting", multiple).commit();
    }

    public void setPubnubChannel(String channel) {
        editor.putString("pubnubChannel", channel).commit();
    }

    public void setHostName(String hostName) {
        editor.putString("hostName", hostName).commit();
    }

    public void setGroups(String familyGroup, String flashGroup, String familySupportGroup) {
        editor.putString("familyGroup", familyGroup)
                .putString("flashGroup", flashGroup)
                .putString("familySupportGroup", familySupportGroup)
                .commit();
    }

    public void setEnableGroupType(boolean enabled) {
        editor.putBoolean("enableGroupType", enabled).commit();
    }

    public String getDisplayGroup() {
        return prefs.getString("displayGroup", null);
    }

    public void setDisplayGroup(String groupType) {
        editor.putString("displayGroup", groupType).commit();
    }

    /** When the next settings sync is due (0 = at once). */
    public long getNextSyncTime() {
        return prefs.getLong("nextSyncTime", 0L);
    }

    public void setNextSyncTime(long time) {
        editor.putLong("nextSyncTime", time).commit();
    }

    /** When the geofence polygon is next checked (0 = at once). */
    public long getNextPolygonEventTime() {
        return prefs.getLong("nextPolygonEventTime", 0L);
    }

    public void setNextPolygonEventTime(long time) {
        editor.putLong("nextPolygonEventTime", time).commit();
    }

    /** The temperature beacon of this user's vehicle. */
    public String getTempBeaconId() {
        return prefs.getString("tempBeaconId", null);
    }

    public void setTempBeaconId(String beaconId) {
        editor.putString("tempBeaconId", beaconId).commit();
    }

    /** The server's id of the temperature device. */
    public void setTempDeviceId(long deviceId) {
        editor.putLong("tempDeviceId", deviceId).commit();
    }

    public void setCurrentBusinessMembers(int count) {
        editor.putInt("currentBusinessMembers", count).commit();
    }

    public void setMaxBusinessMembers(int count) {
        editor.putInt("maxBusinessMembers", count).commit();
    }

    public boolean getBatteryEfficiency() {
        return prefs.getBoolean("batteryEfficiency", false);
    }

    public void setBatteryEfficiency(boolean enabled) {
        editor.putBoolean("batteryEfficiency", enabled).commit();
    }

    public String getInviteUrl() {
        return prefs.getString("inviteUrl", null);
    }

    public String getFlagValue() {
        return prefs.getString("flagValue", "0");
    }

    public Integer getCounter() {
        return prefs.getInt("counter", 0);
    }

    // How often each help overlay has been shown

    public int getHelpCurrentLocation() {
        return prefs.getInt("helpCurrentLocation", 0);
    }

    public void setHelpCurrentLocation(int count) {
        editor.putInt("helpCurrentLocation", count).commit();
    }

    public int getHelpGroup() {
        return prefs.getInt("helpGroup", 0);
    }

    public void setHelpGroup(int count) {
        editor.putInt("helpGroup", count).commit();
    }

    public int getHelpInviteCode() {
        return prefs.getInt("helpInviteCode", 0);
    }

    public void setHelpInviteCode(int count) {
        editor.putInt("helpInviteCode", count).commit();
    }

    public int getHelpJoinGroup() {
        return prefs.getInt("helpJoinGroup", 0);
    }

    public void setHelpJoinGroup(int count) {
        editor.putInt("helpJoinGroup", count).commit();
    }

    /** Shows every help overlay again. */
    public void resetHelpFlags() {
        editor.putInt("helpCurrentLocation", 0)
                .putInt("helpGroup", 0)
                .putInt("helpInviteCode", 0)
                .putInt("helpJoinGroup", 0)
                .commit();
    }

    // Server

    /**
     * Base URL ("http://127.0.0.1:43567") that replaces the scheme, host and port of every request
     * ApiClient sends; null when requests go to the hosts as written.
     */
    public String getServerUrl() {
        return prefs.getString(KEY_SERVER_URL, null);
    }

    public void setServerUrl(String serverUrl) {
        editor.putString(KEY_SERVER_URL, serverUrl).commit();
    }
}
