/*
 * Holds the loading tint colour id, taken from the generated R class, as a constant that the code
 * can read.
 */
package app.res;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class ColorRes {

    public static final int loadingTint = R.color.loading_tint;

    private ColorRes() {
    }
}
