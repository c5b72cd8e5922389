package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.NoFill;

/**
 * Stand-in for the AdMob SDK's InterstitialAd (play-services-ads, not served): every load is
 * answered "no fill", so no interstitial ever exists to be shown.
 */
public abstract class InterstitialAd {

    /**
     * Always fails with no fill here; the SDK fetches an interstitial and hands it to the
     * callback.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        NoFill.answer(callback::onAdFailedToLoad);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
