/*
 * Asks the Places Autocomplete web service for predictions about typed text near a position. It
 * reads the whole response into a string and maps each prediction to a LabelledStrings entry. A
 * null return means the request itself failed. isLocationEnabled separately reports whether the
 * device's location setting is on, reading the setting that matches the Android version.
 */
package com.daltano.app.familyhawkutil;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.daltano.app.senior.model.LabelledStrings;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaceSearch {
    /**
     * Sent as the location value when the caller has no position.
     */
    private static String emptyLocation = new String();

    public static ArrayList<LabelledStrings> searchPlaces(Context context, String input, String apiKey, LatLng latLng) {
        StringBuilder responseBuilder = new StringBuilder();
        HttpURLConnection httpURLConnection = null;
        try {
            StringBuilder stringBuilder = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json");
            stringBuilder.append("?sensor=false&key=").append(apiKey);
            // The position is formatted through a string resource, then URL-encoded.
            stringBuilder.append("&location=").append(URLEncoder.encode(latLng != null ? context.getString(R.string.latitude_longitude, new Object[]{Double.valueOf(latLng.latitude), Double.valueOf(latLng.longitude)}) : emptyLocation, "utf8"));
            // The radius is in meters, around the given location.
            stringBuilder.append("&radius=1000");
            stringBuilder.append("&input=").append(URLEncoder.encode(input, "utf8"));
            // The URL goes through ApiClient.rewriteUrl before the connection opens.
            httpURLConnection = (HttpURLConnection) new URL(ApiClient.rewriteUrl(stringBuilder.toString())).openConnection();
            InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
            char[] buffer = new char[1024];
            while (true) {
                // Reads in 1024-character chunks until read returns -1 at the end of the stream.
                int read = inputStreamReader.read(buffer);
                if (read == -1) {
                    break;
                }
                responseBuilder.append(buffer, 0, read);
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            // A bad URL or a network failure returns null, which callers can tell apart from an
            // empty list. The finally block still disconnects.
            return null;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Stays null if the body is not valid JSON or has no predictions array. A failure partway
        // through returns the predictions parsed so far.
        ArrayList<LabelledStrings> arrayList = null;
        try {
            JSONArray predictions = new JSONObject(responseBuilder.toString()).getJSONArray("predictions");
            arrayList = new ArrayList<>(predictions.length());
            for (int i = 0; i < predictions.length(); i++) {
                LabelledStrings labelledStrings = new LabelledStrings();
                JSONObject formatting = predictions.getJSONObject(i).getJSONObject("structured_formatting");
                // As the place screens read it: hint is the place's name, label its address and
                // value the place id.
                labelledStrings.hint = formatting.getString("main_text");
                // label stays unset when the prediction omits the secondary text.
                if (formatting.has("secondary_text")) {
                    labelledStrings.label = formatting.getString("secondary_text");
                }
                labelledStrings.value = predictions.getJSONObject(i).getString("place_id");
                arrayList.add(labelledStrings);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * From KitKat on, a location_mode of 0 means off. A missing setting also leaves 0 and so reads
     * as off. Older versions count as enabled when the allowed-providers list is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (locationMode != 0) {
                return true;
            }
            return false;
        } else if (TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed"))) {
            return false;
        } else {
            return true;
        }
    }
}
