/*
 * Binds the shared show handling to slot 0, so closing it reloads the record interstitial.
 */
package com.velradex.funny.voice.changer.appopen;

/** The record interstitial (slot 0) on screen. */
class RecordFullScreenCallback extends InterstitialShowCallback {

    RecordFullScreenCallback(AppOpenManager manager, AppOpenManager.AdCallback adCallback) {
        super(manager, adCallback, 0);
    }
}
