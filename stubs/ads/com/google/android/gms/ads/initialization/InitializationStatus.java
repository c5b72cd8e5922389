package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob SDK's InitializationStatus (play-services-ads, not served); the app reads
 * nothing from it.
 */
public interface InitializationStatus {
}
