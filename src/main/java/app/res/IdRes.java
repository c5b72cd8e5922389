/*
 * Gathers four view ids from the generated R under the names the code uses: the creations list,
 * its empty-state image and view, and the loading bar.
 */
package app.res;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class IdRes {

    public static final int creationsRecyclerview = R.id.creationsRecyclerview;
    public static final int emptyImage = R.id.emptyImage;
    public static final int emptyView = R.id.emptyView;
    public static final int loadingBar = R.id.loadingBar;

    private IdRes() {
    }
}
