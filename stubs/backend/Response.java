/*
 * Stands in for the app's server: the answer a BackendServer route gives. The app's screens read
 * {"status": "SUCCESS", "payLoad": ...} on success and {"status": "FAILURE", "err": {"errorCode",
 * "errorMessage"}, "message"} on a refused request; both carry statusCode 100 / -100 as well.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class Response {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int httpStatus;
    public final String contentType;
    public final byte[] bytes;
    /** Further headers of the answer (S3's ETag, for example). */
    public final java.util.Map<String, String> headers = new java.util.LinkedHashMap<>();

    public Response(int httpStatus, String contentType, byte[] bytes) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public static Response json(int httpStatus, JsonElement body) {
        return new Response(httpStatus, "application/json; charset=utf-8",
                GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** HTTP 200, status SUCCESS, and the payLoad when it is not null. */
    public static Response success(JsonElement payLoad) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "SUCCESS");
        body.addProperty("statusCode", 100);
        if (payLoad != null) {
            body.add("payLoad", payLoad);
        }
        return json(200, body);
    }

    /** HTTP 200, status SUCCESS, a message and no payLoad. */
    public static Response successMessage(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "SUCCESS");
        body.addProperty("statusCode", 100);
        body.addProperty("message", message);
        return json(200, body);
    }

    /**
     * A request the server understood and refused (wrong password, unknown id ...): HTTP 200, so
     * that the screens get the body and show err.errorMessage.
     */
    public static Response failure(String errorCode, String message) {
        return json(200, failureBody(errorCode, message));
    }

    /** A refused request answered with an HTTP error status (the app's client then reports -100). */
    public static Response error(int httpStatus, String errorCode, String message) {
        return json(httpStatus, failureBody(errorCode, message));
    }

    static JsonObject failureBody(String errorCode, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("errorCode", errorCode);
        err.addProperty("errCode", errorCode);
        err.addProperty("errorMessage", message);
        JsonObject body = new JsonObject();
        body.addProperty("status", "FAILURE");
        body.addProperty("statusCode", -100);
        body.addProperty("message", message);
        body.add("err", err);
        return body;
    }

    public static Response bytes(int httpStatus, String contentType, byte[] data) {
        return new Response(httpStatus, contentType, data);
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public String text() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
