/*
 * Carries the two sort-direction icon ids, ascending and descending; the private constructor
 * blocks instances.
 */
package res;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class DrawableRes {

    public static final int ic_sort_ascending = R.drawable.ic_sort_ascending;
    public static final int ic_sort_descending = R.drawable.ic_sort_descending;

    private DrawableRes() {
    }
}
