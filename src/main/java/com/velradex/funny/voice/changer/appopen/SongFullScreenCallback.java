/*
 * Binds the shared show handling to slot 1, so closing it reloads the song interstitial.
 */
package com.velradex.funny.voice.changer.appopen;

/** The song interstitial (slot 1) on screen. */
class SongFullScreenCallback extends InterstitialShowCallback {

    SongFullScreenCallback(AppOpenManager manager, AppOpenManager.AdCallback adCallback) {
        super(manager, adCallback, 1);
    }
}
