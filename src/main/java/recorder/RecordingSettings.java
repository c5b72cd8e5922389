/*
 * Reads and writes five recording preferences in one private file. The getters fall back to
 * exactly what initialize stores, so a read before initialize returns the same values, and only
 * isInitialized tells the two states apart.
 */
package recorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Recording format, sample rate, bitrate, channel count and storage place, stored in the private
 * "recording_settings" preferences. initialize writes the defaults (m4a at 128 kbps, 44.1 kHz mono,
 * external storage), which the recorders' file names follow.
 */
public class RecordingSettings {

    private final SharedPreferences prefs;

    public RecordingSettings(Context context) {
        prefs = context.getSharedPreferences("recording_settings", Context.MODE_PRIVATE);
    }

    public boolean isInitialized() {
        return prefs.getBoolean("initialized", false);
    }

    /**
     * apply updates the in-memory preferences at once and writes the file in the background, so
     * the flag and all five values become visible together.
     */
    public void initialize() {
        prefs.edit()
                .putString("format", "m4a")
                .putInt("sample_rate", 44100)
                .putInt("bitrate", 128000)
                .putInt("channel_count", 1)
                .putBoolean("external_storage", true)
                .putBoolean("initialized", true)
                .apply();
    }

    public boolean isExternalStorage() {
        return prefs.getBoolean("external_storage", true);
    }

    public String getFormat() {
        return prefs.getString("format", "m4a");
    }

    public int getSampleRate() {
        return prefs.getInt("sample_rate", 44100);
    }

    public int getBitrate() {
        return prefs.getInt("bitrate", 128000);
    }

    public int getChannelCount() {
        return prefs.getInt("channel_count", 1);
    }
}
