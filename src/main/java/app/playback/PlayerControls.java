package app.playback;

import java.util.List;

public interface PlayerControls {
    /**
     * syncPlayback passes the playlist, pitch, speed and rate, in that order.
     */
    void restoreSettings(List list, float f, float f2, float f3);

    void resetPlayer();

    void onServiceMissing();

    void updateTempo(float f, boolean fromUser);

    void updatePitchPercent(float percent, boolean fromUser);

    void setPlaying(boolean playing);
}
