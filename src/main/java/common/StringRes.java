/*
 * Aliases for two string resources: the banner ad unit id and the stopped-recording status text.
 */
package common;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class StringRes {

    public static final int banner_ad_unit_id = R.string.banner_ad_unit_id;
    public static final int status_recording_stopped = R.string.status_recording_stopped;

    private StringRes() {
    }
}
