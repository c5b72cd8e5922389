package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's FullScreenContentCallback (play-services-ads, not served).
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
