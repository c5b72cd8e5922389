/*
 * Binds the shared show handling to slot 2, so closing it reloads the share interstitial.
 */
package com.velradex.funny.voice.changer.appopen;

/** The share interstitial (slot 2) on screen. */
class ShareFullScreenCallback extends InterstitialShowCallback {

    ShareFullScreenCallback(AppOpenManager manager, AppOpenManager.AdCallback adCallback) {
        super(manager, adCallback, 2);
    }
}
