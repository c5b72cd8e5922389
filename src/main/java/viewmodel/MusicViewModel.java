/*
 * Loads one folder's songs through MusicLoader and re-sorts them with SongComparator when a sort
 * mode is set. It keeps the last list so that getCategories can group it by album. getSongs must
 * run before getCategories: until then songs is empty and no categories come back.
 */
package viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.storage.MusicLoader;

import category.CategoryItem;

import com.soltara.voicechanger.model.Music;

import comparator.SongComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The picker's songs, loaded through MusicLoader, and their categories (albums). */
public class MusicViewModel extends ViewModel {

    private final MusicLoader loader;
    private final int sortMode;
    private List<Music> songs = new ArrayList<>();

    MusicViewModel(Context context, String folder, int sortMode) {
        loader = new MusicLoader(context, folder);
        this.sortMode = sortMode;
    }

    public List<Music> getSongs(boolean ascending) {
        songs = loader.loadMusic(ascending);
        // A mode of 0 or below leaves the list in the order loadMusic returned it.
        if (sortMode > 0) {
            Collections.sort(songs, new SongComparator(sortMode));
        }
        return songs;
    }

    /** The loaded songs grouped by album, in the order the albums first appear; the art is the first song's. */
    public List<CategoryItem> getCategories() {
        Map<String, List<Music>> albums = new LinkedHashMap<>();
        for (Music song : songs) {
            albums.computeIfAbsent(song.album, album -> new ArrayList<>()).add(song);
        }
        List<CategoryItem> categories = new ArrayList<>();
        for (Map.Entry<String, List<Music>> album : albums.entrySet()) {
            // Every group holds at least the song that created it, so get(0) cannot fail. With
            // songs A (album X), B (Y) and C (X), this yields X with [A, C] and then Y with [B].
            categories.add(new CategoryItem(album.getKey(), album.getValue(), album.getValue().get(0).albumArt));
        }
        return categories;
    }
}
