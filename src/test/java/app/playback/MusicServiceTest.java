/*
 * Runs MusicService end to end under Robolectric. ServiceReadyHandler starts a song whose
 * converted WAV already exists; the test then toggles play and pause, seeks, changes pitch and
 * speed, lets the track finish, and drives the notification's PLAY and STOP actions. The fake
 * screen records each control call as a string, and broadcasts() drains the sent intents, so each
 * check sees only what was sent since the last one.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.soltara.voicechanger.application.VoiceChangerApplication;
import com.soltara.voicechanger.model.Song;
import com.soltara.voicechanger.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.HostStandIns;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import media.MediaUtils;

/** The playback service as the effects screen drives it, through ServiceReadyHandler. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> controls = new ArrayList<>();

    /**
     * Only restoreSettings, resetPlayer, onServiceMissing and setPlaying are recorded; the pitch
     * and tempo updates are ignored.
     */
    private final PlayerControls screen = new PlayerControls() {
        public void restoreSettings(List list, float pitch, float speed, float rate) { controls.add("restore " + pitch + " " + speed); }
        public void resetPlayer() { controls.add("reset"); }
        public void onServiceMissing() { controls.add("missing"); }
        public void updatePitch(float semitones, boolean reset) { }
        public void updateTempoPercent(float percent, boolean reset) { }
        public void setPlaying(boolean playing) { controls.add(playing ? "playing" : "paused"); }
    };

    /** A 2 s WAV (unsigned 8-bit mono, 22050 Hz, as the effects screen converts) at the song's ss path. */
    private static void writeWav(File file) throws Exception {
        // 22050 one-byte samples a second for 2 s makes 44100 data bytes; the RIFF size is 36 plus
        // that, covering the rest of the 44-byte header.
        int rate = 22050, bytes = rate * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The fmt chunk is 16 bytes: PCM format 1, one channel, the rate, a byte rate equal to the
        // rate (one byte per sample), block align 1 and 8 bits.
        header.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(bytes);
        file.getParentFile().mkdirs();
        byte[] wav = new byte[44 + bytes];
        System.arraycopy(header.array(), 0, wav, 0, 44);
        Files.write(file.toPath(), wav);
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    @Test
    public void playsPausesSeeksShiftsAndAnswersTheNotification() throws Exception {
        HostStandIns.install(app); // MediaPlayer gets the file's duration
        shadowOf(Looper.getMainLooper()).idle();
        MusicService service = ((VoiceChangerApplication) app).getMusicService();
        // The service plays the WAV under ss named after the song's stem, voice from voice.m4a, as
        // the input-path check confirms.
        String wav = MediaUtils.getStorageDir(app) + "/MyVoiceChanger/ss/voice.wav";
        writeWav(new File(wav));
        List<Song> songs = List.of(new Song("My voice", "<unknown>", 1, "/sdcard/rec/voice.m4a"));
        ServiceReadyHandler handler = new ServiceReadyHandler(screen, service, new PlaybackGateImpl(), null);

        handler.playList(songs, 0);
        assertTrue(service.isPlaying());
        assertEquals(wav, service.getInputPath());
        // 44100 bytes at 22050 bytes a second is 2000 ms.
        assertEquals(2000, service.getDuration());
        assertEquals("My voice", service.getTitle());
        assertEquals("My voice", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        // a tap brings the running effects screen back, not a second one
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(open.getComponent(), 0).launchMode);
        // Each play request for the song already loaded toggles it: first it pauses, then it plays
        // again.
        handler.handlePlayRequest(songs, 0, false);
        assertFalse(service.isPlaying());
        handler.handlePlayRequest(songs, 0, false);
        assertTrue(service.isPlaying());
        assertEquals(List.of("playing", "paused", "playing"), controls);
        // Start, pause and resume each broadcast ui_play_song once.
        assertEquals(List.of("ui_play_song", "ui_play_song", "ui_play_song"), broadcasts());

        service.seekTo(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // The player's position is in microseconds, so 1500 ms reads as 1,500,000.
        assertEquals(1_500_000, service.player.getPosition());
        handler.setPitch(20); // slider 12 is no shift
        handler.setSpeed(100); // slider 75 is 1.0
        // Slider 20 is 20 − 12 = 8 semitones and slider 100 is 1.0 + (100 − 75)/100 = 1.25. The
        // restore call is the fourth record, after playing, paused and playing.
        handler.syncPlayback();
        assertEquals("restore 8.0 1.25", controls.get(3));

        // the track ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // From 1500 ms, the 500 ms left fit in the second just idled; at 1.25× they take 400 ms.
        assertFalse(service.isPlaying());
        // Completion clears started and sends stop_music, with no further ui_play_song.
        assertFalse(service.started);
        assertEquals(List.of("stop_music"), broadcasts());

        // the notification's PLAY toggles, its STOP stops
        handler.playList(songs, 0);
        service.onStartCommand(new Intent("PLAY"), 0, 1);
        assertFalse(service.isPlaying());
        service.onStartCommand(new Intent("PLAY"), 0, 2);
        assertTrue(service.isPlaying());
        service.onStartCommand(new Intent("STOP"), 0, 3);
        assertFalse(service.isPlaying() || service.started);
        assertNull(shadowOf(service).getLastForegroundNotification());
        // The restart and the two PLAY flips send ui_play_song three times before STOP sends
        // stop_music.
        assertEquals(List.of("ui_play_song", "ui_play_song", "ui_play_song", "stop_music"), broadcasts());
    }
}
