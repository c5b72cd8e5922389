/*
 * Fixes the slot to 0, so the result lands in the record interstitial field.
 */
package com.velradex.funny.voice.changer.appopen;

/** Load answer for the record interstitial (slot 0). */
class RecordAdLoadCallback extends InterstitialLoadCallback {

    RecordAdLoadCallback(AppOpenManager manager) {
        super(manager, 0);
    }
}
