/*
 * Subscribes to the recording engine for its whole life and passes each saved file on to the one
 * Toggleable the screen sets. The subscription is added in onCreate and removed in onDestroy, so
 * the engine holds the service only while it exists. Only onFileSaved is acted on; the other
 * engine events have empty bodies.
 */
package com.velradex.funny.voice.changer.record;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.soltara.voicechanger.application.VoiceChangerApplication;

import java.io.File;

import error.RecorderError;
import recorder.RecorderCallback;
import recorder.Recording;
import recorder.Toggleable;

/**
 * Bound by the recording screen. After the engine has saved a recording it reports the start
 * (enable) and the end (disable) of what follows the save, and the screen resets the recorder on
 * the end. The engine has already encoded the file and this screen shows no waveform, so there
 * is nothing to decode: the end follows the start at once.
 */
public class DecodeService extends Service {
    private final IBinder binder = new LocalBinder();
    private Toggleable callback;

    private final RecorderCallback recorderCallback = new RecorderCallback() {
        @Override
        public void onFileSaved(File file, Recording recording) {
            // With no callback set, a saved file goes unnoticed, so the screen must call
            // setCallback after binding.
            if (callback != null) {
                callback.enable();
                callback.disable();
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onProgress(long elapsed, int amplitude) {
        }

        @Override
        public void onError(RecorderError error) {
        }

        @Override
        public void onFileCreated(File file) {
        }
    };

    /**
     * Returned from onBind, so a client in the same process can reach the service object directly.
     */
    public class LocalBinder extends Binder {
        public DecodeService getService() {
            return DecodeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VoiceChangerApplication.getRecorderModule().getEngine().addCallback(recorderCallback);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, so the engine stops calling into a destroyed service.
        VoiceChangerApplication.getRecorderModule().getEngine().removeCallback(recorderCallback);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setCallback(Toggleable callback) {
        this.callback = callback;
    }
}
