/*
 * Reattaches a MediaPlayer that keeps running to the row of the playing track after
 * MusicListAdapter.setMusicList replaces the list and posts this task with a delay. run looks up
 * the holder at adapter.playingPosition and either binds it at once or installs an
 * AutoPlayScrollListener that binds it once the row appears. Binding sizes the seek bar to the
 * track, starts a SeekBarTicker on uiHandler, and hooks completion and stop-click callbacks. Those
 * callbacks read and write the adapter's shared playing fields.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.voicechanger.model.Music;

import f6.DrawableRes;

import java.util.List;

class AutoPlayTask implements Runnable {

    final MusicListAdapter adapter;
    final RecyclerView recyclerView;
    final List<Music> list;

    AutoPlayTask(MusicListAdapter adapter, RecyclerView recyclerView, List<Music> list) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.list = list;
    }

    /**
     * Mirrors MusicListAdapter.onCompletion: the row goes back to the play icon and the "paused"
     * tag, and every uiHandler ticker is cancelled so the seek bar stops moving. playingPosition
     * is left as it was.
     */
    private void onPlaybackComplete(List list, MusicListAdapter.MusicViewHolder holder, MediaPlayer mp) {
        try {
            adapter.playingId = -1;
            ((Music) list.get(adapter.playingPosition)).setPlaying(false);
            holder.playButton.setImageResource(DrawableRes.ic_play_circle_outline);
            holder.playButton.setTag("paused");
            mp.stop();
            holder.indicatorView.setVisibility(View.GONE);
            adapter.uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on a click on the rebound row's actions layout. It stops the player if it is running,
     * clears the track's playing flag, redraws the row and reports the track and its position to
     * the adapter's listener.
     */
    private void stopAndNotify(List list, View v) {
        try {
            if (adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
                adapter.mediaPlayer.stop();
            }
            ((Music) list.get(adapter.playingPosition)).setPlaying(false);
            adapter.notifyItemChanged(adapter.playingPosition);
            if (adapter.listener != null) {
                adapter.listener.onMusicSelected((Music) list.get(adapter.playingPosition), adapter.playingPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clearing uiHandler before posting leaves one ticker running, and any earlier ProgressTicker
     * is cancelled as well. The seek bar max is the duration in milliseconds, which matches what
     * getCurrentPosition feeds it.
     */
    final void bindPlayer(MusicListAdapter.MusicViewHolder holder) {
        try {
            AppCompatSeekBar seekBar = holder.seekBar;
            seekBar.setMax(adapter.mediaPlayer.getDuration());
            adapter.uiHandler.removeCallbacksAndMessages(null);
            adapter.uiHandler.post(new SeekBarTicker(this, seekBar));
            adapter.mediaPlayer.setOnCompletionListener(mp -> onPlaybackComplete(list, holder, mp));
            holder.actionsLayout.setOnClickListener(v -> stopAndNotify(list, v));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The lookup and the listener swap both happen on the main looper, because autoPlayHandler
     * posts this task there.
     */
    @Override
    public void run() {
        try {
            MusicListAdapter.MusicViewHolder holder = (MusicListAdapter.MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(adapter.playingPosition);
            // A listener left by an earlier list would bind that list on the next scroll
            if (adapter.scrollListener != null) {
                recyclerView.removeOnScrollListener(adapter.scrollListener);
                adapter.scrollListener = null;
            }
            if (holder != null) {
                bindPlayer(holder);
            } else {
                // Holder not laid out yet: bind once it scrolls into view
                adapter.autoPlayBound = false;
                adapter.scrollListener = new AutoPlayScrollListener(this);
                recyclerView.addOnScrollListener(adapter.scrollListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
