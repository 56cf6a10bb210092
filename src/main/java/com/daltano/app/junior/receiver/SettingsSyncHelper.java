package com.daltano.app.junior.receiver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.models.CountryCode;
import com.daltano.app.junior.models.LocationLog;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.junior.models.PolygonModel;
import com.vehicle.app.vd.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsSyncHelper {
    private static AsyncTask syncTask;

    /**
     * Only one request runs at a time: calls made while syncTask is set return without doing
     * anything. The callback clears it first, whatever the answer.
     */
    public static void syncSettings(final Context context) {
        if (syncTask == null) {
            JSONObject jsonObject = new JSONObject();
            final ParentUser parentUser = AppUtils.getParentUser();
            // A JSONException here is only printed. The request is still sent with
            // whatever fields were added before the failure.
            try {
                jsonObject.put("emailId", parentUser.getEmailId());
                jsonObject.put("parentId", parentUser.getParentId());
                jsonObject.put("currentVersion", 19);
                jsonObject.put("deviceId", ChildPreferences.getInstance(context).getAndroidDeviceId());
                // childId is sent only when it is stored and positive. Zero or null leaves the key
                // out.
                if (ChildPreferences.getInstance(context).getChildId() != null &&
                        ChildPreferences.getInstance(context).getChildId() > 0)
                    jsonObject.put("childId", ChildPreferences.getInstance(context).getChildId());
                jsonObject.put("time", System.currentTimeMillis());
                jsonObject.put("type", "ANDROID");
                jsonObject.put("appVersion", 19);
                jsonObject.put("language", parentUser.getLanguageName());
                JSONObject deviceJson = new JSONObject();
                deviceJson.put("device", Build.DEVICE);
                deviceJson.put("model", Build.MODEL);
                deviceJson.put("product", Build.PRODUCT);
                deviceJson.put("sdkVersion", Build.VERSION.SDK);
                // Device details go out as a JSON string inside the body, not as a nested object.
                jsonObject.put("deviceDetails", deviceJson.toString());
                if (ChildPreferences.getInstance(context).getFcmToken() != null) {
                    jsonObject.put("fcmToken", ChildPreferences.getInstance(context).getFcmToken());
                }
                jsonObject.put("appType", AppConstants.DEFAULT_GROUP_TYPE);
                jsonObject.put("buildType", context.getString(R.string.build_type));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            syncTask = ApiClient.getInstance(context).post("https://api.tracker.example/save-setting-sync", jsonObject, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse apiResponse) {
                    // Cleared before the status checks so that any response, success or failure,
                    // allows the next sync.
                    syncTask = null;
                    Logger.debug("Sync-->", "Success-Failure--111--->" + (apiResponse != null ? apiResponse.body : null));
                    if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                        Logger.debug("Sync-->", "-Failure-----Status Fail response---->");
                    } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                        try {
                            JSONObject jsonObject = new JSONObject(apiResponse.body);
                            // A body without "status" or with a status other than SUCCESS skips
                            // the payload. It still reaches the next-sync scheduling below. A
                            // SUCCESS body without "payLoad" throws instead, so no next sync time
                            // is stored.
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                                JSONObject payloadObj = jsonObject.getJSONObject("payLoad");

                                if (payloadObj.has("batterySetting")) {
                                    ChildPreferences.getInstance(context).setLocationIntervalMultiple(payloadObj.optInt("batterySetting"));
                                }

                                String familyGroup = null;
                                String flashGroup = null;
                                String familySupportGroup = null;
                                if (payloadObj.has("familyGroup")) {
                                    familyGroup = payloadObj.getString("familyGroup");
                                }
                                if (payloadObj.has("flashGroup")) {
                                    flashGroup = payloadObj.getString("flashGroup");
                                }
                                if (payloadObj.has("familySupportGroup")) {
                                    familySupportGroup = payloadObj.getString("familySupportGroup");
                                }
                                // Always called. A group key missing from the payload is stored as
                                // null, which replaces the previous value.
                                ChildPreferences.getInstance(context).setGroups(familyGroup,
                                        flashGroup, familySupportGroup);
                                if (payloadObj.has("enableGroupType")) {
                                    boolean isEnableGroupType = payloadObj.optBoolean("enableGroupType");
                                    ChildPreferences.getInstance(context).setEnableGroupType(isEnableGroupType);
                                }
                                if (payloadObj.has("currentVersion")) {
                                    ChildPreferences.getInstance(context).setAndroidCurrentVersionCode(payloadObj.optInt("currentVersion"));
                                }
                                if (payloadObj.has("displayGroup")) {
                                    String groupType = payloadObj.getString("displayGroup");
                                    ChildPreferences.getInstance(context).setDisplayGroup(groupType);
                                }
                                // isNull() is true for both a missing key and an explicit JSON
                                // null. The has()-guarded keys are read whenever the key exists,
                                // even if its value is null.
                                if (!payloadObj.isNull("pubnubChannel")) {
                                    ChildPreferences.getInstance(context).setPubnubChannel(payloadObj.getString("pubnubChannel"));
                                }
                                if (!payloadObj.isNull("isoCode")) {
                                    parentUser.setCountryCode(payloadObj.getString("isoCode"));
                                    parentUser.save();
                                }
                                if (payloadObj.has("hostName")) {
                                    String hostname = payloadObj.getString("hostName");
                                    ChildPreferences.getInstance(context).setHostName(hostname);
                                }
                                if (!payloadObj.isNull("tempBeaconId")) {
                                    String tempBeaconId = payloadObj.getString("tempBeaconId");
                                    ChildPreferences.getInstance(context).setTempBeaconId(tempBeaconId);
                                }
                                if (!payloadObj.isNull("tempDeviceId")) {
                                    // optLong/optInt give 0 when the value is not numeric.
                                    ChildPreferences.getInstance(context).setTempDeviceId(payloadObj.optLong("tempDeviceId"));
                                }
                                if (payloadObj.has("minimumVersionCode")) {
                                    ChildPreferences.getInstance(context).setAndroidMinVersionCode(payloadObj.optInt("minimumVersionCode"));
                                }
                                if (payloadObj.has("locationInterval")) {
                                    ChildPreferences.getInstance(context).setLocationInterval(payloadObj.optInt("locationInterval"));
                                }
                                if (payloadObj.has("countries")) {
                                    JSONArray countriesArr = payloadObj.getJSONArray("countries");
                                    // Each entry becomes a new CountryCode. Fields missing from an
                                    // entry are left unset.
                                    for (int i = 0; i < countriesArr.length(); i++) {
                                        JSONObject object = countriesArr.getJSONObject(i);
                                        CountryCode countryCode = new CountryCode();
                                        if (object.has("name")) {
                                            countryCode.setCountryName(object.getString("name"));
                                        }
                                        if (object.has("isoCode")) {
                                            countryCode.setCountryId(object.getString("isoCode"));
                                        }
                                        if (object.has("callingCode")) {
                                            countryCode.setCountryCode(object.getString("callingCode"));
                                        }
                                        countryCode.save();
                                    }
                                }
                                if (payloadObj.has("advertiseData")) {
                                    JSONArray advertiseArr = payloadObj.getJSONArray("advertiseData");
                                    // The advertise list is stored as raw JSON text, and only when
                                    // the parent user has an email.
                                    if (!TextUtils.isEmpty(parentUser.getEmailId())) {
                                        parentUser.setAdvertiseLinks(advertiseArr.toString());
                                        parentUser.save();
                                    }
                                }

                                if (!payloadObj.isNull("polygon")) {
                                    JSONObject polygonJSONObj = payloadObj.getJSONObject("polygon");
                                    PolygonModel polygon = AppUtils.getPolygon();
                                    // Existing points are deleted before the new ones are read. A
                                    // JSONException partway through leaves the old points gone and
                                    // only the new points parsed so far saved.
                                    for (LocationLog log : polygon.getLocationLogsFromDB()) {
                                        log.delete();
                                    }
                                    if (polygonJSONObj.has("parentId")) {
                                        polygon.setParentId(polygonJSONObj.optLong("parentId"));
                                    }
                                    // Must be set before the points loop, which copies
                                    // polygon.getDbId() into each point. Without "polygonId" the
                                    // points get the polygon's existing id.
                                    if (polygonJSONObj.has("polygonId")) {
                                        polygon.setDbId(polygonJSONObj.optLong("polygonId"));
                                    }
                                    if (polygonJSONObj.has("name")) {
                                        polygon.setName(polygonJSONObj.getString("name"));
                                    }
                                    if (polygonJSONObj.has("points")) {
                                        JSONArray wayPoints = polygonJSONObj.getJSONArray("points");
                                        for (int i = 0; i < wayPoints.length(); i++) {
                                            JSONObject waypointObj = wayPoints.getJSONObject(i);
                                            LocationLog locationLog = new LocationLog();
                                            // An id of 0 is not applied. getLong throws if "id" is
                                            // not numeric, which ends the whole payload update.
                                            if (waypointObj.has("id") && waypointObj.getLong("id") != 0) {
                                                locationLog.setId(waypointObj.optLong("id"));
                                            }
                                            if (waypointObj.has("latitude")) {
                                                locationLog.setLatitude(waypointObj.optDouble("latitude"));
                                            }
                                            if (waypointObj.has("longitude")) {
                                                locationLog.setLongitude(waypointObj.optDouble("longitude"));
                                            }
                                            if (waypointObj.has("wayPointId")) {
                                                locationLog.setWayPointId(waypointObj.optInt("wayPointId"));
                                            }
                                            if (!waypointObj.isNull("name")) {
                                                locationLog.setStopName(waypointObj.getString("name"));
                                            }
                                            if (!waypointObj.isNull("address")) {
                                                locationLog.setAddress(waypointObj.getString("address"));
                                            }
                                            locationLog.setPolygonId(polygon.getDbId());
                                            locationLog.save();
                                        }
                                    }
                                    polygon.save();
                                }

                            }
                            // next sync is due at the start of the following day
                            Calendar calendar = Calendar.getInstance();
                            // The day is advanced before the time is zeroed, so the hour of the
                            // call does not matter. For example, 15:30 and 23:59 both give
                            // 00:00:00.000 of the next day, and Calendar handles month and year
                            // rollover.
                            calendar.add(Calendar.DATE, 1);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            ChildPreferences.getInstance(context).setNextSyncTime(calendar.getTimeInMillis());
                        } catch (JSONException json) {
                            json.printStackTrace();
                            Logger.debug("Sync-->", "-Failure--JsonException------->");
                        }
                    }
                }
            });
        }
    }
}
