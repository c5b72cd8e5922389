/*
 * Contract for gating work on a playback service being ready, and for routing a mode flag to one
 * of two listener methods.
 */
package app.playback;

import com.soltara.voicechanger.service.MusicService;

public interface PlaybackGate {

    interface ReadyCallback {
        void onReady();
    }

    interface ModeListener {
        void applyPlainMode(boolean active);

        void applyCompineMode(boolean active);
    }

    void whenServiceReady(MusicService service, ReadyCallback callback);

    void dispatchModeChange(ModeListener listener, boolean active);
}
