/*
 * Stands in for the Google Maps web services the app calls (maps.googleapis.com), answered from the
 * store's "places" (seed: stubs/backend/seed.json) with the real APIs' JSON shapes:
 *   /maps/api/directions/json          a route from origin to destination (through the waypoints):
 *                                      straight legs between the points, distance by the haversine
 *                                      formula, duration from an assumed speed per travel mode
 *   /maps/api/place/autocomplete/json  places whose name or address holds the input, nearest first
 *   /maps/api/place/details/json       one place by its place id
 *   /maps/api/place/nearbysearch/json  places within the radius of a location, 20 to a page
 *   /maps/api/staticmap                a PNG of the markers and path around the centre (no tiles)
 * Origins, destinations and waypoints may be "lat,lng", "place_id:<id>", a bare place id or text
 * matching a place's name or address. The app's own map, place, polygon and route endpoints are
 * in GeoRoutes; register() registers those too.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class MapsRoutes {

    static final double EARTH_RADIUS_M = 6371000.0;
    static final int PAGE_SIZE = 20;

    private MapsRoutes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route("/maps/api/directions/json", r -> directions(store, r));
        server.route("/maps/api/place/autocomplete/json", r -> autocomplete(store, r));
        server.route("/maps/api/place/details/json", r -> details(store, r));
        server.route("/maps/api/place/nearbysearch/json", r -> nearby(store, r));
        server.route("/maps/api/staticmap", r -> staticMap(r));
        GeoRoutes.register(server);
    }

    // ---- directions ---------------------------------------------------------------------------

    /** Metres per second for a travel mode. */
    static double speed(String mode) {
        if ("walking".equalsIgnoreCase(mode)) {
            return 5 / 3.6;
        }
        if ("bicycling".equalsIgnoreCase(mode)) {
            return 15 / 3.6;
        }
        if ("transit".equalsIgnoreCase(mode)) {
            return 20 / 3.6;
        }
        return 30 / 3.6;
    }

    static Response directions(Store store, Request request) {
        double[] origin = resolve(store, request.string("origin"));
        double[] destination = resolve(store, request.string("destination"));
        JsonObject body = new JsonObject();
        body.add("geocoded_waypoints", new JsonArray());
        if (origin == null || destination == null) {
            body.add("routes", new JsonArray());
            body.addProperty("status", "NOT_FOUND");
            return Response.json(200, body);
        }
        // stopovers make legs; "via:" points and decoded "enc:" points of a via only bend the line
        List<double[]> stopovers = new ArrayList<>();
        boolean optimize = false;
        String waypoints = request.string("waypoints");
        if (waypoints != null && !waypoints.isEmpty()) {
            for (String token : splitWaypoints(waypoints)) {
                token = token.trim();
                if (token.isEmpty()) {
                    continue;
                }
                if (token.equalsIgnoreCase("optimize:true")) {
                    optimize = true;
                    continue;
                }
                if (token.startsWith("via:")) {
                    token = token.substring(4);
                }
                if (token.startsWith("enc:")) {
                    String encoded = token.substring(4);
                    if (encoded.endsWith(":")) {
                        encoded = encoded.substring(0, encoded.length() - 1);
                    }
                    stopovers.addAll(decodePolyline(encoded));
                    continue;
                }
                double[] point = resolve(store, token);
                if (point == null) {
                    body.add("routes", new JsonArray());
                    body.addProperty("status", "NOT_FOUND");
                    return Response.json(200, body);
                }
                stopovers.add(point);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < stopovers.size(); i++) {
            order.add(i);
        }
        if (optimize) {
            order = nearestNeighbourOrder(origin, stopovers);
        }
        List<double[]> stops = new ArrayList<>();
        stops.add(origin);
        for (int index : order) {
            stops.add(stopovers.get(index));
        }
        stops.add(destination);

        String mode = request.string("mode", "driving");
        double metresPerSecond = speed(mode);
        double trafficFactor = trafficFactor(request);
        JsonArray legs = new JsonArray();
        List<double[]> overview = new ArrayList<>();
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] from = stops.get(i);
            double[] to = stops.get(i + 1);
            List<double[]> line = segmented(from, to, 500);
            int metres = (int) Math.round(haversine(from, to));
            int seconds = (int) Math.round(metres / metresPerSecond);
            JsonObject step = new JsonObject();
            step.add("distance", textValue(distanceText(metres), metres));
            step.add("duration", textValue(durationText(seconds), seconds));
            step.add("start_location", latLng(from));
            step.add("end_location", latLng(to));
            step.addProperty("html_instructions", "Head " + heading(from, to));
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encodePolyline(line));
            step.add("polyline", polyline);
            step.addProperty("travel_mode", mode.toUpperCase(Locale.ENGLISH));
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = new JsonObject();
            leg.add("distance", textValue(distanceText(metres), metres));
            leg.add("duration", textValue(durationText(seconds), seconds));
            if (trafficFactor > 0) {
                int inTraffic = (int) Math.round(seconds * trafficFactor);
                leg.add("duration_in_traffic", textValue(durationText(inTraffic), inTraffic));
            }
            leg.add("start_location", latLng(from));
            leg.add("end_location", latLng(to));
            leg.addProperty("start_address", addressOf(store, from));
            leg.addProperty("end_address", addressOf(store, to));
            leg.add("steps", steps);
            leg.add("via_waypoint", new JsonArray());
            legs.add(leg);
            if (!overview.isEmpty()) {
                line.remove(0);
            }
            overview.addAll(line);
        }
        JsonObject route = new JsonObject();
        route.addProperty("summary", "Straight route");
        route.add("legs", legs);
        JsonObject overviewPolyline = new JsonObject();
        overviewPolyline.addProperty("points", encodePolyline(overview));
        route.add("overview_polyline", overviewPolyline);
        JsonArray waypointOrder = new JsonArray();
        for (int index : order) {
            waypointOrder.add(index);
        }
        route.add("waypoint_order", waypointOrder);
        route.add("bounds", bounds(overview));
        JsonArray routes = new JsonArray();
        routes.add(route);
        body.add("routes", routes);
        body.addProperty("status", "OK");
        return Response.json(200, body);
    }

    /**
     * The waypoints split at "|"; an "enc:<polyline>:" token runs to its closing ":" (an encoded
     * polyline holds no ":" but may hold "|").
     */
    static List<String> splitWaypoints(String waypoints) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < waypoints.length()) {
            int enc = waypoints.startsWith("via:enc:", i) ? i + 8 : waypoints.startsWith("enc:", i) ? i + 4 : -1;
            int end;
            if (enc >= 0) {
                int close = waypoints.indexOf(':', enc);
                end = close < 0 ? waypoints.length() : close + 1;
            } else {
                end = waypoints.indexOf('|', i);
                end = end < 0 ? waypoints.length() : end;
            }
            tokens.add(waypoints.substring(i, end));
            i = end;
            while (i < waypoints.length() && waypoints.charAt(i) == '|') {
                i++;
            }
        }
        return tokens;
    }

    /** 0 without a departure_time; else how much longer traffic makes the drive. */
    static double trafficFactor(Request request) {
        if (!request.has("departure_time")) {
            return 0;
        }
        String model = request.string("traffic_model", "best_guess");
        if (model.equalsIgnoreCase("pessimistic")) {
            return 1.5;
        }
        if (model.equalsIgnoreCase("optimistic")) {
            return 1.0;
        }
        return 1.2;
    }

    /** Visits the nearest unvisited point first, starting at origin; the indices in visiting order. */
    static List<Integer> nearestNeighbourOrder(double[] origin, List<double[]> points) {
        List<Integer> left = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            left.add(i);
        }
        List<Integer> order = new ArrayList<>();
        double[] at = origin;
        while (!left.isEmpty()) {
            int best = 0;
            for (int i = 1; i < left.size(); i++) {
                if (haversine(at, points.get(left.get(i))) < haversine(at, points.get(left.get(best)))) {
                    best = i;
                }
            }
            int next = left.remove(best);
            order.add(next);
            at = points.get(next);
        }
        return order;
    }

    /** The straight line from a to b with a point at least every maxMetres. */
    static List<double[]> segmented(double[] a, double[] b, double maxMetres) {
        int parts = Math.max(1, (int) Math.ceil(haversine(a, b) / maxMetres));
        List<double[]> line = new ArrayList<>();
        for (int i = 0; i <= parts; i++) {
            double f = (double) i / parts;
            line.add(new double[]{a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f});
        }
        return line;
    }

    static String heading(double[] from, double[] to) {
        double dLat = to[0] - from[0];
        double dLng = (to[1] - from[1]) * Math.cos(Math.toRadians(from[0]));
        if (Math.abs(dLat) < 1e-9 && Math.abs(dLng) < 1e-9) {
            return "on";
        }
        String[] names = {"east", "northeast", "north", "northwest", "west", "southwest", "south", "southeast"};
        double angle = Math.toDegrees(Math.atan2(dLat, dLng));
        int sector = (int) Math.round(((angle + 360) % 360) / 45) % 8;
        return names[sector];
    }

    static JsonObject textValue(String text, int value) {
        JsonObject object = new JsonObject();
        object.addProperty("text", text);
        object.addProperty("value", value);
        return object;
    }

    static String distanceText(int metres) {
        return metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0);
    }

    static String durationText(int seconds) {
        int minutes = Math.max(1, Math.round(seconds / 60f));
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " min" : " mins");
        }
        int hours = minutes / 60;
        minutes %= 60;
        return hours + (hours == 1 ? " hour " : " hours ") + minutes + (minutes == 1 ? " min" : " mins");
    }

    static JsonObject latLng(double[] point) {
        JsonObject object = new JsonObject();
        object.addProperty("lat", point[0]);
        object.addProperty("lng", point[1]);
        return object;
    }

    static JsonObject bounds(List<double[]> points) {
        double south = 90, west = 180, north = -90, east = -180;
        for (double[] p : points) {
            south = Math.min(south, p[0]);
            north = Math.max(north, p[0]);
            west = Math.min(west, p[1]);
            east = Math.max(east, p[1]);
        }
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", latLng(new double[]{north, east}));
        bounds.add("southwest", latLng(new double[]{south, west}));
        return bounds;
    }

    /** The address of the nearest known place within 300 m, else the coordinates. */
    static String addressOf(Store store, double[] point) {
        JsonObject best = null;
        double bestDistance = 300;
        for (JsonObject place : store.list("places")) {
            double d = haversine(point, pointOf(place));
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best != null ? Store.str(best, "name") + ", " + Store.str(best, "address")
                : String.format(Locale.US, "%.5f,%.5f", point[0], point[1]);
    }

    /** "lat,lng", "place_id:<id>", a place id, or text in a place's name or address; null when none. */
    static double[] resolve(Store store, String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        if (text.isEmpty()) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length == 2) {
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                    return new double[]{lat, lng};
                }
            } catch (NumberFormatException ignored) {
                // not coordinates
            }
        }
        String id = text.startsWith("place_id:") ? text.substring(9) : text;
        JsonObject place = store.first("places", "placeId", id);
        if (place == null) {
            String lower = text.toLowerCase(Locale.ENGLISH);
            for (JsonObject candidate : store.list("places")) {
                String name = Store.str(candidate, "name");
                String address = Store.str(candidate, "address");
                if ((name != null && name.toLowerCase(Locale.ENGLISH).contains(lower))
                        || (address != null && address.toLowerCase(Locale.ENGLISH).contains(lower))
                        || (name + ", " + address).toLowerCase(Locale.ENGLISH).equals(lower)) {
                    place = candidate;
                    break;
                }
            }
        }
        return place == null ? null : pointOf(place);
    }

    static double[] pointOf(JsonObject record) {
        return new double[]{Store.dbl(record, "latitude", 0), Store.dbl(record, "longitude", 0)};
    }

    // ---- places -------------------------------------------------------------------------------

    /** location "lat,lng" or null. */
    static double[] location(Request request) {
        String text = request.string("location");
        if (text == null || !text.contains(",")) {
            return null;
        }
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Response autocomplete(Store store, Request request) {
        String input = request.string("input", "").trim().toLowerCase(Locale.ENGLISH);
        final double[] near = location(request);
        List<JsonObject> matches = new ArrayList<>();
        if (!input.isEmpty()) {
            for (JsonObject place : store.list("places")) {
                String name = Store.str(place, "name");
                String address = Store.str(place, "address");
                if ((name != null && name.toLowerCase(Locale.ENGLISH).contains(input))
                        || (address != null && address.toLowerCase(Locale.ENGLISH).contains(input))) {
                    matches.add(place);
                }
            }
        }
        if (near != null) {
            Collections.sort(matches, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(haversine(near, pointOf(a)), haversine(near, pointOf(b)));
                }
            });
        }
        JsonArray predictions = new JsonArray();
        for (JsonObject place : matches.subList(0, Math.min(5, matches.size()))) {
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", Store.str(place, "name"));
            formatting.addProperty("secondary_text", Store.str(place, "address"));
            JsonObject prediction = new JsonObject();
            prediction.addProperty("description", Store.str(place, "name") + ", " + Store.str(place, "address"));
            prediction.addProperty("place_id", Store.str(place, "placeId"));
            prediction.add("structured_formatting", formatting);
            prediction.add("types", place.has("types") ? place.get("types") : new JsonArray());
            predictions.add(prediction);
        }
        JsonObject body = new JsonObject();
        body.add("predictions", predictions);
        body.addProperty("status", input.isEmpty() ? "INVALID_REQUEST" : predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        return Response.json(200, body);
    }

    static JsonObject placeJson(JsonObject place, boolean details) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("latitude"));
        location.add("lng", place.get("longitude"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject json = new JsonObject();
        json.addProperty("place_id", Store.str(place, "placeId"));
        json.addProperty("name", Store.str(place, "name"));
        json.addProperty(details ? "formatted_address" : "vicinity", Store.str(place, "address"));
        json.addProperty("icon", "https://maps.gstatic.com/mapfiles/place_api/icons/generic_business-71.png");
        json.add("geometry", geometry);
        json.add("types", place.has("types") ? place.get("types") : new JsonArray());
        return json;
    }

    static Response details(Store store, Request request) {
        String id = request.string("placeid", request.string("place_id"));
        JsonObject place = id == null ? null : store.first("places", "placeId", id);
        JsonObject body = new JsonObject();
        if (place == null) {
            body.addProperty("status", id == null ? "INVALID_REQUEST" : "NOT_FOUND");
            return Response.json(200, body);
        }
        body.add("result", placeJson(place, true));
        body.addProperty("status", "OK");
        return Response.json(200, body);
    }

    static Response nearby(Store store, Request request) {
        double[] near = location(request);
        double radius = request.doubleValue("radius", 1000);
        int offset = 0;
        String token = request.string("pagetoken");
        if (token != null && !token.isEmpty()) {
            try {
                String[] parts = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split(",");
                near = new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
                radius = Double.parseDouble(parts[2]);
                offset = Integer.parseInt(parts[3]);
            } catch (RuntimeException e) {
                JsonObject body = new JsonObject();
                body.add("results", new JsonArray());
                body.addProperty("status", "INVALID_REQUEST");
                return Response.json(200, body);
            }
        }
        JsonObject body = new JsonObject();
        if (near == null) {
            body.add("results", new JsonArray());
            body.addProperty("status", "INVALID_REQUEST");
            return Response.json(200, body);
        }
        final double[] centre = near;
        List<JsonObject> within = new ArrayList<>();
        for (JsonObject place : store.list("places")) {
            if (haversine(centre, pointOf(place)) <= radius) {
                within.add(place);
            }
        }
        Collections.sort(within, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(haversine(centre, pointOf(a)), haversine(centre, pointOf(b)));
            }
        });
        JsonArray results = new JsonArray();
        for (int i = offset; i < within.size() && i < offset + PAGE_SIZE; i++) {
            results.add(placeJson(within.get(i), false));
        }
        if (offset + PAGE_SIZE < within.size()) {
            String next = centre[0] + "," + centre[1] + "," + radius + "," + (offset + PAGE_SIZE);
            body.addProperty("next_page_token", Base64.getUrlEncoder().withoutPadding().encodeToString(next.getBytes(StandardCharsets.UTF_8)));
        }
        body.add("results", results);
        body.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return Response.json(200, body);
    }

    // ---- static map ---------------------------------------------------------------------------

    /** A point's pixel in the world at zoom (Web Mercator, 256 px tiles). */
    static double[] worldPixel(double lat, double lng, double zoom) {
        double scale = 256 * Math.pow(2, zoom);
        double sin = Math.min(Math.max(Math.sin(Math.toRadians(lat)), -0.9999), 0.9999);
        return new double[]{scale * (lng + 180) / 360, scale * (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI))};
    }

    /** The coordinates in a markers or path value: "style:x|style:y|lat,lng|lat,lng" or "...|enc:xyz". */
    static List<double[]> pointsIn(String value) {
        List<double[]> points = new ArrayList<>();
        if (value == null) {
            return points;
        }
        for (String token : value.split("\\|")) {
            token = token.trim();
            if (token.startsWith("enc:")) {
                points.addAll(decodePolyline(token.substring(4)));
                continue;
            }
            String[] parts = token.split(",");
            if (parts.length == 2) {
                try {
                    points.add(new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())});
                } catch (NumberFormatException ignored) {
                    // a style such as color:red
                }
            }
        }
        return points;
    }

    static Color colourIn(String value, Color fallback) {
        if (value == null) {
            return fallback;
        }
        for (String token : value.split("\\|")) {
            if (token.startsWith("color:")) {
                String c = token.substring(6).toLowerCase(Locale.ENGLISH);
                switch (c) {
                    case "red": return Color.RED;
                    case "blue": return Color.BLUE;
                    case "green": return new Color(0, 160, 0);
                    case "black": return Color.BLACK;
                    default:
                        try {
                            String hex = c.startsWith("0x") ? c.substring(2) : c;
                            return new Color((int) Long.parseLong(hex.substring(0, Math.min(6, hex.length())), 16));
                        } catch (RuntimeException e) {
                            return fallback;
                        }
                }
            }
        }
        return fallback;
    }

    static Response staticMap(Request request) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int width = 480;
        int height = 300;
        String size = request.string("size");
        if (size != null && size.contains("x")) {
            try {
                width = Integer.parseInt(size.substring(0, size.indexOf('x')).trim());
                height = Integer.parseInt(size.substring(size.indexOf('x') + 1).trim());
            } catch (NumberFormatException ignored) {
                // keep the default size
            }
        }
        width = Math.max(1, Math.min(640, width));
        height = Math.max(1, Math.min(640, height));
        List<double[]> markers = pointsIn(request.string("markers"));
        List<double[]> path = pointsIn(request.string("path"));
        List<double[]> all = new ArrayList<>(markers);
        all.addAll(path);
        double[] centre = resolveCentre(request.string("center"), all);
        if (centre == null) {
            return Response.error(400, "INVALID_REQUEST", "center or markers or path needed");
        }
        double zoom = request.doubleValue("zoom", -1);
        if (zoom < 0) {
            zoom = 17;
            while (zoom > 1 && !fits(all, centre, zoom, width, height)) {
                zoom--;
            }
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0xDDDDDD));
        for (int x = 0; x < width; x += 32) {
            g.drawLine(x, 0, x, height);
        }
        for (int y = 0; y < height; y += 32) {
            g.drawLine(0, y, width, y);
        }
        double[] c = worldPixel(centre[0], centre[1], zoom);
        if (path.size() > 1) {
            g.setColor(colourIn(request.string("path"), Color.BLUE));
            g.setStroke(new BasicStroke(4));
            for (int i = 0; i + 1 < path.size(); i++) {
                double[] a = worldPixel(path.get(i)[0], path.get(i)[1], zoom);
                double[] b = worldPixel(path.get(i + 1)[0], path.get(i + 1)[1], zoom);
                g.drawLine((int) (a[0] - c[0] + width / 2.0), (int) (a[1] - c[1] + height / 2.0),
                        (int) (b[0] - c[0] + width / 2.0), (int) (b[1] - c[1] + height / 2.0));
            }
        }
        Color markerColour = colourIn(request.string("markers"), Color.RED);
        for (double[] marker : markers) {
            double[] p = worldPixel(marker[0], marker[1], zoom);
            int x = (int) (p[0] - c[0] + width / 2.0);
            int y = (int) (p[1] - c[1] + height / 2.0);
            g.setColor(Color.WHITE);
            g.fillOval(x - 9, y - 9, 18, 18);
            g.setColor(markerColour);
            g.fillOval(x - 7, y - 7, 14, 14);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Response.bytes(200, "image/png", out.toByteArray());
    }

    static double[] resolveCentre(String center, List<double[]> points) {
        if (center != null) {
            List<double[]> given = pointsIn(center);
            if (!given.isEmpty()) {
                return given.get(0);
            }
        }
        if (points.isEmpty()) {
            return null;
        }
        double south = 90, west = 180, north = -90, east = -180;
        for (double[] p : points) {
            south = Math.min(south, p[0]);
            north = Math.max(north, p[0]);
            west = Math.min(west, p[1]);
            east = Math.max(east, p[1]);
        }
        return new double[]{(south + north) / 2, (west + east) / 2};
    }

    static boolean fits(List<double[]> points, double[] centre, double zoom, int width, int height) {
        double[] c = worldPixel(centre[0], centre[1], zoom);
        for (double[] point : points) {
            double[] p = worldPixel(point[0], point[1], zoom);
            if (Math.abs(p[0] - c[0]) > width / 2.0 - 12 || Math.abs(p[1] - c[1]) > height / 2.0 - 12) {
                return false;
            }
        }
        return true;
    }

    // ---- geometry -----------------------------------------------------------------------------

    /** Great-circle distance in metres. */
    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Google's encoded polyline (1e-5 degrees, zigzag-signed deltas in five-bit chunks). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long rest = value < 0 ? ~(value << 1) : value << 1;
        while (rest >= 0x20) {
            out.append((char) ((0x20 | (rest & 0x1f)) + 63));
            rest >>= 5;
        }
        out.append((char) (rest + 63));
    }

    static List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0;
        long lat = 0;
        long lng = 0;
        try {
            while (index < encoded.length()) {
                long[] value = new long[1];
                index = decodeValue(encoded, index, value);
                lat += value[0];
                index = decodeValue(encoded, index, value);
                lng += value[0];
                points.add(new double[]{lat / 1e5, lng / 1e5});
            }
        } catch (StringIndexOutOfBoundsException e) {
            // a cut-off polyline keeps the points read so far
        }
        return points;
    }

    private static int decodeValue(String encoded, int index, long[] value) {
        long result = 0;
        int shift = 0;
        int chunk;
        do {
            chunk = encoded.charAt(index++) - 63;
            result |= (long) (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        value[0] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
        return index;
    }
}
