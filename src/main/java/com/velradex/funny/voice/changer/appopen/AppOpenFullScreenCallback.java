/*
 * Reacts to one app-open ad's full-screen lifecycle by writing straight into AppOpenManager's
 * fields and preferences. A show raises the shared showing flag and persists the incremented
 * count. A close and a failed show take the same path. That path clears the ad before asking for a
 * reload, so the manager never keeps a spent ad, and then releases a waiting splash screen.
 */
package com.velradex.funny.voice.changer.appopen;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.Date;

/**
 * The app-open ad on screen: each show is counted in "adShownTimes" with its time in
 * "adShownTime" (the frequency cap of showAppOpenIfAllowed); once it is closed, or could not show,
 * it is used up, the next one loads and a waiting splash screen goes on.
 */
class AppOpenFullScreenCallback extends FullScreenContentCallback {

    private final AppOpenManager manager;

    AppOpenFullScreenCallback(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isAdShowing = true;
        manager.adShownTimes++;
        manager.prefs.edit()
                .putInt("adShownTimes", manager.adShownTimes)
                .putLong("adShownTime", new Date().getTime())
                .apply();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        goOn();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        goOn();
    }

    private void goOn() {
        // Cleared before loadAppOpenAd, so the reload starts from an empty field.
        manager.appOpenAd = null;
        AppOpenManager.isAdShowing = false;
        manager.loadAppOpenAd();
        manager.redirectFromFlashScreen();
    }
}
