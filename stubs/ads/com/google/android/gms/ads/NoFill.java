package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdMob SDK (play-services-ads, not served): there is no ad network here, so
 * every load is answered "no fill" through the caller's failure callback, posted on the main
 * looper as the SDK answers.
 */
public final class NoFill {

    public interface Answer {
        void onFailed(LoadAdError error);
    }

    private NoFill() {
    }

    public static void answer(Answer answer) {
        LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> answer.onFailed(error));
    }
}
