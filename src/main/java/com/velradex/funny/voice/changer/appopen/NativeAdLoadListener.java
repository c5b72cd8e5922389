/*
 * Acts only on a failed native-ad load, which it logs with the place name. Every other AdListener
 * event keeps the empty default.
 */
package com.velradex.funny.voice.changer.appopen;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Load answer for a preloaded native ad; a delivered ad goes into its holder through forNativeAd,
 * and without one the screen that wanted it loads its own or hides its ad area.
 */
class NativeAdLoadListener extends AdListener {

    private final String place;

    NativeAdLoadListener(String place) {
        this.place = place;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.d("AppOpenManager", place + " native ad: " + error);
    }
}
