/*
 * Handles one interstitial's full-screen lifecycle for a slot and then hands control back to the
 * caller. The slot is emptied on show and again on a failed show, so the same ad is never offered
 * twice. Both ending paths reload the slot before running the optional AdCallback, so the caller
 * goes on even if the ad never appeared.
 */
package com.velradex.funny.voice.changer.appopen;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.Date;

/**
 * An interstitial of one slot on screen: it is used up once shown, which also stamps
 * "interstitialShownTime" for the one-minute gap; once it is closed, or could not show, the slot
 * loads again and the caller's AdCallback runs.
 */
class InterstitialShowCallback extends FullScreenContentCallback {

    private final AppOpenManager manager;
    private final AppOpenManager.AdCallback adCallback;
    private final int slot;

    InterstitialShowCallback(AppOpenManager manager, AppOpenManager.AdCallback adCallback, int slot) {
        this.manager = manager;
        this.adCallback = adCallback;
        this.slot = slot;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        InterstitialLoadCallback.keep(manager, slot, null);
        manager.prefs.edit().putLong("interstitialShownTime", new Date().getTime()).apply();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        goOn();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        InterstitialLoadCallback.keep(manager, slot, null);
        goOn();
    }

    private void goOn() {
        InterstitialLoadCallback.reload(manager, slot);
        // A null AdCallback is allowed; the slot still reloads.
        if (adCallback != null) {
            adCallback.onComplete();
        }
    }
}
