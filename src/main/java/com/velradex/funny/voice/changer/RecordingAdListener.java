/*
 * Listens to the load of the recording screen's native ad. On failure it logs the ad id with the
 * error and hides the ad container. A successful load leaves the container's visibility as it was.
 */
package com.velradex.funny.voice.changer;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/** The recording screen's own native ad load: without an ad its area is hidden. */
class RecordingAdListener extends AdListener {

    private final VoiceRecordingActivity activity;
    private final String adId;

    RecordingAdListener(VoiceRecordingActivity activity, String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.d("VoiceRecordingActivity", adId + ": " + error);
        activity.adContainer.setVisibility(View.GONE);
    }
}
