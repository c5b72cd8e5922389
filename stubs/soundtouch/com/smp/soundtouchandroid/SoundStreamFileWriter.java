/*
 * run() blocks until start() releases the latch, then makes one ffmpeg rubberband pass and posts
 * the outcome to the listener on the main looper.
 */
package com.smp.soundtouchandroid;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the SoundTouch library's file processor, which no registry here serves: renders
 * the input file into the output file with a tempo, a pitch and a speed through Debian's ffmpeg
 * (its rubberband filter, run by the FFmpegKit stand-in); the output's format follows its extension. As SoundTouch reads them,
 * tempo changes the length alone, pitch (semitones) the pitch alone, and speed (a rate) both, so
 * the sound ends at tempo * speed times as fast and 2^(pitch/12) * speed times as high.
 * run() works on the thread that calls it once start() has started the processor; the listener
 * hears of the end on the main looper. onTrackEnd and onProgressChanged stay silent: no caller
 * reads them.
 */
public class SoundStreamFileWriter implements Runnable {

    public interface FileWritingListener {
        /** Finished; cancelled is true when the processor was stopped before the end. */
        void onFinishedWriting(boolean cancelled);

        void onExceptionThrown(String message);

        void onTrackEnd(int streamId);

        void onProgressChanged(int framesProcessed, double processRateFPS, long totalFramesToProcess);
    }

    private final String input;
    private final String output;
    private final float tempo;
    private final float pitchSemitones;
    private final float speed;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FileWritingListener listener;

    public SoundStreamFileWriter(int id, String input, String output, float tempo, float pitchSemitones, float speed) {
        this.input = input;
        this.output = output;
        this.tempo = tempo;
        this.pitchSemitones = pitchSemitones;
        this.speed = speed;
    }

    public void setFileWritingListener(FileWritingListener listener) {
        this.listener = listener;
    }

    /** Starts the processor: run() waits for this. */
    public void start() {
        started.countDown();
    }

    @Override
    public void run() {
        try {
            started.await();
            String filter = String.format(Locale.ROOT, "rubberband=tempo=%f:pitch=%f",
                    tempo * speed, Math.pow(2, pitchSemitones / 12.0) * speed);
            FFmpegSession session = FFmpegKit.executeWithArguments(new String[]{"-i", input, "-filter:a", filter, output});
            if (ReturnCode.isSuccess(session.getReturnCode())) {
                report(() -> listener.onFinishedWriting(false));
            } else if (ReturnCode.isCancel(session.getReturnCode())) {
                report(() -> listener.onFinishedWriting(true));
            } else {
                String log = session.getOutput();
                report(() -> listener.onExceptionThrown("ffmpeg exited with " + session.getReturnCode() + ": " + log.substring(Math.max(0, log.length() - 300))));
            }
        } catch (InterruptedException e) {
            report(() -> listener.onFinishedWriting(true));
        } catch (Exception e) {
            report(() -> listener.onExceptionThrown(e.toString()));
        }
    }

    private void report(Runnable call) {
        if (listener != null) {
            mainHandler.post(call);
        }
    }
}
