/*
 * Runs a voice recording screen. After microphone permission, the record button toggles between
 * two states. Starting launches a recording service with a freshly created file path and starts
 * the shared recorder. Stopping shows a saving message and, a second later, reveals a continue
 * button that passes the file path and its duration to the main activity. The recorder is wired up
 * in onStart and released in onStop, together with a bound decode service whose callback resets
 * the recorder when decoding ends. An optional banner ad fills a container sized from the ad's
 * height.
 */
package com.velradex.funny.voice.changer;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.application.VoiceChangerApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.velradex.funny.voice.changer.record.DecodeService;
import com.velradex.funny.voice.changer.record.RecordingService;

import common.AnimRes;
import common.DrawableRes;
import common.IdRes;
import common.LayoutRes;
import common.MediaScanner;
import common.StringRes;

import app.permission.PermissionHelper;

import media.MediaUtils;
import media.PrefsStore;

import recorder.IntList;
import recorder.RecorderController;
import recorder.RecorderListener;
import recorder.TimeFormatter;
import recorder.Toggleable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceRecordActivity extends AppCompatActivity implements View.OnClickListener,RecorderListener {
    ImageView recordButton;
    private RecorderController recorder;
    private TextView timerView;
    private Button continueButton;
    private TextView statusText;
    private ImageView pulseLeft;
    private ImageView pulseRight;
    private Animation pulseAnimation;
    AdView adView;
    FrameLayout adContainer;
    /**
     * Guards both toggleRecording and stopRecording. It is cleared only at the end of
     * stopRecording, so a second stopRecording call does nothing, such as the recorder's own
     * onRecordingStopped arriving after a user stop.
     */
    private boolean isRecording = false;
    /**
     * Set by each startRecordingService call and null when file creation failed; onContinueClick
     * ignores taps while it is null.
     */
    private String recordPath;
    private long recordedMillis;
    TextView savingText;
    /**
     * Bound in onStart and unbound in onStop, so every visible period has exactly one binding.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works when the binder is the service's LocalBinder, meaning the
            // service runs in this process.
            DecodeService decodeService = ((DecodeService.LocalBinder) service).getService();
            // Both callbacks go through runOnUiThread, so the handlers touch views on the main
            // thread whichever thread the service calls from.
            decodeService.setCallback(new Toggleable() {

                @Override
                public void enable() {
                    runOnUiThread(() -> onDecodeStarted());
                }

                @Override
                public void disable() {
                    runOnUiThread(() -> finishAndReset());
                }

                // Resetting the recorder after decoding ends leaves it ready for another recording
                // without leaving the screen.
                private void finishAndReset() {
                    onDecodeStopped();
                    recorder.reset();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost connection and a dead binding are both treated as the end of decoding, but
            // neither resets the recorder.
            onDecodeStopped();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            onDecodeStopped();
        }
    };

    public void onDecodeStarted() {

    }

    /**
     * Called in onCreate before setContentView, which sets the enter and exit animations for this
     * activity's transition.
     */
    protected void applyTransition(){
        overridePendingTransition(AnimRes.transition_enter, AnimRes.transition_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransition();
        setContentView(LayoutRes.activity_voice_record);
        // If any lookup or sizing step throws, the rest of the setup is skipped, including
        // fetching the recorder and attaching the click listeners.
        try {
            savingText = findViewById(IdRes.saving_text);
            adContainer = findViewById(IdRes.ad_container);
            continueButton = findViewById(IdRes.continue_button);
            timerView = findViewById(IdRes.timer_text);
            recordButton = findViewById(IdRes.record_button);
            statusText = findViewById(IdRes.status_text);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            pulseLeft = findViewById(IdRes.pulse_left);
            pulseRight = findViewById(IdRes.pulse_right);
            ImageView microphone = findViewById(IdRes.microphone_image);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Sizes come from the screen in pixels. On a 1080x1920 screen the microphone gets a
            // 1920/14 = 137 px top margin, and each pulse image is 1080/3.06 = 352 px square.
            params.setMargins(0, height/14, 0, 0);
            microphone.setLayoutParams(params);
            RelativeLayout.LayoutParams pulseLeftParams = new RelativeLayout.LayoutParams((int)(width/3.06f), (int)(width/3.06f));
            // With width 1080, the left pulse starts 1080/6.25 = 172 px from the left and the
            // right one starts 1080/1.88 = 574 px from the left. Both sit 1920/24 = 80 px from the
            // top.
            pulseLeftParams.setMargins((int)(width/6.25f), height/24, 0, 0);
            pulseLeft.setLayoutParams(pulseLeftParams);
            RelativeLayout.LayoutParams pulseRightParams = new RelativeLayout.LayoutParams((int)(width/3.06f), (int)(width/3.06f));
            pulseRightParams.setMargins((int)(width/1.88f), height/24, 0, 0);
            pulseRight.setLayoutParams(pulseRightParams);

            // One Animation instance is shared by both pulse images, so they pulse in step and
            // clearAnimation on each stops them together.
            pulseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.pulse);
            recorder = VoiceChangerApplication.getRecorderModule().getRecorder();
            recordButton.setOnClickListener(view -> onRecordClick(view));
            continueButton.setOnClickListener(v -> onContinueClick(v));
            if (VoiceChangerApplication.getInstance().getAdsManager().isAdsEnabled()) {
                // Posted to the container's queue, so loadAd runs after onCreate returns, once the
                // container is attached and has layout params to change.
                adContainer.post(() -> loadAd());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view is detached from its container before it is destroyed.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onKeepScreenOn(boolean keepOn) {
        // The recorder decides when the screen should stay awake; this only adds or clears the
        // window flag.
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onFramesDecoded(IntList frameGains, long elapsedMillis) {

    }

    @Override
    public void onRecordingStarted() {

    }

    @Override
    public void onRecordingResumed() {

    }

    @Override
    public void onRecordingStopped() {
        // A stop signalled by the recorder updates the screen the same way as a user stop; the
        // isRecording guard keeps it from running twice.
        stopRecording();
    }

    @Override
    public void onRecorderReleased() {

    }

    @Override
    public void onSeekCompleted() {

    }

    @Override
    public void onRecorderReset() {

    }

    @Override
    public void onPlaybackPaused() {

    }

    @Override
    public void onBufferingFinished() {

    }

    @Override
    public void onBufferingStarted() {

    }

    @Override
    public void onRecordProgress(long elapsedMillis, int percent) {
        // Progress is posted to the main thread because it updates a TextView; the percent value
        // is not used.
        runOnUiThread(() -> updateTimer(elapsedMillis));
    }

    @Override
    public void onPlaybackResumed() {

    }

    @Override
    public void onMessage(int messageId) {
        // messageId is passed to the resource-id overload of Toast.makeText, so it must be a
        // string resource id.
        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMaxRecordInfo(long millis, int maxRecordSize) {

    }

    @Override
    public void onFileSaved(String path) {

    }

    @Override
    public void onHighlightsChanged(int[] highlightedRegions, long highlightStart, long highlightEnd) {

    }

    @Override
    public void onPlaybackCompleted() {

    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

    }

    private void updateTimer(long elapsedMillis) {
        timerView.setText(TimeFormatter.formatDuration(elapsedMillis));
    }

    @Override
    public void onRecordError(String error) {

    }

    @Override
    public void onWarning(String message) {

    }

    @Override
    public void onRecorderPrepared() {

    }

    @Override
    public void onDecodeStopped() {

    }

    @Override
    public void onInfo(String message) {

    }

    @Override
    public void onRecordingCancelled() {

    }

    @Override
    public void onPlaybackStarted() {

    }

    @Override
    public void onRecordingPaused() {

    }

    private void animateContinueReveal() {
        // The circle is centred on the button and grows from radius 0 to the button's full width.
        // The measured size is only valid after layout, which is why showContinueButton posts this
        // call.
        int centerX = continueButton.getMeasuredWidth() / 2;
        int centerY = continueButton.getMeasuredHeight() / 2;
        int startRadius = 0;
        int endRadius = continueButton.getWidth();
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                continueButton,
                centerX,
                centerY,
                startRadius,
                endRadius
        );

        continueButton.setVisibility(View.VISIBLE);
        // The reveal runs for 750 ms. The record button is re-enabled only when it ends, so it
        // stays disabled for about 1.75 s after a stop, counting the 1000 ms delay before the
        // reveal.
        circularReveal.setDuration(750);
        circularReveal.start();
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending the reveal closes the saving phase: the message hides and the record
                // button becomes usable again.
                savingText.setVisibility(View.GONE);
                recordButton.setClickable(true);
                recordButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showContinueButton() {
        // Posted so the button has been laid out and has real measured dimensions before the
        // reveal reads them.
        continueButton.post(() -> animateContinueReveal());
    }

    private void onRecordClick(View view) {
        try {
            // toggleRecording runs only from the permission helper's callback.
            PermissionHelper.requestMicrophonePermission(VoiceRecordActivity.this, () -> {
                toggleRecording();
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void toggleRecording() {
        try {
            if (!isRecording) {
                // The flag is set before anything else, so a later exception still leaves the
                // screen in the recording state, which the next tap can stop.
                isRecording = true;
                // The service gets a new file path before the recorder starts, and each start
                // replaces recordPath.
                startRecordingService();
                recorder.start(getApplicationContext());
                recordButton.setImageResource(DrawableRes.ic_stop);
                recordButton.setContentDescription("stop record");
                // A continue button left over from an earlier recording is hidden while a new one
                // is in progress.
                if(continueButton.getVisibility() == View.VISIBLE){
                    continueButton.setVisibility(View.GONE);
                }
                pulseLeft.startAnimation(pulseAnimation);
                pulseRight.startAnimation(pulseAnimation);
            } else {
                // The screen is switched to the stopped state before recorder.stop, so the
                // recorder's stop callback then finds isRecording already false.
                stopRecording();
                recorder.stop(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void stopRecording(){
       if(isRecording){
           try {
               statusText.setText(getString(StringRes.status_recording_stopped));
               pulseLeft.clearAnimation();
               pulseRight.clearAnimation();
               recordButton.setImageResource(DrawableRes.ic_record);
               recordButton.setContentDescription("start record");
               savingText.setVisibility(View.VISIBLE);
               // The record button is locked until the continue reveal ends, so a new recording
               // cannot start during saving.
               recordButton.setClickable(false);
               recordButton.setEnabled(false);
               // INVISIBLE rather than GONE keeps the button in the layout, so it still has a
               // measured size when the reveal reads it.
               continueButton.setVisibility(View.INVISIBLE);
               // The continue button appears one second after the stop.
               new Handler(Looper.getMainLooper()).postDelayed(() -> showContinueButton(), 1000);
               isRecording = false;
           }catch (Exception e){
               e.printStackTrace();
           }
       }
    }

    @Override
    public void onClick(View view) {

    }

    public void startRecordingService() {
        try {
            // If file creation fails, recordPath becomes null and the service receives a null path
            // extra.
            recordPath = createRecordFile();
            Intent startIntent = new Intent(getApplicationContext(), RecordingService.class);
            startIntent.setAction(RecordingService.ACTION_START_RECORDING_SERVICE);
            startIntent.putExtra(RecordingService.EXTRAS_KEY_RECORD_PATH, recordPath);
            startService(startIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String createRecordFile() {
        String finalRecordPath = null;
        try {
            String storageDir = MediaUtils.getStorageDir(getApplicationContext());
            // mkdir creates only the last folder level. The default folder is created even when a
            // custom save path is set.
            File folder = new File(storageDir+"/MyVoiceChanger");
            if (!folder.exists()) {
                folder.mkdir();
            }
            String fileName = "recorded";
            long currentTime = System.currentTimeMillis();
            Date resultDate = new Date(currentTime);
            // The name follows recorded_yyyy_MM_dd_HH_mm_ss_128kbps.m4a in US digits, so two
            // recordings started in the same second get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            String dateTime = sdf.format(resultDate);
            // A custom save folder from the preferences takes precedence over the default one
            String localPath = (String) PrefsStore.getInstance().get("LocalSaveFile", String.class,null);
            if(localPath == null){
                finalRecordPath = MediaUtils.getStorageDir(getApplicationContext()) +"/MyVoiceChanger/" + fileName +"_"+dateTime+"_128kbps.m4a";
            }else
            {
                // The custom path is joined directly to the file name, so it must already end with
                // a path separator.
                finalRecordPath = localPath + fileName +"_"+dateTime+"_128kbps.m4a";
            }
            File f = new File(finalRecordPath);
            // An empty file is created up front. Any exception makes the method return null
            // instead of a path.
            f.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return finalRecordPath;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the activity is already finishing when the recorder
        // is stopped and the recording removed.
        super.onBackPressed();
        try {
            if (recorder != null) {
                recorder.stop(false);
            }
            // A null recordPath makes this throw; the catch below absorbs it.
            File recordFile = new File(recordPath);
            // If the path is a folder, only the regular files directly inside it are deleted. The
            // media scanner is told about each path so it drops the entry.
            if (recordFile.exists() && recordFile.isDirectory()) {
                String[] files = recordFile.list();
                if (files != null && files.length > 0) {
                    for (String file : files) {
                        File f = new File(recordFile, file);
                        if (!f.isDirectory()) {
                            f.delete();
                            new MediaScanner(getApplicationContext(), f.getAbsolutePath());
                        }
                    }
                }
            } else if (recordFile.delete()) {
                // The path is the recording itself: it is deleted and the scanner told.
                new MediaScanner(getApplicationContext(), recordFile.getAbsolutePath());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadAd() {
        com.google.android.gms.ads.AdSize admobAdSize = VoiceChangerApplication.getInstance().getAdsManager().getAdSize();
        if(admobAdSize != null){
            // The container is given the ad's pixel height before loading, so space is reserved.
            // Without an ad size the whole container is hidden.
            adContainer.getLayoutParams().height = admobAdSize.getHeightInPixels(getApplicationContext());
            adView = new com.google.android.gms.ads.AdView(getApplicationContext());
            adView.setAdUnitId(getString(StringRes.banner_ad_unit_id));
            adView.setAdSize(admobAdSize);
            adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Skips attaching the ad if the activity was destroyed, is finishing or is
                    // changing configuration while the request was running.
                    if (!VoiceRecordActivity.this.isDestroyed() && !VoiceRecordActivity.this.isChangingConfigurations() && !VoiceRecordActivity.this.isFinishing()) {
                        adContainer.removeAllViews();
                        // The view is added hidden and then made visible as the fade-in starts, so
                        // it appears through the animation rather than popping in.
                        adView.setVisibility(View.GONE);
                        adContainer.addView(adView);
                        Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.fade_in);
                        animFadeIn.setStartOffset(0);
                        adView.startAnimation(animFadeIn);
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            };
            adView.setAdListener(adListener);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }else
        {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void openMainActivity() {
        try {
            // The duration is read from the saved file at hand-off time, not from the recorder's
            // timer.
            recordedMillis = MediaUtils.getDurationMs(recordPath);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("SELECTED_AUDIO", recordPath);
            intent.putExtra("FROM_AUDIO_RECORDING", true);
            intent.putExtra("RECORDED_MILLIS", recordedMillis);
            startActivity(intent);
            // finish removes this screen, so going back from the main activity does not return
            // here.
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openMainActivityOnUiThread() {
        runOnUiThread(() -> openMainActivity());
    }

    private void onContinueClick(View view) {
        if(recordPath != null){
            // Navigation runs as the ads manager's callback, which is moved onto the main thread
            // before the activity is started.
            VoiceChangerApplication.getInstance().getAdsManager().showAd(() -> openMainActivityOnUiThread(), 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            // Order matters: attach this listener, initialise, apply the module's max duration,
            // bind the context, then reset. Any exception skips the rest, including binding the
            // decode service.
            recorder.attach(this);
            recorder.init();
            recorder.setMaxDuration(VoiceChangerApplication.getRecorderModule().getMaxDuration());
            recorder.bindContext(getApplicationContext());
            recorder.reset();
            // BIND_AUTO_CREATE creates the decode service if it is not already running. Its
            // callback is installed only once the connection arrives.
            bindService(new Intent(getApplicationContext(), DecodeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding and releasing here pair with onStart, which sets the recorder up again each
        // time the screen becomes visible.
        unbindService(serviceConnection);
        if(recorder != null)
            recorder.release();
    }
}
