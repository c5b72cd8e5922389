package host;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the media decoder that Robolectric's MediaPlayer lacks: a media info provider
 * that gives each file, file:// or content://media data source the real duration of its file,
 * read by Debian's ffprobe, so prepare() and getDuration() work. A source whose file is missing
 * fails setDataSource with FileNotFoundException, as on a device.
 */
public class MediaDurations {

    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = fileOf(ReflectionHelpers.getField(source, "dataSource"));
            if (file == null || !file.isFile()) {
                throw MediaDurations.<RuntimeException>sneaky(new FileNotFoundException(String.valueOf(file)));
            }
            // A file that ffprobe can't read still prepares here, with a duration of 0, whereas a
            // device's prepare fails with IOException.
            return new ShadowMediaPlayer.MediaInfo((int) ofFile(file), 0);
        });
    }

    /** Milliseconds of sound in the file, or 0 when ffprobe can't read it. */
    public static long ofFile(File file) {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath()).start();
            probe.getOutputStream().close();
            String seconds = new String(probe.getInputStream().readAllBytes()).trim();
            probe.waitFor();
            return Math.round(Double.parseDouble(seconds) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    private static File fileOf(String source) {
        Uri uri = Uri.parse(source);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
                if (row != null && row.moveToFirst()) {
                    return new File(row.getString(0));
                }
            }
        }
        // Content URIs of other authorities get no file here and so fail setDataSource, whereas a
        // device opens them through their provider.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
