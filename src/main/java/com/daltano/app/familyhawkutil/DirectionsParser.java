/*
 * Turns Directions API JSON into route data for the map: total distance, readable distance and
 * duration text, and the route's points. parseRoute, parseRoutesWithSteps and summarize all add up
 * the legs of the first route only, and the first two decode each step's encoded polyline with
 * decodePolyline. encodePolyline reverses that decoding, and decimate thins a point list down to a
 * size limit. buildDirectionsUrl builds the request URL that returns this JSON. The JSON parsers
 * catch every exception and return whatever they had built so far.
 */
package com.daltano.app.familyhawkutil;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DirectionsParser {
    // Drops every other point, repeating until the list holds at most maxSize points.
    public static List<LatLng> decimate(List<LatLng> latLngList, int maxSize) {
        List arrayList = new ArrayList();
        arrayList.addAll(latLngList);
        // The loop stops as soon as the copy reaches maxSize. For example, 10 points with maxSize
        // 4 lose indexes 1, 3, 5, 7 and 9, leaving 5. The recursive call then removes index 1 and
        // leaves 4.
        for (int index = 0; index < latLngList.size() && arrayList.size() != maxSize; index++) {
            LatLng latLng = (LatLng) latLngList.get(index);
            if (index % 2 == 1) {
                // remove by value drops the first point equal to latLng.
                arrayList.remove(latLng);
            }
        }
        latLngList.clear();
        latLngList.addAll(arrayList);
        // The points are written back into the caller's list, so the result is the same list
        // object, now shortened.
        if (latLngList.size() > maxSize) {
            decimate(latLngList, maxSize);
        }
        return latLngList;
    }

    /**
     * Directions API request from origin to destination, each a LatLng or an address (a null end
     * is sent empty). For example (LatLng(12.5, 77.6), "MG Road", key) gives
     * ".../directions/json?origin=12.5,77.6&destination=MG%20Road&key=...".
     */
    public static String buildDirectionsUrl(Object origin, Object destination, String apiKey) {
        return "https://maps.googleapis.com/maps/api/directions/json?origin=" + toUrlParameter(origin)
                + "&destination=" + toUrlParameter(destination) + "&key=" + apiKey;
    }

    /**
     * A LatLng is written as raw "lat,lng" from Java's double text. Any other object is written
     * through toString and percent-encoded by Uri.encode.
     */
    private static String toUrlParameter(Object place) {
        if (place instanceof LatLng) {
            LatLng latLng = (LatLng) place;
            return latLng.latitude + "," + latLng.longitude;
        }
        return place == null ? "" : Uri.encode(place.toString());
    }

    /**
     * Above 1000 m the value is shown in km with at most one decimal, using US symbols so the
     * separator is a dot: 1530 gives "1.5 km". At 1000 or less it keeps Java float text: 850 gives
     * "850.0 m".
     */
    private static String formatDistance(float meters) {
        if (meters > 1000.0f) {
            return new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US)).format((double) (meters / 1000.0f)) + " km";
        }
        return meters + " m";
    }

    /**
     * Same as the one-argument version but with the caller's DecimalFormat pattern: with "#.##",
     * 2340 gives "2.34 km".
     */
    public static String formatDistance(float meters, String pattern) {
        if (meters > 1000.0f) {
            return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format((double) (meters / 1000.0f)) + " km";
        }
        return meters + " m";
    }

    /**
     * Splits seconds into hours, minutes and seconds, with singular or plural units. Seconds
     * appear only when under a minute. For example 3725 gives "1 hour 2 minutes", 45 gives "45
     * seconds", and 0 gives an empty string.
     */
    private static String formatDuration(float totalSeconds) {
        StringBuilder stringBuilder = new StringBuilder();
        int seconds = (int) (totalSeconds % 60.0f);
        int totalMinutes = (int) (totalSeconds / 60.0f);
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        if (hours > 0) {
            stringBuilder.append(hours);
            if (hours > 1) {
                stringBuilder.append(" hours");
            } else {
                stringBuilder.append(" hour");
            }
        }
        if (minutes > 0) {
            if (hours > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(minutes);
            if (minutes > 1) {
                stringBuilder.append(" minutes");
            } else {
                stringBuilder.append(" minute");
            }
        }
        if (hours == 0 && minutes == 0 && seconds > 0) {
            stringBuilder.append(seconds);
            if (seconds > 1) {
                stringBuilder.append(" seconds");
            } else {
                stringBuilder.append(" second");
            }
        }
        return stringBuilder.toString();
    }

    public final DirectionsResponse parseRoute(JSONObject response) {
        DirectionsResponse directionsResponse = new DirectionsResponse();
        try {
            JSONArray routes = response.getJSONArray("routes");
            List points = new ArrayList();
            int distance = 0;
            int duration = 0;
            // routeIndex != 1 ends the loop after the first route, so alternative routes are
            // ignored.
            for (int routeIndex = 0; routeIndex < routes.length() && routeIndex != 1; routeIndex++) {
                JSONArray legs = ((JSONObject) routes.get(routeIndex)).getJSONArray("legs");
                for (int legIndex = 0; legIndex < legs.length(); legIndex++) {
                    JSONObject leg = (JSONObject) legs.get(legIndex);
                    distance += leg.getJSONObject("distance").optInt("value");
                    leg.has("duration_in_traffic");
                    duration += leg.getJSONObject("duration").optInt("value");
                    JSONArray steps = leg.getJSONArray("steps");
                    for (int stepIndex = 0; stepIndex < steps.length(); stepIndex++) {
                        // Step polylines are joined in order, giving one point list for the whole
                        // route.
                        points.addAll(decodePolyline((String) ((JSONObject) ((JSONObject) steps.get(stepIndex)).get("polyline")).get("points")));
                    }
                }
            }
            // These fields are set only after every leg has parsed, so a JSON failure leaves them
            // at their defaults.
            directionsResponse.distanceMeters = distance;
            directionsResponse.distanceText = formatDistance((float) distance);
            directionsResponse.durationText = formatDuration((float) duration);
            directionsResponse.points = points;
            // status is copied only when the key holds a non-null value.
            if (!response.isNull("status")) {
                directionsResponse.status = response.getString("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directionsResponse;
    }

    /**
     * Returns a summary of the first route at index 0, followed by one entry per step that carries
     * only that step's points and distance in meters.
     */
    public final List<DirectionsResponse> parseRoutesWithSteps(JSONObject response) {
        ArrayList<DirectionsResponse> arrayList = new ArrayList<>();
        DirectionsResponse directionsResponse = new DirectionsResponse();
        // The summary is added first so that it stays at index 0, even though its fields are
        // filled after the loop. If parsing fails it is still returned, without totals, along with
        // the steps parsed so far.
        arrayList.add(directionsResponse);
        try {
            JSONArray routes = response.getJSONArray("routes");
            List allPoints = new ArrayList();
            int distance = 0;
            int duration = 0;
            for (int routeIndex = 0; routeIndex < routes.length(); routeIndex++) {
                // Only the first route is read, as in parseRoute.
                if (routeIndex == 1) {
                    break;
                }
                JSONObject route = routes.getJSONObject(routeIndex);
                JSONArray legs = route.getJSONArray("legs");
                for (int legIndex = 0; legIndex < legs.length(); legIndex++) {
                    JSONObject leg = (JSONObject) legs.get(legIndex);
                    distance += leg.getJSONObject("distance").optInt("value");
                    leg.has("duration_in_traffic");
                    duration += leg.getJSONObject("duration").optInt("value");
                    JSONArray steps = leg.getJSONArray("steps");
                    for (int stepIndex = 0; stepIndex < steps.length(); stepIndex++) {
                        DirectionsResponse stepResponse = new DirectionsResponse();
                        JSONObject step = steps.getJSONObject(stepIndex);
                        step.getString("html_instructions");
                        String encodedPoints = (String) step.getJSONObject("polyline").get("points");
                        int stepDistance = step.getJSONObject("distance").optInt("value");
                        step.getJSONObject("duration").optLong("value");
                        List stepPoints = decodePolyline(encodedPoints);
                        stepResponse.points = stepPoints;
                        stepResponse.distanceMeters = stepDistance;
                        arrayList.add(stepResponse);
                        // allPoints collects every step's points in order for the summary entry.
                        allPoints.addAll(stepPoints);
                    }
                }
                if (route.has("summary")) {
                    route.getString("summary");
                }
            }
            directionsResponse.distanceMeters = distance;
            directionsResponse.distanceText = formatDistance((float) distance);
            directionsResponse.durationText = formatDuration((float) duration);
            directionsResponse.points = allPoints;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Builds a map with "duration" and "distance" text for the first route, e.g. {"duration": "12
     * minutes", "distance": "4.2 km"}. Both entries are put after the loop, so any parse failure
     * returns an empty map.
     */
    public static HashMap<String, String> summarize(JSONObject response) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            JSONArray routes = response.getJSONArray("routes");
            float duration = 0.0f;
            float distance = 0.0f;
            for (int routeIndex = 0; routeIndex < routes.length() && routeIndex != 1; routeIndex++) {
                JSONArray legs = ((JSONObject) routes.get(routeIndex)).getJSONArray("legs");
                for (int legIndex = 0; legIndex < legs.length(); legIndex++) {
                    JSONObject leg = (JSONObject) legs.get(legIndex);
                    distance += (float) leg.getJSONObject("distance").optInt("value");
                    leg.has("duration_in_traffic");
                    duration += (float) leg.getJSONObject("duration").optInt("value");
                }
            }
            hashMap.put("duration", formatDuration(duration));
            hashMap.put("distance", formatDistance(distance));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    // Decodes an encoded polyline string (five-bit chunks, coordinates scaled by 1e5).
    public static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> arrayList = new ArrayList<>();
        int length = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int result = 0;
            int shift = 0;
            int chunk;
            do {
                // Each character minus 63 holds six bits. Bit 0x20 means more chunks follow, and
                // the low five bits are stacked least significant first.
                chunk = encoded.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 32);
            // An odd result marks a negative value, restored by inverting result >> 1. The sum is
            // kept because each pair holds deltas from the previous point.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            result = 0;
            shift = 0;
            do {
                chunk = encoded.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 32);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            // A string that ends partway through a value throws StringIndexOutOfBoundsException
            // from charAt.
            arrayList.add(new LatLng(((double) lat) / 100000.0d, ((double) lng) / 100000.0d));
        }
        return arrayList;
    }

    /**
     * The inverse of decodePolyline: each coordinate rounded to 1e-5 degrees, stored as the
     * zigzag-signed delta from the previous point in five-bit chunks. For example the single point
     * (38.5, -120.2) gives "_p~iF~ps|U".
     */
    public static String encodePolyline(List<LatLng> points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (LatLng point : points) {
            long lat = Math.round(point.latitude * 1e5);
            long lng = Math.round(point.longitude * 1e5);
            encodeValue(lat - lastLat, encoded);
            encodeValue(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(long value, StringBuilder encoded) {
        // Zigzag step: doubling the value, then inverting it when negative, puts the sign in bit
        // 0. So 1 becomes 2 and -1 becomes 1.
        long rest = value < 0 ? ~(value << 1) : value << 1;
        // Emits five bits per character, least significant first, with 0x20 set on all but the
        // last, then adds 63. For example 17 gives rest 34, then the characters "a@".
        while (rest >= 0x20) {
            encoded.append((char) ((0x20 | (rest & 0x1f)) + 63));
            rest >>= 5;
        }
        encoded.append((char) (rest + 63));
    }
}
