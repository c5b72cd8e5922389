package media;

import android.os.Build;

public abstract class SdkVersions {

    public static boolean isAndroid11OrLater() {

        // Greater than Q means API 30 and up.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    public static boolean isAndroid12OrLater() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isAndroid13OrLater() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isAndroid14OrLater() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /** READ_MEDIA_AUDIO replaces the storage permissions from Android 13 (API 33). */
    public static boolean usesMediaAudioPermission() {

        return isAndroid13OrLater();
    }

    /** From Android 11 WRITE_EXTERNAL_STORAGE grants nothing more, so READ is asked for instead. */
    public static boolean usesReadStoragePermission() {

        return isAndroid11OrLater();
    }

    /** POST_NOTIFICATIONS exists from Android 13. */
    public static boolean usesNotificationPermission() {

        return isAndroid13OrLater();
    }
}
