/*
 * Checks the screen that shares or deletes a saved voice. Setup writes a small file under the
 * public Music folder and looks up its MediaStore row to get a content URI. Tests then open the
 * screen with a Media object carrying that URI, as its callers do. Sharing is checked through the
 * chooser it starts, and deleting through the file, the MediaStore row and the result code. A
 * failing provider checks a refused delete, and a parcel round trip checks that Media is carried
 * whole.
 */
package com.velradex.funny.voice.changer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.TextView;

import com.soltara.voicechanger.media.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;

import host.HostStandIns;
import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File saved;
    private Uri uri;

    @Before
    public void setUp() throws Exception {
        HostStandIns.install(app);
        // The file is written under MyVoiceChanger in the public Music folder, and the MediaStore
        // query by its DATA path must find a row for it.
        saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MyVoiceChanger/take.mp3");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{saved.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            // The row's _ID is appended to the audio content URI. This is the URI that sharing
            // must hand out and that deleting must remove.
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        }
    }

    /** As the effects screen and the creations list open it. */
    private ShareActivity open() {
        Media media = new Media();
        media.setTitle("take.mp3");
        // The content URI travels in the artist field. The chooser's EXTRA_STREAM later equals it,
        // so this is where the screen reads it from.
        media.setArtist(uri.toString());
        return Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("media_object", media)).setup().get();
    }

    @Test
    public void sharesAndDeletesTheSavedVoice() throws Exception {
        ShareActivity screen = open();
        assertEquals("take.mp3", ((TextView) screen.findViewById(R.id.tv_share_title)).getText().toString());

        // no interstitial fills: the ad gate answers on a thread of its own
        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = null;
        // Polls for up to 100 × 20 ms = 2 s, idling the main looper each time so the answer posted
        // from the gate's thread is delivered.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            chooser = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(chooser);
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.btn_delete).performClick();
        assertFalse(saved.exists());
        // The query by the item's own URI must return no rows, so deleting removed both the
        // MediaStore row and the file.
        try (Cursor rows = app.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // Back answers no OK
        ShareActivity other = open();
        other.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void aDeleteRefusedWithAPlainSecurityExceptionLeavesTheVoice() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider() {
            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                throw new SecurityException("Permission Denial"); // no user action offered
            }
        });
        open().findViewById(R.id.btn_delete).performClick();
        assertTrue(saved.exists());
    }

    /** The media object crosses to the screen in a parcel: every field comes back as it was sent. */
    @Test
    public void theMediaComesThroughAParcelWhole() throws Exception {
        Media full = new Media();
        full.setTitle("take.mp3");
        full.setArtist(uri.toString());
        full.setDateAdded(7L);
        full.album = "Album";
        full.size = "3 B";
        full.year = 2024;
        // The second Media is default-constructed, so fields left unset must also survive writing
        // and reading.
        for (Media sent : new Media[]{full, new Media()}) { // the second without a date
            Parcel parcel = Parcel.obtain();
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Media got = Media.CREATOR.createFromParcel(parcel);
            // Compares every instance field by reflection, so a field added later but missed by
            // the parcel code fails under its own name. Static fields such as CREATOR are skipped.
            for (Field field : Media.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    assertEquals(field.getName(), field.get(sent), field.get(got));
                }
            }
            parcel.recycle();
        }
    }
}
