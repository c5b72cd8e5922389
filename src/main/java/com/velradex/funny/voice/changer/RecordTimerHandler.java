/*
 * Runs on the main looper and turns the recording service's what-2 messages into the time text on
 * the recording screen. The elapsed milliseconds are formatted by MediaUtils, and the size text,
 * when present, is appended.
 */
package com.velradex.funny.voice.changer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import media.MediaUtils;

/**
 * VoiceRecordingActivity.recordHandler: RecordService's size updates (what 2: arg1 the elapsed
 * milliseconds, obj the size text) put the time and the size on screen. The samples the record
 * loop sends (what 1) have no view here.
 */
class RecordTimerHandler extends Handler {

    private final VoiceRecordingActivity activity;

    RecordTimerHandler(VoiceRecordingActivity activity) {
        // Bound to the main looper, so handleMessage may touch views whichever thread created the
        // handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            String time = MediaUtils.formatDuration(msg.arg1);
            // The time and size are joined with two spaces. A null obj shows the time alone.
            activity.timeTextView.setText(msg.obj == null ? time : time + "  " + msg.obj);
        }
    }
}
