package common;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Has the system's media scanner look at one file (added, changed or deleted) as soon as it is
 * made.
 */
public class MediaScanner {

    public MediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
