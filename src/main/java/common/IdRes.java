/*
 * Aliases for view ids such as the record button, timer and status texts, the pulse views and an
 * ad container, each copied from the generated R.
 */
package common;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class IdRes {

    public static final int ad_container = R.id.ad_container;
    public static final int continue_button = R.id.continue_button;
    public static final int microphone_image = R.id.microphone_image;
    public static final int pulse_left = R.id.pulse_left;
    public static final int pulse_right = R.id.pulse_right;
    public static final int record_button = R.id.record_button;
    public static final int saving_text = R.id.saving_text;
    public static final int status_text = R.id.status_text;
    public static final int timer_text = R.id.timer_text;

    /**
     * No instances: the class only groups constants.
     */
    private IdRes() {
    }
}
