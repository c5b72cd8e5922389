/*
 * Lists audio tracks and plays one at a time through one shared MediaPlayer, using each track's
 * MediaStore id. A tap on a row's play container starts or stops that track. The player prepares
 * asynchronously, and onPrepared then starts it and posts a ProgressTicker on uiHandler that moves
 * the row's seek bar every 100 ms. Each Music element's playing flag is what bindMusic redraws
 * from, while playingPosition, previousPosition and playingId follow the current row across
 * clicks, removals and list replacement. setMusicList keeps playback going when the new list
 * contains the playing track.
 */
package app.player;

import android.content.ContentUris;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.voicechanger.indicator.MusicIndicator;
import com.soltara.voicechanger.model.Music;

import f6.ColorRes;
import f6.DrawableRes;
import f6.IdRes;
import f6.LayoutRes;
import f6.StringRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import media.MediaUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class MusicListAdapter extends RecyclerView.Adapter {

    /**
     * Used for the toast on a failed prepare and for play/pause content descriptions.
     */
    private final Context context;
    /**
     * Holds a copy of the lists passed in, but the Music objects are shared with the caller, so
     * setPlaying changes are seen on both sides.
     */
    private final List musicList = new ArrayList<>();
    /**
     * The package-private fields from here on are read and written by AutoPlayTask,
     * AutoPlayScrollListener and the tickers as well as by this class.
     */
    OnMusicSelectedListener listener;
    /**
     * It is created in the constructor and serves every row. onPlayClick replaces it when
     * setAudioAttributes throws a NullPointerException.
     */
    MediaPlayer mediaPlayer;
    /**
     * A value of -1 means no row. Each click sets it from getAdapterPosition, removeItem shifts
     * it, and setMusicList resets it.
     */
    int playingPosition = -1;
    /**
     * Holds the row that was current before the latest click, so that row's flag can be cleared
     * and the row redrawn.
     */
    private int previousPosition = -1;
    /**
     * Progress tickers post here, and removeCallbacksAndMessages(null) clears all of them at once.
     * AutoPlayTask goes on autoPlayHandler instead, so these clears never cancel it.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Handler autoPlayHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the MediaStore id of the track that reached onPrepared. It returns to -1 on completion
     * or pause, and setMusicList compares against it to find the playing row in a new list.
     */
    long playingId = -1;
    /**
     * It is false while an AutoPlayScrollListener waits for the playing row, and that listener
     * sets it true when it binds.
     */
    boolean autoPlayBound;
    /**
     * Keeps the listener AutoPlayTask installed, so the next run can remove it before adding
     * another.
     */
    RecyclerView.OnScrollListener scrollListener;

    /**
     * The fields that AutoPlayTask uses are package-private. The seek bar listener built here
     * halts every uiHandler ticker while the thumb is being dragged.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {

        final ImageView playButton;
        final LinearLayoutCompat actionsLayout;
        final AppCompatSeekBar seekBar;
        final MusicIndicator indicatorView;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView durationView;
        private final ImageView albumArtView;
        private final View loadingView;
        private final FrameLayout playContainer;
        private final CardView cardView;

        public MusicViewHolder(View view) {
            super(view);
            titleView = view.findViewById(IdRes.titleTextView);
            artistView = view.findViewById(IdRes.artistTextView);
            durationView = view.findViewById(IdRes.durationTextView);
            albumArtView = view.findViewById(IdRes.albumArtImageView);
            loadingView = view.findViewById(IdRes.loadingView);
            indicatorView = view.findViewById(IdRes.musicIndicator);
            playContainer = view.findViewById(IdRes.playButtonContainer);
            playButton = view.findViewById(IdRes.playButton);
            actionsLayout = view.findViewById(IdRes.itemActionsLayout);
            seekBar = view.findViewById(IdRes.musicSeekBar);
            cardView = view.findViewById(IdRes.itemCardView);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // No-op
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stopping the tickers keeps setProgress calls from moving the thumb under the
                    // user's finger.
                    uiHandler.removeCallbacksAndMessages(null);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        uiHandler.removeCallbacksAndMessages(null);
                        // The bar's max is the duration, so its progress is a position in
                        // milliseconds for seekTo. A fresh ticker for this holder's bar is then
                        // started.
                        mediaPlayer.seekTo(seekBar.getProgress());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int currentPosition = mediaPlayer.getCurrentPosition();
                                    MusicViewHolder.this.seekBar.setProgress(currentPosition);
                                    uiHandler.postDelayed(this, 100L);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    public interface OnMusicSelectedListener {
        void onMusicSelected(Music music, int position);
    }

    /**
     * Only the elements are copied, so later additions or removals in the caller's list appear
     * only after setMusicList.
     */
    public MusicListAdapter(Context ctx, List list) {
        context = ctx;
        musicList.addAll(list);
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Runs once the player is prepared: it records playingId, sizes the seek bar to the duration
     * in milliseconds, starts playback and posts a ProgressTicker.
     */
    private void onPrepared(Music music, MusicViewHolder holder, MediaPlayer mp) {
        try {
            if (mp != null) {
                playingId = music.mediaId;
                holder.seekBar.setMax(mp.getDuration());
                mp.start();
                uiHandler.post(new ProgressTicker(this, mp, holder));
            } else {
                holder.playButton.setImageResource(DrawableRes.ic_pause_btn);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the row back to paused and clears the tickers, but playingPosition still points at the
     * finished row, so bindMusic keeps the selected card color for it.
     */
    private void onCompletion(MusicViewHolder holder, MediaPlayer mp) {
        try {
            playingId = -1;
            ((Music) musicList.get(playingPosition)).setPlaying(false);
            holder.playButton.setImageResource(DrawableRes.ic_play_circle_outline);
            holder.playButton.setTag("paused");
            mp.stop();
            holder.indicatorView.setVisibility(View.GONE);
            uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles on the play button's tag: "paused" starts this row's track, and "playing" stops it.
     */
    private void onPlayClick(MusicViewHolder holder, Music music, View view) {
        try {
            // The positions are recorded first so the row that played before can be cleared when a
            // different row starts.
            previousPosition = playingPosition;
            playingPosition = holder.getAdapterPosition();

            // Stopping and resetting any running track here is done before the data source changes
            // below.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            if (holder.playButton.getTag().equals("paused")) {
                holder.playButton.setImageResource(DrawableRes.ic_pause_btn);
                holder.playButton.setTag("playing");
                ((Music) musicList.get(playingPosition)).setPlaying(true);
                holder.indicatorView.setVisibility(View.VISIBLE);
                holder.seekBar.setVisibility(View.VISIBLE);
                holder.cardView.setCardBackgroundColor(holder.cardView.getContext().getResources().getColor(ColorRes.itemSelectedColor));
                // For example, if row 2 is playing and row 5 is tapped, row 2's flag is cleared
                // and the row redrawn while row 5 becomes the playing row. A second tap on row 5
                // takes the else branch instead.
                if (previousPosition != playingPosition && previousPosition > -1) {
                    ((Music) musicList.get(previousPosition)).setPlaying(false);
                    notifyItemChanged(previousPosition);
                }

                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.mediaId);

                // If this throws a NullPointerException, a new player using the older stream-type
                // setting takes the old one's place.
                try {
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                } catch (NullPointerException ex) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    ex.printStackTrace();
                }

                try {
                    // reset is allowed in any player state and returns the player to idle, which
                    // setDataSource requires.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(holder.playButton.getContext(), uri);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    holder.playButton.setImageResource(DrawableRes.ic_play_circle_outline);
                    holder.playButton.setTag("paused");
                    holder.indicatorView.setVisibility(View.GONE);
                    holder.seekBar.setVisibility(View.GONE);
                    uiHandler.removeCallbacksAndMessages(null);
                    holder.cardView.setCardBackgroundColor(holder.cardView.getContext().getResources().getColor(ColorRes.itemDefaultColor));
                    ((Music) musicList.get(playingPosition)).setPlaying(false);
                    Toast.makeText(context, context.getString(StringRes.prepare_playing_sound_error), Toast.LENGTH_SHORT).show();
                }

                // The lambdas capture this holder and this Music, so the callbacks update the row
                // that was clicked.
                mediaPlayer.setOnPreparedListener(mp -> onPrepared(music, holder, mp));
                mediaPlayer.setOnCompletionListener(mp -> onCompletion(holder, mp));
            } else {
                try {
                    holder.playButton.setImageResource(DrawableRes.ic_play_circle_outline);
                    holder.playButton.setTag("paused");
                    holder.indicatorView.setVisibility(View.GONE);
                    holder.seekBar.setVisibility(View.GONE);
                    holder.cardView.setCardBackgroundColor(holder.cardView.getContext().getResources().getColor(ColorRes.itemDefaultColor));
                    uiHandler.removeCallbacksAndMessages(null);
                    ((Music) musicList.get(playingPosition)).setPlaying(false);
                    playingId = -1;
                    notifyItemChanged(playingPosition);
                    playingPosition = -1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles a click on the actions area: it stops the player, clears the flags of the clicked
     * row and the previous row, redraws both and reports the clicked track and its row to the
     * listener.
     */
    private void onStopClick(MusicViewHolder holder, Music music, View view) {
        try {
            previousPosition = playingPosition;
            playingPosition = holder.getAdapterPosition();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // getAdapterPosition returns -1 for a row that is not bound, and the size check skips
            // an index past the end.
            if (playingPosition > -1 && musicList.size() > playingPosition) {
                ((Music) musicList.get(playingPosition)).setPlaying(false);
                notifyItemChanged(playingPosition);
            }
            if (previousPosition > -1) {
                ((Music) musicList.get(previousPosition)).setPlaying(false);
                notifyItemChanged(previousPosition);
            }
            if (listener != null) {
                listener.onMusicSelected(music, playingPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Every view is set from the Music's playing flag, so a recycled holder shows this row's state
     * rather than what its earlier row left behind.
     */
    public void bindMusic(MusicViewHolder holder, int position) {
        try {
            // The row comes from holder.getAdapterPosition(), not the position argument.
            Music music = (Music) musicList.get(holder.getAdapterPosition());
            holder.titleView.setText(music.displayName);
            // durationView gets music.size, and artistView gets the formatted duration.
            holder.durationView.setText(music.size);
            holder.artistView.setText(String.format(Locale.getDefault(), "%s", MediaUtils.formatDuration(music.duration)));
            Glide.with(holder.titleView.getContext()).load(music.albumArt).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.loadingView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.loadingView.setVisibility(View.GONE);
                    return false;
                }
            }).placeholder(DrawableRes.ic_album_placeholder).into(holder.albumArtView);

            // A playing row gets the pause icon, the visible seek bar and indicator, and the
            // "playing" tag that onPlayClick reads.
            if (music.isPlaying()) {
                holder.playButton.setImageResource(DrawableRes.ic_pause_btn);
                holder.playContainer.setContentDescription(context.getString(StringRes.pause));
                holder.playButton.setTag("playing");
                holder.indicatorView.setVisibility(View.VISIBLE);
                holder.seekBar.setVisibility(View.VISIBLE);
                holder.cardView.setCardBackgroundColor(holder.cardView.getContext().getResources().getColor(ColorRes.itemSelectedColor));
            } else {
                holder.playButton.setImageResource(DrawableRes.ic_play_circle_outline);
                holder.playContainer.setContentDescription(context.getString(StringRes.play));
                holder.playButton.setTag("paused");
                holder.indicatorView.setVisibility(View.GONE);
                holder.seekBar.setVisibility(View.GONE);

                // A stopped row that is still playingPosition, such as one whose track just
                // finished, keeps the selected color.
                if (playingPosition == holder.getAdapterPosition()) {
                    holder.cardView.setCardBackgroundColor(holder.cardView.getContext().getResources().getColor(ColorRes.itemSelectedColor));
                } else {
                    holder.cardView.setCardBackgroundColor(holder.cardView.getContext().getResources().getColor(ColorRes.itemDefaultColor));
                }
            }

            // The listeners are set again on each bind so they capture the Music now shown in this
            // row.
            holder.playContainer.setOnClickListener(v -> onPlayClick(holder, music, v));
            holder.actionsLayout.setOnClickListener(v -> onStopClick(holder, music, v));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_music, parent, false);
        return new MusicViewHolder(view);
    }

    /**
     * Clears every ticker on uiHandler. A pending AutoPlayTask on autoPlayHandler is left alone.
     */
    public void stopProgressUpdates() {
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes a row and shifts the tracked positions. For example, with playingPosition 4,
     * removing row 1 gives 3, and removing row 4 gives -1.
     */
    public void removeItem(int position) {
        try {
            musicList.remove(position);
            playingPosition = afterRemoval(playingPosition, position);
            previousPosition = afterRemoval(previousPosition, position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, musicList.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A row index once the row at removed is gone: later rows move up one, and the removed row
     * becomes -1.
     */
    private static int afterRemoval(int index, int removed) {
        return index == removed ? -1 : index > removed ? index - 1 : index;
    }

    /**
     * Replaces the rows and, only while the player is playing, looks for the track still playing.
     * A flagged element whose mediaId equals playingId becomes playingPosition, and every other
     * flagged element is cleared.
     */
    public void setMusicList(List list, RecyclerView recyclerView) {
        try {
            musicList.clear();
            musicList.addAll(list);
            notifyDataSetChanged();
            playingPosition = -1;
            previousPosition = -1;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // The loop reads the argument list, whose elements are the same objects now held
                // in musicList, so clearing a flag updates both lists.
                for (int i = 0; i < list.size(); i++) {
                    if (!((Music) list.get(i)).isPlaying()) {
                        continue;
                    }
                    if (((Music) list.get(i)).mediaId == playingId) {
                        playingPosition = i;
                    } else {
                        ((Music) list.get(i)).setPlaying(false);
                        notifyItemChanged(i);
                    }
                }
            }
            if (playingPosition > -1) {
                // Any AutoPlayTask still pending from an earlier call is cancelled so only the
                // newest list is rebound. If the holder is still missing after 100 ms, the task
                // falls back to a scroll listener.
                autoPlayHandler.removeCallbacksAndMessages(null);
                autoPlayHandler.postDelayed(new AutoPlayTask(this, recyclerView, list), 100L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setMusicSelectedListener(OnMusicSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * When the row is visible and tagged "playing", a simulated tap on its play container runs
     * onPlayClick's stop branch synchronously. The flag is cleared afterwards, even when the row
     * is off screen.
     */
    public void stopItemAt(RecyclerView recyclerView, int position) {
        if (((Music) musicList.get(position)).isPlaying()) {
            MusicViewHolder holder = (MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.playButton.getTag().equals("playing")) {
                holder.playContainer.performClick();
            }
            ((Music) musicList.get(position)).setPlaying(false);
        }
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMusic((MusicViewHolder) holder, position);
    }
}
