package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's AdLoadCallback (play-services-ads, not served): the answer to a
 * full-screen ad's load.
 */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
