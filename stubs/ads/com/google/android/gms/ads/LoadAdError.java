package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's LoadAdError (play-services-ads, not served): why a load failed.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
