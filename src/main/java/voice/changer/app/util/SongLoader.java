/*
 * Turns every Music row from MusicLoader into a Song with its title, artist, media id and path,
 * then gives the Song a content URI built from that id.
 */
package voice.changer.app.util;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;

import app.storage.MusicLoader;

import com.soltara.voicechanger.model.Music;
import com.soltara.voicechanger.model.Song;

import java.util.ArrayList;
import java.util.List;

/** The audio picker's songs: MusicLoader's MediaStore query (all music, newest first) as Songs. */
public class SongLoader {

    public static List<Song> loadSongs(Context context) {
        List<Song> songs = new ArrayList<>();
        for (Music music : new MusicLoader(context, "").loadMusic(false)) {
            Song song = new Song(music.title, music.artist, music.mediaId, music.absolutePath);
            // The media id is appended as the last path segment of the external audio collection;
            // for example, id 42 makes the URI end in /42.
            song.setUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.mediaId).toString());
            songs.add(song);
        }
        return songs;
    }
}
