package com.velradex.funny.voice.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.storage.MusicLoader;
import app.storage.Songs;

import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.model.Music;
import com.soltara.voicechanger.model.Song;

import host.HostStandIns;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The audio picker, opened from the home screen's entry, over songs in the MediaStore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomAudioSelectionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HostStandIns.install(app);
    }

    /**
     * The permission is granted before the click so the entry goes straight to the picker. The
     * picker is built from the intent the click produced.
     */
    private CustomAudioSelectionActivity open() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        home.findViewById(R.id.entry_audio).performClick();
        return Robolectric.buildActivity(CustomAudioSelectionActivity.class, Songs.nextScreen(home)).setup().get();
    }

    /**
     * The position must already be laid out; otherwise the view holder lookup returns null.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsWithTheSpinnerThenShowsTitlesAndArtists() throws Exception {
        Songs.add("alpha", "Jazz", 1, 300);
        Songs.add("Beta", "Rock", 1, 100);
        List<Runnable> loads = new ArrayList<>();
        // Queued instead of run, so the spinner can be seen while the load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        CustomAudioSelectionActivity picker = open();
        View spinner = picker.findViewById(R.id.loading_progress_bar);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // Running the queued loads and then idling the main looper delivers their results, which
        // hides the spinner and fills the list.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.audioSelectionRecyclerView);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Both rows come back in the order seeded, alpha (300) before Beta (100). The title's
        // letter case is kept as given.
        assertEquals("alpha", text(list, 0, R.id.songTitle));
        assertEquals("Jazz", text(list, 0, R.id.songArtist));
        assertEquals("Beta", text(list, 1, R.id.songTitle));
        assertEquals("Rock", text(list, 1, R.id.songArtist));
    }

    @Test
    public void choosingASongOpensTheEffectsScreenWithIt() throws Exception {
        File beta = Songs.add("Beta", "Rock", 1, 100);
        CustomAudioSelectionActivity picker = open();
        RecyclerView list = picker.findViewById(R.id.audioSelectionRecyclerView);
        // The load runs in the background, so the adapter appears only after it finishes.
        Songs.await(() -> list.getAdapter() != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent effects = Songs.nextScreen(picker);
        assertEquals(MainActivity.class.getName(), effects.getComponent().getClassName());
        // The extra is a serialized list; only its first song is the one clicked.
        Song song = ((List<Song>) effects.getSerializableExtra("SELECTED_SONG_LIST")).get(0);
        assertEquals("Beta", song.getTitle());
        assertEquals(beta.getPath(), song.getPath());
    }

    @Test
    public void noSongsShowsTheAnimatedEmptyStateAndBackLeaves() throws Exception {
        CustomAudioSelectionActivity picker = open();
        View empty = picker.findViewById(R.id.noAudioFilesLayout);
        Songs.await(() -> empty.getVisibility() == View.VISIBLE);
        ImageView image = picker.findViewById(R.id.noAudio_iv);
        assertTrue(image.getDrawable() instanceof AnimatedVectorDrawableCompat);

        picker.findViewById(R.id.audioSelectionBack_Btn).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theSharedQueryKeepsAFoldersFilesAndItsOrder() throws Exception {
        Songs.add("alpha", "Jazz", 1, 300);
        Songs.add("MyVoiceChanger/voice", "Me", 1, 100);
        Songs.add("Beta", "Rock", 1, 200);

        // A folder name limits the results to files under that folder, so only the voice is
        // returned, with its .wav display name.
        List<Music> saved = new MusicLoader(app, "MyVoiceChanger").loadMusic(false);
        assertEquals(1, saved.size());
        assertEquals("voice.wav", saved.get(0).displayName);
        // An empty folder name with true returns all three songs. The first and third asserted are
        // voice (100) and alpha (300), the smallest and largest last arguments.
        List<Music> all = new MusicLoader(app, "").loadMusic(true);
        assertEquals("voice alpha", all.get(0).title + " " + all.get(2).title);
    }
}
