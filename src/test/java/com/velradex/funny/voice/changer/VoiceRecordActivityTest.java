package com.velradex.funny.voice.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.application.MyApplication;
import com.soltara.voicechanger.application.VoiceChangerApplication;
import com.soltara.voicechanger.service.MusicService;
import com.velradex.funny.voice.changer.record.RecordingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.storage.Songs;
import host.HostStandIns;
import host.MediaDurations;
import host.Microphone;
import media.MediaUtils;
import media.PrefsStore;
import recorder.DefaultStorageProvider;
import recorder.Recorder;

/** Recording a voice from the home screen, as a user does: the engine is Android's MediaRecorder. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordActivityTest {

    private static final String MIC = "android.permission.RECORD_AUDIO";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder engine = VoiceChangerApplication.getRecorderModule().getEngine();
    private VoiceRecordActivity screen;
    private Intent service;
    private boolean pulsing;

    @Before
    public void setUp() throws Exception {
        HostStandIns.install(app);
        // process-wide singletons: made again for this test's application
        ReflectionHelpers.setStaticField(DefaultStorageProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
    }

    @After
    public void forgetTheSaveFolder() {
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
    }

    @After
    public void stopARecordingLeftRunning() {
        engine.release(); // its microphone would go on listening into the next test
    }

    /** Home, the record entry, the microphone granted (asked the first time): the recording screen opens. */
    private void openFromHome() {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        boolean ask = app.checkSelfPermission(MIC) != PackageManager.PERMISSION_GRANTED;
        home.findViewById(R.id.entry_record).performClick();
        if (ask) {
            assertEquals(MIC, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app).grantPermissions(MIC);
            home.onRequestPermissionsResult(33, new String[]{MIC}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(VoiceRecordActivity.class.getName(), opened.getComponent().getClassName());
        screen = Robolectric.buildActivity(VoiceRecordActivity.class, opened).setup().get();
        idle(0);
    }

    /** Taps record; the service the screen starts runs as the system would run it. */
    private RecordingService tapRecord() {
        screen.findViewById(R.id.record_button).performClick();
        // the pulses animate without end, and the host's looper never idles past such an animation
        pulsing = screen.findViewById(R.id.pulse_left).getAnimation() != null && screen.findViewById(R.id.pulse_right).getAnimation() != null;
        screen.findViewById(R.id.pulse_left).clearAnimation();
        screen.findViewById(R.id.pulse_right).clearAnimation();
        do { // past the services the app started before
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(RecordingService.class.getName()));
        RecordingService running = Robolectric.buildService(RecordingService.class, service).create().get();
        running.onStartCommand(service, 0, 1);
        return running;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String path() {
        return service.getStringExtra("EXTRAS_KEY_RECORD_PATH");
    }

    @Test
    public void tappingRecordRecordsIntoANewFileInTheForeground() {
        openFromHome();
        RecordingService running = tapRecord();

        File file = new File(path());
        assertTrue(file.isFile());
        assertEquals(new File(MediaUtils.getStorageDir(app), "MyVoiceChanger"), file.getParentFile());
        assertTrue(file.getName().matches("recorded_\\d{4}(_\\d\\d){5}_128kbps\\.m4a"));
        assertEquals("ACTION_START_RECORDING_SERVICE", service.getAction());
        assertNotNull(shadowOf(running).getLastForegroundNotification());
        assertTrue(engine.isRecording());
        assertEquals(file, engine.getOutputFile());
        assertTrue(pulsing);
        idle(2100);
        assertEquals("00:02", text(R.id.timer_text));
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void tappingAgainStopsSavesAndRevealsContinue() {
        openFromHome();
        tapRecord();
        idle(1500);
        View record = screen.findViewById(R.id.record_button);
        record.performClick();

        assertFalse(engine.isRecording());
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Recording stopped", text(R.id.status_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saving_text).getVisibility());
        assertFalse(record.isEnabled());
        idle(1000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.continue_button).getVisibility());
        idle(800);
        assertEquals(View.GONE, screen.findViewById(R.id.saving_text).getVisibility());
        assertTrue(record.isEnabled());
        assertEquals("00:01", text(R.id.timer_text));
    }

    @Test
    public void continueOpensTheEffectsScreenWithWhatTheMicrophoneHeard() throws Exception {
        File first = null;
        for (int take = 0; take < 2; take++) {
            Microphone.feedTone(440, 2000);
            openFromHome();
            tapRecord();
            assertTrue(Microphone.awaitHeard(10_000));
            idle(2000);
            screen.findViewById(R.id.record_button).performClick();
            idle(2000);
            screen.findViewById(R.id.continue_button).performClick();

            Intent effects = null;
            for (int i = 0; i < 50 && (effects == null || effects.getComponent() == null); i++) {
                Thread.sleep(20); // the ad gate answers on its own thread; past the permission requests
                idle(20); // a frame: the effects screen's frames wait for the clock
                effects = shadowOf(screen).getNextStartedActivity();
            }
            assertEquals(MainActivity.class.getName(), effects.getComponent().getClassName());
            File file = new File(effects.getStringExtra("SELECTED_AUDIO"));
            assertEquals(path(), file.getPath());
            assertFalse(file.equals(first));
            first = file;
            assertEquals("aac,44100,1", new String(run("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_name,sample_rate,channels", "-of", "csv=p=0", path())).trim());
            assertEquals(2000, MediaDurations.ofFile(file), 100);
            assertEquals(440, Songs.hertz(file), 10);
            assertTrue(effects.getBooleanExtra("FROM_AUDIO_RECORDING", false));
            assertEquals(MediaDurations.ofFile(file), effects.getLongExtra("RECORDED_MILLIS", 0));
            assertTrue(screen.isFinishing());

            ShadowChoreographer.setPaused(true); // frames only as the clock moves: the disc spins without end
            Robolectric.buildActivity(MainActivity.class, effects).setup();
            MusicService music = ((VoiceChangerApplication) app).getMusicService();
            for (int i = 0; i < 300 && !music.isPlaying(); i++) {
                Thread.sleep(20);
                idle(20);
            }
            assertTrue(music.isPlaying());
            assertTrue(music.getInputPath().endsWith("/" + file.getName().replace(".m4a", ".wav"))); // the recording, as WAV
        }
    }

    private static byte[] run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).start();
        byte[] out = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return out;
    }

    @Test
    public void theMaximumDurationStopsTheRecordingByItself() {
        openFromHome();
        tapRecord();
        idle(VoiceChangerApplication.getRecorderModule().getMaxDuration() - 100);
        assertTrue(engine.isRecording());
        idle(100);

        assertFalse(engine.isRecording());
        assertEquals("10:00", text(R.id.timer_text));
        assertEquals("Recording stopped", text(R.id.status_text));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void tooLittleSpaceRefusesToStartWithAMessage() {
        openFromHome();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // no free bytes there
        RecordingService running = tapRecord();

        assertEquals("Not enough free space to record", ShadowToast.getTextOfLatestToast());
        assertFalse(engine.isRecording());
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertNull(shadowOf(running).getLastForegroundNotification());
    }

    @Test
    public void aBannerShowsWhileTheScreenIsOpenAndNotAfterItCloses() {
        MyApplication.getAppOpenManager().setAdsEnabled(true);
        ActivityController<VoiceRecordActivity> closing = Robolectric.buildActivity(VoiceRecordActivity.class).setup();
        idle(0); // the banner's load, answered no fill
        AdView banner = closing.get().adView;
        AdListener listener = ReflectionHelpers.getField(banner, "adListener"); // a fill, as the SDK answers one
        listener.onAdLoaded();
        assertEquals(banner, closing.get().adContainer.getChildAt(0));
        assertEquals(View.VISIBLE, banner.getVisibility());

        closing.pause().stop().destroy();
        listener.onAdLoaded(); // a load that completes after the user left
        assertEquals(0, closing.get().adContainer.getChildCount());
    }

    @Test
    public void aSaveFolderFromThePreferencesTakesTheRecording() {
        File folder = new File(app.getFilesDir(), "saved");
        folder.mkdirs();
        PrefsStore.getInstance().put("LocalSaveFile", folder.getPath() + "/");
        openFromHome();
        tapRecord();

        assertEquals(folder, new File(path()).getParentFile());
        assertTrue(new File(path()).getName().matches("recorded_\\d{4}(_\\d\\d){5}_128kbps\\.m4a"));
    }
}
