/*
 * Shows the device's songs as a list, with a category list, title search, sort options and a
 * reverse toggle, and passes a chosen song on to MainActivity. onCreate binds the views and starts
 * SetupCallback, which loads the songs and attaches most of the click handlers. The helper task
 * classes in this package then change allSongs and filteredSongs and rebind songAdapter.
 * pendingTask is a one-slot guard: a new category or sort task starts only while it is null, and
 * each task sets it back to null when it finishes. filteredSongs holds search results and, when it
 * is not empty, is the list the adapter shows after a sort.
 */
package com.soltara.voicechanger.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.player.CategoryAdapter;
import app.player.MusicListAdapter;

import com.soltara.voicechanger.layoutmanager.LinearLayoutManagerWrapper;
import com.soltara.voicechanger.model.Music;
import com.soltara.voicechanger.model.Song;

import res.AnimRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.TextSearch;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import category.CategoryItem;

import comparator.SongComparator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.observers.DisposableObserver;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.tasks.TaskRunner;

public class Mp3CutterActivity extends AppCompatActivity implements CategoryAdapter.OnItemClickListener, MusicListAdapter.OnMusicSelectedListener {
    /**
     * Every song for the current view; SetupCallback fills it at start and choosing a category
     * replaces its contents.
     */
    final List allSongs = new ArrayList<>();
    /**
     * Titles matched by the last search; SearchTextWatcher clears it before each new search, and
     * an empty list means the full list is the one showing.
     */
    final List filteredSongs = new ArrayList<>();
    /**
     * The three weak references all point at this activity; SetupCallback reads them to get the
     * view-model owner and the two listeners, and onDestroy clears them.
     */
    WeakReference activityRef;
    WeakReference listenerRef;
    ImageView backButton;
    ImageView searchButton;
    ConstraintLayout searchContainer;
    ImageView filterButton;
    ImageView sortButton;
    AppCompatEditText searchEditText;
    RecyclerView songRecyclerView;
    RecyclerView categoryRecyclerView;
    PopupWindow filterPopup;
    RadioGroup sortRadioGroup;
    LinearLayoutManagerWrapper layoutManager;
    MusicListAdapter songAdapter;
    /**
     * Latest text from the search box, set by SearchTextWatcher and read by filterSongs when the
     * search actually runs.
     */
    String searchQuery;
    /**
     * True from the search observer's onStart until onComplete or onError; while it is true,
     * SearchTextWatcher only records the query and starts no new search.
     */
    boolean searching;
    WeakReference adapterListenerRef;
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private TextView titleText;
    private ProgressBar progressBar;
    LinearLayout emptyView;
    ConstraintLayout titleContainer;
    List loadedSongs;
    /**
     * Single-slot guard for background tasks. onCreate sets it to SetupCallback, so category and
     * sort requests are ignored until setup finishes and clears it.
     */
    TaskRunner.Task pendingTask;

    // Emits a single empty value; the filtering itself reads the current query from searchQuery.
    private Observable createSearchSource() {
        return Observable.just("");
    }

    /**
     * Closes the activity from the toolbar back control wired in onCreate; the exit animation is
     * set right after finish so it applies to this close.
     */
    private void onBackClick(View view) {
        finish();
        playExitTransition();
    }

