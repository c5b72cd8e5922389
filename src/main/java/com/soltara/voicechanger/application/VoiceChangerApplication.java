/*
 * Sets up process-wide state when the app starts and hands it out through static and instance
 * getters. onCreate stores the instance, builds settings and the recorder module, and starts
 * binding the music service. The ads manager, main-thread handler, screen width, consent helper
 * and package name are then built inside one try block. The music service reference arrives later
 * through the connection callback, so it is null until then and again after a disconnect.
 * onTerminate takes an idle service out of the foreground and unbinds.
 */
package com.soltara.voicechanger.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.soltara.voicechanger.service.MusicService;
import com.velradex.funny.voice.changer.ads.AdsManager;

import settings.Settings;

import android.preference.PreferenceManager;

import recorder.ConsentHelper;
import recorder.RecorderModule;
import recorder.RecordingSettings;
import recorder.UiUtils;

public class VoiceChangerApplication extends Application {
    /**
     * Set at the start of onCreate; getInstance and getApplicationInstance return null before
     * that.
     */
    private static VoiceChangerApplication instance;
    /**
     * Bound to the main looper; volatile so other threads see the value written in onCreate.
     */
    public static volatile Handler mainHandler = null;
    private static float screenWidthDp;
    private static String packageName;

    public static String getAppPackageName() {
        return packageName;
    }

    private AdsManager adsManager;

    public AdsManager getAdsManager() {
        return adsManager;
    }

    /**
     * Truncated toward zero; for example a screenWidthDp of 360 gives 540.
     */
    public static int getScaledSize() {
        return (int) (screenWidthDp * 1.5f);
    }

    /**
     * For example screenWidthDp 360 and size 54 give 540 / 54 = 10; any size of 20 or less gets the fixed
     * value 25 instead.
     */
    public static float computeScale(float size) {
        if (size > 20) {
            return (screenWidthDp * 1.5f) / size;
        } else
            return 25;
    }

    public static VoiceChangerApplication getInstance() {
        return getApplicationInstance();
    }

    public static VoiceChangerApplication getApplicationInstance() {
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    private Settings settings;

    private ServiceConnection serviceConnection;
    private MusicService musicService;

    /**
     * Null until onServiceConnected runs after the asynchronous bind, and again after
     * onServiceDisconnected, so callers must check for null.
     */
    public MusicService getMusicService() {
        return musicService;
    }

    public static ConsentHelper getConsentHelper() {
        return consentHelper;
    }

    public static ConsentHelper consentHelper;

    private static RecorderModule recorderModule;

    public static RecorderModule getRecorderModule() {
        return recorderModule;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by everything
        // onCreate builds.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because AdsManager below receives this instance, and code run during
        // setup may reach it through the static getters.
        instance = this;
        settings = Settings.create(this);
        recorderModule = new RecorderModule();
        bindMusicService();
        // If any step in this block throws, every later field (handler, screenWidthDp, consent helper,
        // package name) stays null or 0, and the exception is only logged.
        try {
            adsManager = new AdsManager(instance);
            mainHandler = new Handler(
                    getApplicationContext().getMainLooper()
            );
            // The static screenWidthDp stays 0 until this line runs, so getScaledSize() returns 0 and
            // computeScale() returns 0 or 25 when called earlier.
            screenWidthDp = UiUtils.intToDp(UiUtils.getScreenWidth(getApplicationContext()));
            consentHelper = new ConsentHelper(getApplicationContext());
            RecordingSettings recordingSettings = consentHelper.getRecordingSettings();
            // initialize runs only when the stored recording settings report that they are not
            // initialized yet.
            if (!recordingSettings.isInitialized()) {
                recordingSettings.initialize();
            }
            packageName = getApplicationContext().getPackageName();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindMusicService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds only for a binder of type MusicService.MusicBinder; any other
                // binder throws ClassCastException here.
                MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                musicService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                musicService = null;
            }
        };

        Intent playIntent = new Intent(getApplicationContext(), MusicService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the call returns before the
        // connection exists.
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    public boolean isGdprApplies() {
        // Reads the IAB TCF key from default shared preferences; 1 means GDPR applies, and a
        // missing key defaults to 0, giving false.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("IABTCF_gdprApplies", 0) == 1;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // A playing service keeps its foreground state; only an idle service that has a player is
        // taken out of the foreground, and its notification is removed.
        if (musicService != null && musicService.player != null && !musicService.isPlaying()) {
            musicService.stopForeground(true);
        }
        unbindService(serviceConnection);
    }


}
