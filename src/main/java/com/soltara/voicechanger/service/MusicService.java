/*
 * Owns one SoundTouchPlayer at a time, plus a playlist and an index into it. Callers bind through
 * MusicBinder, set the playlist and index, and then call playCurrent. The stored pitch and speed
 * are applied to each new player and pushed live to the current one. Every play or pause goes
 * through onPlayStateChanged, which refreshes the foreground notification and broadcasts. stop,
 * release and the end of a track all leave the foreground state.
 */
package com.soltara.voicechanger.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.smp.soundtouchandroid.SoundTouchPlayer;
import com.soltara.voicechanger.model.Song;
import com.velradex.funny.voice.changer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import media.MediaUtils;
import media.PlaybackNotifier;

/**
 * Bound service that plays the current song of its playlist: the song's converted WAV
 * (getInputPath) through the SoundTouch player, at a pitch in semitones and a speed factor (the
 * tempo; the rate stays 1). While a song is loaded it runs in the foreground with
 * PlaybackNotifier's notification, whose PLAY toggles pause and resume and whose STOP stops. It
 * broadcasts "ui_play_song" when playback starts or pauses and "stop_music" when it stops or a
 * track ends.
 */
public class MusicService extends Service {

    /**
     * Every startForeground call uses this one id, so each state change replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 7;
    private static final String CHANNEL_ID = "volume_boot_notif_channel";

    /**
     * It is null until the first playCurrent and again after release. A stopped player stays in
     * place until the next load.
     */
    public SoundTouchPlayer player;
    /** A song is loaded: a play request pauses or resumes it instead of loading the list again. */
    public boolean started;

    private final IBinder binder = new MusicBinder();
    /**
     * A raw list that must hold Song objects, because currentSong casts each element.
     */
    private List playlist = new ArrayList();
    /**
     * The index is not checked against the playlist size when set. Past the end, currentSong
     * returns null.
     */
    private int currentIndex;
    /**
     * Measured in semitones; 0 leaves the pitch unchanged.
     */
    private float pitch;
    private float speed = 1.0f;
    private MediaSessionCompat mediaSession;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "MusicService");
        // Notification channels exist only from API 26, so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The notification's actions. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action changes nothing.
        String action = intent == null ? null : intent.getAction();
        if ("PLAY".equals(action)) {
            // PLAY toggles the state: a playing song pauses; otherwise resume runs, which does
            // nothing when there is no player.
            if (isPlaying()) {
                pause();
            } else {
                resume();
            }
        } else if ("STOP".equals(action)) {
            stop();
            // Only the notification's STOP sends this broadcast. Direct stop() calls from code do
            // not.
            sendBroadcast(new Intent("stop_music"));
        }
        // Not sticky, so the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releasing first also leaves the foreground state, before the media session itself is
        // released.
        release();
        mediaSession.release();
        super.onDestroy();
    }

    /** Keeps a copy, so that clearing the caller's list leaves the playlist alone. */
    public void setPlaylist(List songs) {
        // Only the list is copied; the Song objects are shared. A null argument throws from the
        // ArrayList constructor.
        playlist = new ArrayList(songs);
    }

    /**
     * This is the live list, so a caller that changes it changes the playlist.
     */
    public List getPlaylist() {
        return playlist;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** Loads the current song into a new player, at the current pitch and speed, and plays it. */
    public void playCurrent() throws IOException {
        if (player != null) {
            player.release();
        }
        // Cleared first, so that a song that cannot load leaves no released player behind.
        player = null;
        // getInputPath throws when the index is past the end of the playlist. If the player cannot
        // be made, started and the notification keep their earlier state, and the exception
        // reaches the caller. The completion callback runs onTrackEnd.
        player = new SoundTouchPlayer(getInputPath(), speed, pitch, mp -> onTrackEnd());
        started = true;
        player.play();
        // It is called after play, so isPlaying already reflects the new state in the
        // notification.
        onPlayStateChanged();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (player != null) {
            player.pause();
            onPlayStateChanged();
        }
    }

    public void resume() {
        if (player != null) {
            player.play();
            onPlayStateChanged();
        }
    }

    /** Halts and rewinds; the next play request loads the list again. */
    public void stop() {
        // The player is stopped but not released, so seekTo and getDuration still reach it. Only
        // release frees it.
        if (player != null) {
            player.stop();
        }
        started = false;
        stopForeground(true);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        started = false;
        stopForeground(true);
    }

    /** Unloads the song and empties the playlist; the next play request loads the list again. */
    public void clearPlayback() {
        // The list is replaced, not cleared, so a list that a caller got from getPlaylist keeps
        // its songs.
        release();
        playlist = new ArrayList();
        currentIndex = 0;
    }

    public void seekTo(int millis) {
        if (player != null) {
            player.seekTo(millis);
        }
    }

    /** In milliseconds; 0 without a player. */
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public String getTitle() {
        Song song = currentSong();
        return song == null ? null : song.getTitle();
    }

    public String getArtist() {
        Song song = currentSong();
        return song == null ? null : song.getArtist();
    }

    /**
     * The converted WAV that the effects screen makes of the current song:
     * "<storage>/MyVoiceChanger/ss/<stem>.wav", the stem being the file name without extension.
     */
    public String getInputPath() {
        String path = currentSong().getPath();
        // For example, "/sdcard/Music/My Song.mp3" gives the stem "My Song" and the path
        // ".../MyVoiceChanger/ss/My Song.wav". A file name with no dot makes substring throw.
        String stem = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        return MediaUtils.getStorageDir(this) + "/MyVoiceChanger/ss/" + stem + ".wav";
    }

    /** In semitones, 0 unchanged. */
    public void setPitch(float semitones) {
        pitch = semitones;
        if (player != null) {
            // The change applies live. The stored value is also carried into the next playCurrent.
            player.setPitchSemi(semitones);
        }
    }

    public float getPitch() {
        return pitch;
    }

    /** A factor, 1 unchanged; it changes the tempo and keeps the pitch. */
    public void setSpeed(float factor) {
        speed = factor;
        if (player != null) {
            player.setTempo(factor);
        }
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * This returns the same value as getSpeed, because the speed is applied to the player as its
     * tempo.
     */
    public float getTempo() {
        return speed;
    }

    /** The rate (tempo and pitch together) is never changed. */
    public float getRate() {
        return 1.0f;
    }

    /** Hands the position to the media session, for the system's playback controls. */
    public void updateSeekBar() {
        if (player != null) {
            // Any state other than playing is reported as paused, whether the player was stopped
            // or has finished its track.
            int state = isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(state, player.getPosition() / 1000, speed)
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO)
                    .build());
        }
    }

    private Song currentSong() {
        // Returns null once the index reaches the size, for example index 0 on an empty playlist.
        // A negative index would throw from get.
        return currentIndex < playlist.size() ? (Song) playlist.get(currentIndex) : null;
    }

    private void onPlayStateChanged() {
        // The first call moves the service into the foreground. Later calls only update its
        // notification.
        startForeground(NOTIFICATION_ID, PlaybackNotifier.buildNotification(this, mediaSession, isPlaying(), currentSong()));
        sendBroadcast(new Intent("ui_play_song"));
    }

    private void onTrackEnd() {
        // The player is kept, not released. Because started becomes false, the next play request
        // loads the list again.
        started = false;
        stopForeground(true);
        sendBroadcast(new Intent("stop_music"));
    }
}
