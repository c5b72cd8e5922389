/*
 * Sits between a player screen and a MusicService: it turns slider values into service settings,
 * starts, pauses and stops playback, and reports each change back through PlayerControls. Mode
 * changes are passed to a PlaybackGate, which picks the listener method. The constructor registers
 * with the gate as soon as all fields are set; with PlaybackGateImpl, onReady runs synchronously
 * only when the service and its player exist. Most methods do nothing when the service is null,
 * and every exception is printed and swallowed.
 */
package app.playback;

import com.soltara.voicechanger.service.MusicService;

import java.util.List;

public class ServiceReadyHandler implements PlaybackGate.ReadyCallback {

    private PlayerControls controls;
    private MusicService service;
    private PlaybackGate gate;
    private PlaybackGate.ModeListener toggleListener;

    ServiceReadyHandler(PlayerControls controls, MusicService service,
                        PlaybackGate gate, PlaybackGate.ModeListener toggleListener) {
        this.controls = controls;
        this.service = service;
        this.gate = gate;
        this.toggleListener = toggleListener;
        gate.whenServiceReady(service, this);
    }

    private boolean isServiceBound() {
        // Same test PlaybackGateImpl uses: both the service and its player must be non-null.
        return service != null && service.player != null;
    }

    @Override
    public void onReady() {

    }

    /**
     * Both branches forward the flag unchanged; the gate decides between plain and compine
     * handling.
     */
    public void dispatchMode(boolean active) {
        try {
            if (active) {
                gate.dispatchModeChange(toggleListener, true);
            } else {
                gate.dispatchModeChange(toggleListener, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When bound, the screen is restored from the service's playlist, pitch, speed and rate;
     * otherwise it is reset.
     */
    public void syncPlayback() {
        try {
            if (isServiceBound()) {
                controls.restoreSettings(service.getPlaylist(), service.getPitch(), service.getSpeed(), service.getRate());
            } else {
                controls.resetPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null service makes this a silent no-op; unlike setPitch it does not call onServiceMissing.
     */
    public void playList(List items, int position) {
        try {
            if (service != null) {
                service.setPlaylist(items);
                service.setCurrentIndex(position);
                service.playCurrent();
                controls.setPlaying(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPitch(float value) {
        try {
            if (service != null) {
                // slider value 12 maps to no shift
                float newValue = value - 12.0f;
                service.setPitch(newValue);
                controls.updatePitch(newValue, false);
            } else {
                controls.onServiceMissing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSpeed(float value) {
        try {
            if (service != null) {
                // slider value 75 maps to a factor of 1.0
                float newValue = (value + 25.0f) / 100.0f;
                service.setSpeed(newValue);
                controls.updateTempoPercent(newValue * 100.0f, false);
            } else {
                controls.onServiceMissing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null list returns at once. Without forceStop, a service that has not started
     * loads the list at position and plays. A started service toggles between pause and resume,
     * and a null service does nothing. With forceStop, a playing service is paused and then
     * stopped, and one that is not playing is left alone.
     */
    public void handlePlayRequest(List items, int position, boolean forceStop) {
        try {
            if (items == null || items.size() <= 0) return;
            if (!forceStop) {
                if (service == null || service.started) {
                    if (service != null) {
                        if (service.isPlaying()) {
                            service.pause();
                            controls.setPlaying(false);
                        } else {
                            service.resume();
                            controls.setPlaying(true);
                        }
                    }
                } else {
                    service.setPlaylist(items);
                    service.setCurrentIndex(position);
                    service.playCurrent();
                    controls.setPlaying(true);
                }
            } else if (service != null && service.isPlaying()) {
                service.pause();
                service.stop();
                controls.setPlaying(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
