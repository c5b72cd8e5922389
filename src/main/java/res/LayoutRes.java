/*
 * Carries two layout ids, the music picker activity and the sort popup, in a class that has no
 * instances.
 */
package res;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class LayoutRes {

    public static final int activity_music_picker = R.layout.activity_music_picker;
    public static final int popup_sort = R.layout.popup_sort;

    private LayoutRes() {
    }
}
