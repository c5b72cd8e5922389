/*
 * A mutable box for one native ad: the setter replaces whatever ad was held, and the getter
 * returns null until an ad is set.
 */
package com.velradex.funny.voice.changer.ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The last native ad loaded for one place (record or share); AppOpenManager keeps one holder a
 * place and swaps the ad inside it.
 */
public class NativeAdHolder {

    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
