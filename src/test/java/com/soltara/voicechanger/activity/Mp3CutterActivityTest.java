/*
 * Drives the song picker end to end under Robolectric. Each test seeds songs through Songs.add,
 * opens the picker by clicking the home screen's songs entry and building Mp3CutterActivity from
 * the intent it started, then reads the RecyclerView rows back as texts, tags and drawables. The
 * helpers keep one order: act on a view, then settle or idle so the picker's background task and
 * posted UI work finish before any row is read. A row's playback state is read from its play
 * button's tag, "playing" or "paused".
 */
package com.soltara.voicechanger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.Songs;

import com.soltara.voicechanger.model.Music;
import com.soltara.voicechanger.model.Song;
import com.velradex.funny.voice.changer.FirstActivity;
import com.velradex.funny.voice.changer.R;

import host.HostStandIns;

import media.TextSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The song picker, opened from the home screen's entry, over songs in the MediaStore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Mp3CutterActivityTest {

    /**
     * The application of the running test, used for permissions, strings and the cache folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file behind the "alpha" song, kept so a test can compare a chosen song's path with it or
     * delete it to make playback fail.
     */
    private File alpha;

    @Before
    public void setUp() throws Exception {
        HostStandIns.install(app);
    }

    private void addSongs() throws Exception {
        // The last argument sets the default order, newest first: alpha (300), Gamma (200), Beta
        // (100). The third is the length: alpha's 2 shows as 00:02 and as a seek bar max of 2000.
        alpha = Songs.add("alpha", "Jazz", 2, 300);
        Songs.add("Beta", "Rock", 3, 100);
        Songs.add("Gamma", "Rock", 1, 200);
    }

    private Mp3CutterActivity open() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Granted between the home screen's setup and the entry's click, so only the steps from
        // the click on run with audio readable.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        home.findViewById(R.id.entry_songs).performClick();
        // Songs.nextScreen gives the intent the home screen started, so the picker is built with
        // whatever extras the entry set.
        Mp3CutterActivity picker = Robolectric.buildActivity(Mp3CutterActivity.class, Songs.nextScreen(home)).setup().get();
        // The picker loads its songs in a background task, so rows are read only after settle.
        settle(picker);
        return picker;
    }

    /**
     * Runs after most UI actions so the work they post reaches the views before they are checked.
     */
    private static void idle() {
        Songs.idle(50);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws for rows off screen; the list-wide helpers work only while every row fits.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    private static void settle(Mp3CutterActivity picker) throws InterruptedException {
        // Waits until the picker holds no pendingTask, then idles so the results it posted reach
        // the rows.
        Songs.await(() -> picker.pendingTask == null);
        idle();
    }

    private static List<String> titles(Mp3CutterActivity picker) {
        return texts(picker.songRecyclerView, R.id.titleTextView);
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Walks adapter positions in order, so the list matches the on-screen order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void sortBy(Mp3CutterActivity picker, int id) throws Exception {
        // The filter button opens a popup holding the sort radio group; picking a key re-sorts and
        // closes the popup, as the asserts before and after check.
        picker.filterButton.performClick();
        assertTrue(picker.filterPopup.isShowing());
        picker.sortRadioGroup.findViewById(id).performClick();
        settle(picker);
        assertFalse(picker.filterPopup.isShowing());
    }

    private static String tagOf(View row) {
        // The tag is "playing" or "paused", the row state the tests compare.
        return (String) row.findViewById(R.id.playButton).getTag();
    }

    @Test
    public void listsSongsAndCategoriesWithTheirSongs() throws Exception {
        addSongs();
        Mp3CutterActivity picker = open();
        assertEquals(Arrays.asList("alpha.wav", "Gamma.wav", "Beta.wav"), titles(picker));
        // artistTextView holds the duration here: alpha's 2 reads 00:02.
        assertEquals("00:02", ((TextView) row(picker.songRecyclerView, 0).findViewById(R.id.artistTextView)).getText().toString());

        // Tapping the title switches to the category list: Jazz then Rock, their song counts 1 and
        // 2, and a placeholder cover where no art is loaded.
        picker.titleContainer.performClick();
        idle();
        assertEquals(View.VISIBLE, picker.categoryRecyclerView.getVisibility());
        assertEquals(Arrays.asList("Jazz", "Rock"), texts(picker.categoryRecyclerView, R.id.categoryTitleTextView));
        assertEquals(Arrays.asList("1", "2"), texts(picker.categoryRecyclerView, R.id.songCountTextView));
        ImageView art = row(picker.categoryRecyclerView, 1).findViewById(R.id.albumArtImageView);
        assertEquals(R.drawable.ic_album_placeholder, shadowOf(art.getDrawable()).getCreatedFromResId());

        // Opening Rock shows its two songs newest first, Gamma (200) before Beta (100), and puts
        // "Rock" in the page title.
        row(picker.categoryRecyclerView, 1).performClick();
        settle(picker);
        assertEquals(View.VISIBLE, picker.songRecyclerView.getVisibility());
        assertEquals("Rock", ((TextView) picker.findViewById(R.id.textPageTitle)).getText().toString());
        assertEquals(Arrays.asList("Gamma.wav", "Beta.wav"), titles(picker));
    }

    @Test
    public void searchesAsYouType() throws Exception {
        addSongs();
        Mp3CutterActivity picker = open();
        // In this screen the back button opens the search bar.
        picker.backButton.performClick();
        assertEquals(View.VISIBLE, picker.searchContainer.getVisibility());
        // Matching ignores case, so "MM" hits only Gamma; each query is awaited until searching
        // turns false.
        picker.searchEditText.setText("MM");
        Songs.await(() -> !picker.searching);
        idle();
        assertEquals(Arrays.asList("Gamma.wav"), titles(picker));
        picker.searchEditText.setText("zz");
        Songs.await(() -> !picker.searching);
        assertEquals(View.VISIBLE, picker.emptyView.getVisibility());
        assertEquals(View.GONE, picker.songRecyclerView.getVisibility());
        // Clearing the query is only idled, not awaited on searching, so the three rows and a
        // hidden empty view must be back by then.
        picker.searchEditText.setText("");
        idle();
        assertEquals(View.GONE, picker.emptyView.getVisibility());
        assertEquals(3, titles(picker).size());
    }

    @Test
    public void sortsByNameDateAndSizeAndReverses() throws Exception {
        addSongs();
        Mp3CutterActivity picker = open();
        // Name order is descending and ignores case: Gamma, Beta, alpha. A case-sensitive order
        // would put lowercase alpha first.
        sortBy(picker, R.id.sort_by_name);
        assertEquals(Arrays.asList("Gamma.wav", "Beta.wav", "alpha.wav"), titles(picker));
        // Date follows Songs.add's last argument, newest first: 300, 200, 100.
        sortBy(picker, R.id.sort_by_date);
        assertEquals(Arrays.asList("alpha.wav", "Gamma.wav", "Beta.wav"), titles(picker));
        // Size order here matches the lengths 3, 2, 1, largest first: Beta, alpha, Gamma.
        sortBy(picker, R.id.sort_by_size);
        assertEquals(Arrays.asList("Beta.wav", "alpha.wav", "Gamma.wav"), titles(picker));

        // The sort button flips only the direction: its tag becomes "asc", its icon the ascending
        // one, and the size order turns to Gamma, alpha, Beta.
        picker.sortButton.performClick();
        settle(picker);
        assertEquals("asc", picker.sortButton.getTag());
        assertEquals(R.drawable.ic_sort_ascending, shadowOf(picker.sortButton.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("Gamma.wav", "alpha.wav", "Beta.wav"), titles(picker));
    }

    @Test
    public void previewsASongInline() throws Exception {
        addSongs();
        Mp3CutterActivity picker = open();
        RecyclerView list = picker.songRecyclerView;
        // alpha plays first; after 500 of idling, its bar, whose max is its 2000 ms, must have
        // reached at least 400.
        click(list, 0, R.id.playButtonContainer);
        Songs.idle(500);
        SeekBar seekBar = row(list, 0).findViewById(R.id.musicSeekBar);
        assertEquals("playing", tagOf(row(list, 0)));
        assertEquals(2000, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 400);
        // the playing row's indicator: a new layout replaces its animators, a detach stops them
        View indicator = row(list, 0).findViewById(R.id.musicIndicator);
        List<ValueAnimator> before = ReflectionHelpers.getField(indicator, "animators");
        indicator.requestLayout();
        idle();
        List<ValueAnimator> after = ReflectionHelpers.getField(indicator, "animators");
        // Compared by identity: the list object must be new, with the old first animator stopped
        // and the new one running.
        assertTrue(before != after && !before.get(0).isRunning() && after.get(0).isRunning());

        // Playing another row pauses the first, so only row 1 is "playing" while the adapter's one
        // MediaPlayer plays.
        click(list, 1, R.id.playButtonContainer);
        idle();
        assertEquals("paused", tagOf(row(list, 0)));
        assertEquals("playing", tagOf(row(list, 1)));
        assertTrue(picker.songAdapter.getMediaPlayer().isPlaying());

        // Tapping the playing row again pauses both the row and the player.
        click(list, 1, R.id.playButtonContainer);
        idle();
        assertEquals("paused", tagOf(row(list, 1)));
        assertFalse(picker.songAdapter.getMediaPlayer().isPlaying());
        ((ViewGroup) list.getParent()).removeView(list);
        // With the list removed from its parent the indicator is detached, which must stop the
        // animators the relayout made.
        assertFalse(after.get(0).isRunning());
    }

    @Test
    public void choosingASongOpensTheEffectsScreenAndStopsPlayback() throws Exception {
        addSongs();
        Mp3CutterActivity picker = open();
        // Row 1 plays first so the test can check that choosing another song stops it.
        click(picker.songRecyclerView, 1, R.id.playButtonContainer);
        idle();
        assertTrue(picker.songAdapter.getMediaPlayer().isPlaying());
        // itemActionsLayout, not the play button, chooses the song; the started intent carries a
        // serialized list of Song whose first entry is alpha.
        click(picker.songRecyclerView, 0, R.id.itemActionsLayout);
        Intent effects = Songs.nextScreen(picker);
        assertEquals(MainActivity.class.getName(), effects.getComponent().getClassName());
        Song song = ((List<Song>) effects.getSerializableExtra("SELECTED_SONG_LIST")).get(0);
        assertEquals("alpha.wav", song.getTitle());
        assertEquals(alpha.getPath(), song.getPath());
        assertFalse(picker.songAdapter.getMediaPlayer().isPlaying());
    }

    @Test
    public void noSongsShowsTheEmptyState() throws Exception {
        // No songs are added, so the load ends with zero rows and shows the empty view instead of
        // the list.
        Mp3CutterActivity picker = open();
        assertEquals(View.VISIBLE, picker.emptyView.getVisibility());
        assertEquals(0, picker.songAdapter.getItemCount());
    }

    @Test
    public void aCategoryKeepsTheSortKeyAndDirection() throws Exception {
        addSongs();
        Mp3CutterActivity picker = open();
        sortBy(picker, R.id.sort_by_name);
        // Reversing the name order gives alpha, Beta, Gamma.
        picker.sortButton.performClick();
        settle(picker);
        assertEquals(Arrays.asList("alpha.wav", "Beta.wav", "Gamma.wav"), titles(picker));
        // a category's songs: sorted by the checked key, then reversed by the "asc" tag
        picker.titleContainer.performClick();
        idle();
        row(picker.categoryRecyclerView, 1).performClick();
        settle(picker);
        // Rock's songs keep the ascending name order, Beta before Gamma, where newest first would
        // put Gamma first.
        assertEquals(Arrays.asList("Beta.wav", "Gamma.wav"), titles(picker));
    }

    @Test
    public void aRowGoesBackToPausedWhenItsSongEndsOrCannotPlay() throws Exception {
        addSongs();
        Mp3CutterActivity picker = open();
        RecyclerView list = picker.songRecyclerView;
        // Row 1 is Gamma, 1 s long; 1500 of idling outlasts it, so the row goes back to paused and
        // hides its indicator.
        click(list, 1, R.id.playButtonContainer);
        Songs.idle(1500);
        assertEquals("paused", tagOf(row(list, 1)));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.musicIndicator).getVisibility());

        // With alpha's file gone, preparing fails at once: the row is paused with no idling and a
        // toast shows the error string.
        alpha.delete();
        click(list, 0, R.id.playButtonContainer);
        assertEquals("paused", tagOf(row(list, 0)));
        assertEquals(app.getString(R.string.prepare_playing_sound_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoadedCoverShowsNoLoadingOverlay() throws Exception {
        addSongs();
        Mp3CutterActivity picker = open();
        File cover = new File(app.getCacheDir(), "cover.png");
        // ffmpeg writes one 16x16 red frame, a real image file to load as the cover.
        Songs.ffmpeg("-f", "lavfi", "-i", "color=red:s=16x16", "-frames:v", "1", cover.getPath());
        ((Music) picker.allSongs.get(0)).albumArt = Uri.fromFile(cover).toString();
        // The art is set straight on the first loaded song and only that row is rebound, so the
        // wait below covers the image load alone.
        picker.songAdapter.notifyItemChanged(0);
        // Waits until the cover replaces the placeholder; only then is the loading overlay
        // checked.
        Songs.await(() -> shadowOf(((ImageView) row(picker.songRecyclerView, 0).findViewById(R.id.albumArtImageView))
                .getDrawable()).getCreatedFromResId() != R.drawable.ic_album_placeholder);
        assertEquals(View.GONE, row(picker.songRecyclerView, 0).findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void theListSetAgainDropsTheWaitForThePlayingRowOfTheListBefore() throws Exception {
        for (int i = 0; i < 12; i++) {
            Songs.add("song" + i, "Pop", i == 11 ? 60 : 1, i); // the newest, on top, plays throughout
        }
        Mp3CutterActivity picker = open();
        RecyclerView list = picker.songRecyclerView;
        picker.backButton.performClick(); // a search that keeps every song
        picker.searchEditText.setText("song");
        Songs.await(() -> !picker.searching);
        // Taps song11, the top row of the search's list, so the playing row belongs to the list
        // that is replaced later.
        click(list, 0, R.id.playButtonContainer);
        Songs.idle(300);
        // reversed twice: the playing row goes off screen, then comes back on top
        for (int i = 0; i < 2; i++) {
            picker.sortButton.performClick();
            settle(picker);
            Songs.idle(150);
        }
        picker.onBackPressed(); // all songs again; the search's list is emptied
        Songs.idle(150);
        // A small scroll rebinds rows; row 0 must still show song11 as playing after the list was
        // set again.
        list.smoothScrollBy(0, 50);
        idle();
        assertEquals("playing", tagOf(row(list, 0)));
    }

    @Test
    public void textSearchMatchesAnywhereIgnoringCase() {
        // An empty query matches everything; a match needs the query as one contiguous run, so
        // "lpa" fails, and a query longer than the text never matches.
        assertTrue(TextSearch.containsIgnoreCase("alpha", ""));
        assertTrue(TextSearch.containsIgnoreCase("alpha", "AL"));
        assertTrue(TextSearch.containsIgnoreCase("alpha", "pHA"));
        assertFalse(TextSearch.containsIgnoreCase("alpha", "alphas"));
        assertFalse(TextSearch.containsIgnoreCase("alpha", "lpa"));
    }
}
