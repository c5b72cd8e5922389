/*
 * Shows the user's saved recordings in a list and lets them open one for sharing. initViews, run
 * from onViewCreated, looks up the views and starts a background loader that refills the shared
 * items list; its result callback then shows either the empty state or a new adapter over that
 * list. Tapping a row records its position and opens ShareActivity with request code 1001. An OK
 * result for that code later removes the same position from both items and the adapter. Playback
 * in the adapter is stopped on pause, and the loader is cancelled when the view is destroyed.
 */
package app.playback;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.player.MusicListAdapter;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.storage.MusicLoader;
import app.tasks.TaskRunner;

import com.velradex.funny.voice.changer.CreationsActivity;
import com.soltara.voicechanger.layoutmanager.LinearLayoutManagerWrapper;
import com.soltara.voicechanger.media.Media;
import com.soltara.voicechanger.model.Music;
import com.google.android.gms.ads.AdView;
import com.velradex.funny.voice.changer.ShareActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RecordingsListFragment extends BaseResultFragment implements MusicListAdapter.OnMusicSelectedListener {

    /**
     * Weak reference to this fragment, set in initViews and read when the adapter is built, to
     * register this fragment as the row-selection listener.
     */
    private WeakReference selfRef;
    /**
     * Filled by the loader's doInBackground and handed to the adapter; removeItemAndRefresh
     * removes from this list and from the adapter at the same index to keep the two aligned.
     */
    private final List items = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManagerWrapper layoutManager;
    private MusicListAdapter adapter;
    private ImageView emptyImage;
    private LinearLayout emptyView;
    /**
     * Saved in onSaveInstanceState and restored in onCreateView, so a result that arrives after recreation still removes the
     * right row.
     */
    private int clickedPosition;
    private CreationsActivity activity;
    private ProgressBar loadingBar;
    private AdView adView;
    private TaskRunner.BackgroundTask loader;

    /**
     * Every step sits in one try block, so a missing view or resource exception is printed and the
     * loader is never started.
     */
    private void initViewsAndLoad() {
        try {
            recyclerView = findHostView(IdRes.creationsRecyclerview);
            emptyImage = findHostView(IdRes.emptyImage);
            emptyView = findHostView(IdRes.emptyView);
            loadingBar = findHostView(IdRes.loadingBar);
            loader = new TaskRunner.BackgroundTask() {

                MusicLoader musicLoader;

                @Override
                public void onError(Throwable t) {
                    super.onError(t);

                    try {
                        if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }

                        // A load failure shows the same animated empty state as an empty result.
                        emptyView.setVisibility(View.VISIBLE);

                        AnimatedVectorDrawableCompat emptyAnim = AnimatedVectorDrawableCompat.create(activity, DrawableRes.emptyAnimation);
                        emptyImage.setImageDrawable(emptyAnim);

                        Animatable animated = (Animatable) emptyImage.getDrawable();
                        // The animation starts half a second after the drawable is set, not
                        // immediately.
                        new Handler().postDelayed(animated::start, 500);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResult(Object result) {
                    updateLoadedItems((Boolean) result);
                }

                @Override
                public Boolean doInBackground() {

                    try {
                        // The loader is built against the host activity and the string argument
                        // shown; loadMusic(false) supplies the rows.
                        musicLoader = new MusicLoader(RecordingsListFragment.this.getActivity(), "MyVoiceChanger");
                        // Items are cleared before refilling, so a repeat load replaces the rows
                        // rather than appending; if loading throws after the clear, the list stays
                        // empty and the empty state is shown.
                        items.clear();
                        items.addAll(musicLoader.loadMusic(false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                // The result argument is not read; the choice between empty state and list depends
                // only on items.size().
                public void updateLoadedItems(Boolean result) {
                    try {
                        if (items.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);

                            AnimatedVectorDrawableCompat emptyAnim = AnimatedVectorDrawableCompat.create(activity, DrawableRes.emptyAnimation);
                            emptyImage.setImageDrawable(emptyAnim);

                            Animatable anim = (Animatable) emptyImage.getDrawable();
                            new Handler().postDelayed(anim::start, 500);
                        } else {
                            emptyView.setVisibility(View.GONE);

                            // A fresh layout manager and adapter are created on each non-empty
                            // load instead of reusing earlier ones.
                            layoutManager = new LinearLayoutManagerWrapper(activity);
                            recyclerView.setLayoutManager(layoutManager);

                            adapter = new MusicListAdapter(activity, items);
                            adapter.setMusicSelectedListener((MusicListAdapter.OnMusicSelectedListener) selfRef.get());

                            recyclerView.setNestedScrollingEnabled(false);
                            recyclerView.setItemViewCacheSize(15);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(adapter);

                            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                            // Change animations are turned off on the default item animator; if
                            // the RecyclerView has no animator, requireNonNull throws and the
                            // catch below prints it.
                            Objects.requireNonNull(itemAnimator).setSupportsChangeAnimations(false);
                        }

                        // The loading bar is hidden in both the empty and non-empty branches,
                        // after the list or empty state is in place.
                        if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            loadingBar.setVisibility(View.VISIBLE);
            // The spinner is tinted and shown before the task starts, so it is visible while
            // doInBackground runs.
            loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(ColorRes.loadingTint), PorterDuff.Mode.SRC_IN);
            TaskRunner.execute(loader);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the position saved when the row was tapped; if that index is out of range for either
     * list, the exception is printed and nothing else changes.
     */
    private void removeItemAndRefresh() {
        try {
            items.remove(clickedPosition);
            adapter.removeItem(clickedPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the fragment with an empty arguments bundle; no values are read from it.
     */
    public static RecordingsListFragment newInstance() {
        Bundle args = new Bundle();
        RecordingsListFragment fragment = new RecordingsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The player is stopped and reset only while it is playing, but progress updates are stopped
     * in every case once an adapter exists.
     */
    private void stopPlayback() {
        if (adapter != null) {
            try {
                MediaPlayer mp = adapter.getMediaPlayer();
                if (mp != null && mp.isPlaying()) {
                    mp.stop();
                    mp.reset();
                }
                adapter.stopProgressUpdates();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        if (savedInstanceState != null) {
            // The stored value is the fallback, so a bundle without the key leaves clickedPosition
            // unchanged.
            clickedPosition = savedInstanceState.getInt("clickedPosition", clickedPosition);
        }
        // Inflates without attaching to the container, since the fragment manager adds the
        // returned view itself.
        return inflater.inflate(LayoutRes.fragmentCreations, container, false);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The ad is destroyed before super.onDestroy runs.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (loader != null) {
                // The loader belongs to this view hierarchy; it is cancelled and cleared here, and
                // initViews builds a new one when the view is recreated.
                loader.cancel();
                loader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            stopPlayback();

            if (adapter != null && recyclerView != null) {
                // After stopping the player, the adapter also resets the row at its current
                // playing position.
                adapter.stopItemAt(recyclerView, adapter.getPlayingPosition());
            }

            if (adView != null) {
                adView.pause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("clickedPosition", clickedPosition);
    }

    @Override
    public void initViews() {
        selfRef = new WeakReference<>(this);
        initViewsAndLoad();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code passed in onMusicSelected; cancelled or other results
        // leave the list untouched.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            try {
                // Removal is posted to the main looper with a 200 ms delay rather than run inline
                // in the result callback.
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> removeItemAndRefresh(), 200
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMusicSelected(Music selectedMusic, int position) {

        try {
            // Stored before the share screen opens, so the OK result later removes this row.
            clickedPosition = position;
            Media media = new Media();
            // The artist field carries the content URI of the track: for mediaId 42,
            // EXTERNAL_CONTENT_URI with /42 appended.
            media.setArtist(
                    ContentUris.withAppendedId(
                            android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            selectedMusic.mediaId
                    ).toString()
            );
            media.setTitle(selectedMusic.displayName);
            // The date-added field is also filled with mediaId, not with a date.
            media.setDateAdded(selectedMusic.mediaId);

            Intent sendIntent = new Intent(
                    activity.getApplicationContext(),
                    ShareActivity.class
            );
            Bundle args = new Bundle();
            args.putParcelable("media_object", media);
            sendIntent.putExtras(args);
            startActivityForResult(sendIntent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other host;
        // super.onAttach has already stored the context for getContext.
        activity = (CreationsActivity) context;
    }
}