    /**
     * Runs on an io scheduler thread through startSearch. It appends each song with a non-null
     * title that TextSearch.containsIgnoreCase matches against searchQuery, not against the
     * argument; the argument is returned unchanged. Because it appends rather than replaces, the
     * caller must clear filteredSongs first, as SearchTextWatcher does.
     */
    private String filterSongs(String query) {
        try {
            for (Music song : (List<Music>) allSongs) {
                String title = song.title;
                if (title != null && TextSearch.containsIgnoreCase(title, searchQuery)) {
                    filteredSongs.add(song);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return query;
    }

    final void startSearch() {
        try {
            // The filter runs on the io scheduler and results come back on the main thread; the
            // disposable is kept in subscriptions so onDestroy can cancel a search still in
            // flight.
            subscriptions.add((Disposable) createSearchSource().map(query -> filterSongs((String) query)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Set before the filter runs, so keystrokes during the search only update
                    // searchQuery.
                    searching = true;
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(Object result) {
                    // The emitted value is just the unchanged empty query; the list update happens
                    // in onComplete instead.
                    handleNext((String) result);
                }

                public void handleNext(String result) {
                }

                @Override
                public void onComplete() {
                    try {
                        progressBar.setVisibility(View.GONE);
                        searching = false;
                        // No match shows the empty view in place of the list; for example, the
                        // query zz against titles Alpha and Beta leaves filteredSongs empty.
                        if (filteredSongs.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            songRecyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            songRecyclerView.setVisibility(View.VISIBLE);
                            // Rebound only when something matched; with no match the adapter keeps
                            // its previous list hidden behind the empty view.
                            songAdapter.setMusicList(filteredSongs, songRecyclerView);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Clears the flag so the next keystroke can start a search; the progress bar
                    // and list are left as they were.
                    searching = false;
                }
            }));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the input method to show the keyboard for the search box; SHOW_IMPLICIT makes it a
     * non-forced request, and a missing service is skipped.
     */
    final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Stops and resets the adapter's player only when it is playing, then stops the adapter's
     * progress updates either way. IllegalStateException, which MediaPlayer raises when called in
     * the wrong state, is caught so leaving the screen still goes ahead.
     */
    private void stopPlayback() {
        if (songAdapter != null) {
            try {
                MediaPlayer mediaPlayer = songAdapter.getMediaPlayer();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                songAdapter.stopProgressUpdates();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens a category. The background step sorts the category's own song list by the option
     * checked in the sort popup (comparator mode 1, 2 or 3 for name, date or size; any other id
     * leaves the order). It reverses the list when the sort button's tag is not the ic_desc string
     * and saves the scroll position. The request is ignored while another task is pending.
     */
    @Override
    public void onItemClick(CategoryItem category) {
        try {
            songAdapter.getPlayingPosition();
            if (songAdapter == null) {
                return;
            }
            if (pendingTask != null) return;
            pendingTask = new TaskRunner.Task() {
                // Scroll position captured before sorting and restored after the new list is
                // bound.
                Parcelable state = null;

                @Override
                public void onPostExecute(Object result) {
                    onCategoryDone((Boolean) result);
                }

                @Override
                public Boolean doInBackground() {
                    try {
                        List songs = category.songs;
                        int sortMode = sortRadioGroup.getCheckedRadioButtonId();
                        if (layoutManager != null) {
                            state = layoutManager.onSaveInstanceState();
                        }
                        if (sortMode == IdRes.sort_by_name) {
                            Collections.sort(songs, new SongComparator(1));
                        } else if (sortMode == IdRes.sort_by_date) {
                            Collections.sort(songs, new SongComparator(2));
                        } else if (sortMode == IdRes.sort_by_size) {
                            Collections.sort(songs, new SongComparator(3));
                        }
                        if (!String.valueOf(sortButton.getTag()).equals(getString(StringRes.ic_desc))) {
                            Collections.reverse(songs);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returns null on every path; onCategoryDone does not read the result.
                    return null;
                }

                public void onCategoryDone(Boolean result) {
                    try {
                        // The guard is cleared first so a later category or sort request can still
                        // start even if the rebinding below throws.
                        pendingTask = null;
                        // allSongs is refilled here, on the main thread, where the search box and
                        // the adapter use it.
                        allSongs.clear();
                        allSongs.addAll(category.songs);
                        // Old search results are dropped, so later sorts and reversals act only on
                        // the new category's songs.
                        filteredSongs.clear();
                        songAdapter.setMusicList(allSongs, songRecyclerView);
                        if (state != null && layoutManager != null) {
                            layoutManager.onRestoreInstanceState(state);
                        }
                        // Switches from the category list to the song list and shows the toolbar
                        // controls that toggleSongList hides.
                        categoryRecyclerView.setVisibility(View.GONE);
                        songRecyclerView.setVisibility(View.VISIBLE);
                        titleText.setText(category.title);
                        backButton.setVisibility(View.VISIBLE);
                        sortButton.setVisibility(View.VISIBLE);
                        filterButton.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            TaskRunner.execute(pendingTask);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void playEnterTransition() {
        overridePendingTransition(AnimRes.enter_in, AnimRes.enter_out);
    }

    protected void playExitTransition() {
        overridePendingTransition(AnimRes.exit_in, AnimRes.exit_out);
    }

    /**
     * Hands the chosen song to MainActivity as a one-element list of Song under the
     * SELECTED_SONG_LIST extra, with FROM_AUDIO_RECORDING set to false. The position argument is
     * not used.
     */
    @Override
    public void onMusicSelected(Music song, int position) {
        try {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            ArrayList selectedSongs = new ArrayList();
            Song selectedSong = new Song(song.displayName, song.artist, song.duration, song.absolutePath);
            // The content URI is the external audio collection URI with the song's media id
            // appended as the last path segment; for example, id 42 ends the URI with /42.
            selectedSong.setUri(ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.mediaId).toString());
            selectedSongs.add(selectedSong);
            intent.putExtra("SELECTED_SONG_LIST", selectedSongs);
            intent.putExtra("FROM_AUDIO_RECORDING", false);
            startActivity(intent);
            // Playback is stopped after the new activity is started, and the adapter is told to
            // stop the row at its playing position.
            stopPlayback();
            if (songAdapter != null) {
                songAdapter.stopItemAt(songRecyclerView, songAdapter.getPlayingPosition());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back unwinds one level at a time: from the category list to the song list, then from an open
     * search back to the title bar with the full list. Only after that does it stop playback and
     * close the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (categoryRecyclerView.getVisibility() == View.VISIBLE) {
                categoryRecyclerView.setVisibility(View.GONE);
                songRecyclerView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
            } else if (searchContainer.getVisibility() == View.VISIBLE) {
                titleContainer.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.GONE);
                searchEditText.clearFocus();
                searchEditText.setCursorVisible(false);
                if (searchEditText.getText() != null) {
                    searchEditText.getText().clear();
                }
                // Restores the full list once the search text has been cleared.
                songAdapter.setMusicList(allSongs, songRecyclerView);
            } else {
                stopPlayback();
                super.onBackPressed();
                playExitTransition();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The enter animation is set before the layout is inflated. pendingTask is assigned the setup
     * task in the same statement that runs it, so no category or sort task can start before setup
     * completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playEnterTransition();
        setContentView(LayoutRes.activity_music_picker);
        try {
            // SetupCallback uses these as the view-model store owner, the category click listener
            // and the song-selected listener.
            activityRef = new WeakReference(this);
            listenerRef = new WeakReference(this);
            adapterListenerRef = new WeakReference(this);
            backButton = findViewById(IdRes.iconBack);
            searchButton = findViewById(IdRes.iconSearch);
            searchContainer = findViewById(IdRes.layoutSearch);
            filterButton = findViewById(IdRes.iconLevel);
            sortButton = findViewById(IdRes.iconSort);
            progressBar = findViewById(IdRes.progressBar);
            emptyView = findViewById(IdRes.emptyView);
            titleText = findViewById(IdRes.textPageTitle);
            titleContainer = findViewById(IdRes.layoutTitle);
            searchEditText = findViewById(IdRes.searchView);
            songRecyclerView = findViewById(IdRes.musicRecyclerView);
            categoryRecyclerView = findViewById(IdRes.categoryRecyclerView);
            TaskRunner.execute(pendingTask = new SetupCallback(this));
            findViewById(IdRes.backButton).setOnClickListener(view -> onBackClick(view));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops playback, disposes any running search and clears the weak references. subscriptions is
     * set to null here, so it must not be used after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            stopPlayback();
            if (subscriptions != null) {
                subscriptions.clear();
                subscriptions.dispose();
                subscriptions = null;
            }
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
            if (listenerRef != null) {
                listenerRef.clear();
                listenerRef = null;
            }
            if (adapterListenerRef != null) {
                adapterListenerRef.clear();
                adapterListenerRef = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops any playing song whenever the activity leaves the foreground, and tells the adapter to
     * stop the row at its playing position.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            stopPlayback();
            if (songAdapter != null && songRecyclerView != null) {
                songAdapter.stopItemAt(songRecyclerView, songAdapter.getPlayingPosition());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
