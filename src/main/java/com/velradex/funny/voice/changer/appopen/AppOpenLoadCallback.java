/*
 * Stores a freshly loaded app-open ad on the manager with its load time, which the manager later
 * checks against the availability window. A failed load is only logged and releases a splash
 * screen that is waiting on it. It leaves the manager's ad field as it was.
 */
package com.velradex.funny.voice.changer.appopen;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Keeps a loaded app-open ad with its load time (an ad counts as available for four hours); when
 * none loads, a waiting splash screen goes on.
 */
class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {

    private final AppOpenManager manager;

    AppOpenLoadCallback(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        manager.appOpenAd = ad;
        manager.appOpenAdLoadTime = new Date().getTime();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.d("AppOpenManager", "app open: " + error);
        manager.redirectFromFlashScreen();
    }
}
