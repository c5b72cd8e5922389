package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the AdMob SDK's MobileAds (play-services-ads, not served): initialization
 * completes at once, on the main looper; the request configuration is kept.
 */
public class MobileAds {

    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    /**
     * Completes on a later main-looper turn with an empty status; the SDK reports each adapter's
     * state in it.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
            }));
        }
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
