/*
 * Holds the id of the empty-list animation drawable, taken from the generated R, as a constant.
 * The private constructor keeps this holder from being instantiated.
 */
package app.res;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class DrawableRes {

    /** An animated-vector: AnimatedVectorDrawableCompat.create reads it. */
    public static final int emptyAnimation = R.drawable.empty_animation;

    private DrawableRes() {
    }
}
