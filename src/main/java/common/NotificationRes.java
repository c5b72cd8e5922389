/*
 * Holds the launcher mipmap used as the small icon, for example on the recording service's
 * foreground notification.
 */
package common;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class NotificationRes {

    /** The notification small icon, the same one RecordService uses. */
    public static final int icon = R.mipmap.funny_voice_changer_project_icon;

    private NotificationRes() {
    }
}
