package com.daltano.app.senior.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.models.RecordingFile;

import java.io.File;

/**
 * Records a meeting's audio with the microphone from startRecording until stopRecording for the
 * same meeting. The recording is a 3GPP (AMR) file in the voices directory; once stopped it is
 * kept as a RecordingFile row (mime type "audio", mediaId = the meeting, isSynced -1) until it is
 * uploaded. One meeting is recorded at a time: starting another ends the current one first.
 */
public class VoiceRecordingService extends Service {
    static final String ACTION_START = "com.daltano.app.senior.service.action.START_RECORDING";
    static final String ACTION_STOP = "com.daltano.app.senior.service.action.STOP_RECORDING";
    static final String EXTRA_MEETING_ID = "meetingId";

    private static final String TAG = Logger.makeLogTag(VoiceRecordingService.class);

    private MediaRecorder recorder;
    private File outputFile;
    private long meetingId;

    public static void startRecording(Context context, long meetingId) {
        context.startService(new Intent(context, VoiceRecordingService.class)
                .setAction(ACTION_START).putExtra(EXTRA_MEETING_ID, meetingId));
    }

    public static void stopRecording(Context context, long meetingId) {
        context.startService(new Intent(context, VoiceRecordingService.class)
                .setAction(ACTION_STOP).putExtra(EXTRA_MEETING_ID, meetingId));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        long id = intent != null ? intent.getLongExtra(EXTRA_MEETING_ID, 0) : 0;
        if (ACTION_START.equals(action)) {
            if (recorder != null && meetingId != id) {
                finishRecording();
            }
            if (recorder == null) {
                begin(id);
            }
        } else if (ACTION_STOP.equals(action) && recorder != null && meetingId == id) {
            finishRecording();
        }
        if (recorder == null) {
            stopSelf();
        }
        // A restart after the process died cannot go on with the lost recording.
        return START_NOT_STICKY;
    }

    private void begin(long id) {
        File file = new File(AppUtils.getVoicesDir(), "meeting_" + id + "_" + System.currentTimeMillis() + ".3gp");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // No microphone, or it is in use: the meeting goes on without a recording.
            Logger.logError(TAG, "Recording of meeting " + id + " not started", e);
            mediaRecorder.release();
            file.delete();
            return;
        }
        recorder = mediaRecorder;
        outputFile = file;
        meetingId = id;
    }

    private void finishRecording() {
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was captured; such a file holds no audio.
            Logger.logError(TAG, "Recording of meeting " + meetingId + " was empty", e);
            recorded = false;
        }
        recorder.release();
        recorder = null;
        if (recorded) {
            RecordingFile recordingFile = new RecordingFile();
            recordingFile.setMimeType("audio");
            recordingFile.setFilePath(outputFile.getAbsolutePath());
            recordingFile.setFileKey("meetings/" + meetingId + "/" + outputFile.getName());
            recordingFile.setMediaId(meetingId);
            recordingFile.setIsSynced(-1);
            recordingFile.save();
        } else {
            outputFile.delete();
        }
        outputFile = null;
        meetingId = 0;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            finishRecording();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
