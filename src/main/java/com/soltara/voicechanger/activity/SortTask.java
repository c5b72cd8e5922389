/*
 * Sorts the songs when a sort option is picked. The background step saves the scroll position and
 * sorts allSongs, and filteredSongs when it has results, with SongComparator mode 1, 2 or 3 for
 * the name, date or size option. It then reverses both lists if the sort button's tag is not the
 * ic_desc string. The post step clears the pending-task guard, rebinds the adapter to the visible
 * list, restores the scroll position and closes the popup.
 */
package com.soltara.voicechanger.activity;

import android.os.Parcelable;

import res.IdRes;
import res.StringRes;

import java.util.Collections;

import comparator.SongComparator;

import app.tasks.TaskRunner;

class SortTask extends TaskRunner.Task {
    final SetupCallback setupCallback;
    /**
     * Radio button id from the popup. An id other than the three sort options leaves the order
     * unchanged, though the reverse step below still runs.
     */
    final int sortType;
    Parcelable scrollState = null;
    SortTask(SetupCallback setupCallback, int sortType) {
        this.setupCallback = setupCallback;
        this.sortType = sortType;
    }

    @Override
    public void onPostExecute(Object result) {
        onSortDone((Boolean) result);
    }

    @Override
    public Boolean doInBackground() {
        try {
            if (setupCallback.activity.layoutManager != null) {
                scrollState = setupCallback.activity.layoutManager.onSaveInstanceState();
            }
            if (sortType == IdRes.sort_by_name) {
                if (setupCallback.activity.filteredSongs.size() > 0) {
                    Collections.sort(setupCallback.activity.filteredSongs, new SongComparator(1));
                }
                Collections.sort(setupCallback.activity.allSongs, new SongComparator(1));
            } else if (sortType == IdRes.sort_by_date) {
                if (setupCallback.activity.filteredSongs.size() > 0) {
                    Collections.sort(setupCallback.activity.filteredSongs, new SongComparator(2));
                }
                Collections.sort(setupCallback.activity.allSongs, new SongComparator(2));
            } else if (sortType == IdRes.sort_by_size) {
                if (setupCallback.activity.filteredSongs.size() > 0) {
                    Collections.sort(setupCallback.activity.filteredSongs, new SongComparator(3));
                }
                Collections.sort(setupCallback.activity.allSongs, new SongComparator(3));
            }
            // For example, picking the size option while the tag is the ic_asc string sorts with
            // mode 3 and then reverses, giving the opposite of the comparator's order.
            if (!String.valueOf(setupCallback.activity.sortButton.getTag()).equals(setupCallback.activity.getString(StringRes.ic_desc))) {
                if (setupCallback.activity.filteredSongs.size() > 0) {
                    Collections.reverse(setupCallback.activity.filteredSongs);
                }
                Collections.reverse(setupCallback.activity.allSongs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns null on every path; onSortDone does not read the result.
        return null;
    }

    public void onSortDone(Boolean result) {
        try {
            setupCallback.activity.pendingTask = null;
            if (setupCallback.activity.filteredSongs.size() > 0) {
                setupCallback.activity.songAdapter.setMusicList(setupCallback.activity.filteredSongs, setupCallback.activity.songRecyclerView);
            } else {
                setupCallback.activity.songAdapter.setMusicList(setupCallback.activity.allSongs, setupCallback.activity.songRecyclerView);
            }
            if (scrollState != null && setupCallback.activity.layoutManager != null) {
                setupCallback.activity.layoutManager.onRestoreInstanceState(scrollState);
            }
            // The popup is closed only after the new order is shown, so picking an option both
            // sorts the list and dismisses the popup.
            if (setupCallback.activity.filterPopup != null && setupCallback.activity.filterPopup.isShowing()) {
                setupCallback.activity.filterPopup.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
