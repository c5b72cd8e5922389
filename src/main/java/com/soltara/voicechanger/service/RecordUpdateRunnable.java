/*
 * Drives the recording screen's live readout from RecordService's state. Each run refreshes the
 * file size, sends the elapsed time and the size text to VoiceRecordingActivity's handler, and
 * then either reposts itself or asks the service to stop. It shares startTime, running, message,
 * sizeText and limitMillis with the service.
 */
package com.soltara.voicechanger.service;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.velradex.funny.voice.changer.VoiceRecordingActivity;

/**
 * Every 100 ms while RecordService records: the file's size and the elapsed time go to the
 * screen's recordHandler (what 2: arg1 milliseconds, obj the size text); once a set
 * LIMITED_TIME has passed, the service is told to stop.
 */
class RecordUpdateRunnable implements Runnable {

    private final RecordService service;

    RecordUpdateRunnable(RecordService service) {
        this.service = service;
        // The clock starts at construction, so the elapsed time counts from when this runnable was
        // made, not from its first run.
        service.startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void run() {
        Handler handler = VoiceRecordingActivity.recordHandler;
        // Once the service clears running, the runnable stops reposting and the loop ends.
        if (!service.running) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - service.startTime;
        service.updateFileSize();
        // The elapsed time is narrowed to int for arg1. It overflows only after about 24 days.
        service.message = handler.obtainMessage(2, (int) elapsed, 0, service.sizeText);
        handler.sendMessage(service.message);
        // A limit of 0 means no limit. With a 60000 ms limit, a run at 60050 ms sends the Stop
        // action and does not repost.
        if (service.limitMillis != 0 && elapsed >= service.limitMillis) {
            service.startService(new Intent(service, RecordService.class).setAction("Stop"));
        } else {
            // It reposts on the activity's handler, so later runs happen on that handler's looper.
            handler.postDelayed(this, 100);
        }
    }
}
