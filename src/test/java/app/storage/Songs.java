/*
 * Helpers for end-to-end tests. add generates a WAV with ffmpeg and registers it in MediaStore.
 * nextScreen and await poll the main looper against a real-time limit, idle steps the looper's own
 * clock, and hertz measures a file's pitch by decoding it with ffmpeg.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Audio.Media;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test songs: ffmpeg sine WAVs in the emulated storage's Music folder, in the MediaStore stand-in. */
public class Songs {

    /** A song at Music/path.wav, titled by the path's last part; its artist and album are both artist. */
    public static File add(String path, String artist, double seconds, long dateAdded) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), path + ".wav");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        ContentValues row = new ContentValues();
        row.put(Media.DATA, file.getPath());
        // The title is the file name without .wav, so a path of rock/solo gives solo.
        row.put(Media.TITLE, file.getName().replace(".wav", ""));
        row.put(Media.ARTIST, artist);
        row.put(Media.ALBUM, artist);
        row.put(Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** The next screen the activity starts, past permission requests; awaited, as gates may open it from another thread. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent[] next = {null};
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Runs the main looper until done: background tasks post their results to it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass checks done, idles the looper, then sleeps 10 ms; after 10 s of real time it
        // fails.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs what is due on the main looper for ms of its clock, a task at a time: a playing row's
     * indicator animates every frame, and each frame moves the clock 15 ms. */
    public static void idle(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A next-task time of 0 means nothing is queued, so the loop stops. Otherwise it runs
        // tasks one at a time while they fall within end; idle(100), for example, runs only tasks
        // due in the next 100 ms, including ones those tasks schedule.
        for (long end = SystemClock.uptimeMillis() + ms; main.getNextScheduledTaskTime().toMillis() > 0
                && main.getNextScheduledTaskTime().toMillis() <= end; ) {
            main.runOneTask();
        }
    }

    /** Runs Debian's ffmpeg, the last argument's folder made first; what it writes to its output. */
    public static byte[] ffmpeg(String... args) throws Exception {
        // -v error keeps ffmpeg quiet except for errors, and -y overwrites an existing output.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        // For the output -, the parent is the working directory, so nothing is created.
        new File(args[args.length - 1]).getAbsoluteFile().getParentFile().mkdirs();
        Process p = new ProcessBuilder(command).start();
        // Reading all of stdout before waitFor keeps a full pipe from stalling ffmpeg; a non-zero
        // exit fails the test.
        try (InputStream out = p.getInputStream()) {
            byte[] bytes = out.readAllBytes();
            assertEquals(0, p.waitFor());
            return bytes;
        }
    }

    /** The tone's pitch, from the rising zero crossings of the decoded sound; an encoder's
     * near-silent noise (a step of under 64) crosses no zero here. */
    public static int hertz(File audio) throws Exception {
        byte[] pcm = ffmpeg("-i", audio.getPath(), "-f", "s16le", "-ac", "1", "-ar", "44100", "-");
        int rises = 0;
        for (int i = 2; i + 1 < pcm.length; i += 2) {
            // Each sample is two little-endian bytes: the low byte is masked to 0..255, and the
            // high byte is shifted in and keeps its sign through the short cast.
            short before = (short) ((pcm[i - 1] << 8) | (pcm[i - 2] & 0xff)), after = (short) ((pcm[i + 1] << 8) | (pcm[i] & 0xff));
            if (before < 0 && after >= 0 && after - before >= 64) rises++;
        }
        // pcm.length / 2 samples at 44100 a second gives the duration, so rises per second is
        // rises × 44100 × 2 / length. A 2 s, 440 Hz tone is 176400 bytes with 880 rises, which
        // gives 440.
        return (int) (rises * 44100L * 2 / pcm.length);
    }
}
