/*
 * Lazily created single wrapper around the application's private "share_prefs" SharedPreferences,
 * reading and writing values whose type is chosen by a class token or by the value's runtime
 * class.
 */
package media;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltara.voicechanger.application.VoiceChangerApplication;

public class PrefsStore {

    private static PrefsStore instance = null;
    private SharedPreferences prefs;

    private PrefsStore() {

        prefs = VoiceChangerApplication.getApplicationInstance().getSharedPreferences("share_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {

        if (instance == null) {
            instance = new PrefsStore();
        }

        return instance;
    }

    /**
     * Only String, Boolean, Float, Integer and Long are supported, and any other class returns
     * null. defaultValue must match type, and a null default for the boxed types fails on unboxing
     * with NullPointerException.
     */
    public Object get(String key, Class<?> type, Object defaultValue) {

        if (type == String.class) {
            return prefs.getString(key, (String) defaultValue);
        }
        if (type == Boolean.class) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        if (type == Float.class) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        if (type == Integer.class) {
            return prefs.getInt(key, (Integer) defaultValue);
        }
        if (type == Long.class) {
            return prefs.getLong(key, (Long) defaultValue);
        }

        return null;
    }

    /**
     * Values of other types, and null, write nothing, though apply is still called; apply stores
     * asynchronously and does not report failure.
     */
    public void put(String key, Object value) {

        SharedPreferences.Editor edit = prefs.edit();

        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        }

        edit.apply();
    }
}
