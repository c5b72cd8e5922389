/*
 * Fixes the slot to 2, so results land in the share interstitial field.
 */
package com.velradex.funny.voice.changer.appopen;

/** Load answer for the share interstitial (slot 2). */
class ShareAdLoadCallback extends InterstitialLoadCallback {

    ShareAdLoadCallback(AppOpenManager manager) {
        super(manager, 2);
    }
}
