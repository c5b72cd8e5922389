/*
 * Holds a copy of the chosen songs and, once the ad gate completes, opens the effects screen with
 * them as SELECTED_SONG_LIST. The copy is made in the constructor, so later changes to the
 * caller's list do not change what is sent.
 */
package com.velradex.funny.voice.changer;

import android.app.Activity;
import android.content.Intent;

import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.model.Song;
import com.velradex.funny.voice.changer.appopen.AppOpenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Past the song ad gate, opens the effects screen with the chosen songs. The gate may call back
 * on another thread, so the screen opens on the UI thread.
 */
class SongsSelectedCallback implements AppOpenManager.AdCallback {

    private final Activity activity;
    private final ArrayList<Song> songs;

    SongsSelectedCallback(Activity activity, List<Song> songs) {
        this.activity = activity;
        // An ArrayList of Serializable Songs is itself Serializable, so putExtra passes the list
        // as one serializable extra.
        this.songs = new ArrayList<>(songs);
    }

    @Override
    public void onComplete() {
        activity.runOnUiThread(() -> activity.startActivity(
                new Intent(activity, MainActivity.class).putExtra("SELECTED_SONG_LIST", songs)));
    }
}
