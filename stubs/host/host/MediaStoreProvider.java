package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's MediaStore audio table (authority "media"), which Robolectric lacks:
 * rows live in SQLite and each stands for a real file under the emulated external storage root.
 * Before each query the audio files under the root (but outside Android/) are indexed as the
 * device's scanner would, rows of vanished files dropped, and the size and duration of files
 * that changed read again. Insert makes the file at root/RELATIVE_PATH/DISPLAY_NAME (or DATA),
 * openFile opens it, delete removes row and file. Pending rows stay out of collection queries.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "audio";
    private static final String[] AUDIO = {".mp3", ".wav", ".m4a", ".aac", ".ogg", ".flac", ".amr"};

    private File root;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        root = Environment.getExternalStorageDirectory();
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Media.DATA + " TEXT, " + Media.DISPLAY_NAME + " TEXT, " + Media.TITLE + " TEXT, "
                + Media.ARTIST + " TEXT, " + Media.ALBUM + " TEXT, " + Media.ALBUM_ID + " INTEGER, "
                + Media.ARTIST_ID + " INTEGER, " + Media.DURATION + " INTEGER, " + Media.SIZE + " INTEGER, "
                + Media.DATE_ADDED + " INTEGER, " + Media.DATE_MODIFIED + " INTEGER, "
                + Media.MIME_TYPE + " TEXT, " + Media.RELATIVE_PATH + " TEXT, "
                + Media.BUCKET_DISPLAY_NAME + " TEXT, " + Media.IS_PENDING + " INTEGER DEFAULT 0, "
                + Media.IS_MUSIC + " INTEGER DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        if (!isItem(uri)) {
            selection = DatabaseUtils.concatenateWhere(selection, Media.IS_PENDING + " = 0");
        }
        return db.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = row.containsKey(Media.DATA) ? new File(row.getAsString(Media.DATA))
                : new File(new File(root, String.valueOf(row.getAsString(Media.RELATIVE_PATH))),
                row.getAsString(Media.DISPLAY_NAME));
        try {
            file.getParentFile().mkdirs();
            // A display name already in use reuses the existing file here and gives it a second
            // row, whereas a device's MediaStore makes the new name unique.
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("can't create " + file, e);
        }
        defaults(file, row);
        long id = db.insertOrThrow(TABLE, null, row);
        return ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(uri.getPathSegments().get(0)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changing RELATIVE_PATH or DISPLAY_NAME only edits the row here, whereas a device's
        // MediaStore moves or renames the file to match.
        return db.update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        for (String path : paths(where(uri, selection), args(uri, selectionArgs))) {
            new File(path).delete();
        }
        return db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> paths = paths(where(uri, null), args(uri, null));
        if (!isItem(uri) || paths.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(paths.get(0)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = db.query(TABLE, new String[]{Media.MIME_TYPE}, where(uri, null), args(uri, null),
                null, null, null)) {
            // A collection URI gets null here, whereas a device's MediaStore answers with the
            // directory MIME type for audio.
            return isItem(uri) && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** The device scanner's work: new audio files get rows, vanished ones lose them, changed ones are read again. */
    private void scan() {
        List<File> files = new ArrayList<>();
        collect(root, files);
        try (Cursor rows = db.query(TABLE, new String[]{Media._ID, Media.DATA, Media.SIZE}, null, null, null, null, null)) {
            while (rows.moveToNext()) {
                File file = new File(rows.getString(1));
                String[] id = {rows.getString(0)};
                files.remove(file);
                if (!file.exists()) {
                    db.delete(TABLE, Media._ID + " = ?", id);
                } else if (file.length() != rows.getLong(2)) {
                    ContentValues changed = new ContentValues();
                    describe(file, changed);
                    db.update(TABLE, changed, Media._ID + " = ?", id);
                }
            }
        }
        for (File file : files) {
            ContentValues row = new ContentValues();
            defaults(file, row);
            db.insert(TABLE, null, row);
        }
    }

    private void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            // Folders that hold a .nomedia file are indexed here too, whereas the device scanner
            // leaves them out.
            if (child.isDirectory() && !child.equals(new File(root, "Android"))) {
                collect(child, files);
            } else if (child.isFile() && isAudio(child.getName())) {
                files.add(child);
            }
        }
    }

    private static boolean isAudio(String name) {
        for (String extension : AUDIO) {
            if (name.toLowerCase(Locale.ROOT).endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** What a row leaves out is filled as the device would: names from the file name, "<unknown>" artist. */
    private void defaults(File file, ContentValues row) {
        String name = file.getName();
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String guessed = URLConnection.guessContentTypeFromName(name);
        putIfAbsent(row, Media.DISPLAY_NAME, name);
        // Title and artist come only from the file name and a fixed unknown, never from the file's
        // own tags, which the device scanner reads.
        putIfAbsent(row, Media.TITLE, stem);
        putIfAbsent(row, Media.ARTIST, MediaStore.UNKNOWN_STRING);
        putIfAbsent(row, Media.MIME_TYPE, guessed != null ? guessed : "audio/" + name.substring(stem.length()).replace(".", ""));
        putIfAbsent(row, Media.DATE_ADDED, String.valueOf(System.currentTimeMillis() / 1000));
        putIfAbsent(row, Media.RELATIVE_PATH, root.toPath().relativize(file.getParentFile().toPath()) + "/");
        describe(file, row);
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (!row.containsKey(key)) {
            row.put(key, value);
        }
    }

    /** What the file itself tells: its path, folder name, size, modification time and duration. */
    private static void describe(File file, ContentValues row) {
        row.put(Media.DATA, file.getAbsolutePath());
        row.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(Media.SIZE, file.length());
        row.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(Media.DURATION, file.length() > 0 ? MediaDurations.ofFile(file) : 0);
    }

    private List<String> paths(String selection, String[] selectionArgs) {
        List<String> paths = new ArrayList<>();
        try (Cursor rows = db.query(TABLE, new String[]{Media.DATA}, selection, selectionArgs, null, null, null)) {
            while (rows.moveToNext()) {
                paths.add(rows.getString(0));
            }
        }
        return paths;
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    private static String where(Uri uri, String selection) {
        return isItem(uri) ? DatabaseUtils.concatenateWhere(Media._ID + " = ?", selection) : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String[] id = {uri.getLastPathSegment()};
        return !isItem(uri) ? selectionArgs : selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }
}
