/*
 * Shows the saved-recordings list full screen. onCreate hides the status bar, plays the slide-in
 * transition, inflates the layout and adds a new RecordingsListFragment into its container. Back
 * press plays the reverse slide.
 */
package com.velradex.funny.voice.changer;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.playback.RecordingsListFragment;

public class CreationsActivity extends AppCompatActivity {

    protected void applyEnterAnimation() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void applyExitAnimation() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override must follow the finish that super.onBackPressed triggers, so
        // that the slide applies to this closing screen.
        applyExitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyEnterAnimation();
        setContentView(R.layout.activity_creations);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.layoutForCreationsFragment, RecordingsListFragment.newInstance());
        fragmentTransaction.commit();
    }

}
