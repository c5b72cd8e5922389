/*
 * Loads and shows AdMob ads for the app: three interstitials (record, song, share), two native ads
 * and an app-open ad, each held in a field and reused until it is replaced. The class tracks the
 * front activity through per-activity callbacks, ignoring any activity whose class name contains
 * "google", and shows app-open ads on that activity when the process returns to the foreground.
 * Showing is limited by values kept in the "appOpenAd" shared preferences. Interstitials are
 * skipped within about a minute of the stored show time, and app-open ads pause for half an hour
 * after two shows. Load and show results come back through separate callback classes that are
 * given this manager.
 */
package com.velradex.funny.voice.changer.appopen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.soltara.voicechanger.application.MyApplication;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.velradex.funny.voice.changer.FirstActivity;
import com.velradex.funny.voice.changer.R;
import com.velradex.funny.voice.changer.ads.NativeAdHolder;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The constructor registers this object both as a process lifecycle observer and as activity
 * lifecycle callbacks, so each additional instance would add another set of registrations.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback appOpenLoadCallback;
    private final MyApplication application;
    private Activity currentActivity;
    private String lastGoogleActivity;
    /**
     * Static, so the flag is shared by every instance; while it is true, showAppOpenIfAllowed
     * requests a new ad instead of showing one.
     */
    static boolean isAdShowing = false;
    final SharedPreferences prefs;
    int adShownTimes = 0;
    /**
     * Epoch milliseconds; while it is 0, isAppOpenAdAvailable is false because the elapsed time
     * far exceeds 4 hours.
     */
    long appOpenAdLoadTime = 0;
    private boolean adsEnabled;
    /**
     * skipOnStart makes onStart return right after setting isForeground, which follows the process
     * ON_START and ON_STOP events.
     */
    boolean skipOnStart, isForeground;

    private NativeAdHolder shareNativeAd, recordNativeAd;
    InterstitialAd recordInterstitial, songInterstitial, shareInterstitial;

    public AppOpenManager(MyApplication myApplication) {
        application = myApplication;
        application.registerActivityLifecycleCallbacks(this);
        prefs = application.getSharedPreferences("appOpenAd", Context.MODE_PRIVATE);
        // Resetting the stored show time to 0 puts it far outside the one-minute window, so the
        // first showInterstitial call after construction is not blocked by it.
        prefs.edit().putLong("interstitialShownTime", 0).apply();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        List<String> testDeviceIds = Collections.singletonList(myApplication.getString(R.string.test_device));
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // The test device list is applied globally before loadAds, so the requests made below
        // already use it.
        MobileAds.setRequestConfiguration(configuration);
        loadAds();
        // adsEnabled starts false only after the loads have been requested; none of the loads here
        // depend on it.
        setAdsEnabled(false);
    }

    private boolean isTimeWithinHours(double hours, long checkTime) {
        // With checkTime 0, diff equals the current epoch time, which is outside any window of a
        // few hours.
        double diff = new Date().getTime() - checkTime;
        return diff < (DateUtils.HOUR_IN_MILLIS * hours);
    }

    private boolean wasAdLoadedWithinHours(long hours) {
        return new Date().getTime() - appOpenAdLoadTime < (DateUtils.HOUR_IN_MILLIS * hours);
    }

    /**
     * The early return keeps at most one interstitial per slot; a new request goes out only once
     * the field is null again.
     */
    final void loadRecordInterstitial() {
        if (isRecordInterstitialLoaded()) {
            return;
        }
        RecordAdLoadCallback loadCallback = new RecordAdLoadCallback(this);
        InterstitialAd.load(
                application,
                application.getString(R.string.wall_record),
                buildAdRequest(),
                loadCallback);
    }
    final void loadShareInterstitial() {
        if (isShareInterstitialLoaded()) {
            return;
        }
        ShareAdLoadCallback loadCallback = new ShareAdLoadCallback(this);
        InterstitialAd.load(
                application,
                application.getString(R.string.wall_share),
                buildAdRequest(),
                loadCallback);
    }
    final void loadSongInterstitial() {
        if (isSongInterstitialLoaded()) {
            return;
        }
        SongAdLoadCallback loadCallback = new SongAdLoadCallback(this);
        InterstitialAd.load(
                application,
                application.getString(R.string.wall_song),
                buildAdRequest(),
                loadCallback);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
    private boolean isShareInterstitialLoaded() {
        return shareInterstitial != null;
    }
    private boolean isSongInterstitialLoaded() {
        return songInterstitial != null;
    }
    final void redirectFromFlashScreen() {
        try {
            if (currentActivity != null && currentActivity.getLocalClassName().equals("FlashScreenActivity")) {
                // A one-element array lets the delayed lambda finish the splash screen and then
                // drop its reference to it.
                final Activity[] splashActivity = {currentActivity};
                Intent intent = new Intent(currentActivity, FirstActivity.class);
                currentActivity.startActivity(intent);
                // The splash screen stays alive for 2000 ms while FirstActivity starts, and is
                // then finished on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    splashActivity[0].finish();
                    splashActivity[0] = null;
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showAppOpenAd() {
        try {
            if (currentActivity != null) {
                // The callback is attached before show so that full-screen events for this ad
                // reach this manager.
                FullScreenContentCallback fullScreenContentCallback = new AppOpenFullScreenCallback(this);
                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                appOpenAd.show(currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request an ad through AdMob.
     */
    public void loadAppOpenAd() {
        // A request is skipped while a held ad is younger than 4 hours; once it is older, a fresh
        // one is requested to replace it.
        if (isAppOpenAdAvailable()) {
            return;
        }
        appOpenLoadCallback = new AppOpenLoadCallback(this);
        AppOpenAd.load(
                application,
                application.getString(R.string.app_open_id),
                buildAdRequest(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                appOpenLoadCallback
        );
    }
    public void showInterstitial(Activity activity, AdCallback adCallback, int slot) {
        try {
            // 0.01667 h × 3,600,000 ms/h ≈ 60,012 ms, so interstitials are spaced at least about
            // one minute apart.
            double adShowThreshold = 0.01667;
            if (isTimeWithinHours(adShowThreshold, prefs.getLong("interstitialShownTime", 0))) {
                // onComplete runs on a new background thread here and in the fallbacks below, not
                // on the main thread, so any UI work inside it must be posted to the main thread.
                if (adCallback != null) new Thread(adCallback::onComplete).start();
                return;
            }
            // The slot: 0 is record, 1 is song, 2 is share. Any other value shows
            // nothing, and the callback is never invoked.
            if (slot == 0) {
                if (isRecordInterstitialLoaded()) {
                    // When an ad is shown, adCallback is passed to the full-screen callback
                    // instead of being run here.
                    FullScreenContentCallback fullScreenContentCallback = new RecordFullScreenCallback(this, adCallback);
                    recordInterstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    recordInterstitial.show(activity);
                } else {
                    System.out.println("AAAA record not available");
                    if (adCallback != null) {
                        new Thread(adCallback::onComplete).start();
                    }
                }
            } else if (slot == 1) {
                if (isSongInterstitialLoaded()) {
                    FullScreenContentCallback fullScreenContentCallback = new SongFullScreenCallback(this, adCallback);
                    songInterstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    songInterstitial.show(activity);
                } else {
                    if (adCallback != null) {
                        new Thread(adCallback::onComplete).start();
                    }
                }
            } else if (slot == 2) {
                if (isShareInterstitialLoaded()) {
                    FullScreenContentCallback fullScreenContentCallback = new ShareFullScreenCallback(this, adCallback);
                    shareInterstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    shareInterstitial.show(activity);
                } else {
                    if (adCallback != null) {
                        new Thread(adCallback::onComplete).start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public interface AdCallback {
        void onComplete();
    }

    public NativeAdHolder getShareNativeAd() {
        return shareNativeAd;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public NativeAdHolder getRecordNativeAd() {
        return recordNativeAd;
    }
    public boolean isAppOpenAdAvailable() {
        // True only when an ad is held and appOpenAdLoadTime is less than 4 hours (14,400,000 ms) in
        // the past.
        return appOpenAd != null && wasAdLoadedWithinHours(4);
    }
    public boolean isRecordInterstitialLoaded() {
        return recordInterstitial != null;
    }
    public boolean getAdsEnabled() {
        return this.adsEnabled;
    }

    public void loadAds() {
        try {
            // All five loaders share one try block, so a synchronous exception from one loader
            // skips the loaders after it.
            loadRecordInterstitial();
            loadSongInterstitial();
            loadShareInterstitial();
            // Native ads are requested every time loadAds runs, unlike interstitials, and each
            // result replaces the one already held.
            loadRecordNativeAd();
            loadShareNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadRecordNativeAd() {
        try {
            AdLoader.Builder builder =
                    new AdLoader.Builder(application, application.getString(R.string.native_ad_thumb_record));
            builder.forNativeAd(
                    nativeAd -> {
                        try {
                            // The previous native ad is destroyed before the existing holder takes
                            // the new one. The first result creates the holder, so
                            // getRecordNativeAd returns null until then.
                            if (recordNativeAd != null) recordNativeAd.getNativeAd().destroy();
                            else recordNativeAd = new NativeAdHolder();
                            recordNativeAd.setNativeAd(nativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
            // Video in native ads starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new RecordNativeAdListener(this)).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadShareNativeAd() {
        try {
            AdLoader.Builder builder =
                    new AdLoader.Builder(application, application.getString(R.string.native_ad_maker_share));
            builder.forNativeAd(
                    nativeAd -> {
                        try {
                            // Same replace-or-create step as the record native ad;
                            // getShareNativeAd returns null until the first result arrives.
                            if (shareNativeAd != null) shareNativeAd.getNativeAd().destroy();
                            else shareNativeAd = new NativeAdHolder();
                            shareNativeAd.setNativeAd(nativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new ShareNativeAdListener(this)).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean pendingFlashRedirect;
    public void showAppOpenIfAllowed() {
        // The flag is cleared on every call and set again only when a show is skipped on
        // FlashScreenActivity.
        pendingFlashRedirect = false;
        // When no ad can be shown, a load is requested instead. loadAppOpenAd returns at once if a
        // fresh ad is already held, for example while one is being shown.
        if (isAdShowing || !isAppOpenAdAvailable()) {
            loadAppOpenAd();
        } else {
            adShownTimes = prefs.getInt("adShownTimes", 0);
            // Example: with a count of 2 and adShownTime 10 minutes ago, 600,000 ms is less than
            // 1,800,000 ms, so nothing is shown. At 40 minutes, the count and time are reset and
            // the ad is shown.
            if (adShownTimes >= 2) {
                if (isTimeWithinHours(0.5, prefs.getLong("adShownTime", 0))) {
                    if (currentActivity != null && currentActivity.getLocalClassName().equals("FlashScreenActivity")) {
                        pendingFlashRedirect = true;
                    }
                    return;
                }
                // Resetting the time to 0 as well as the count means the next cap check is not
                // blocked by the old timestamp.
                adShownTimes = 0;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("adShownTimes", adShownTimes);
                editor.putLong("adShownTime", 0);
                editor.apply();
            }
            // This method reads and resets the counter but never increments it, so the cap only
            // works if the count is raised elsewhere.
            showAppOpenAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities whose local class name contains "google" never become currentActivity, so ads
        // are shown only on the app's other screens.
        if (activity.getLocalClassName().contains("google")) {
            lastGoogleActivity = activity.getLocalClassName();
        } else {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity.getLocalClassName().contains("google")) {
            lastGoogleActivity = activity.getLocalClassName();
        } else {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {}
    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying the current activity clears currentActivity; a screen that finishes after
        // another took the front leaves that one current.
        if (!activity.getLocalClassName().contains("google") && activity == currentActivity) {
            // Clearing the field prevents showAppOpenAd and redirectFromFlashScreen from using a
            // destroyed activity.
            currentActivity = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        isForeground = true;
        // While skipOnStart is set, returning to the foreground shows nothing, but isForeground is
        // still updated.
        if (skipOnStart) return;
        // show the ad when user brings the app to the foreground.
        if (currentActivity != null && !currentActivity.getLocalClassName().equals("FlashScreenActivity")) {
            // ProcessLifecycleOwner sends ON_START when the first activity starts after all were
            // stopped, so this runs on each return to the foreground unless the front screen is
            // FlashScreenActivity.
            showAppOpenIfAllowed();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // ON_STOP arrives only after all activities have stopped, so isForeground stays true while
        // moving between the app's screens.
        isForeground = false;
    }
}
