/*
 * Keeps the process-wide application object reachable through static getters and starts app-level
 * services. On creation it records itself as the instance, binds MusicService with auto-create,
 * then initializes mobile ads and builds the AppOpenManager. On termination it drops the service's
 * foreground state when nothing is playing and unbinds.
 */
package com.soltara.voicechanger.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import androidx.multidex.MultiDex;

import com.soltara.voicechanger.service.MusicService;
import com.google.android.gms.ads.MobileAds;
import com.velradex.funny.voice.changer.appopen.AppOpenManager;

public class MyApplication extends VoiceChangerApplication {

    private ServiceConnection serviceConnection;
    MusicService musicService;

    /**
     * Returns null until onCreate has run, since instance is assigned there.
     */
    public static Context getContext() {
        return instance;
    }

    public static AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }

    private static AppOpenManager appOpenManager;
    private static MyApplication instance;
    public static MyApplication getInstance() {
        return instance;
    }

    private void bindMusicService() {
        serviceConnection = new MusicServiceConnection(this);
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes in secondary dex files
        // load before onCreate.
        MultiDex.install(this);
    }

    public MusicService getMusicService() {
        return musicService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bindMusicService();
        // An exception from ads setup is only printed, so the app keeps running; appOpenManager
        // then stays null.
        try {
            MobileAds.initialize(this, new AdsInitializationListener(this));
            appOpenManager = new AppOpenManager(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onTerminate() {
        super.onTerminate();
        if (musicService != null) {
            if (musicService.player != null) {
                // Foreground is dropped only when the service holds a player that is not playing.
                if (!musicService.isPlaying()) {
                    musicService.stopForeground(true);
                }
            }
        }
        unbindService(serviceConnection);
    }


}
