package host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;

import media.MediaUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * The one entry to the host stand-ins, for tests and the start launcher; call install() in each
 * test's setup (Robolectric forgets providers and media infos between tests). It mounts the
 * emulated external storage, whose root holds Music/ and Android/data/, and drops the app's
 * cached storage folder; registers the MediaStore audio provider over it, creates the manifest's
 * provider that starts the process lifecycle (see NewProcess), gives MediaPlayer real durations,
 * serves the effect sounds' host, quiets the microphone until a test feeds it and puts the device
 * online.
 */
public class HostStandIns {

    public static void install(Context context) throws IOException {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaUtils.cachedStorageDir = null; // the app's cached storage folder, from before the mount
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the manifest's provider that Android creates as the process starts (Robolectric: on first use)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, context.getPackageName() + ".lifecycle-process");
        MediaDurations.install();
        EffectHost.install();
        Microphone.install();
        setOnline(context, true);
    }

    /** Offline, the network reports no connection and the effect host can't be reached. */
    public static void setOnline(Context context, boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        System.setProperty(EffectHost.OFFLINE, String.valueOf(!online));
    }
}
