/*
 * Loads the songs and builds the screen for Mp3CutterActivity. doInBackground gets a
 * MusicViewModel through the activity's weak reference and copies its song list into allSongs.
 * onSetupComplete then creates the song and category adapters and the sort popup, and attaches the
 * click and text handlers, clearing the activity's pendingTask guard partway through so other
 * tasks may run. The handler methods make the title bar a toggle between the category and song
 * lists, open and close the search bar, show the sort popup, and start ReverseSortTask or SortTask
 * when no task is pending.
 */
package com.soltara.voicechanger.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.soltara.voicechanger.layoutmanager.LinearLayoutManagerWrapper;

import app.player.CategoryAdapter;
import app.player.MusicListAdapter;

import res.IdRes;
import res.LayoutRes;

import java.util.Objects;

import app.tasks.TaskRunner;

import viewmodel.MusicViewModel;
import viewmodel.MusicViewModelFactory;

class SetupCallback extends TaskRunner.Task {
    final Mp3CutterActivity activity;
    MusicViewModel viewModel;

    /**
     * Switches between the category list and the song list; the back, sort and filter controls are
     * shown only with the song list.
     */
    private void toggleSongList(View view) {
        try {
            if (activity.categoryRecyclerView.getVisibility() == View.VISIBLE) {
                activity.categoryRecyclerView.setVisibility(View.GONE);
                activity.songRecyclerView.setVisibility(View.VISIBLE);
                activity.backButton.setVisibility(View.VISIBLE);
                activity.sortButton.setVisibility(View.VISIBLE);
                activity.filterButton.setVisibility(View.VISIBLE);
            } else {
                activity.categoryRecyclerView.setVisibility(View.VISIBLE);
                activity.songRecyclerView.setVisibility(View.GONE);
                activity.backButton.setVisibility(View.GONE);
                activity.sortButton.setVisibility(View.GONE);
                activity.filterButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the title bar and the back control with the search bar, focuses the box and asks
     * for the keyboard.
     */
    private void showSearch(View view) {
        try {
            activity.backButton.setVisibility(View.GONE);
            activity.titleContainer.setVisibility(View.GONE);
            activity.searchContainer.setVisibility(View.VISIBLE);
            activity.searchEditText.requestFocus();
            activity.searchEditText.setCursorVisible(true);
            activity.showKeyboard();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the search bar and shows the full list. When results are present, the scroll position
     * is kept across the rebind; when there are none, the empty view left by a failed search is
     * hidden first.
     */
    private void clearSearch(View view) {
        try {
            if (activity.filteredSongs.size() > 0) {
                activity.filteredSongs.clear();
                Parcelable state = null;
                if (activity.layoutManager != null) {
                    state = activity.layoutManager.onSaveInstanceState();
                }
                activity.songAdapter.setMusicList(activity.allSongs, activity.songRecyclerView);
                if (state != null && activity.layoutManager != null) {
                    activity.layoutManager.onRestoreInstanceState(state);
                }
            } else {
                activity.emptyView.setVisibility(View.GONE);
                activity.songRecyclerView.setVisibility(View.VISIBLE);
                activity.songAdapter.setMusicList(activity.allSongs, activity.songRecyclerView);
            }
            activity.titleContainer.setVisibility(View.VISIBLE);
            activity.backButton.setVisibility(View.VISIBLE);
            activity.searchContainer.setVisibility(View.GONE);
            activity.searchEditText.clearFocus();
            activity.searchEditText.setCursorVisible(false);
            if (activity.searchEditText.getText() != null) {
                // Clearing the text also notifies SearchTextWatcher, which, with an empty query,
                // rebinds the full list unless a search is running.
                activity.searchEditText.getText().clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the sort popup below the filter button, aligned to its end edge; nothing happens if
     * setup did not create the popup.
     */
    private void showFilterPopup(View view) {
        try {
            if (activity.filterPopup != null) {
                activity.filterPopup.showAsDropDown(activity.filterButton, 0, 0, Gravity.END);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a reverse only when no other task holds the guard; taps made during a running task
     * are dropped.
     */
    private void toggleSort(View view) {
        try {
            if (activity.pendingTask == null) {
                activity.pendingTask = new ReverseSortTask(this);
                TaskRunner.execute(activity.pendingTask);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The checked radio id picks the sort. A change made while another task runs is not applied,
     * though the radio button stays checked.
     */
    private void onSortSelected(RadioGroup group, int checkedId) {
        try {
            if (activity.pendingTask == null) {
                activity.pendingTask = new SortTask(this, checkedId);
                TaskRunner.execute(activity.pendingTask);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPostExecute(Object result) {
        onSetupComplete((Boolean) result);
    }

    /**
     * Creates or fetches the view model scoped to the activity, then copies its songs into
     * allSongs; loadedSongs keeps the view model's list itself. Returns null on every path.
     */
    @Override
    public Boolean doInBackground() {
        try {
            viewModel = new ViewModelProvider((ViewModelStoreOwner) activity.activityRef.get(),
                    new MusicViewModelFactory(activity.getApplicationContext(), "", 0)).get(MusicViewModel.class);
            activity.loadedSongs = viewModel.getSongs(false);
            // allSongs is appended to, not replaced; it is still empty here because setup runs
            // once from onCreate.
            activity.allSongs.addAll(activity.loadedSongs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * If any step below throws, the rest is skipped, including clearing pendingTask, so later
     * category and sort requests stay blocked.
     */
    public void onSetupComplete(Boolean result) {
        try {
            activity.layoutManager = new LinearLayoutManagerWrapper(activity.getApplicationContext());
            activity.songRecyclerView.setLayoutManager(activity.layoutManager);
            activity.songAdapter = new MusicListAdapter(activity.getApplicationContext(), activity.allSongs);
            activity.songAdapter.setMusicSelectedListener((MusicListAdapter.OnMusicSelectedListener) activity.adapterListenerRef.get());
            activity.songRecyclerView.setNestedScrollingEnabled(false);
            // Keeps up to 15 off-screen rows cached for reuse; fixed size tells the list that its
            // own size does not depend on the adapter's contents.
            activity.songRecyclerView.setItemViewCacheSize(15);
            activity.songRecyclerView.setHasFixedSize(true);
            activity.songRecyclerView.setAdapter(activity.songAdapter);
            // requireNonNull throws if the list has no item animator, which sends control to the
            // catch and skips all the setup below. Change animations are turned off so rows
            // rebound in place do not cross-fade.
            RecyclerView.ItemAnimator itemAnimator = activity.songRecyclerView.getItemAnimator();
            Objects.requireNonNull(itemAnimator);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

            activity.categoryRecyclerView.setLayoutManager(new LinearLayoutManagerWrapper(activity.getApplicationContext()));
            // Category data comes from the same view model that supplied the songs.
            CategoryAdapter categoryAdapter = new CategoryAdapter(viewModel.getCategories());
            categoryAdapter.setOnItemClickListener((CategoryAdapter.OnItemClickListener) activity.listenerRef.get());
            activity.categoryRecyclerView.setAdapter(categoryAdapter);

            activity.findViewById(IdRes.progressBar).setVisibility(View.GONE);
            // With no songs at all, the empty view replaces the list.
            if (activity.allSongs.isEmpty()) activity.emptyView.setVisibility(View.VISIBLE);
            // Released once the lists are ready, before the handlers are attached.
            activity.pendingTask = null;

            // Tapping the title toggles between the category list and the song list.
            activity.titleContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleSongList(v);
                }
            });
            // The back control opens the search bar and the search icon closes it.
            activity.backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showSearch(v);
                }
            });
            activity.searchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clearSearch(v);
                }
            });
            activity.searchEditText.addTextChangedListener(new SearchTextWatcher(this));
            activity.filterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showFilterPopup(v);
                }
            });
            activity.sortButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleSort(v);
                }
            });

            // The radio group is kept on the activity so the category task can read the checked
            // sort option.
            View popupView = activity.getLayoutInflater().inflate(LayoutRes.popup_sort, null);
            activity.sortRadioGroup = popupView.findViewById(IdRes.sortGroup);
            // The true argument makes the popup
            // focusable, so back or an outside tap dismisses it.
            activity.filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            activity.filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.filterPopup.setElevation(100.0F);
            activity.sortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    onSortSelected(group, checkedId);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    SetupCallback(Mp3CutterActivity activity) {
        this.activity = activity;
    }
}
