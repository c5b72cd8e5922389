/*
 * A started, not bound, service. onStartCommand promotes itself to the foreground only when the
 * intent carries the start action and the record call reports a running engine. On API 26 and
 * later a low-importance notification channel is created first, because foreground notifications
 * there need a channel. Every other case, including a null intent, stops this start request.
 */
package com.velradex.funny.voice.changer.record;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.soltara.voicechanger.application.VoiceChangerApplication;
import com.velradex.funny.voice.changer.R;

import common.NotificationRes;

/**
 * Records into the file the recording screen names, in the foreground: it hands the path to the
 * application's RecorderController, whose engine records once the screen's start has passed the
 * space check. A refused or failed start stops the service; the controller stops it when the
 * recording ends.
 */
public class RecordingService extends Service {
    public static final String ACTION_START_RECORDING_SERVICE = "ACTION_START_RECORDING_SERVICE";
    public static final String EXTRAS_KEY_RECORD_PATH = "EXTRAS_KEY_RECORD_PATH";
    private static final String CHANNEL_ID = "recording";
    private static final int NOTIFICATION_ID = 10;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The order of the checks matters: record runs only for a real start intent, and that one
        // call both starts the engine and reports whether it is recording.
        if (intent != null && ACTION_START_RECORDING_SERVICE.equals(intent.getAction())
                && VoiceChangerApplication.getRecorderModule().getRecorder().record(intent.getStringExtra(EXTRAS_KEY_RECORD_PATH))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.recording_channel), NotificationManager.IMPORTANCE_LOW));
            }
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(NotificationRes.icon)
                    .setContentTitle(getString(R.string.recording_notification))
                    .setOngoing(true)
                    .build());
        } else {
            stopSelf(startId);
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
