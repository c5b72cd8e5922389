/*
 * Implements the gate by checking the service and its player, and by reading the stored "compine"
 * preference to choose which listener method gets a mode change.
 */
package app.playback;

import com.soltara.voicechanger.service.MusicService;

import media.PrefsStore;

public class PlaybackGateImpl implements PlaybackGate {

    @Override
    public void whenServiceReady(MusicService service, ReadyCallback callback) {
        // A null service or player means the callback is skipped silently, with no retry;
        // otherwise it runs synchronously, before this method returns.
        if (service == null || service.player == null) {
            return;
        }
        callback.onReady();
    }

    @Override
    public void dispatchModeChange(ModeListener listener, boolean active) {
        int state = (int) PrefsStore.getInstance().get(
                "compine",
                Integer.class,
                0
        );
        // Only the stored value 1 selects the compine path; the default 0 and any other value
        // select plain mode.
        if (state == 1) {
            listener.applyCompineMode(active);
        } else {
            listener.applyPlainMode(active);
        }
    }
}
