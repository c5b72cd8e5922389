/*
 * Binds a list of songs to rows inflated from item_song. Each bound row gets a click handler that
 * wraps its own song in a one-element list and hands that list to the listener. The list is kept
 * as given, not copied, so changes to it show only after the adapter is notified.
 */
package voice.changer.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltara.voicechanger.model.Song;
import com.velradex.funny.voice.changer.R;

import java.util.ArrayList;
import java.util.List;

/** The audio picker's rows: title and artist; a tap chooses that song. */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {

    public interface OnSongsSelectedListener {
        void onSongsSelected(List<Song> songs);
    }

    private final List<Song> songs;
    private final Context context;
    private final OnSongsSelectedListener listener;

    public SongAdapter(List<Song> songs, Context context, OnSongsSelectedListener listener) {
        this.songs = songs;
        this.context = context;
        this.listener = listener;
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;

        SongHolder(View view) {
            super(view);
            title = view.findViewById(R.id.songTitle);
            artist = view.findViewById(R.id.songArtist);
        }
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        // A new handler replaces the old one on every bind, so a recycled row always reports the
        // song it now shows.
        holder.itemView.setOnClickListener(v -> {
            List<Song> chosen = new ArrayList<>();
            chosen.add(song);
            listener.onSongsSelected(chosen);
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
