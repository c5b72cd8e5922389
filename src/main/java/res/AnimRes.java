/*
 * Re-exposes the four transition animation ids under this package, so callers read them here
 * instead of from R.
 */
package res;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class AnimRes {

    public static final int enter_in = R.anim.enter_in;
    public static final int enter_out = R.anim.enter_out;
    public static final int exit_in = R.anim.exit_in;
    public static final int exit_out = R.anim.exit_out;

    private AnimRes() {
    }
}
