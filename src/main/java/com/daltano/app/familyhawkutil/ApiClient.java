package com.daltano.app.familyhawkutil;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP client. Requests carry a JSON body (Content-Type application/json) and answer on
 * the main thread with an ApiResponse: statusCode 100 for an HTTP 2xx answer, -100 for an HTTP error
 * or a failed connection, with message set (the server's own "message" where its answer has one).
 * Nothing is thrown to the caller.
 *
 * When ChildPreferences' server URL is set, every URL sent (including the blocking forms and
 * PlaceSearch) has its scheme, host and port replaced by it, keeping path and query.
 */
public final class ApiClient {
    public static final int METHOD_POST = 1;
    public static final int METHOD_GET = 2;
    public static final int METHOD_DELETE = 3;

    private static final String TAG = Logger.makeLogTag(ApiClient.class);
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static ApiClient instance;
    // The application context of the last getInstance call; the static forms read the server
    // setting through it.
    private static Context appContext;

    private final Context context;

    private ApiClient(Context context) {
        this.context = context;
    }

    public static synchronized ApiClient getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext = app;
        if (instance == null || instance.context != app) {
            instance = new ApiClient(app);
        }
        return instance;
    }

    /**
     * Sends body with POST in the background. The returned task may be cancelled, and then the
     * callback is not called.
     */
    public AsyncTask<Void, Void, ApiResponse> post(String url, JSONObject body, ResponseCallback2 callback) {
        return post(url, body, METHOD_POST, callback);
    }

    /**
     * method is METHOD_POST, METHOD_GET or METHOD_DELETE; GET and DELETE send no body, their
     * parameters are in the URL.
     */
    public AsyncTask<Void, Void, ApiResponse> post(String url, JSONObject body, int method, ResponseCallback2 callback) {
        RequestTask task = new RequestTask(url, body, method, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Blocking GET; the answer's body. Throws on a failed connection or an HTTP error.
     */
    public static String fetchUrl(String url) throws IOException {
        HttpURLConnection connection = send(url, METHOD_GET, null);
        try {
            return readAnswer(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Blocking GET; the caller reads and closes the stream.
     */
    public static InputStream openStream(String url) throws IOException {
        HttpURLConnection connection = send(url, METHOD_GET, null);
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " from " + url);
        }
        return connection.getInputStream();
    }

    /**
     * Blocking POST of body; the answer's body. Throws on a failed connection or an HTTP error.
     */
    public static String postSync(Context context, String url, JSONObject body) throws IOException {
        if (context != null) {
            getInstance(context);
        }
        HttpURLConnection connection = send(url, METHOD_POST, body);
        try {
            return readAnswer(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * url with its scheme, host and port replaced by the server URL setting, or url itself when
     * the setting is unset or no context is known yet.
     */
    public static String rewriteUrl(String url) {
        Context context = appContext;
        String serverUrl = context == null ? null : ChildPreferences.getInstance(context).getServerUrl();
        return rewriteUrl(url, serverUrl);
    }

    /**
     * For example ("https://api.example/get-route-info?groupId=3", "http://127.0.0.1:43567")
     * gives "http://127.0.0.1:43567/get-route-info?groupId=3". Only http and https URLs change.
     */
    static String rewriteUrl(String url, String serverUrl) {
        if (TextUtils.isEmpty(serverUrl) || url == null) {
            return url;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int index = url.indexOf(c, hostStart);
            if (index >= 0 && index < pathStart) {
                pathStart = index;
            }
        }
        String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        return base + url.substring(pathStart);
    }

    /**
     * Percent-encodes the characters a URL may not hold as they are (space, quotes, braces, "|",
     * "^", "`", "\\" and non-ASCII), as Android's own HTTP stack does; "%" escapes already there
     * stay. For example an encoded polyline "enc:_p~iF~ps|U:" goes out as "enc:_p~iF~ps%7CU:".
     */
    static String escapeUnsafeCharacters(String url) {
        StringBuilder out = new StringBuilder(url.length());
        for (byte b : url.getBytes(UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    private static HttpURLConnection send(String url, int method, JSONObject body) throws IOException {
        String target = escapeUnsafeCharacters(rewriteUrl(url));
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Accept", "application/json");
        if (method == METHOD_GET) {
            connection.setRequestMethod("GET");
        } else if (method == METHOD_DELETE) {
            connection.setRequestMethod("DELETE");
        } else {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            byte[] bytes = (body != null ? body.toString() : "{}").getBytes(UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    private static String readAnswer(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " from " + connection.getURL());
        }
        return readFully(connection.getInputStream());
    }

    private static String readFully(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Sends one request; a failure of any kind becomes a -100 response.
     */
    static ApiResponse perform(String url, JSONObject body, int method) {
        ApiResponse response = new ApiResponse();
        HttpURLConnection connection = null;
        try {
            connection = send(url, method, body);
            int code = connection.getResponseCode();
            if (code / 100 == 2) {
                response.statusCode = ApiResponse.SUCCESS;
                response.body = readFully(connection.getInputStream());
                response.message = connection.getResponseMessage();
            } else {
                response.statusCode = ApiResponse.FAILURE;
                response.body = readFully(connection.getErrorStream());
                response.message = "Server error (HTTP " + code + ")";
                try {
                    response.message = new JSONObject(response.body).optString("message", response.message);
                } catch (JSONException e) {
                    // not JSON: the HTTP status stays the message
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.logError(TAG, "Request failed: " + url, e);
            response.statusCode = ApiResponse.FAILURE;
            response.message = "Could not connect to the server. Please try again.";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * A request's outcome, given to ResponseCallback2 on the main thread.
     */
    public static final class ApiResponse {
        public static final int SUCCESS = 100;
        public static final int FAILURE = -100;

        /** SUCCESS (HTTP 2xx) or FAILURE (HTTP error or no connection). */
        public int statusCode;
        /** The answer's text (JSON); null when the connection failed. */
        public String body;
        /** Text to show the user when the request failed. */
        public String message;
    }

    public interface ResponseCallback2 {
        void onResponse(ApiResponse response);
    }

    private static final class RequestTask extends AsyncTask<Void, Void, ApiResponse> {
        private final String url;
        private final JSONObject body;
        private final int method;
        private final ResponseCallback2 callback;

        RequestTask(String url, JSONObject body, int method, ResponseCallback2 callback) {
            this.url = url;
            this.body = body;
            this.method = method;
            this.callback = callback;
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            return perform(url, body, method);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            if (callback != null) {
                callback.onResponse(response);
            }
        }
    }
}
