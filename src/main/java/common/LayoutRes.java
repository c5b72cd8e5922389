/*
 * Holds the one layout alias, for the voice recording activity's layout.
 */
package common;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class LayoutRes {

    public static final int activity_voice_record = R.layout.activity_voice_record;

    private LayoutRes() {
    }
}
