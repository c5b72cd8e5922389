/*
 * Acts as the home screen, wiring five buttons to screens. Each button first records its screen in
 * pendingScreen, then asks for the microphone or for storage. The grant callbacks from
 * PermissionHelper, or the callback passed with the request, run openPending, which opens that
 * screen once. Denial callbacks drop the pending screen.
 */
package com.velradex.funny.voice.changer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.permission.PermissionHelper;

import com.soltara.voicechanger.activity.Mp3CutterActivity;

/**
 * The launcher and home screen. It asks for the app's permissions at start and opens each screen
 * from its button: a recorder asks for the microphone first, a picker for storage. When the answer
 * comes back through onRequestPermissionsResult, a grant opens the screen the user had asked for;
 * a denial is answered by PermissionHelper's own message.
 */
public class FirstActivity extends AppCompatActivity implements PermissionHelper.PermissionResultListener {

    /** The screen asked for while its permission is being requested. */
    private Class<?> pendingScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // One entry for each screen that nothing else opens.
        addEntry(R.id.entry_record, VoiceRecordActivity.class, true);
        addEntry(R.id.entry_record_mp3, VoiceRecordingActivity.class, true);
        addEntry(R.id.entry_songs, Mp3CutterActivity.class, false);
        addEntry(R.id.entry_audio, CustomAudioSelectionActivity.class, false);
        addEntry(R.id.entry_creations, CreationsActivity.class, false);
        // The results of this request also arrive through onRequestPermissionsResult, but no
        // screen is pending at that point.
        PermissionHelper.requestAllPermissions(this, getString(R.string.app_name));
    }

    /** Shows a screen's button; recorder tells whether the screen needs the microphone. */
    void addEntry(int buttonId, Class<?> screen, boolean recorder) {
        View button = findViewById(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> open(screen, recorder));
    }

    void open(Class<?> screen, boolean recorder) {
        // The screen is stored before the request is made, because the grant can arrive later
        // through a callback. A second tap replaces the screen that was pending.
        pendingScreen = screen;
        if (recorder) {
            PermissionHelper.requestMicrophonePermission(this, this::openPending);
        } else {
            PermissionHelper.requestStoragePermission(this, this::openPending);
        }
    }

    private void openPending() {
        // The null check and the reset below mean that repeated grant reports open the screen only
        // once.
        if (pendingScreen != null) {
            startActivity(new Intent(this, pendingScreen));
            pendingScreen = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper receives this activity as its listener and turns the raw result into the
        // callbacks below.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    @Override
    public void onWriteStorageGranted() {
        openPending();
    }

    @Override
    public void onReadStorageGranted() {
        openPending();
    }

    @Override
    public void onAudioGranted() {
        openPending();
    }

    @Override
    public void onNotificationGranted() {
    }

    /** Answers to the start's request, which opens nothing. */
    @Override
    public void onPermissionGranted(PermissionHelper.PermissionType permissionType) {
    }

    @Override
    public void onAudioPermissionDenied() {
        // Dropping the screen keeps a later grant from opening it without a new tap.
        pendingScreen = null;
    }

    @Override
    public void onStoragePermanentlyDenied() {
        pendingScreen = null;
    }
}
