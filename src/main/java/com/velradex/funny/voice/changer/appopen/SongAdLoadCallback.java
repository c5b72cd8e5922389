/*
 * Fixes the slot to 1, so results land in the song interstitial field.
 */
package com.velradex.funny.voice.changer.appopen;

/** Load answer for the song interstitial (slot 1). */
class SongAdLoadCallback extends InterstitialLoadCallback {

    SongAdLoadCallback(AppOpenManager manager) {
        super(manager, 1);
    }
}
