/*
 * Callbacks a player screen exposes so a service wrapper can push playback state, pitch, tempo and
 * play status to it.
 */
package app.playback;

import java.util.List;

public interface PlayerControls {
    void restoreSettings(List playlist, float pitch, float speed, float rate);

    void resetPlayer();

    void onServiceMissing();

    void updatePitch(float semitones, boolean reset);

    void updateTempoPercent(float percent, boolean reset);

    void setPlaying(boolean playing);
}
