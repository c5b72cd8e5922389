/*
 * On first creation, copies six bundled raw sounds out as WAV files and then adds
 * VoiceChangerFragment to main_container. The fragment receives the launching intent's extras
 * unchanged as its arguments. Unpacking runs before the fragment is added, so the files already
 * exist when the fragment first looks for them.
 */
package com.soltara.voicechanger.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velradex.funny.voice.changer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.playback.VoiceChangerFragment;
import media.MediaUtils;

/**
 * The effects screen: hosts VoiceChangerFragment with the intent's extras (SELECTED_AUDIO,
 * FROM_AUDIO_RECORDING, RECORDED_MILLIS or SELECTED_SONG_LIST) as its arguments. Before that it
 * unpacks the bundled effect sounds into MyVoiceChanger/convertedSounds, where the fragment's
 * bundled tiles look for them.
 */
public class MainActivity extends AppCompatActivity {

    /** In the order of the fragment's tiles 10 to 15; "baby_cry" unpacks as "baby cry.wav". */
    private static final int[] SOUNDS = {R.raw.ambulance, R.raw.baby_cry, R.raw.church_bells,
            R.raw.fireworks, R.raw.helicopter, R.raw.thunder};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs only on a fresh start. On recreation the fragment manager restores the
        // fragment with its arguments, and adding another one would stack a duplicate.
        if (savedInstanceState == null) {
            unpackSounds();
            VoiceChangerFragment fragment = new VoiceChangerFragment();
            // The extras are passed through as they are. An intent with no extras leaves the
            // fragment with null arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
        }
    }

    /** Writes each bundled sound that is missing; a sound that can't be written stays missing. */
    private void unpackSounds() {
        // The result of mkdirs is ignored. If the folder cannot be made, each FileOutputStream
        // fails, the IOException is caught, and that sound is skipped.
        File folder = new File(MediaUtils.getStorageDir(this) + "/MyVoiceChanger/convertedSounds");
        folder.mkdirs();
        byte[] buffer = new byte[8192];
        for (int id : SOUNDS) {
            // The entry name's underscores become spaces, so R.raw.church_bells is written as
            // "church bells.wav".
            File file = new File(folder, getResources().getResourceEntryName(id).replace('_', ' ') + ".wav");
            // An existing file is never rewritten, so changed raw content does not replace a file
            // already on disk.
            if (file.exists()) {
                continue;
            }
            try (InputStream in = getResources().openRawResource(id); OutputStream out = new FileOutputStream(file)) {
                // read returns -1 at the end of the stream, which ends the loop. A zero count
                // would also end it.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The partly written file is removed so that the next start finds it missing and
                // tries again, rather than skipping a truncated copy.
                file.delete();
            }
        }
    }
}
