/*
 * Copies audio into shared media storage, copies plain files and deletes MediaStore audio rows. On
 * Android 11 and later an insert creates a pending row with a relative path, streams the bytes
 * through the resolver and then clears the pending flag. Earlier versions insert a row whose data
 * column names an absolute .mp3 path. Each copy ends by handing the resulting location to
 * MediaScanner, and a recoverable permission failure on delete becomes an IntentSender for the
 * caller.
 */
package media;

import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import common.MediaScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public abstract class MediaFileUtils {

    public static Uri insertAudioFile(Context context, String fileName, File srcFile, File dstFile) {

        // Stays null unless the insert succeeds, and every exception below is printed and
        // swallowed, so the caller gets either the new row's Uri or null.
        Uri fileUri = null;

        try {
            ContentResolver resolver = context.getContentResolver();

            if (SdkVersions.isAndroid11OrLater()) {
                ContentValues values = new ContentValues();

                values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
                // File times are in milliseconds while these columns take seconds, so 90,500 ms is
                // stored as 90.
                values.put(MediaStore.Audio.Media.DATE_ADDED, srcFile.lastModified() / 1000);
                values.put(MediaStore.Audio.Media.TITLE, fileName);
                values.put(MediaStore.Audio.Media.SIZE, srcFile.length());
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.DATE_MODIFIED, srcFile.lastModified() / 1000);
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, dstFile + File.separator);
                // Marks the row pending while bytes are written; it is reset to 0 only after the
                // copy loop finishes, so a copy that throws leaves the row pending.
                values.put(MediaStore.Audio.Media.IS_PENDING, 1);

                fileUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                try (InputStream is = new FileInputStream(srcFile);
                     OutputStream out = resolver.openOutputStream(fileUri)) {
                    byte[] buf = new byte[1024];
                    int len;

                    // Copies in 1 KB chunks until read returns -1 at end of file.
                    while ((len = is.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    values.clear();
                    values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                    resolver.update(fileUri, values, null, null);
                    is.close();
                    out.flush();
                    out.close();

                    new MediaScanner(context, fileUri.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ContentValues values = new ContentValues();
                // Before Android 11 the target is an absolute path inside dstFile with .mp3
                // appended to fileName, and that same name is used as DISPLAY_NAME.
                File file = new File(dstFile, fileName + ".mp3");
                values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName + ".mp3");
                values.put(MediaStore.Audio.Media.TITLE, fileName);
                values.put(MediaStore.Audio.Media.SIZE, srcFile.length());
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.DATE_MODIFIED, srcFile.lastModified() / 1000);

                fileUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                try (InputStream is = new FileInputStream(srcFile);
                     OutputStream out = resolver.openOutputStream(fileUri)) {
                    byte[] buf = new byte[1024];
                    int len;

                    while ((len = is.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    // Writes the same values back after the copy; this branch has no pending flag
                    // to clear.
                    resolver.update(fileUri, values, null, null);
                    is.close();
                    out.flush();
                    out.close();

                    new MediaScanner(context, fileUri.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileUri;
    }

    /**
     * Replaces destFile's contents with sourceFile's: FileOutputStream truncates an existing file,
     * and transferTo copies from offset 0 for the source's full size. Both channels are closed in
     * finally even if the copy throws, and in that case the IOException reaches the caller and
     * MediaScanner is not reached.
     */
    public static void copyFile(Context context, File sourceFile, File destFile) throws IOException {

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }

            if (destination != null) {
                destination.close();
            }
        }

        new MediaScanner(context, destFile.getAbsolutePath());
    }

    public static IntentSender deleteAudioFile(Context context, Uri audio) {

        IntentSender sender = null;

        try {
            // parseId reads the trailing numeric segment of the Uri, and that id is repeated as
            // the _ID selection argument.
            long id = ContentUris.parseId(audio);
            context.getContentResolver().delete(audio, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
        } catch (SecurityException e) {
            // On a recoverable permission failure, the returned IntentSender lets the caller ask
            // the user to allow the delete; in every other case, including success, null is
            // returned.
            if (SdkVersions.isAndroid11OrLater() && e instanceof RecoverableSecurityException) {
                RecoverableSecurityException securityException = (RecoverableSecurityException) e;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    sender = securityException.getUserAction().getActionIntent().getIntentSender();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sender;
    }
}
