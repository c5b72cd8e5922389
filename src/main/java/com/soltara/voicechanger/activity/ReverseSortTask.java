/*
 * Reverses the current song order when the sort button is tapped. The background step saves the
 * scroll position and flips the sort button's tag between the ic_desc and ic_asc strings, posting
 * the matching icon change to the main thread. The post step reverses allSongs, and filteredSongs
 * when it has results, then rebinds the adapter to whichever list is showing and restores the
 * scroll position.
 */
package com.soltara.voicechanger.activity;

import android.os.Parcelable;

import res.DrawableRes;
import res.StringRes;

import java.util.Collections;

import app.tasks.TaskRunner;

class ReverseSortTask extends TaskRunner.Task {
    final SetupCallback setupCallback;
    /**
     * Captured before the order changes and restored after rebinding, so the list keeps its scroll
     * offset.
     */
    Parcelable scrollState = null;

    @Override
    public void onPostExecute(Object result) {
        onReverseDone((Boolean) result);
    }

    @Override
    public Boolean doInBackground() {
        try {
            if (setupCallback.activity.layoutManager != null) {
                scrollState = setupCallback.activity.layoutManager.onSaveInstanceState();
            }
            // The sort button's tag holds the current order; flip it and its icon.
            if (String.valueOf(setupCallback.activity.sortButton.getTag()).equals(setupCallback.activity.getString(StringRes.ic_desc))) {
                setupCallback.activity.sortButton.setTag(setupCallback.activity.getString(StringRes.ic_asc));
                // The icon change is posted with runOnUiThread because views must be changed on
                // the main thread.
                setupCallback.activity.runOnUiThread(() -> setIconAscending());
            } else {
                setupCallback.activity.sortButton.setTag(setupCallback.activity.getString(StringRes.ic_desc));
                setupCallback.activity.runOnUiThread(() -> setIconDescending());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void onReverseDone(Boolean result) {
        try {
            // Frees the guard so the next sort or category task can start.
            setupCallback.activity.pendingTask = null;
            // The lists are reversed here, on the main thread, where the search box and the
            // adapter use them.
            if (setupCallback.activity.filteredSongs.size() > 0) {
                Collections.reverse(setupCallback.activity.filteredSongs);
            }
            Collections.reverse(setupCallback.activity.allSongs);
            // Search results, when present, are what the user sees, so they are rebound; otherwise
            // the full list is.
            if (setupCallback.activity.filteredSongs.size() > 0) {
                setupCallback.activity.songAdapter.setMusicList(setupCallback.activity.filteredSongs, setupCallback.activity.songRecyclerView);
            } else {
                setupCallback.activity.songAdapter.setMusicList(setupCallback.activity.allSongs, setupCallback.activity.songRecyclerView);
            }
            if (scrollState != null && setupCallback.activity.layoutManager != null) {
                setupCallback.activity.layoutManager.onRestoreInstanceState(scrollState);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setIconAscending() {
        setupCallback.activity.sortButton.setImageResource(DrawableRes.ic_sort_ascending);
    }

    private void setIconDescending() {
        setupCallback.activity.sortButton.setImageResource(DrawableRes.ic_sort_descending);
    }

    ReverseSortTask(SetupCallback callback) {
        this.setupCallback = callback;
    }
}
