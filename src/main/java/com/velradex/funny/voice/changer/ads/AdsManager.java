/*
 * Gives callers one place for ad decisions, backed by the shared app-open manager. Ads count as on
 * only while that manager exists and reports them enabled. The banner size follows that check, and
 * showAd hands the callback to the manager's interstitial on its current activity. When no manager
 * exists, the callback runs at once.
 */
package com.velradex.funny.voice.changer.ads;

import com.google.android.gms.ads.AdSize;
import com.soltara.voicechanger.application.MyApplication;
import com.soltara.voicechanger.application.VoiceChangerApplication;
import com.velradex.funny.voice.changer.appopen.AppOpenManager;

/**
 * The application's ads entry: whether ads are on, the banner size, and the interstitial gate in
 * front of a step, which goes through AppOpenManager on the current screen.
 */
public class AdsManager {

    /**
     * The application argument is not kept or used.
     */
    public AdsManager(VoiceChangerApplication application) {
    }

    public boolean isAdsEnabled() {
        AppOpenManager appOpenManager = MyApplication.getAppOpenManager();
        // Ads are off whenever no manager exists, whatever the manager would otherwise report.
        return appOpenManager != null && appOpenManager.getAdsEnabled();
    }

    /** The banner size while ads are on, otherwise null (the caller then hides its ad area). */
    public AdSize getAdSize() {
        // The fixed standard banner size is used; no adaptive size is computed.
        return isAdsEnabled() ? AdSize.BANNER : null;
    }

    /**
     * Shows the interstitial of the slot (0 record, 1 song, 2 share) when one is allowed and
     * loaded; callback runs once it is closed or when none shows. Without an app-open manager
     * the callback runs at once.
     */
    public void showAd(AppOpenManager.AdCallback callback, int slot) {
        AppOpenManager appOpenManager = MyApplication.getAppOpenManager();
        if (appOpenManager == null) {
            // The callback runs synchronously on the caller's thread.
            callback.onComplete();
            return;
        }
        // The manager decides whether an interstitial shows, for the activity it tracks as
        // current, not for the caller's own activity.
        appOpenManager.showInterstitial(appOpenManager.getCurrentActivity(), callback, slot);
    }
}
