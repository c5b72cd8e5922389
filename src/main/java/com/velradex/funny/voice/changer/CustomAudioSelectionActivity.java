/*
 * Lets the user pick audio files from the device. onCreate sets up the list view and starts a
 * LoadSongsTask. That task's onPreExecute shows a tinted spinner, and its doInBackground calls
 * SongLoader on a worker thread. Its onPostExecute, back on the main thread, hides the spinner,
 * copies the results into songs and binds a SongAdapter. When the list ends up empty, a
 * placeholder layout with an animated or static image is shown. The adapter reports picks through
 * onSongsSelected, which shows an interstitial through the app-wide manager and then hands the
 * selection to SongsSelectedCallback.
 */
package com.velradex.funny.voice.changer;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import voice.changer.app.adapter.SongAdapter;
import voice.changer.app.util.SongLoader;

import com.soltara.voicechanger.application.MyApplication;
import com.soltara.voicechanger.model.Song;

import java.util.ArrayList;
import java.util.List;

public class CustomAudioSelectionActivity extends AppCompatActivity implements SongAdapter.OnSongsSelectedListener {
    private RecyclerView audioRecyclerView;
    private LinearLayout noAudioLayout;
    private ImageView noAudioImage;
    private ProgressBar loadingProgressBar;

    /**
     * Cleared and refilled on each load rather than reassigned, so this field keeps one list
     * object for the life of the activity.
     */
    private List<Song> songs = new ArrayList<>();

    protected void applyEnterAnimation() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void applyExitAnimation() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyExitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyEnterAnimation();
        setContentView(R.layout.activity_custom_audio_selection);

        try {
            noAudioLayout = findViewById(R.id.noAudioFilesLayout);
            noAudioImage = findViewById(R.id.noAudio_iv);
            loadingProgressBar = findViewById(R.id.loading_progress_bar);
            audioRecyclerView = findViewById(R.id.audioSelectionRecyclerView);
            // Tells RecyclerView that item changes never alter its own size, so it can skip a full
            // relayout on each change.
            audioRecyclerView.setHasFixedSize(true);
            audioRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Started only after the views are found, because onPreExecute and onPostExecute use
            // loadingProgressBar and audioRecyclerView.
            new LoadSongsTask().execute();

            ImageButton backButton = findViewById(R.id.audioSelectionBack_Btn);
            backButton.setOnClickListener(view -> finish());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so its callbacks can reach this activity's views and songs list.
     * The lint warning about holding the activity is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadSongsTask extends AsyncTask<Void, Void, List<Song>> {
        @Override
        protected List<Song> doInBackground(Void... voids) {
            // Runs off the main thread, with the activity passed in as the context.
            return SongLoader.loadSongs(CustomAudioSelectionActivity.this);
        }

        @Override
        protected void onPostExecute(List<Song> resultSongs) {
            super.onPostExecute(resultSongs);
            try {
                // The null check covers an onCreate that failed before this view was assigned.
                if (loadingProgressBar != null && loadingProgressBar.getVisibility() == View.VISIBLE) {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Clearing first stops repeat loads from piling up duplicates. If resultSongs is
                // null, addAll throws, the catch logs it, and songs stays empty, so the
                // placeholder below is shown.
                songs.clear();
                songs.addAll(resultSongs);
                SongAdapter songAdapter = new SongAdapter(songs, CustomAudioSelectionActivity.this, CustomAudioSelectionActivity.this);
                audioRecyclerView.setAdapter(songAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached even when binding the adapter failed, so an empty load and a failed load
            // both fall through to the placeholder.
            if (songs.size() == 0) {
                try {
                    noAudioLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On API 23 and up, tries the animated vector drawable and starts it. If creation
                // or the Animatable cast fails, the catch falls back to the static icon, which
                // older versions always use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        AnimatedVectorDrawableCompat empty = AnimatedVectorDrawableCompat.create(CustomAudioSelectionActivity.this, R.drawable.no_work_emoji);
                        noAudioImage.setImageDrawable(empty);
                        ((Animatable) noAudioImage.getDrawable()).start();
                    } catch (Exception ignored) {
                        noAudioImage.setImageResource(R.drawable.ic_sentiment_dissatisfied);
                    }
                } else {
                    noAudioImage.setImageResource(R.drawable.ic_sentiment_dissatisfied);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loadingProgressBar.setVisibility(View.VISIBLE);
                // SRC_IN keeps the spinner drawable's shape but replaces its colour with the
                // primary blue.
                loadingProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blueColorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSongsSelected(List<Song> selectedSongs) {
        // The selection is routed through the app-wide interstitial manager, and
        // SongsSelectedCallback receives this activity and the chosen list.
        MyApplication.getAppOpenManager().showInterstitial(this, new SongsSelectedCallback(this, selectedSongs), 1);
    }

}
