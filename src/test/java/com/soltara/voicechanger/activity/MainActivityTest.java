/*
 * Starts MainActivity under Robolectric in both ways it is launched: from a recording, with a path
 * and its length, or from a picker, with a song list. It checks the effect tiles, the custom pitch
 * and tempo dialog, the looping overlay sounds, saving to MediaStore and the WAV conversion cache.
 * Frames are paused, so every helper moves the main looper's clock itself: frame advances 20 ms,
 * await repeats frames with real sleeps until a value appears, and tile scrolls a tile into view
 * before reaching its holder.
 */
package com.soltara.voicechanger.activity;

import static android.os.Looper.getMainLooper;
import static app.storage.Songs.ffmpeg;
import static app.storage.Songs.hertz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltara.voicechanger.application.VoiceChangerApplication;
import com.soltara.voicechanger.media.Media;
import com.soltara.voicechanger.model.Song;
import com.soltara.voicechanger.service.MusicService;
import com.velradex.funny.voice.changer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import host.HostStandIns;
import host.MediaDurations;
import media.MediaUtils;
import media.PrefsStore;

/** The effects screen, started as a recorder or a picker starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File voice;
    private String store;

    @Before
    public void setUp() throws Exception {
        HostStandIns.install(app);
        ShadowChoreographer.setPaused(true); // frames only as the test moves the clock: the disc spins without end
        store = MediaUtils.getStorageDir(app) + "/MyVoiceChanger/";
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null); // kept from an earlier test
        shadowOf(getMainLooper()).idle(); // the application binds the music service
        // The recorded voice is a 2 s, 440 Hz sine that ffmpeg encodes into the cache folder.
        voice = new File(app.getCacheDir(), "rec/voice.m4a");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=2", voice.getPath());
    }

    /** One frame: the spinning disc's layouts hold the queue between frames. */
    private static void frame() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Returns the first value that is neither null nor FALSE, trying up to 300 times with 20 ms of
     * looper time and 50 ms of real sleep each; the final return only satisfies the compiler,
     * since fail throws.
     */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            frame();
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        fail("timed out");
        return null;
    }

    private MusicService service() {
        return ((VoiceChangerApplication) app).getMusicService();
    }

    private MainActivity start(Intent extras) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, extras).setup().get();
        await(() -> service().isPlaying());
        for (int i = 0; i < 10; i++) frame(); // the song bar takes the song's length
        return activity;
    }

    private MainActivity recorder() throws InterruptedException {
        // RECORDED_MILLIS matches the 2000 ms voice file.
        return start(new Intent().putExtra("SELECTED_AUDIO", voice.getPath())
                .putExtra("FROM_AUDIO_RECORDING", true).putExtra("RECORDED_MILLIS", 2000L));
    }

    /**
     * Unlike start, this does not wait for playback, so it also serves inputs that never play.
     */
    private static MainActivity picker(String path) {
        ArrayList<Song> songs = new ArrayList<>(List.of(new Song("Song", "Artist", 1, path)));
        return Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("SELECTED_SONG_LIST", songs).putExtra("FROM_AUDIO_RECORDING", false)).setup().get();
    }

    private static RecyclerView.ViewHolder tile(MainActivity activity, int index) {
        RecyclerView grid = activity.findViewById(R.id.rv_effects);
        grid.scrollToPosition(index);
        // The frame lays the grid out after the scroll; without it the holder could still be null.
        frame();
        return grid.findViewHolderForAdapterPosition(index);
    }

    private static void tap(MainActivity activity, int index) {
        tile(activity, index).itemView.performClick();
        frame();
    }

    /** The drawable the tile's row shows. */
    private static int state(MainActivity activity, int index) {
        return shadowOf(tile(activity, index).itemView.findViewById(R.id.row_item_layout).getBackground()).getCreatedFromResId();
    }

    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // The listener is called by hand, because setProgress alone does not apply a custom-dialog
        // value, as changesTheVoice shows.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        frame();
    }

    private static MediaPlayer overlay(MainActivity activity) {
        // Reads the private mediaPlayer field of the fragment in main_container by reflection.
        return ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.main_container), "mediaPlayer");
    }

    private File saved(Media media) {
        // The Media's artist carries a content URI, and its DATA column gives the saved file's
        // path.
        try (Cursor row = app.getContentResolver().query(Uri.parse(media.getArtist()),
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            return new File(row.getString(0));
        }
    }

    private Media saveAndShare(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.iv_player_save).performClick();
        // Saving ends by starting ShareActivity, whose media_object extra describes the file.
        Intent share = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("com.velradex.funny.voice.changer.ShareActivity", share.getComponent().getClassName());
        return share.getParcelableExtra("media_object");
    }

    private void playsTheSong(MainActivity activity) {
        activity.findViewById(R.id.iv_play).performClick();
        assertTrue(service().isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) activity.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
        assertEquals("Song", ((TextView) activity.findViewById(R.id.tv_song_title)).getText().toString());
        assertEquals("Artist", ((TextView) activity.findViewById(R.id.tv_song_artist)).getText().toString());
    }

    @Test
    public void changesTheVoice() throws Exception {
        MainActivity activity = recorder();
        MusicService service = service();
        // The m4a was converted to a WAV named after its stem, and the bundled sounds were
        // converted ahead of use.
        assertEquals(store + "ss/voice.wav", service.getInputPath());
        assertTrue(new File(store + "convertedSounds/baby cry.wav").isFile());
        assertEquals("voice.m4a", ((TextView) activity.findViewById(R.id.tv_song_title)).getText().toString());
        // Play toggles: the first click pauses the playing voice, and the second resumes it.
        activity.findViewById(R.id.iv_play).performClick();
        assertFalse(service.isPlaying());
        activity.findViewById(R.id.iv_play).performClick();
        assertTrue(service.isPlaying());
        release(activity.findViewById(R.id.pb_song_progress), 1500);
        // 1500 ms on the bar is 1,500,000 µs in the player, which is 1500 again after dividing by
        // 1000.
        assertEquals(1500, service.player.getPosition() / 1000);

        // Custom: the bars apply on release
        tap(activity, 26);
        Dialog custom = ShadowDialog.getLatestDialog();
        assertTrue(custom.isShowing());
        SeekBar pitch = custom.findViewById(R.id.pb_pitch);
        pitch.setProgress(17);
        assertEquals(0f, service.getPitch(), 0);
        release(pitch, 17);
        release(custom.findViewById(R.id.pb_tampo), 100);
        // Pitch slider 17 is 17 − 12 = +5 semitones, and tempo slider 100 is 100 + 25 = 125 %,
        // that is, speed 1.25.
        assertEquals(5f, service.getPitch(), 0);
        assertEquals(1.25f, service.getSpeed(), 0);
        assertEquals("Pitch: +5.0", ((TextView) custom.findViewById(R.id.tv_pitch)).getText().toString());
        assertEquals("Tempo: 125%", ((TextView) custom.findViewById(R.id.tv_tampo)).getText().toString());
        custom.dismiss();

        // a bundled sound loops over the voice
        tap(activity, 11);
        MediaPlayer loop = overlay(activity);
        assertTrue(loop.isPlaying() && loop.isLooping());
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(new File(store + "convertedSounds/baby cry.wav"))),
                shadowOf(loop).getDataSource());
        // After the click, the voice and the loop play together.
        activity.findViewById(R.id.iv_play).performClick();
        assertTrue(service.isPlaying() && loop.isPlaying());
    }

    @Test
    public void savesTheVoiceAndTheMixIntoTheMediaStore() throws Exception {
        MainActivity activity = start(new Intent().putExtra("SELECTED_SONG_LIST",
                new ArrayList<>(List.of(new Song("Song", "Artist", 1, voice.getPath())))));
        tap(activity, 7); // Chipmunk: +12 semitones at 178 %
        activity.findViewById(R.id.iv_play).performClick(); // paused, then saved
        Media media = saveAndShare(activity);
        File mp3 = saved(media);
        // The mp3 lands in the public Music folder's MyVoiceChanger subfolder, under the title
        // that Media reports.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MyVoiceChanger/" + media.getTitle()), mp3);
        // At 178 % speed the 2000 ms voice lasts 2000 / 1.78 ≈ 1124 ms, give or take 60.
        assertEquals(2000 / 1.78, MediaDurations.ofFile(mp3), 60);
        // +12 semitones doubles the 440 Hz tone to 880, within 15.
        assertEquals(880, hertz(mp3), 15);

        // back from sharing, Play plays the song again, and Save saves it again while it plays
        playsTheSong(activity);
        File again = saved(saveAndShare(activity));
        // The second save makes a new file beside the first rather than overwriting it.
        assertTrue(again.isFile() && !again.equals(mp3));
        playsTheSong(activity);

        tap(activity, 10); // the ambulance loop, mixed over the voice as it is
        File mix = saved(saveAndShare(activity));
        // The mix keeps the voice's full 2000 ms, give or take 100, gets a soundAudio name, and
        // leaves no copy in the store folder.
        assertEquals(2000, MediaDurations.ofFile(mix), 100);
        assertTrue(mix.getName().matches("soundAudio\\d+\\.mp3"));
        assertFalse(new File(store + mix.getName()).exists());
    }

    @Test
    public void presetTable() throws Exception {
        MainActivity activity = recorder();
        tap(activity, 26);
        // The custom dialog's labels keep updating after dismiss, so each preset's text is read
        // from it.
        Dialog labels = ShadowDialog.getLatestDialog();
        labels.dismiss();
        // These cover tiles 0 to 9 in order; for example, tile 3 is +3 semitones at 175 % and tile
        // 9 is −12 at 100 %.
        float[] pitches = {0, 8, -3, 3, -7, 0, 0, 12, 2, -12};
        int[] tempos = {100, 100, 100, 175, 99, 75, 150, 178, 100, 100};
        for (int i = 0; i < 10; i++) {
            tap(activity, i);
            assertEquals(pitches[i], service().getPitch(), 0);
            assertEquals(tempos[i] / 100f, service().getSpeed(), 1e-6);
            // The label adds + for zero and above, so −3 shows as Pitch: -3.0 and 0 as Pitch:
            // +0.0.
            assertEquals("Pitch: " + (pitches[i] >= 0 ? "+" : "") + pitches[i], ((TextView) labels.findViewById(R.id.tv_pitch)).getText().toString());
            assertEquals("Tempo: " + tempos[i] + "%", ((TextView) labels.findViewById(R.id.tv_tampo)).getText().toString());
        }
    }

    @Test
    public void overlayWrapsAroundTheSongPosition() throws Exception {
        MainActivity activity = recorder();
        tap(activity, 10); // 0.5 s
        activity.findViewById(R.id.iv_play).performClick();
        release(activity.findViewById(R.id.pb_song_progress), 1300);
        // The seek to 1300 ms puts the 500 ms loop at 1300 mod 500 = 300; 400 is below 500, so the
        // next seek leaves it at 400.
        assertEquals(300, overlay(activity).getCurrentPosition(), 20); // within a frame
        release(activity.findViewById(R.id.pb_song_progress), 400);
        assertEquals(400, overlay(activity).getCurrentPosition(), 20);
    }

    @Test
    public void outputPathFollowsTheSaveFolderSetting() throws Exception {
        File folder = new File(app.getCacheDir(), "mine");
        folder.mkdirs();
        // LocalSaveFile holds the save folder with a trailing slash, and saveAndShare then writes
        // into it.
        PrefsStore.getInstance().put("LocalSaveFile", folder.getPath() + "/");
        Media media = saveAndShare(recorder());
        // The name is four digits, then five underscore-separated pairs, then .mp3.
        assertTrue(media.getTitle().matches("\\d{4}(_\\d\\d){5}\\.mp3"));
        assertTrue(new File(folder, media.getTitle()).isFile());
    }

    @Test
    public void convertedWavIsNamedAfterTheInputStemAndReused() throws Exception {
        File song = new File(app.getCacheDir(), "music/my.song.mp3");
        ffmpeg("-i", voice.getPath(), song.getPath());
        picker(song.getPath());
        await(() -> service().isPlaying());
        // Only the last extension is dropped, so my.song.mp3 converts to my.song.wav.
        assertEquals(store + "ss/my.song.wav", service().getInputPath());
        assertEquals(2000, service().getDuration(), 60);

        // an existing WAV of that stem is played as it is
        ffmpeg("-f", "lavfi", "-i", "sine=duration=1", store + "ss/voice.wav");
        recorder();
        // The 1 s WAV written first is played instead of a conversion of the 2 s voice.
        assertEquals(1000, service().getDuration(), 60);

        File broken = new File(app.getCacheDir(), "music/broken.mp3");
        Files.writeString(broken.toPath(), "not audio");
        // processDialog is read from the fragment by reflection; it shows while the broken file is
        // being converted.
        Dialog processing = ReflectionHelpers.getField(picker(broken.getPath()).getSupportFragmentManager().findFragmentById(R.id.main_container), "processDialog");
        assertTrue(processing.isShowing());
        await(() -> !processing.isShowing()); // the failed conversion lets go of the screen

        MainActivity missing = picker(app.getCacheDir() + "/gone.mp3");
        // A path that does not exist shows a toast and finishes the activity.
        assertEquals("File not exist...! ", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void downloadableTilesTurnReadyOnceFetched() throws Exception {
        MainActivity activity = recorder();
        // Tile 16 starts as range_bg, before its sound is fetched.
        assertEquals(R.drawable.range_bg, state(activity, 16));
        HostStandIns.setOnline(app, false);
        tap(activity, 17);
        // While offline, tapping tile 17 only shows a toast.
        assertEquals("Please connect internet..", ShadowToast.getTextOfLatestToast());
        assertTrue(saveAndShare(activity).getTitle().matches("\\d{4}(_\\d\\d){5}\\.mp3")); // the voice alone: no sound to mix

        HostStandIns.setOnline(app, true);
        tap(activity, 16);
        await(() -> overlay(activity).isPlaying());
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(new File(store + "convertedSounds/siren.wav"))),
                shadowOf(overlay(activity)).getDataSource());
        // The sound played is the converted siren.wav, and no sounds folder is left behind.
        assertFalse(new File(store + "sounds").exists());
        tap(activity, 0);
        // After tile 0 is selected, fetched tile 16 shows playlist_item_bg, unfetched tile 17
        // stays range_bg, and tile 0 shows as selected.
        assertEquals(R.drawable.playlist_item_bg, state(activity, 16));
        assertEquals(R.drawable.range_bg, state(activity, 17));
        assertEquals(R.drawable.playlist_item_selected_bg, state(activity, 0));
    }
}
