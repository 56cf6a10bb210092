/*
 * Stands in for the app's server: one HTTP request as BackendServer's routes see it. The fields of
 * a request are read from the JSON body and from the query string (the app sends both kinds).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {

    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, List<String>> headers;
    public final byte[] rawBody;
    /** The body when it is a JSON object (or a form), else an empty object. */
    public final JsonObject body;

    Request(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] rawBody) {
        this.method = method;
        this.path = path;
        this.query = parseForm(rawQuery);
        this.headers = headers;
        this.rawBody = rawBody;
        this.body = parseBody(rawBody, header("Content-Type"));
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    public String bodyText() {
        try {
            return new String(rawBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the body or the query names the field with a non-null value. */
    public boolean has(String key) {
        JsonElement element = get(key);
        return element != null && !element.isJsonNull();
    }

    /** The field from the body, else from the query (as a JSON string), else null. */
    public JsonElement get(String key) {
        JsonElement element = body.get(key);
        if (element != null && !element.isJsonNull()) {
            return element;
        }
        String value = query.get(key);
        return value == null ? element : new JsonPrimitive(value);
    }

    public String string(String key) {
        JsonElement element = get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public String string(String key, String fallback) {
        String value = string(key);
        return value == null ? fallback : value;
    }

    public long longValue(String key, long fallback) {
        String value = string(key);
        if (value == null || value.trim().isEmpty() || value.equalsIgnoreCase("null")) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int intValue(String key, int fallback) {
        return (int) longValue(key, fallback);
    }

    public double doubleValue(String key, double fallback) {
        String value = string(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public boolean bool(String key, boolean fallback) {
        String value = string(key);
        return value == null ? fallback : value.equalsIgnoreCase("true") || value.equals("1");
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                result.put(key, value);
            }
        }
        return result;
    }

    private static JsonObject parseBody(byte[] raw, String contentType) {
        JsonObject result = new JsonObject();
        if (raw == null || raw.length == 0) {
            return result;
        }
        String text;
        try {
            text = new String(raw, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            return result;
        }
        if (text.startsWith("{")) {
            try {
                JsonElement element = new JsonParser().parse(text);
                if (element.isJsonObject()) {
                    return element.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                return result;
            }
        } else if (contentType != null && contentType.toLowerCase().contains("x-www-form-urlencoded")
                || (!text.startsWith("[") && text.contains("="))) {
            for (Map.Entry<String, String> entry : parseForm(text).entrySet()) {
                result.addProperty(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // passwords stay out of logs
        JsonObject shown = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            shown.add(entry.getKey(), entry.getKey().toLowerCase().contains("password")
                    ? new JsonPrimitive("***") : entry.getValue());
        }
        return method + " " + path + (query.isEmpty() ? "" : " " + query) + (shown.size() == 0 ? "" : " " + shown);
    }
}
