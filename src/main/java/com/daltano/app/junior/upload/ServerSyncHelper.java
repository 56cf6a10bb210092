package com.daltano.app.junior.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3;
import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.models.PendingLocation;
import com.daltano.app.junior.models.RecordingFile;
import com.daltano.app.senior.client.ConnectivityReceiver;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the location fixes the tracking service recorded (PendingLocation rows), oldest first
 * and at most BATCH_SIZE per request. A row is deleted once the server has stored it; while the
 * device is offline or the server refuses, the rows stay for a later sync (CoreService syncs on
 * each start and LocationService after each fix). One request at a time. The meeting photos and
 * recordings kept as RecordingFile rows (isSynced -1) go up to S3 alongside, one pass at a time.
 */
public final class ServerSyncHelper {
    public static final String SAVE_LOCATIONS_URL = "https://api.tracker.example/save-location-logs";
    static final int BATCH_SIZE = 100;

    private static final String TAG = Logger.makeLogTag(ServerSyncHelper.class);
    private static ServerSyncHelper instance;

    private final Context context;
    private AsyncTask uploadTask;
    private AsyncTask fileTask;

    private ServerSyncHelper(Context context) {
        this.context = context;
    }

    public static synchronized ServerSyncHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ServerSyncHelper(app);
        }
        return instance;
    }

    public void sync() {
        ChildPreferences preferences = ChildPreferences.getInstance(context);
        if (uploadTask != null || !preferences.isLoggedIn() || !ConnectivityReceiver.isNetworkAvailable(context)) {
            return;
        }
        uploadFiles();
        final List<PendingLocation> batch = PendingLocation.find(PendingLocation.class, null, null, null, "TIME", String.valueOf(BATCH_SIZE));
        if (batch.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("parentId", preferences.getParentId());
            body.put("deviceId", preferences.getAndroidDeviceId());
            body.put("appVersion", 19);
            JSONArray locations = new JSONArray();
            for (PendingLocation pending : batch) {
                JSONObject location = new JSONObject();
                location.put("latitude", pending.getLatitude());
                location.put("longitude", pending.getLongitude());
                location.put("time", pending.getTime());
                location.put("speed", (double) pending.getSpeed());
                location.put("accuracy", (double) pending.getAccuracy());
                location.put("locationProvider", pending.getProvider());
                if (pending.getBatteryLevel() >= 0) {
                    location.put("batteryLevel", pending.getBatteryLevel());
                }
                locations.put(location);
            }
            body.put("locations", locations);
        } catch (JSONException e) {
            Logger.logError(TAG, "Location upload not built", e);
            return;
        }
        uploadTask = ApiClient.getInstance(context).post(SAVE_LOCATIONS_URL, body, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse(ApiClient.ApiResponse response) {
                uploadTask = null;
                if (!isSuccess(response)) {
                    Logger.debug(TAG, "Location upload failed, kept for later: " + (response == null ? null : response.message));
                    return;
                }
                for (PendingLocation pending : batch) {
                    pending.delete();
                }
                // Fixes recorded during the request, or beyond the batch, go next.
                sync();
            }
        });
    }

    /**
     * Each file goes to the bucket "sitetrack" as meetings/{mediaId}/{file name}, the meeting's key
     * that its photos and recording are read from, and its row is marked 1 once stored; a failed
     * upload stays -1 for a later sync.
     */
    private void uploadFiles() {
        if (fileTask != null) {
            return;
        }
        final List<RecordingFile> files = RecordingFile.find(RecordingFile.class, "IS_SYNCED = ?", "-1");
        if (files.isEmpty()) {
            return;
        }
        fileTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AmazonS3 s3 = S3ClientProvider.getClient();
                for (RecordingFile file : files) {
                    File local = new File(file.getFilePath());
                    try {
                        S3ClientProvider.uploadFile(s3, "sitetrack", "meetings/" + file.getMediaId() + "/" + local.getName(), local);
                        file.setIsSynced(1);
                        file.save();
                    } catch (RuntimeException e) {
                        Logger.logError(TAG, "Upload of " + local + " failed, kept for later", e);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                fileTask = null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static boolean isSuccess(ApiClient.ApiResponse response) {
        if (response == null || response.statusCode != ApiClient.ApiResponse.SUCCESS || response.body == null) {
            return false;
        }
        try {
            return "SUCCESS".equalsIgnoreCase(new JSONObject(response.body).optString("status"));
        } catch (JSONException e) {
            return false;
        }
    }
}
