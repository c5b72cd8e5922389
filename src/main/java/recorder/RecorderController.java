/*
 * Sits between the recording screen, the recording service and the engine. A recording takes two
 * steps in order: start(Context) checks space and sets startAsked, then the service's record(path)
 * uses up that flag and prepares and starts the engine. record then returns whether the engine is
 * recording, so the service can go foreground or stop. Engine events come back through the events
 * listener, which turns elapsed time into a percentage of maxDuration.
 */
package recorder;

import android.content.Context;
import android.content.Intent;

import com.soltara.voicechanger.application.VoiceChangerApplication;
import com.velradex.funny.voice.changer.R;
import com.velradex.funny.voice.changer.record.RecordingService;

import java.io.File;

import error.RecorderError;

/**
 * Drives the recording engine for a recording screen. start() checks that at least ten seconds
 * fit in storage; the recording service then hands over the file it records into (record), and
 * the engine starts as RecordingSettings says. The engine's events reach the screen's listener as
 * progress, the maximum duration, errors and the saved file; at the maximum duration the
 * recording stops by itself. A recording goes on while the screen is away: reset and release
 * leave a running engine alone.
 */
public class RecorderController {
    private final Recorder recorder;
    private RecorderListener listener;
    private Context context;
    private long maxDuration;
    /** start() passed the space check and the recording service has not yet handed over its file. */
    private boolean startAsked;

    /**
     * attach, bindContext and a nonzero setMaxDuration must come before the first engine event,
     * because these handlers dereference listener and context and divide by maxDuration.
     */
    private final RecordingListener events = new RecordingListener() {
        @Override
        public void onStart() {
            listener.onRecordingStarted();
            listener.onKeepScreenOn(true);
            // The second value is the number of ticks in the maximum duration; for example, 60000
            // ms over 100 ms ticks gives 600.
            listener.onMaxRecordInfo(maxDuration, (int) (maxDuration / AacRecorder.TICK_MILLIS));
        }

        @Override
        public void onStop() {
            listener.onKeepScreenOn(false);
            // The service is stopped on the engine's stop, so it leaves the foreground whether the
            // screen or the time limit ended the recording.
            context.stopService(new Intent(context, RecordingService.class));
            listener.onRecordingStopped();
        }

        @Override
        public void onProgress(long elapsed, int amplitude) {
            // Integer percentage with the multiply first: 4550 ms of 60000 ms gives 455000 / 60000
            // = 7.
            listener.onRecordProgress(elapsed, (int) (elapsed * 100 / maxDuration));
            if (elapsed >= maxDuration) {
                stop(false);
            }
        }

        @Override
        public void onError(RecorderError error) {
            listener.onRecordError(error.getMessage());
        }

        @Override
        public void onFileSaved(File file, Recording recording) {
            // The final progress uses the duration frozen at stop, which can pass 100 percent when
            // the limit ended the recording a tick late.
            listener.onRecordProgress(recording.getDurationMillis(), (int) (recording.getDurationMillis() * 100 / maxDuration));
            listener.onFileSaved(recording.getPath());
        }

        @Override
        public void onFileCreated(File file) {
            listener.onRecorderPrepared();
        }
    };

    public RecorderController(Recorder recorder) {
        this.recorder = recorder;
    }

    public void attach(RecorderListener listener) {
        this.listener = listener;
    }

    public void init() {
        recorder.setListener(events);
    }

    public void setMaxDuration(long millis) {
        maxDuration = millis;
    }

    /** The context the recording service is stopped with. */
    public void bindContext(Context context) {
        this.context = context;
    }

    public void reset() {
        if (free()) {
            listener.onRecorderReset();
        }
    }

    public void release() {
        if (free()) {
            listener.onRecorderReleased();
        }
    }

    /**
     * Returns false while the engine records, so reset and release then skip both the engine
     * release and their listener event.
     */
    private boolean free() {
        if (recorder.isRecording()) {
            return false;
        }
        recorder.release();
        return true;
    }

    /** Asks for a recording; with too little space it is refused with a message. */
    public void start(Context context) {
        RecordingSettings settings = VoiceChangerApplication.getConsentHelper().getRecordingSettings();
        // A refused start also clears any earlier request, so a stale request cannot let a later
        // service start record.
        startAsked = DefaultStorageProvider.getInstance(context, settings).hasRecordingSpace(context);
        if (!startAsked) {
            listener.onMessage(R.string.no_recording_space);
        }
    }

    /** The recording service's file: the engine records into it when start() asked for it. */
    public boolean record(String path) {
        // The flag is used up before preparing, so a repeated intent without a new start() does
        // not record again; a null path leaves the flag set.
        if (startAsked && path != null) {
            startAsked = false;
            RecordingSettings settings = VoiceChangerApplication.getConsentHelper().getRecordingSettings();
            recorder.prepare(path, settings.getChannelCount(), settings.getSampleRate(), settings.getBitrate());
            recorder.start();
        }
        return recorder.isRecording();
    }

    /** Stops and saves the recording. No caller throws a recording away: the screens pass false. */
    public void stop(boolean discard) {
        // Clearing the flag also cancels a request whose service has not yet handed over its file.
        startAsked = false;
        recorder.stop();
    }
}
