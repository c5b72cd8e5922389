/*
 * Shows one saved voice with two actions. Share goes through slot 2 of the app-open manager's
 * interstitial and then sends an ACTION_SEND chooser for the uri held in the artist field. Delete
 * removes that uri through MediaFileUtils, sets RESULT_OK and closes the screen.
 */
package com.velradex.funny.voice.changer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltara.voicechanger.application.MyApplication;
import com.soltara.voicechanger.media.Media;

import media.MediaFileUtils;

/**
 * Shows a saved voice (extra "media_object", a Media whose artist field carries the file's
 * content uri) and offers to share it, after the share interstitial, or to delete it. A delete
 * answers RESULT_OK, so the screen that opened this one can drop the item; Back answers nothing.
 */
public class ShareActivity extends AppCompatActivity {

    private Media media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The extra must be present, because the title is read from it on the next line.
        media = getIntent().getParcelableExtra("media_object");
        ((TextView) findViewById(R.id.tv_share_title)).setText(media.getTitle());
        // The ad manager may answer on a background thread.
        findViewById(R.id.btn_share).setOnClickListener(v -> MyApplication.getAppOpenManager()
                .showInterstitial(this, () -> runOnUiThread(this::share), 2));
        findViewById(R.id.btn_delete).setOnClickListener(v -> delete());
    }

    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(media.getArtist()))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, media.getTitle()));
    }

    private void delete() {
        MediaFileUtils.deleteAudioFile(this, Uri.parse(media.getArtist()));
        // RESULT_OK is set without checking what the delete did.
        setResult(RESULT_OK);
        finish();
    }
}
