/*
 * Constant aliases for four animation resources, so callers name these fields rather than R; the
 * private constructor prevents instances.
 */
package common;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class AnimRes {

    public static final int fade_in = R.anim.fade_in;
    public static final int pulse = R.anim.pulse;
    public static final int transition_enter = R.anim.transition_enter;
    public static final int transition_exit = R.anim.transition_exit;

    private AnimRes() {
    }
}
