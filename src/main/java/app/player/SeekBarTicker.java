/*
 * Runs the same 100 ms repost loop as ProgressTicker for the seek bar that AutoPlayTask binds. It
 * reads the adapter's current mediaPlayer on every tick and ends only when uiHandler is cleared or
 * a call throws.
 */
package app.player;

import androidx.appcompat.widget.AppCompatSeekBar;

class SeekBarTicker implements Runnable {

    final AutoPlayTask task;
    final AppCompatSeekBar seekBar;

    SeekBarTicker(AutoPlayTask task, AppCompatSeekBar seekBar) {
        this.task = task;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        try {
            int currentPosition = task.adapter.mediaPlayer.getCurrentPosition();
            seekBar.setProgress(currentPosition);
            task.adapter.uiHandler.postDelayed(this, 100L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
