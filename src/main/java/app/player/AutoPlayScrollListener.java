/*
 * Defers binding the seek bar and playback callbacks to the playing row when that row had no
 * holder as AutoPlayTask ran. Each scroll-state change looks the holder up again and binds it at
 * most once.
 */
package app.player;

import androidx.recyclerview.widget.RecyclerView;

class AutoPlayScrollListener extends RecyclerView.OnScrollListener {

    final AutoPlayTask task;

    AutoPlayScrollListener(AutoPlayTask task) {
        this.task = task;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // AutoPlayTask.run sets autoPlayBound to false before adding this listener. Setting it
        // true before binding keeps later scroll events from binding the row a second time.
        if (!task.adapter.autoPlayBound) {
            MusicListAdapter.MusicViewHolder holder = (MusicListAdapter.MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(task.adapter.playingPosition);
            // The row is bound only while its Music is still flagged as playing. A track that was
            // stopped in the meantime is left alone.
            if (holder != null && task.list.get(task.adapter.playingPosition).playing) {
                task.adapter.autoPlayBound = true;
                task.bindPlayer(holder);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
