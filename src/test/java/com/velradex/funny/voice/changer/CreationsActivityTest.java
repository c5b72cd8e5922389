package com.velradex.funny.voice.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.storage.Songs.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.MusicListAdapter;
import app.storage.Songs;

import com.soltara.voicechanger.media.Media;

import host.HostStandIns;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My creations, opened from the home screen's entry, over voices saved in the MediaStore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreationsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept after open() so tests can pause and resume the screen. Pausing must stop playback, and
     * resuming applies a share result.
     */
    private ActivityController<CreationsActivity> controller;
    private CreationsActivity screen;
    /**
     * Reassigned whenever the fragment's view is rebuilt, because the old RecyclerView is detached
     * and no longer updates.
     */
    private RecyclerView list;
    /**
     * The file behind the third voice, kept so the delete test can check that it is gone from
     * disk.
     */
    private File third;

    @Before
    public void setUp() throws Exception {
        HostStandIns.install(app);
        Songs.add("elsewhere", "me", 1, 400); // a song, not a saved voice: never listed
    }

    /**
     * Three voices inside the MyVoiceChanger folder, each with a different last argument, so the
     * listed order can be checked against those values.
     */
    private void addVoices() throws Exception {
        Songs.add("MyVoiceChanger/first", "me", 2, 100);
        Songs.add("MyVoiceChanger/second", "me", 2, 300);
        third = Songs.add("MyVoiceChanger/third", "me", 2, 200);
    }

    /**
     * The permission is granted before the click so the entry opens the screen instead of asking
     * for it. The idle(50) after the spinner hides lets the rows bind before any test reads them.
     */
    private void open() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        home.findViewById(R.id.entry_creations).performClick();
        controller = Robolectric.buildActivity(CreationsActivity.class, Songs.nextScreen(home)).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.creationsRecyclerview);
        Songs.await(() -> screen.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
        idle(50);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers may
     * only ask for positions already on screen.
     */
    private View row(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(i, R.id.titleTextView)).getText().toString());
        }
        return titles;
    }

    /**
     * One player is shared by every row, which is why starting row 1 after row 0 is checked on the
     * same object.
     */
    private MediaPlayer player() {
        return ((MusicListAdapter) list.getAdapter()).getMediaPlayer();
    }

    @Test
    public void listsTheSavedVoicesNewestFirst() throws Exception {
        addVoices();
        open();
        assertEquals(View.GONE, screen.findViewById(R.id.emptyView).getVisibility());
        // Traced: second (300), third (200) and first (100) are sorted by their last Songs.add
        // argument from largest to smallest, and the "elsewhere" song is absent.
        assertEquals(Arrays.asList("second.wav", "third.wav", "first.wav"), titles());
    }

    @Test
    public void noVoicesShowsTheAnimatedEmptyState() throws Exception {
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
        ImageView image = screen.findViewById(R.id.emptyImage);
        Animatable animation = (Animatable) image.getDrawable();
        // drawn on a frame, as the device draws it: it starts on the first frame after 500 ms
        Canvas frame = new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
        image.draw(frame);
        assertFalse(animation.isRunning());
        // Drawing once before this idle and once after shows that the start depends on the clock
        // passing 500 ms, not merely on being drawn.
        idle(500);
        image.draw(frame);
        assertTrue(animation.isRunning());
    }

    @Test
    public void previewsAVoiceInlineAndLeavingStopsIt() throws Exception {
        addVoices();
        open();
        row(0, R.id.playButtonContainer).performClick();
        idle(300);
        assertEquals("playing", row(0, R.id.playButton).getTag());
        assertTrue(player().isPlaying());

        // a tap at three quarters of the seek bar
        SeekBar seekBar = (SeekBar) row(0, R.id.musicSeekBar);
        // With a maximum of 2000, a tap at three quarters of the track should land near 1500.
        assertEquals(2000, seekBar.getMax());
        // x is measured inside the padding, where the track runs. For example, padding 10 and 10
        // on a width of 420 gives 10 + 0.75 × 400 = 310.
        float x = seekBar.getPaddingLeft() + 0.75f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point make a tap rather than a drag; the down time of 0
            // only needs to be no later than the event time.
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, seekBar.getHeight() / 2f, 0));
        }
        idle(100);
        // 0.75 × 2000 = 1500. Both the player and the bar must have moved there, so the seek
        // reached the player and not just the view.
        assertTrue(player().getCurrentPosition() >= 1500);
        assertTrue(seekBar.getProgress() >= 1500);

        row(0, R.id.playButtonContainer).performClick();
        idle(50);
        assertEquals("paused", row(0, R.id.playButton).getTag());
        assertFalse(player().isPlaying());

        row(1, R.id.playButtonContainer).performClick();
        idle(300);
        assertTrue(player().isPlaying());
        // Pausing the controller stands in for leaving the screen. The row that was playing must
        // stop and show its paused tag.
        controller.pause();
        assertFalse(player().isPlaying());
        assertEquals("paused", row(1, R.id.playButton).getTag());
    }

    /** Opens the share screen from a voice's action as the list does, and hands its answer back. */
    private void share(int position, boolean delete) throws Exception {
        row(position, R.id.itemActionsLayout).performClick();
        Intent sharing = Songs.nextScreen(screen);
        assertEquals(ShareActivity.class.getName(), sharing.getComponent().getClassName());
        Media media = sharing.getParcelableExtra("media_object");
        assertEquals("third.wav", media.getTitle());
        controller.pause();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, sharing).setup().get();
        if (delete) {
            share.findViewById(R.id.btn_delete).performClick();
        } else {
            share.getOnBackPressedDispatcher().onBackPressed();
        }
        assertTrue(share.isFinishing());
        assertEquals(delete ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
        // The share screen's result code and intent go back under the same intent that started it,
        // which is how the screen recognises the answer.
        shadowOf(screen).receiveResult(sharing, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        controller.resume();
        idle(300);
    }

    @Test
    public void deletingAVoiceWhileSharingRemovesItsRowBackingOutLeavesIt() throws Exception {
        addVoices();
        open();
        share(1, false);
        // Backing out returns RESULT_CANCELED, so the list keeps all three rows in their original
        // order.
        assertEquals(Arrays.asList("second.wav", "third.wav", "first.wav"), titles());

        share(1, true);
        assertFalse(third.exists());
        // After the delete, first.wav moves up into position 1.
        assertEquals(Arrays.asList("second.wav", "first.wav"), titles());
        // the shared row was the one marked; the row taking its place is not
        assertEquals(app.getColor(R.color.item_default_color), ((CardView) row(1, R.id.itemCardView)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void aNewViewOfTheListListsEachVoiceOnce() throws Exception {
        addVoices();
        open();
        // the fragment's view destroyed and made again, as on its way back from a back stack
        FragmentManager fragments = screen.getSupportFragmentManager();
        Fragment creations = fragments.findFragmentById(R.id.layoutForCreationsFragment);
        // Detach then attach destroys and rebuilds only the fragment's view, keeping the fragment
        // instance, so any list data it holds survives into the new view.
        fragments.beginTransaction().detach(creations).commitNow();
        fragments.beginTransaction().attach(creations).commitNow();
        list = screen.findViewById(R.id.creationsRecyclerview);
        Songs.await(() -> screen.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
        // Three rows, not six: reloading into a surviving fragment must replace its data rather
        // than append to it.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
