/*
 * Carries the two string ids for the ascending and descending labels; the class has no instances.
 */
package res;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class StringRes {

    public static final int ic_asc = R.string.ic_asc;
    public static final int ic_desc = R.string.ic_desc;

    private StringRes() {
    }
}
