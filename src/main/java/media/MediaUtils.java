/*
 * Static helpers for media that wrap one path in a Song list, read and format track durations,
 * pick and cache a storage directory, and decode a Uri image downsampled by a power of two when
 * its longer side exceeds 600 pixels. Duration and image failures are printed and reported as -1
 * or null rather than thrown.
 */
package media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.soltara.voicechanger.model.Song;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaUtils {

    /**
     * Builds a one-element list holding a Song made from, in order, the file name of path, the
     * placeholder "<unknown>", id and path.
     */
    public static List singleSongList(Context context, String path, long id) {

        File file = new File(path);

        Song song = new Song(
                file.getName(),
                "<unknown>",
                id,
                path
        );

        List<Song> list = new ArrayList<>();
        list.add(song);

        return list;
    }

    public static int getDurationMs(String path) {

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

        try {
            // A missing duration key yields null, and Integer.valueOf then throws
            // NumberFormatException, so unreadable files and files without a duration both return
            // -1.
            metadataRetriever.setDataSource(path);
            String time = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.valueOf(time);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and zero-pads minutes and seconds; hours
     * appear only when nonzero and are neither padded nor wrapped. 3,725,000 ms gives "1:02:05",
     * 65,000 ms gives "01:05" and 0 gives "00:00".
     */
    public static String formatDuration(long durationMs) {

        String displayTime = "";

        try {
            long second = (durationMs / 1000) % 60;
            long minute = (durationMs / (1000 * 60)) % 60;
            long hour = (durationMs / (1000 * 60 * 60));

            String strSecond;

            if (second < 10) {
                strSecond = "0" + second;
            } else {
                strSecond = "" + second;
            }

            String strMinute;

            if (minute < 10) {
                strMinute = "0" + minute;
            } else {
                strMinute = "" + minute;
            }

            String strHour = "" + hour;

            if (hour > 0) {

                displayTime = strHour + ":" + strMinute + ":" + strSecond;
            } else {

                displayTime = strMinute + ":" + strSecond;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayTime;
    }

    public static String cachedStorageDir;

    /**
     * Computed on the first call and returned unchanged afterwards; because the field is public,
     * assigning it directly changes what every later caller gets.
     */
    public static String getStorageDir(Context context) {
        if (cachedStorageDir == null) {
            cachedStorageDir = computeStorageDir(context);
        }
        return cachedStorageDir;
    }

    private static String computeStorageDir(Context context) {
        // Prefers the app-specific external files directory when external storage is mounted and
        // that directory is available, and otherwise falls back to internal app storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(null);

            if (external != null) {
                return external.getAbsolutePath();
            }
        }

        return context.getFilesDir().getAbsolutePath();
    }

    static Bitmap decodeSampledBitmap(Uri uri, Context context) {

        Bitmap bitmap;

        try {
            InputStream imageStream = context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            boundsOptions.inDither = true;
            boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // With inJustDecodeBounds set, only outWidth and outHeight are filled in; this
            // consumes the stream, so a second stream is opened for the real decode.
            BitmapFactory.decodeStream(imageStream, null, boundsOptions);

            if (imageStream != null) {
                imageStream.close();
            }

            int imageWidth;
            int imageHeight;

            // -1 in either dimension means the bounds could not be read, so no bitmap is returned.
            if (boundsOptions.outWidth != -1 && boundsOptions.outHeight != -1) {

                imageWidth = boundsOptions.outWidth;
                imageHeight = boundsOptions.outHeight;

            } else {
                return null;
            }

            double sampleSize = 1.0;

            if (imageHeight > imageWidth) {
                sampleSize = imageHeight;
            } else {
                sampleSize = imageWidth;
            }

            // The longer side divided by 600 gives the shrink factor, which is then rounded down
            // to a power of two. For example, 4000x3000 gives 6.67, then 4, and decodes to
            // 1000x750; any side up to 600 keeps factor 1.
            if ((sampleSize) > 600.0f) {

                sampleSize = (sampleSize / 600.0f);
            } else {
                sampleSize = 1.0;
            }

            BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
            sampledOptions.inSampleSize = sampleSizeFor(sampleSize);
            sampledOptions.inDither = true;
            sampledOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            imageStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(imageStream, null, sampledOptions);

            if (imageStream != null) {
                imageStream.close();
            }

            return bitmap;

        } catch (SecurityException | IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Largest power of two not above x, at least 1.
    private static int sampleSizeFor(double x) {
        // Truncation comes first, so 6.67 becomes 6 and highestOneBit returns 4.
        int highestOneBit = Integer.highestOneBit((int) Math.floor(x));
        return highestOneBit == 0 ? 1 : highestOneBit;
    }
}
