/*
 * Wraps one prepared MediaPlayer. Tempo and pitch are stored and pushed as PlaybackParams only
 * while playing, so play() re-applies them right after starting.
 */
package com.smp.soundtouchandroid;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.io.IOException;

/**
 * Stand-in for the SoundTouch Android library's player (not served): plays one audio file at a
 * tempo (1 is the recorded speed) and a pitch shift in semitones, by handing playback to
 * android.media.MediaPlayer with PlaybackParams (speed = tempo, pitch = 2^(semitones / 12)).
 * Positions are in microseconds, as the library reports them; the duration is in milliseconds.
 */
public class SoundTouchPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private float tempo;
    private float pitchSemi;

    public SoundTouchPlayer(String path, float tempo, float pitchSemi, MediaPlayer.OnCompletionListener onEnd)
            throws IOException {
        this.tempo = tempo;
        this.pitchSemi = pitchSemi;
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(onEnd);
    }

    public void play() {
        mediaPlayer.start();
        applyParams();
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Halts and rewinds; play starts again from the beginning. */
    public void stop() {
        pause();
        mediaPlayer.seekTo(0);
    }

    public void release() {
        mediaPlayer.release();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void seekTo(long millis) {
        mediaPlayer.seekTo((int) millis);
    }

    public long getPosition() {
        return mediaPlayer.getCurrentPosition() * 1000L;
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
        applyParams();
    }

    public void setPitchSemi(float pitchSemi) {
        this.pitchSemi = pitchSemi;
        applyParams();
    }

    /** Only while playing: new params on a paused MediaPlayer would start it. */
    private void applyParams() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams()
                    .setSpeed(tempo)
                    .setPitch((float) Math.pow(2.0, pitchSemi / 12.0)));
        }
    }
}
