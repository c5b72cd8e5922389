/*
 * Resolves the recordings folder on either storage and reports the free bytes there. The external
 * calls return null or 0 instead of throwing, while the internal folder lookup throws when the
 * folder cannot be made.
 */
package recorder;

import android.content.Context;
import android.os.Environment;

import com.soltara.voicechanger.application.VoiceChangerApplication;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Where recordings go ("MyVoiceChanger" in the app's external or internal files) and how much
 * space is left there.
 */
public abstract class StorageUtils {

    /** Null when external storage is not mounted or the folder cannot be made. */
    public static File getExternalRecordDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File base = VoiceChangerApplication.getApplicationInstance().getExternalFilesDir(null);
        if (base == null) {
            return null;
        }
        File dir = new File(base, "MyVoiceChanger");
        // An existing folder is reused; otherwise mkdirs must succeed, and if it fails the result
        // is null.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public static File getInternalRecordDir(Context context) throws FileNotFoundException {
        File dir = new File(context.getFilesDir(), "MyVoiceChanger");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileNotFoundException(dir.getAbsolutePath());
        }
        return dir;
    }

    public static long getExternalFreeSpace() {
        File dir = getExternalRecordDir();
        // Having no usable external folder counts as 0 free bytes, which a caller cannot tell
        // apart from a full volume.
        return dir == null ? 0L : dir.getUsableSpace();
    }

    public static long getInternalFreeSpace(Context context) {
        return context.getFilesDir().getUsableSpace();
    }
}
