/*
 * Tests the MP3 recorder screen and RecordService together under Robolectric, feeding sound
 * through Microphone and checking saved files by length and pitch. Robolectric does not run
 * started services, so runStartedServices builds one RecordService from the first queued intent
 * and hands it every queued command with a rising startId; tests call it after each tap or
 * lifecycle step that sends one. The record loop runs on its own thread, so awaitSaved polls with
 * real sleeps until the service stops itself, while idle moves the main looper's clock for timers
 * and UI updates. PrefsStore's instance and the screen's static handler are reset before each test
 * so no state carries over.
 */
package com.soltara.voicechanger.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltara.voicechanger.activity.MainActivity;
import com.velradex.funny.voice.changer.FirstActivity;
import com.velradex.funny.voice.changer.R;
import com.velradex.funny.voice.changer.VoiceRecordingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import app.storage.Songs;
import host.HostStandIns;
import host.MediaDurations;
import host.Microphone;
import media.MediaUtils;
import media.PrefsStore;

/** The MP3 recording screen from the home screen, with RecordService behind it, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {

    private static final String MIC = "android.permission.RECORD_AUDIO";
    /** What the app asks for at its start on this Android (SDK 35). */
    private static final String[] ASKED = {"android.permission.POST_NOTIFICATIONS", "android.permission.READ_MEDIA_AUDIO", MIC};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where recordings land unless LocalSaveFile names another folder; tests count its files to
     * count takes.
     */
    private File folder;
    /**
     * One service for every command; set back to null so runStartedServices builds a fresh one, as
     * for a second take.
     */
    private RecordService service;
    /**
     * Rises with every delivered command, so each call gets a new id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        HostStandIns.install(app);
        folder = new File(MediaUtils.getStorageDir(app), "MyVoiceChanger");
        // PrefsStore keeps a static instance; clearing it drops values put by earlier tests, such
        // as LIMITED_TIME, Format or LocalSaveFile.
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
        VoiceRecordingActivity.recordHandler = null;
    }

    /** Home screen, the MP3 recorder's entry, the screen it opens. */
    private ActivityController<VoiceRecordingActivity> open(String... granted) {
        // Granted before the home screen is built, since it asks for permissions as it starts.
        shadowOf(app).grantPermissions(granted);
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Runs the start-up work the home screen posted, including its permission request.
        idle(0);
        // Drains every activity the home screen started, so the next one read after the click is
        // the recorder.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the start's own permission request
        }
        home.findViewById(R.id.entry_record_mp3).performClick();
        Intent screen = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(VoiceRecordingActivity.class, screen).setup();
    }

    /** The host runs what was started: the commands go to one RecordService. */
    private void runStartedServices() {
        // Pulls queued intents until none remain, so all commands sent in one step are handled in
        // order.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(RecordService.class, intent).create().get();
            }
            // create runs only for the first intent of a service; every intent, the first
            // included, then goes to onStartCommand.
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    private void idle(long millis) {
        // Moves the main looper's clock by millis and runs what falls due; idle(0) runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Until the record loop has written the file and the service stopped itself. */
    private void awaitSaved() throws InterruptedException {
        // Up to 100 sleeps of 100 ms, about 10 s, in real time, since the record loop runs off the
        // main thread.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Runs the UI updates posted on the stop before the screen is checked.
        idle(0);
    }

    private String text(VoiceRecordingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private VoiceRecordingActivity recordTone(long millis, String... granted) throws Exception {
        // The tone is queued before recording starts, so the take captures it.
        Microphone.feedTone(440, millis);
        VoiceRecordingActivity screen = open(granted).get();
        screen.findViewById(R.id.iv_record).performClick();
        runStartedServices();
        return screen;
    }

    @Test
    public void recordsStopsAndOpensTheEffectsScreenWithTheFile() throws Exception {
        // Records a 2000 ms, 440 Hz tone with every permission the app asks for at start.
        VoiceRecordingActivity screen = recordTone(2000, ASKED);
        assertNotNull(screen.findViewById(R.id.reel1_iv).getAnimation());
        assertEquals("Stop recording", text(screen, R.id.record_text_view));
        assertTrue(Microphone.awaitHeard(10_000));
        assertTrue(service.running);
        // After 2000 ms of looper time the label reads 00:02, two spaces, then the size in Kb with
        // two decimals.
        idle(2000);
        assertTrue(text(screen, R.id.tv_time), text(screen, R.id.tv_time).matches("00:02  \\d+\\.\\d\\d Kb"));
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.popup_adPlaceHolder)).getChildCount());

        // tapping again stops: the MP3 holds the fed tone, the done button is revealed
        screen.findViewById(R.id.iv_record).performClick();
        runStartedServices();
        awaitSaved();
        assertNull(screen.findViewById(R.id.reel1_iv).getAnimation());
        assertEquals("Record", text(screen, R.id.record_text_view));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name is recorded_, four digits and five two-digit groups, then the bitrate 320 and
        // the mp3 ending.
        assertTrue(saved[0].getName().matches("recorded_\\d{4}(_\\d\\d){5}_320kbs\\.mp3"));
        // The file lasts the fed 2000 ms, within 150.
        assertEquals(2000, MediaDurations.ofFile(saved[0]), 150);
        idle(2000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_done_record).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.saving_text_view).getVisibility());

        // done: past the record ad gate (no ad) to the effects screen, with the file
        screen.findViewById(R.id.iv_done_record).performClick();
        Intent next = null;
        // The ad gate may start the next screen later, so this polls up to 50 times, sleeping 20
        // ms and running the looper each time.
        for (int i = 0; i < 50 && (next = shadowOf(screen).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved[0].getPath(), next.getStringExtra("SELECTED_AUDIO"));
        assertTrue(next.getBooleanExtra("FROM_AUDIO_RECORDING", false));
        // The saved audio keeps the fed pitch: 440 Hz within 15.
        assertEquals(440, Songs.hertz(saved[0]), 15);

        // a second take, by a new service as the system starts one, gives a second file
        service = null;
        Microphone.feedTone(440, 1000);
        screen.findViewById(R.id.iv_record).performClick();
        runStartedServices();
        assertTrue(Microphone.awaitHeard(10_000));
        screen.findViewById(R.id.iv_record).performClick();
        runStartedServices();
        awaitSaved();
        assertEquals(2, folder.listFiles().length);
        // The new service's filePath names the second file, whose length matches the 1000 ms tone.
        assertEquals(1000, MediaDurations.ofFile(new File(service.filePath)), 150);
    }

    @Test
    public void leavingTheScreenStopsTheRecording() throws Exception {
        ActivityController<VoiceRecordingActivity> screen = open(ASKED);
        Microphone.feedTone(440, 1000);
        screen.get().findViewById(R.id.iv_record).performClick();
        runStartedServices();
        assertTrue(Microphone.awaitHeard(10_000));
        // Pausing the screen sends a stop command, which runStartedServices delivers; the saved
        // file still holds the whole 1000 ms tone.
        screen.pause();
        runStartedServices();
        awaitSaved();
        assertEquals(1000, MediaDurations.ofFile(folder.listFiles()[0]), 150);
    }

    @Test
    public void aSetTimeLimitStopsTheRecordingByItself() throws Exception {
        PrefsStore.getInstance().put("LIMITED_TIME", 1); // minutes
        VoiceRecordingActivity screen = recordTone(500, ASKED);
        assertTrue(Microphone.awaitHeard(10_000));
        // Only 500 ms of tone is fed, yet at 59 000 ms of looper time the service still runs; one
        // more second reaches the one-minute limit, the service stops itself and the label reads
        // 01:00.
        idle(59_000);
        runStartedServices();
        assertTrue(service.running);
        idle(1000);
        runStartedServices();
        awaitSaved();
        assertTrue(text(screen, R.id.tv_time).startsWith("01:00"));
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void withoutTheMicrophoneTheServiceIgnoresTheCommand() throws Exception {
        // The microphone permission is withheld, so Start must neither begin recording nor post a
        // foreground notification.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        service = Robolectric.buildService(RecordService.class).create().get();
        service.onStartCommand(new Intent("Start"), 0, 1);
        assertFalse(service.running);
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void theFileNameCarriesDateBitrateAndFormat() throws Exception {
        service = Robolectric.buildService(RecordService.class).create().get();
        // First the default folder with bitrate 320; then a LocalSaveFile value replaces the
        // folder part of the path.
        service.generateFilePath();
        assertTrue(service.filePath, service.filePath.matches(
                folder.getPath() + "/recorded_\\d{4}(_\\d\\d){5}_320kbs\\.mp3"));
        PrefsStore.getInstance().put("LocalSaveFile", "/chosen/");
        service.generateFilePath();
        assertTrue(service.filePath, service.filePath.matches("/chosen/recorded_.*_320kbs\\.mp3"));
    }

    @Test
    public void aTakenNameMovesOnASecond() throws Exception {
        service = Robolectric.buildService(RecordService.class).create().get();
        service.generateFilePath();
        File taken = new File(service.filePath);
        folder.mkdirs();
        assertTrue(taken.createNewFile());
        // as the record thread names it; a name that never frees would hold it
        Thread naming = new Thread(service::generateFilePath);
        naming.start();
        naming.join(5000);
        assertFalse(naming.isAlive());
        assertFalse(service.filePath, new File(service.filePath).exists());
    }

    @Test
    public void aStopWhileIdleOrAfterATakeLeavesTheNextStartRecording() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        folder.mkdirs();
        service = Robolectric.buildService(RecordService.class).create().get();
        // A Stop before any Start must leave the service able to record; each take then adds one
        // file.
        service.onStartCommand(new Intent("Stop"), 0, ++startId);
        for (int take = 1; take <= 2; take++) {
            Microphone.feedTone(440, 300);
            service.onStartCommand(new Intent("Start"), 0, ++startId);
            assertTrue(Microphone.awaitHeard(10_000));
            service.onStartCommand(new Intent("Stop"), 0, ++startId);
            // A take counts as ended once the service leaves the foreground; the folder then holds
            // one file per take.
            Songs.await(() -> shadowOf(service).isForegroundStopped());
            assertEquals(take, folder.listFiles().length);
        }
    }

    @Test
    public void theStoredFormatAndBitratePickTheFile() throws Exception {
        // Groups of four: the Format value, the bitrate key, its stored value and the expected
        // file ending. A stored 0 for M4A gives _128kbs.m4a; a stored 192 for MP3 gives
        // _192kbs.mp3.
        String[] stored = {".m4a", "FormatM4A", "0", "_128kbs.m4a", "", "FormatMP3", "192", "_192kbs.mp3"};
        shadowOf(app).grantPermissions(ASKED);
        folder.mkdirs(); // as the screen does
        for (int i = 0; i < stored.length; i += 4) {
            PrefsStore.getInstance().put("Format", stored[i]);
            PrefsStore.getInstance().put(stored[i + 1], Integer.parseInt(stored[i + 2]));
            Microphone.feedTone(440, 300);
            service = Robolectric.buildService(RecordService.class).create().get();
            // Each round uses a fresh service and its own take, checked by ending and by length
            // against the 300 ms tone.
            service.onStartCommand(new Intent("Start"), 0, 1);
            assertTrue(Microphone.awaitHeard(10_000));
            service.onStartCommand(new Intent("Stop"), 0, 2);
            awaitSaved();
            assertTrue(service.filePath, service.filePath.endsWith(stored[i + 3]));
            assertEquals(300, MediaDurations.ofFile(new File(service.filePath)), 100);
        }
    }

    @Test
    public void theSizeShowsInKbUnder1000KbThenInMb() throws Exception {
        service = Robolectric.buildService(RecordService.class).create().get();
        File file = new File(folder, "size.mp3");
        folder.mkdirs();
        // Sizes around the switch: 512 / 1024 = 0.50 Kb; 1023999 / 1024 = 999.999 Kb, still under
        // 1000 so shown in Kb but rounded to 1000.00; 1024000 bytes is exactly 1000 Kb, so Mb:
        // 1000 / 1024 = 0.98; 1536000 bytes is 1500 Kb, 1.46 Mb.
        long[] bytes = {512, 1023999, 1024000, 1536000};
        String[] shown = {"0.50 Kb", "1000.00 Kb", "0.98 Mb", "1.46 Mb"};
        service.filePath = file.getPath();
        for (int i = 0; i < bytes.length; i++) {
            // Only the length matters: setLength grows or shrinks the same file, which is reused
            // for every size.
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.setLength(bytes[i]);
            }
            service.updateFileSize();
            assertEquals(shown[i], service.sizeText);
        }
    }
}
