package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob SDK's initialization listener (play-services-ads, not served).
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
