package com.velradex.funny.voice.changer.appopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.soltara.voicechanger.application.MyApplication;
import com.velradex.funny.voice.changer.FirstActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.HostStandIns;

/** The ad gates in front of the app's steps, with no ad network (every load answers no fill). */
@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    private final AppOpenManager manager = MyApplication.getAppOpenManager();
    private ActivityController<FirstActivity> home;
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        HostStandIns.install(RuntimeEnvironment.getApplication()); // the process starts
        home = Robolectric.buildActivity(FirstActivity.class).setup();
        activity = home.get();
    }

    /** The app-open loads asked so far, each answered "no fill" by the ads stand-in. */
    private long appOpenLoads() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("AppOpenManager").stream().filter(log -> log.msg.startsWith("app open")).count();
    }

    /** An ad that was loaded: it records its showing; the test plays its callbacks. */
    private FullScreenContentCallback shown;

    private boolean passes(int slot) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        manager.showInterstitial(activity, done::countDown, slot);
        return done.await(1, TimeUnit.SECONDS);
    }

    @Test
    public void appOpenLoadIsAskedAtStartAndOnEachReturn() {
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        assertEquals(2, appOpenLoads()); // once the ads SDK is ready, and at the start
        home.pause().stop(); // to the background
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the owner's pause delay
        assertFalse(manager.isForeground);
        home.restart().start().resume(); // and back
        assertTrue(manager.isForeground);
        assertEquals(3, appOpenLoads());
        assertFalse(activity.isFinishing()); // no ad: home stays
    }

    @Test
    public void interstitialGateLetsTheCallerThrough() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle(); // the no-fill answers
        assertTrue(passes(0) && passes(1) && passes(2));
        assertFalse(passes(3)); // no such slot

        manager.recordInterstitial = new InterstitialAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) { shown = callback; }
            public void show(Activity a) { }
        };
        CountDownLatch done = new CountDownLatch(1);
        manager.showInterstitial(activity, done::countDown, 0);
        shown.onAdShowedFullScreenContent();
        assertNull(manager.recordInterstitial);
        assertEquals(1, done.getCount()); // the caller waits for the ad
        shown.onAdDismissedFullScreenContent();
        assertEquals(0, done.getCount());

        // within a minute of that ad, any caller passes, even of no slot
        assertTrue(passes(3));
        manager.prefs.edit().putLong("interstitialShownTime", System.currentTimeMillis() - 61_000).apply();
        assertFalse(passes(3));
    }

    @Test
    public void appOpenAdShowsTwiceAnHalfHour() {
        new AppOpenLoadCallback(manager).onAdLoaded(new AppOpenAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) { shown = callback; }
            public void show(Activity a) { shown.onAdShowedFullScreenContent(); }
        });
        long now = System.currentTimeMillis();
        manager.prefs.edit().putInt("adShownTimes", 2).putLong("adShownTime", now - 60_000).apply();
        manager.showAppOpenIfAllowed();
        assertNull(shown);

        manager.prefs.edit().putLong("adShownTime", now - 31 * 60_000).apply();
        manager.showAppOpenIfAllowed();
        assertEquals(1, manager.prefs.getInt("adShownTimes", 0)); // counted again from zero
        shown.onAdDismissedFullScreenContent();
        assertNull(manager.appOpenAd);
        assertFalse(AppOpenManager.isAdShowing);
    }

    @Test
    public void appOpenAdShowsOnTheScreenOpenedByOneThatFinished() {
        Activity[] shownOn = {null};
        new AppOpenLoadCallback(manager).onAdLoaded(new AppOpenAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) { }
            public void show(Activity a) { shownOn[0] = a; }
        });
        home.pause();
        Activity next = Robolectric.buildActivity(FirstActivity.class).setup().get();
        home.stop().destroy(); // home finishes after opening the next screen
        manager.showAppOpenIfAllowed();
        assertSame(next, shownOn[0]);
    }
}
