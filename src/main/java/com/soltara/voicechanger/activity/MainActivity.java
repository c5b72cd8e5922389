package com.soltara.voicechanger.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The effects screen, which hosts VoiceChangerFragment; the effects issue writes it. Here only
 * its name, which PlaybackNotifier's content intent opens.
 */
public class MainActivity extends AppCompatActivity {
}
