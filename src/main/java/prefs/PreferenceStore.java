/*
 * Being abstract, the class is never instantiated; its one static method returns the default
 * shared preferences file.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences, where PermissionHelper keeps its "first_time" flag.
 */
public abstract class PreferenceStore {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
