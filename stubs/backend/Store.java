/*
 * Stands in for the app's server (its database): the in-memory store behind BackendServer. It is
 * loaded from one seed file, stubs/backend/seed.json (on the class path as /backend/seed.json), and
 * every save made through the server changes it for later reads. Nothing is written back to disk.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The seed is one JSON object whose arrays are the collections (parents, groups, vehicles,
 * vehicleRecords, positions, polygons, routes, meetings, checkIns, notifications, licences,
 * rsaPolicies ...) and whose object "settings" holds the server-wide settings. Records are kept as
 * Gson objects, so a later endpoint can read any field the seed gives without a model class.
 *
 * Times in the seed may be written relative to the moment of loading, so that "today" always has
 * data: "@D-2 08:15" is 08:15 local time two days ago, "@D0" today's midnight, "@N-90m" ninety
 * minutes ago ("@N-3h", "@N+2d" likewise). They become epoch milliseconds (numbers) on load.
 */
public final class Store {

    public static final String SEED_RESOURCE = "/backend/seed.json";
    public static final String SEED_FILE = "stubs/backend/seed.json";

    private static final Pattern DAY_TIME = Pattern.compile("^@D([+-]?\\d+)?(?: (\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?$");
    private static final Pattern NOW_OFFSET = Pattern.compile("^@N(?:([+-]\\d+)([smhd]))?$");

    private final JsonObject data;
    private long nextId;

    private Store(JsonObject data) {
        this.data = data;
        JsonElement seedNext = data.get("nextId");
        nextId = seedNext != null && seedNext.isJsonPrimitive() ? seedNext.getAsLong() : 100000L;
    }

    /** Loads the seed from the class path, or from stubs/backend/seed.json under the working directory. */
    public static Store load() {
        InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE);
        try {
            if (in == null) {
                File file = new File(SEED_FILE);
                if (!file.isFile()) {
                    throw new IllegalStateException("seed not found: " + SEED_RESOURCE + " nor " + file.getAbsolutePath());
                }
                in = new FileInputStream(file);
            }
            return fromJson(readAll(in));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Loads a seed from a file path. */
    public static Store load(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return fromJson(readAll(in));
        } finally {
            in.close();
        }
    }

