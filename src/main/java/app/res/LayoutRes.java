/*
 * Holds the layout id of the creations fragment, taken from the generated R, in a constant.
 */
package app.res;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class LayoutRes {

    public static final int fragmentCreations = R.layout.fragment_creations;

    private LayoutRes() {
    }
}
