package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's AdListener (play-services-ads, not served).
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
