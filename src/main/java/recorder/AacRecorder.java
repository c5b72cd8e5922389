/*
 * One recorder object moves through prepare, start, then stop or release. prepare builds a fresh
 * MediaRecorder and announces the file, start begins capture and a repeating tick, and stop
 * finalises the file and reports either a saved Recording or an error. Every failure releases the
 * MediaRecorder before the errors go out. The amplitude list is cleared on each start but kept
 * after stop, so a finished recording's levels stay readable.
 */
package recorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import error.RecorderError;

/**
 * The recording engine: the microphone through Android's MediaRecorder into an m4a file (AAC in
 * MPEG-4, the one format RecordingSettings writes), with the peak amplitude since the last tick
 * kept every TICK_MILLIS. It has no pause. Events go to the listener first, then to the callbacks,
 * on the main looper.
 */
public class AacRecorder implements Recorder {
    /**
     * The tick period in milliseconds; the controller also divides the maximum duration by it to
     * get the number of ticks.
     */
    static final long TICK_MILLIS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RecorderCallback> callbacks = new ArrayList<>();
    private final IntList amplitudes = new IntList();
    private RecordingListener listener;
    private MediaRecorder mediaRecorder;
    private File outputFile;
    private boolean recording;
    private long startedAt;
    private long elapsedMillis;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int amplitude = mediaRecorder.getMaxAmplitude();
            amplitudes.add(amplitude);
            long elapsed = getElapsedMillis();
            // The next tick is posted before the callbacks run. A callback that calls stop or
            // release, as the controller does at the limit, then removes that tick instead of
            // leaving one queued.
            handler.postDelayed(this, TICK_MILLIS);
            for (RecorderCallback callback : receivers()) {
                callback.onProgress(elapsed, amplitude);
            }
        }
    };

    /**
     * A fresh copy for every event, so callbacks can register or unregister while being notified
     * without breaking the loop.
     */
    private List<RecorderCallback> receivers() {
        List<RecorderCallback> receivers = new ArrayList<>(callbacks);
        if (listener != null) {
            receivers.add(0, listener);
        }
        return receivers;
    }

    /**
     * Releases before reporting, so a callback that answers the error by preparing again starts
     * from a clean state.
     */
    private void fail(String message, Exception cause) {
        release();
        for (RecorderCallback callback : receivers()) {
            callback.onError(new RecorderError(message, cause));
        }
    }

    @Override
    public void addCallback(RecorderCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(RecorderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    @Override
    public IntList getAmplitudes() {
        return amplitudes;
    }

    @Override
    public long getElapsedMillis() {
        // Live from uptimeMillis while recording; otherwise it is the value frozen at the last
        // stop, or 0 before the first.
        return recording ? SystemClock.uptimeMillis() - startedAt : elapsedMillis;
    }

    @Override
    public File getOutputFile() {
        return outputFile;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void prepare(String path, int channelCount, int sampleRate, int bitrate) {
        release();
        outputFile = new File(path);
        mediaRecorder = new MediaRecorder();
        try {
            // These setters must run in this order (source, format, encoder settings, file,
            // prepare), or MediaRecorder throws IllegalStateException, which the catch turns into
            // an error event.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioChannels(channelCount);
            mediaRecorder.setAudioSamplingRate(sampleRate);
            mediaRecorder.setAudioEncodingBitRate(bitrate);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
        } catch (IOException | RuntimeException e) {
            // On failure only onError goes out and mediaRecorder is null, so onFileCreated is
            // skipped and a later start returns at once.
            fail("The recorder could not be prepared", e);
            return;
        }
        for (RecorderCallback callback : receivers()) {
            callback.onFileCreated(outputFile);
        }
    }

    @Override
    public void start() {
        if (mediaRecorder == null || recording) {
            return;
        }
        try {
            mediaRecorder.start();
        } catch (RuntimeException e) {
            fail("The microphone could not be started", e);
            return;
        }
        // Cleared only after start succeeded, so a failed start keeps the previous recording's
        // amplitudes.
        amplitudes.clear();
        startedAt = SystemClock.uptimeMillis();
        recording = true;
        for (RecorderCallback callback : receivers()) {
            callback.onStart();
        }
        handler.postDelayed(tick, TICK_MILLIS);
    }

    /** Stops and saves the recording; a stop before any audio came in saves nothing. */
    @Override
    public void stop() {
        if (!recording) {
            return;
        }
        // Captured before release sets recording to false, because getElapsedMillis switches to
        // the frozen field at that point.
        elapsedMillis = getElapsedMillis();
        RecorderError error = null;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, as
            // when stop follows start at once; the file is then reported through onError.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            error = new RecorderError("No audio was recorded", e);
        }
        release();
        for (RecorderCallback callback : receivers()) {
            callback.onStop();
        }
        Recording saved = new Recording(outputFile.getPath(), elapsedMillis);
        for (RecorderCallback callback : receivers()) {
            if (error == null) {
                callback.onFileSaved(outputFile, saved);
            } else {
                callback.onError(error);
            }
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(tick);
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
