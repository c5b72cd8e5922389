/*
 * Routes interstitial load results into one of the manager's three fields by slot number. The
 * static helpers are shared with the show callbacks, so loading, clearing and reloading all use
 * the same slot mapping. A failed load writes null, which overwrites any earlier ad in that slot.
 */
package com.velradex.funny.voice.changer.appopen;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps a loaded interstitial in AppOpenManager's field for its slot (0 record, 1 song, 2 share);
 * a failed load leaves the slot empty, so showInterstitial lets the caller through.
 */
class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final AppOpenManager manager;
    final int slot;

    InterstitialLoadCallback(AppOpenManager manager, int slot) {
        this.manager = manager;
        this.slot = slot;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        keep(manager, slot, ad);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.d("AppOpenManager", "interstitial " + slot + ": " + error);
        keep(manager, slot, null);
    }

    static void keep(AppOpenManager manager, int slot, InterstitialAd ad) {
        if (slot == 0) {
            manager.recordInterstitial = ad;
        } else if (slot == 1) {
            manager.songInterstitial = ad;
        } else {
            manager.shareInterstitial = ad;
        }
    }

    /**
     * Uses the same mapping as keep but starts a new load for the slot; an unknown slot reloads
     * the share interstitial.
     */
    static void reload(AppOpenManager manager, int slot) {
        if (slot == 0) {
            manager.loadRecordInterstitial();
        } else if (slot == 1) {
            manager.loadSongInterstitial();
        } else {
            manager.loadShareInterstitial();
        }
    }
}
