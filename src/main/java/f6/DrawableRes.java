/*
 * Aliases for the album placeholder and the play and pause icons; the fields only copy the
 * generated ids.
 */
package f6;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class DrawableRes {

    public static final int ic_album_placeholder = R.drawable.ic_album_placeholder;
    public static final int ic_pause_btn = R.drawable.ic_pause_btn;
    public static final int ic_play_circle_outline = R.drawable.ic_play_circle_outline;

    private DrawableRes() {
    }
}
