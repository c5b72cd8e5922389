/*
 * Aliases for the category item layout and the music item layout, copied from the generated R.
 */
package f6;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class LayoutRes {

    public static final int item_category = R.layout.item_category;
    public static final int item_music = R.layout.item_music;

    private LayoutRes() {
    }
}
