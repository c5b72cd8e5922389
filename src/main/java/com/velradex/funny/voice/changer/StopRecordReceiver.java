/*
 * Receives the end of a recording. It stores the RECORDED_AUDIO_PATH extra in the activity's
 * savedFilePath, which RecordingDoneCallback reads later, and marks the activity as no longer
 * recording.
 */
package com.velradex.funny.voice.changer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** RecordService's "StopRecord": the recording has stopped; keeps the file it went to. */
class StopRecordReceiver extends BroadcastReceiver {

    private final VoiceRecordingActivity activity;

    StopRecordReceiver(VoiceRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra sets the path to null.
        activity.savedFilePath = intent.getStringExtra("RECORDED_AUDIO_PATH");
        activity.isRecording = false;
    }
}
