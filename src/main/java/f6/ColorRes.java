/*
 * Aliases for the two item colors, one for a normal item and one for the selected item.
 */
package f6;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class ColorRes {

    public static final int itemDefaultColor = R.color.item_default_color;
    public static final int itemSelectedColor = R.color.item_selected_color;

    private ColorRes() {
    }
}
