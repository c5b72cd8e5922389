/*
 * Records on a background thread from start to stop. At stop it pipes the heard samples, 16-bit
 * and low byte first, into an ffmpeg process. It then registers the written file's duration with
 * the metadata retriever shadow.
 */
package host;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the device's MediaRecorder under Robolectric, the host, whose own takes the
 * settings but hears and writes nothing. From start() to stop() it hears the microphone through an
 * AudioRecord at the recorder's sampling rate and channel count (PCM 16), so it hears what
 * Microphone is fed; getMaxAmplitude gives the peak since the last call. stop() writes the output
 * path as AAC in MPEG-4 at the bitrate set, encoded by Debian's ffmpeg, and gives Robolectric's
 * MediaMetadataRetriever the written file's duration, read from it by Debian's ffprobe. A stop with
 * nothing heard fails with a RuntimeException, as on a device; release and reset stop listening
 * and write nothing. Registered for every test in src/test/resources/robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class MicrophoneRecorder extends ShadowMediaRecorder {

    private final AtomicInteger peak = new AtomicInteger();
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    private volatile boolean listening;
    private Thread listener;

    @Implementation
    @Override
    protected void start() {
        // Only AAC in MPEG-4 is accepted, so any other format or encoder fails here with
        // IllegalStateException, whereas a device MediaRecorder also records other pairs such as
        // AMR in 3GPP.
        if (getOutputFormat() != MediaRecorder.OutputFormat.MPEG_4 || getAudioEncoder() != MediaRecorder.AudioEncoder.AAC) {
            throw new IllegalStateException("this recorder writes AAC in MPEG-4 only");
        }
        super.start();
        int channels = getAudioChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int size = AudioRecord.getMinBufferSize(getAudioSamplingRate(), channels, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord microphone = new AudioRecord(getAudioSource(), getAudioSamplingRate(), channels,
                AudioFormat.ENCODING_PCM_16BIT, size * 2);
        microphone.startRecording();
        heard.reset();
        peak.set(0);
        listening = true;
        listener = new Thread(() -> {
            short[] buffer = new short[size / 2];
            while (listening) {
                int count = microphone.read(buffer, 0, buffer.length);
                for (int i = 0; i < count; i++) {
                    heard.write(buffer[i]);
                    heard.write(buffer[i] >> 8);
                    peak.accumulateAndGet(Math.abs(buffer[i]), Math::max);
                }
            }
            microphone.stop();
            microphone.release();
        });
        listener.start();
    }

    @Implementation
    protected int getMaxAmplitude() {
        return peak.getAndSet(0);
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        stopListening();
        if (heard.size() == 0) {
            throw new RuntimeException("stop failed: nothing was heard");
        }
        File out = new File(getOutputPath());
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "s16le",
                    "-ar", String.valueOf(getAudioSamplingRate()), "-ac", String.valueOf(getAudioChannels()),
                    "-i", "-", "-c:a", "aac", "-b:a", String.valueOf(getAudioEncodingBitRate()), "-f", "mp4", out.getPath())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            try (OutputStream in = ffmpeg.getOutputStream()) {
                heard.writeTo(in);
            }
            if (ffmpeg.waitFor() != 0) {
                throw new IOException("ffmpeg could not write " + out);
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("stop failed", e);
        }
        ShadowMediaMetadataRetriever.addMetadata(out.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(MediaDurations.ofFile(out)));
    }

    @Implementation
    @Override
    protected void reset() {
        stopListening();
        super.reset();
    }

    @Implementation
    @Override
    protected void release() {
        stopListening();
        super.release();
    }

    private void stopListening() {
        if (listener == null) {
            return;
        }
        listening = false;
        try {
            listener.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        listener = null;
    }
}
