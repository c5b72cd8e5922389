/*
 * Builds a list of Music objects from one MediaStore query over external audio. The optional
 * folder name narrows the query to paths that contain a folder of that name. Each cursor row is
 * mapped by column position, following PROJECTION. Album art is addressed through the albumart
 * content uri, and the size is formatted for display. Nothing is cached, so each loadMusic call
 * queries again.
 */
package app.storage;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.text.format.Formatter;

import com.soltara.voicechanger.model.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * The one MediaStore audio query behind the song pickers and the creations list. An empty folder
 * keeps all music; a folder name keeps the files saved in a folder of that name (the voices under
 * Music/MyVoiceChanger). Size is the readable file size the rows show.
 */
public class MusicLoader {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    private static final String[] PROJECTION = {Media._ID, Media.ARTIST, Media.TITLE, Media.DISPLAY_NAME,
            Media.ALBUM, Media.RELATIVE_PATH, Media.DATA, Media.DATE_ADDED, Media.DURATION, Media.ALBUM_ID, Media.SIZE};

    private final Context context;
    private final String folder;

    public MusicLoader(Context context, String folder) {
        this.context = context;
        this.folder = folder;
    }

    /** Newest first, or oldest first when ascending. */
    public List<Music> loadMusic(boolean ascending) {
        // Only rows that the MediaStore flags as music are kept. The folder test is added onto
        // this same clause.
        String selection = Media.IS_MUSIC + " != 0";
        String[] args = null;
        if (folder != null && !folder.isEmpty()) {
            selection += " AND " + Media.DATA + " LIKE ?";
            // For example, the folder "MyVoiceChanger" becomes the pattern "%/MyVoiceChanger/%",
            // which matches that name as a whole path segment at any depth. The name is bound as
            // an argument rather than joined into the SQL text.
            args = new String[]{"%/" + folder + "/%"};
        }
        List<Music> songs = new ArrayList<>();
        // The query may return null, and the loop's null check covers that case.
        // Try-with-resources closes the cursor and skips closing a null resource.
        try (Cursor c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args,
                Media.DATE_ADDED + (ascending ? " ASC" : " DESC"))) {
            while (c != null && c.moveToNext()) {
                // The indexes follow PROJECTION: 0 _ID, 1 ARTIST, 2 TITLE, 3 DISPLAY_NAME, 4
                // ALBUM, 5 RELATIVE_PATH, 6 DATA, 7 DATE_ADDED, 8 DURATION, 9 ALBUM_ID, 10 SIZE.
                // The art uri appends ALBUM_ID to the albumart uri, so album 12 gives
                // ".../albumart/12".
                songs.add(new Music(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                        c.getString(6), 0, 0, 0, c.getLong(7), c.getLong(0), c.getLong(8), c.getLong(9),
                        ContentUris.withAppendedId(ALBUM_ART, c.getLong(9)),
                        Formatter.formatShortFileSize(context, c.getLong(10)), false));
            }
        }
        return songs;
    }
}
