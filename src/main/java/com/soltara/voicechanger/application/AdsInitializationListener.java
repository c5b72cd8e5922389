/*
 * Listens for the ads SDK finishing its initialization, then asks the shared app-open manager to
 * load its ad. The manager is fetched from MyApplication at that moment, not when the listener is
 * created.
 */
package com.soltara.voicechanger.application;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.velradex.funny.voice.changer.appopen.AppOpenManager;

/**
 * Once the ads SDK is ready, preloads the app-open ad, so that it can show when the app next
 * comes to the foreground.
 */
class AdsInitializationListener implements OnInitializationCompleteListener {

    /**
     * The application argument is not kept or used.
     */
    AdsInitializationListener(MyApplication application) {
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        AppOpenManager appOpenManager = MyApplication.getAppOpenManager();
        // If no manager exists yet when initialization completes, nothing is preloaded.
        if (appOpenManager != null) {
            appOpenManager.loadAppOpenAd();
        }
    }
}
