/*
 * Aliases for drawable resources, including the two icons that swap on a notification's play/pause
 * action depending on playback state.
 */
package common;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class DrawableRes {

    /** Notification play/pause action while paused: shows the play icon. */
    public static final int actionIconPaused = R.drawable.ic_play;
    /** Notification play/pause action while playing: shows the pause icon. */
    public static final int actionIconPlaying = R.drawable.ic_pause;
    /** A bitmap (PNG): PlaybackNotifier decodes it with BitmapFactory. */
    public static final int defaultArtwork = R.drawable.default_artwork;
    public static final int ic_record = R.drawable.ic_record;
    public static final int ic_stop = R.drawable.ic_stop;

    /**
     * Private constructor: the class only holds constants and has no instances.
     */
    private DrawableRes() {
    }
}
