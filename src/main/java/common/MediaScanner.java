/*
 * Scanning starts in the constructor, so building the object is the whole call; no MIME type or
 * completion callback is passed.
 */
package common;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the system's media scanner to index one path again, so a file that was written, copied
 * or deleted shows up in (or leaves) the media store.
 */
public class MediaScanner {

    public MediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
