/*
 * Reacts to each edit of the search box. It records the text as the query and, unless a search is
 * already running, either starts a search or, for empty text, shows the full list again.
 */
package com.soltara.voicechanger.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final SetupCallback setupCallback;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * For example, typing ro stores ro and starts a search, and deleting back to empty text
     * rebinds allSongs and hides the empty view. Edits made while a search runs only update
     * searchQuery.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        try {
            setupCallback.activity.searchQuery = text.toString();
            if (!setupCallback.activity.searching) {
                setupCallback.activity.filteredSongs.clear();
                if (setupCallback.activity.searchQuery.length() > 0) {
                    setupCallback.activity.startSearch();
                } else {
                    setupCallback.activity.songAdapter.setMusicList(setupCallback.activity.allSongs, setupCallback.activity.songRecyclerView);
                    setupCallback.activity.emptyView.setVisibility(View.GONE);
                    setupCallback.activity.songRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    SearchTextWatcher(SetupCallback callback) {
        this.setupCallback = callback;
    }
}
