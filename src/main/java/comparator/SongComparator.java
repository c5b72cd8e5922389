/*
 * Compares two Music entries by one key fixed at construction, always putting b before a, so
 * larger keys sort first.
 */
package comparator;

import com.soltara.voicechanger.model.Music;

import java.io.File;
import java.util.Comparator;

/**
 * The picker's sort keys: 1 name (title, ignoring case), 2 date added, 3 file size. The order is
 * descending, as the sort button's starting "desc" tag says; the picker reverses it for "asc".
 * Any other mode finds all songs equal.
 */
public class SongComparator implements Comparator<Music> {

    private final int mode;

    public SongComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Music a, Music b) {
        switch (mode) {
            case 1:
                // String.valueOf turns a null title into "null", so a null title sorts as that
                // word instead of throwing.
                return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(b.title), String.valueOf(a.title));
            case 2:
                return Long.compare(b.dateAdded, a.dateAdded);
            case 3:
                // File.length returns 0 for a missing file, so missing files sort as empty ones.
                return Long.compare(new File(b.absolutePath).length(), new File(a.absolutePath).length());
            default:
                return 0;
        }
    }
}
