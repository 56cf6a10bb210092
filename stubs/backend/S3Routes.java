/*
 * Stands in for Amazon S3, where the app keeps delivery signatures (bucket "example-bucket") and
 * meeting photos and recordings ("sitetrack"). The app's S3 client (S3ClientProvider) sends its
 * requests here, path-style under /s3, when the app's server URL is set:
 *   PUT    /s3/{bucket}/{key}   stores the bytes (collection s3Objects: bucket, key, contentType,
 *                               size, eTag, lastModified and the bytes in Base64 as data)
 *   GET    /s3/{bucket}/{key}   the bytes, with their Content-Type, ETag and Last-Modified
 *   HEAD   /s3/{bucket}/{key}   the same headers without the bytes (doesObjectExist)
 *   DELETE /s3/{bucket}/{key}   removes the object
 * The ETag is the hex MD5 of the bytes, which the client checks after an upload and a download.
 * A seeded object needs only bucket, key and data (Base64); the rest is filled in when it is read.
 * An unknown key answers 404 with S3's NoSuchKey error document.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class S3Routes {

    static final String PREFIX = "/s3/";

    private S3Routes() {
    }

    static void register(BackendServer server) {
        final Store store = server.store();
        server.route(PREFIX + "*", r -> object(store, r));
    }

    static Response object(Store store, Request request) {
        String path = request.path.substring(PREFIX.length());
        int slash = path.indexOf('/');
        if (slash <= 0 || slash == path.length() - 1) {
            return error(400, "InvalidRequest", "A bucket and a key are required", null);
        }
        String bucket = path.substring(0, slash);
        String key = path.substring(slash + 1);
        String method = request.method.toUpperCase(Locale.ROOT);
        if (method.equals("PUT")) {
            return put(store, request, bucket, key);
        }
        JsonObject stored = find(store, bucket, key);
        if (method.equals("DELETE")) {
            if (stored != null) {
                store.all("s3Objects").remove(stored);
            }
            return Response.bytes(204, "application/xml", new byte[0]);
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            return error(405, "MethodNotAllowed", "The method is not allowed on an object", key);
        }
        if (stored == null) {
            return error(404, "NoSuchKey", "The specified key does not exist.", method.equals("HEAD") ? null : key);
        }
        byte[] data = Base64.getDecoder().decode(Store.str(stored, "data"));
        // A seeded object may give only bucket, key and data.
        if (!stored.has("eTag")) {
            stored.addProperty("eTag", md5Hex(data));
        }
        String contentType = Store.str(stored, "contentType");
        Response response = Response.bytes(200, contentType == null ? "application/octet-stream" : contentType,
                method.equals("HEAD") ? new byte[0] : data);
        if (method.equals("HEAD")) {
            response.header("Content-Length", String.valueOf(data.length));
        }
        return headers(response, stored);
    }

    static Response put(Store store, Request request, String bucket, String key) {
        byte[] data = request.rawBody;
        JsonObject stored = find(store, bucket, key);
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("bucket", bucket);
            stored.addProperty("key", key);
            store.all("s3Objects").add(stored);
        }
        String contentType = request.header("Content-Type");
        stored.addProperty("contentType", contentType == null ? "application/octet-stream" : contentType);
        stored.addProperty("size", data.length);
        stored.addProperty("eTag", md5Hex(data));
        stored.addProperty("lastModified", System.currentTimeMillis());
        stored.addProperty("data", Base64.getEncoder().encodeToString(data));
        return headers(Response.bytes(200, "application/xml", new byte[0]), stored);
    }

    /** The object record of bucket/key, or null. */
    static JsonObject find(Store store, String bucket, String key) {
        for (JsonObject object : store.where("s3Objects", "bucket", bucket)) {
            if (key.equals(Store.str(object, "key"))) {
                return object;
            }
        }
        return null;
    }

    /** The stored bytes of bucket/key, or null. */
    public static byte[] bytes(Store store, String bucket, String key) {
        JsonObject object = find(store, bucket, key);
        return object == null ? null : Base64.getDecoder().decode(Store.str(object, "data"));
    }

    private static Response headers(Response response, JsonObject stored) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return response.header("ETag", "\"" + Store.str(stored, "eTag") + "\"")
                .header("Last-Modified", format.format(new Date(Store.lng(stored, "lastModified", 0))));
    }

    private static Response error(int status, String code, String message, String key) {
        if (key == null && status == 404) {
            return Response.bytes(status, "application/xml", new byte[0]);
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message>" + (key == null ? "" : "<Key>" + escape(key) + "</Key>") + "</Error>";
        return Response.bytes(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5Hex(byte[] data) {
        try {
            return EstimoteCloudRoutes.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
