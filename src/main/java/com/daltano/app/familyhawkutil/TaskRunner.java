package com.daltano.app.familyhawkutil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Blocking work that AppUtils.runInBackground runs off the main thread.
 */
public final class TaskRunner {
    /** The server's call bridge: it rings the caller's phone, then connects it to the callee. */
    static final String CONNECT_CALL_URL = "https://app.tracker.example/call/connect";

    private TaskRunner() {
    }

    /**
     * Asks the server to connect a call: args are the caller's mobile number, the callee's, and
     * optionally the kind of call (such as "MEETING_CALL"; "CALL" when left out).
     */
    public static void execute(String... args) throws IOException, JSONException {
        if (args == null || args.length < 2) {
            throw new IllegalArgumentException("a caller and a callee number are needed");
        }
        JSONObject request = new JSONObject();
        request.put("from", args[0]);
        request.put("to", args[1]);
        request.put("callType", args.length > 2 ? args[2] : "CALL");
        ApiClient.postSync(MyApplication.getInstance(), CONNECT_CALL_URL, request);
    }
}