    public static Store fromJson(String json) {
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        return new Store(rebaseTimes(root, System.currentTimeMillis()).getAsJsonObject());
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- collections ------------------------------------------------------------------------

    /** The live array of a collection (created empty when the seed lacks it). */
    public synchronized JsonArray all(String collection) {
        JsonElement element = data.get(collection);
        if (element == null || !element.isJsonArray()) {
            JsonArray array = new JsonArray();
            data.add(collection, array);
            return array;
        }
        return element.getAsJsonArray();
    }

    /** The records of a collection as a list (a copy of the list; the records are live). */
    public synchronized List<JsonObject> list(String collection) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : all(collection)) {
            if (element.isJsonObject()) {
                result.add(element.getAsJsonObject());
            }
        }
        return result;
    }

    /** The records whose field key equals value (numbers compare by value, text exactly). */
    public synchronized List<JsonObject> where(String collection, String key, Object value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : list(collection)) {
            if (matches(record.get(key), value)) {
                result.add(record);
            }
        }
        return result;
    }

    /** The first record whose field key equals value, or null. */
    public synchronized JsonObject first(String collection, String key, Object value) {
        for (JsonObject record : list(collection)) {
            if (matches(record.get(key), value)) {
                return record;
            }
        }
        return null;
    }

    /** Adds a record; when idKey is given and the record lacks it, a new id is assigned. */
    public synchronized JsonObject insert(String collection, JsonObject record, String idKey) {
        if (idKey != null && (!record.has(idKey) || record.get(idKey).isJsonNull())) {
            record.addProperty(idKey, nextId());
        }
        all(collection).add(record);
        return record;
    }

    /** Removes the records whose field key equals value; returns how many went. */
    public synchronized int delete(String collection, String key, Object value) {
        JsonArray array = all(collection);
        int removed = 0;
        for (int i = array.size() - 1; i >= 0; i--) {
            JsonElement element = array.get(i);
            if (element.isJsonObject() && matches(element.getAsJsonObject().get(key), value)) {
                array.remove(i);
                removed++;
            }
        }
        return removed;
    }

    public synchronized long nextId() {
        return nextId++;
    }

    /** A named object of the seed (e.g. "settings"), created empty when absent. */
    public synchronized JsonObject object(String name) {
        JsonElement element = data.get(name);
        if (element == null || !element.isJsonObject()) {
            JsonObject object = new JsonObject();
            data.add(name, object);
            return object;
        }
        return element.getAsJsonObject();
    }

    public JsonObject settings() {
        return object("settings");
    }

    static boolean matches(JsonElement field, Object value) {
        if (field == null || field.isJsonNull()) {
            return value == null;
        }
        if (value == null || !field.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = field.getAsJsonPrimitive();
        if (value instanceof Number) {
            if (primitive.isNumber()) {
                return primitive.getAsDouble() == ((Number) value).doubleValue();
            }
            try {
                return Double.parseDouble(primitive.getAsString()) == ((Number) value).doubleValue();
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if (value instanceof Boolean) {
            return primitive.isBoolean() ? primitive.getAsBoolean() == (Boolean) value
                    : primitive.getAsString().equalsIgnoreCase(value.toString());
        }
        return primitive.getAsString().equals(value.toString());
    }

    // ---- field helpers ----------------------------------------------------------------------

    public static String str(JsonObject record, String key) {
        JsonElement element = record == null ? null : record.get(key);
        return element == null || element.isJsonNull() ? null
                : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static long lng(JsonObject record, String key, long fallback) {
        JsonElement element = record == null ? null : record.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return element.getAsJsonPrimitive().isNumber() ? element.getAsLong()
                    : (long) Double.parseDouble(element.getAsString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static double dbl(JsonObject record, String key, double fallback) {
        JsonElement element = record == null ? null : record.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return element.getAsJsonPrimitive().isNumber() ? element.getAsDouble()
                    : Double.parseDouble(element.getAsString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static boolean bool(JsonObject record, String key, boolean fallback) {
        JsonElement element = record == null ? null : record.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return fallback;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.isBoolean() ? primitive.getAsBoolean() : "true".equalsIgnoreCase(primitive.getAsString());
    }

    public static JsonArray array(JsonObject record, String key) {
        JsonElement element = record == null ? null : record.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    /** A shallow copy of a record, for answers that add or drop fields. */
    public static JsonObject copy(JsonObject record) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
            copy.add(entry.getKey(), entry.getValue());
        }
        return copy;
    }

    // ---- time -------------------------------------------------------------------------------

    /** Local midnight of the day holding time. */
    public static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static JsonElement rebaseTimes(JsonElement element, long now) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                entry.setValue(rebaseTimes(entry.getValue(), now));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, rebaseTimes(array.get(i), now));
            }
            return array;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Long time = parseTime(element.getAsString(), now);
            if (time != null) {
                return new JsonPrimitive(time);
            }
        }
        return element;
    }

    static Long parseTime(String text, long now) {
        if (text.length() < 2 || text.charAt(0) != '@') {
            return null;
        }
        Matcher day = DAY_TIME.matcher(text);
        if (day.matches()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dayStart(now));
            if (day.group(1) != null) {
                calendar.add(Calendar.DATE, Integer.parseInt(day.group(1).replace("+", "")));
            }
            if (day.group(2) != null) {
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(day.group(2)));
                calendar.set(Calendar.MINUTE, Integer.parseInt(day.group(3)));
                calendar.set(Calendar.SECOND, day.group(4) == null ? 0 : Integer.parseInt(day.group(4)));
            }
            return calendar.getTimeInMillis();
        }
        Matcher offset = NOW_OFFSET.matcher(text);
        if (offset.matches()) {
            if (offset.group(1) == null) {
                return now;
            }
            long amount = Long.parseLong(offset.group(1).replace("+", ""));
            char unit = offset.group(2).charAt(0);
            long unitMs = unit == 's' ? 1000L : unit == 'm' ? 60000L : unit == 'h' ? 3600000L : 86400000L;
            return now + amount * unitMs;
        }
        return null;
    }
}
