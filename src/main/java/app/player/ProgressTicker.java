/*
 * A repeating task copies the player's current position in milliseconds into one row's seek bar
 * and reposts itself on the adapter's uiHandler every 100 ms. It keeps running until uiHandler's
 * callbacks are cleared.
 */
package app.player;

import android.media.MediaPlayer;

class ProgressTicker implements Runnable {

    final MusicListAdapter adapter;
    final MediaPlayer player;
    final MusicListAdapter.MusicViewHolder holder;

    ProgressTicker(MusicListAdapter adapter, MediaPlayer player, MusicListAdapter.MusicViewHolder holder) {
        this.adapter = adapter;
        this.player = player;
        this.holder = holder;
    }

    @Override
    public void run() {
        int currentPosition;
        try {
            currentPosition = player.getCurrentPosition();
            holder.seekBar.setProgress(currentPosition);
            // If any call above throws, the repost is skipped and the loop ends.
            adapter.uiHandler.postDelayed(this, 100L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
