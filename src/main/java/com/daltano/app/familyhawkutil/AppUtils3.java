package com.daltano.app.familyhawkutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.model.Location2;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static UI helpers shared by the screens: toasts, the "no internet" alert and retry dialog,
 * event logging, locale switch, asset fonts, map and share intents, and the permission check.
 */
public final class AppUtils3 {
    private static final String TAG = Logger.makeLogTag(AppUtils3.class);
    private static final String EVENT_TAG = "Event";
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    private AppUtils3() {
    }

    /** Does nothing when context is null, e.g. for a screen that has already closed. */
    public static void showToast(Context context, String message, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }

    /** An alert that the device is offline, closed with OK. */
    public static void showInternetAlert(Activity activity) {
        if (!canShowDialog(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("No internet connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The offline alert with a choice: Retry calls lifecycle.start(), Cancel calls
     * lifecycle.stop().
     */
    public static void showInternetRetry(Activity activity, final Lifecycle lifecycle) {
        if (!canShowDialog(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("No internet connection")
                .setMessage("Please check your internet connection and try again.")
                .setCancelable(false)
                .setPositiveButton("Retry", (dialog, which) -> lifecycle.start())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> lifecycle.stop())
                .show();
    }

    private static boolean canShowDialog(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * The text an NFC tag's NDEF record holds: for a well-known Text record, its text without the
     * status byte and language code (payload 02 'e' 'n' "TAG-7" gives "TAG-7"); for any other
     * record, its payload as UTF-8.
     */
    public static String readNdefText(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)
                && payload.length > 0) {
            int textStart = Math.min(payload.length, 1 + (payload[0] & 0x3F));
            Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
            return new String(payload, textStart, payload.length - textStart, charset);
        }
        return new String(payload, Charset.forName("UTF-8"));
    }

    public static boolean hasPermission(String permission, Context context) {
        return new PermissionChecker(context).hasPermission(permission);
    }

    /** Records a usage event (a screen opened, a button pressed) in the log. */
    public static void logEvent(String event) {
        Logger.logInfo(EVENT_TAG, event);
    }

    public static void logEventWithParams(Context context, String event, HashMap<String, String> params) {
        Logger.logInfo(EVENT_TAG, event, params);
    }

    public static void logPageView(String screen, Bundle params) {
        Logger.logInfo(EVENT_TAG, "screen_view", screen, params);
    }

    /**
     * Switches the app's language (an ISO code such as "en" or "hi") for this activity and the
     * application; screens created afterwards use it.
     */
    public static void setLocale(String language, Activity activity) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateLocale(activity.getResources(), locale);
        updateLocale(activity.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Sets the font at assetPath (e.g. "fonts/fontello.ttf") on a TextView (Buttons included);
     * other views, and fonts that are not in the assets, are left as they are.
     */
    public static void applyFont(View view, String assetPath) {
        if (!(view instanceof TextView)) {
            return;
        }
        Typeface typeface;
        synchronized (FONTS) {
            typeface = FONTS.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(view.getContext().getAssets(), assetPath);
                } catch (RuntimeException e) {
                    Logger.logError(TAG, "Font not found: " + assetPath, e);
                    return;
                }
                FONTS.put(assetPath, typeface);
            }
        }
        ((TextView) view).setTypeface(typeface);
    }

    /** Offers text to the apps that can send it (messengers, mail, ...). */
    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Opens a map app at the point, with label as the pin's name; the browser's Google Maps when
     * no map app is installed.
     */
    public static void showLocationOnMap(Activity activity, double latitude, double longitude, String label) {
        String point = latitude + "," + longitude;
        Uri geo = Uri.parse("geo:" + point + "?q=" + point + (label != null ? "(" + Uri.encode(label) + ")" : ""));
        Uri web = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + point);
        openMap(activity, geo, web);
    }

    /**
     * Opens Google Maps with a route through the locations in order (one location: that point).
     */
    public static void showLocationsOnMap(Activity activity, List<Location2> locations) {
        if (locations == null || locations.isEmpty()) {
            return;
        }
        if (locations.size() == 1) {
            Location2 only = locations.get(0);
            showLocationOnMap(activity, only.getLatitude(), only.getLongitude(), only.getTimeInString());
            return;
        }
        StringBuilder url = new StringBuilder("https://www.google.com/maps/dir/?api=1");
        url.append("&origin=").append(point(locations.get(0)));
        url.append("&destination=").append(point(locations.get(locations.size() - 1)));
        if (locations.size() > 2) {
            StringBuilder waypoints = new StringBuilder();
            for (Location2 location : locations.subList(1, locations.size() - 1)) {
                if (waypoints.length() > 0) {
                    waypoints.append('|');
                }
                waypoints.append(point(location));
            }
            url.append("&waypoints=").append(Uri.encode(waypoints.toString()));
        }
        Uri uri = Uri.parse(url.toString());
        openMap(activity, uri, uri);
    }

    private static String point(Location2 location) {
        return location.getLatitude() + "," + location.getLongitude();
    }

    private static void openMap(Activity activity, Uri uri, Uri fallback) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, fallback));
            } catch (ActivityNotFoundException e2) {
                showToast(activity, "No app can show the map.", Toast.LENGTH_SHORT);
            }
        }
    }
}
