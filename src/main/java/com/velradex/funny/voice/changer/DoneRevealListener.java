/*
 * Finishes the end-of-save animation on the recording screen. When the done button's reveal ends,
 * it hides the saving text and makes the record button usable again. It works directly on the
 * activity's fields.
 */
package com.velradex.funny.voice.changer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** The done button is revealed: saving is over and the record button takes taps again. */
class DoneRevealListener extends AnimatorListenerAdapter {

    private final VoiceRecordingActivity activity;

    DoneRevealListener(VoiceRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.savingTextView.setVisibility(View.GONE);
        // Both the clickable and the enabled flag are restored, so taps reach the record button
        // again.
        activity.recordImage.setClickable(true);
        activity.recordImage.setEnabled(true);
    }
}
