package host;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

/**
 * Stand-in for the device microphone under Robolectric, the host: Robolectric's AudioRecord reads
 * from the source set here (ShadowAudioRecord.setSourceProvider). After a feed, each AudioRecord
 * hears the fed sound from its first read, at its own sample rate and channel count, in real
 * time: a read returns when its samples would have been captured. Once the sound is over the
 * microphone hears nothing, and reads wait out their length and return 0. Files are decoded by
 * Debian's ffmpeg. Until a feed, from install() on, the microphone hears nothing. MediaRecorder
 * hears it too (MicrophoneRecorder).
 */
public final class Microphone {
    private static volatile CountDownLatch heard = new CountDownLatch(1);

    private Microphone() {
    }

    /** Until a feed the microphone hears nothing (Robolectric's own source fills each read at once). */
    static void install() {
        feed((rate, channels) -> new short[0]);
    }

    /** A sine tone of the given pitch and length at half of full scale. */
    public static void feedTone(double hz, long millis) {
        feed((rate, channels) -> {
            int frames = (int) (rate * millis / 1000);
            short[] pcm = new short[frames * channels];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) (16384 * Math.sin(2 * Math.PI * hz * (i / channels) / rate));
            }
            return pcm;
        });
    }

    /** Any audio file that ffmpeg decodes, e.g. a WAV. */
    public static void feedFile(File audio) {
        feed((rate, channels) -> decode(audio, rate, channels));
    }

    /** Waits until an AudioRecord has read the whole fed sound. */
    public static boolean awaitHeard(long timeoutMillis) throws InterruptedException {
        return heard.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private static void feed(BiFunction<Integer, Integer, short[]> sound) {
        CountDownLatch done = new CountDownLatch(1);
        heard = done;
        Map<AudioRecord, Source> sources = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r ->
                new Source(sound.apply(r.getSampleRate(), r.getChannelCount()),
                        r.getSampleRate() * r.getChannelCount(), done)));
    }

    private static short[] decode(File audio, int rate, int channels) {
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", audio.getAbsolutePath(),
                    "-f", "s16le", "-ac", String.valueOf(channels), "-ar", String.valueOf(rate), "-")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            byte[] bytes;
            try (InputStream in = ffmpeg.getInputStream()) {
                bytes = in.readAllBytes();
            }
            if (ffmpeg.waitFor() != 0) {
                throw new IOException("ffmpeg could not decode " + audio);
            }
            short[] pcm = new short[bytes.length / 2];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            }
            return pcm;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Source implements ShadowAudioRecord.AudioRecordSource {
        private final short[] pcm;
        private final int samplesPerSecond;
        private final CountDownLatch done;
        private long start;
        private int position;

        Source(short[] pcm, int samplesPerSecond, CountDownLatch done) {
            this.pcm = pcm;
            this.samplesPerSecond = samplesPerSecond;
            this.done = done;
        }

        @Override
        public synchronized int readInShortArray(short[] out, int offset, int size, boolean blocking) {
            if (start == 0) {
                // Time counts from the first read, whereas a device starts capturing at
                // startRecording, so a late first read here loses none of the sound.
                start = System.nanoTime();
            }
            int count = Math.min(size, pcm.length - position);
            long due = count > 0
                    ? start + (position + count) * 1_000_000_000L / samplesPerSecond
                    : System.nanoTime() + Math.min(100_000_000L, size * 1_000_000_000L / samplesPerSecond);
            long wait = due - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (count <= 0) {
                // A device's blocking read keeps returning full buffers of what the microphone
                // picks up, silence included, and never comes back with 0 the way this one does
                // once the sound ends.
                return 0;
            }
            System.arraycopy(pcm, position, out, offset, count);
            position += count;
            if (position == pcm.length) {
                done.countDown();
            }
            return count;
        }

        @Override
        public int readInByteArray(byte[] out, int offset, int size, boolean blocking) {
            short[] samples = new short[size / 2];
            int count = readInShortArray(samples, 0, samples.length, blocking);
            for (int i = 0; i < count; i++) {
                out[offset + 2 * i] = (byte) samples[i];
                out[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
            }
            return count * 2;
        }
    }
}
