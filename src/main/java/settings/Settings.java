/*
 * Wraps the default SharedPreferences in a Settings that only create can make, since the
 * constructor is private; that one reference is all it stores.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's settings, over the default preferences; created once in
 * VoiceChangerApplication.onCreate.
 */
public class Settings {

    private final SharedPreferences preferences;

    private Settings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static Settings create(Context context) {
        return new Settings(PreferenceManager.getDefaultSharedPreferences(context));
    }
}
