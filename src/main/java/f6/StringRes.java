/*
 * Aliases for the play and pause labels and the message shown when a sound fails to prepare for
 * playback.
 */
package f6;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class StringRes {

    public static final int pause = R.string.pause;
    public static final int play = R.string.play;
    public static final int prepare_playing_sound_error = R.string.prepare_playing_sound_error;

    private StringRes() {
    }
}
