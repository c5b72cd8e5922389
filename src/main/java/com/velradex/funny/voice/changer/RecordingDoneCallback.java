/*
 * Opens the effects screen once the record ad gate is passed. It reads savedFilePath when the
 * callback runs, not when it is created, so the path StopRecordReceiver saved is the one passed
 * on.
 */
package com.velradex.funny.voice.changer;

import android.content.Intent;

import com.soltara.voicechanger.activity.MainActivity;
import com.velradex.funny.voice.changer.appopen.AppOpenManager;

/** Past the record ad gate (which may answer on another thread): the effects screen opens with the saved file. */
class RecordingDoneCallback implements AppOpenManager.AdCallback {

    private final VoiceRecordingActivity activity;

    RecordingDoneCallback(VoiceRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // runOnUiThread moves the start onto the main thread. If no path was saved, SELECTED_AUDIO
        // carries null.
        activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, MainActivity.class)
                .putExtra("SELECTED_AUDIO", activity.savedFilePath)
                .putExtra("FROM_AUDIO_RECORDING", true)));
    }
}
