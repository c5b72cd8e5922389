/*
 * Drives a voice-recording screen. The record button toggles a RecordService on and off through
 * Start and Stop intent actions, and spins two reel images while recording. After a stop, it
 * reveals a done button that shows an interstitial before RecordingDoneCallback runs. A
 * StopRecordReceiver is registered for the StopRecord broadcast in onCreate and unregistered in
 * onDestroy. The public static recordHandler is replaced with a new RecordTimerHandler each time
 * recording starts. A native ad fills a height-capped area: it is taken from the app-wide manager
 * if one is cached, loaded when the device is online, or hidden otherwise.
 */
package com.velradex.funny.voice.changer;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltara.voicechanger.application.MyApplication;
import com.soltara.voicechanger.service.RecordService;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.velradex.funny.voice.changer.ads.NativeAdHolder;

import media.MediaUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class VoiceRecordingActivity extends AppCompatActivity {
    /**
     * Public and static so it can be reached without a reference to this activity. It is
     * reassigned on each start of recording.
     */
    public static Handler recordHandler;
    Button doneButton;
    TextView timeTextView;
    /**
     * Set true by startRecording. The click listener and onPause read it to choose between the
     * start and stop paths.
     */
    boolean isRecording = false;
    ImageView recordImage;
    TextView recordTextView;
    TextView savingTextView;
    ImageView reel1Image, reel2Image;
    /**
     * Read by the done button, which ignores taps while this is null.
     */
    String savedFilePath;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver stopReceiver = new StopRecordReceiver(this);
    FrameLayout adContainer;
    private NativeAdHolder adProvider;
    /**
     * The ad loaded by this activity, kept so it can be destroyed when a newer one arrives or the
     * activity ends.
     */
    private NativeAd nativeAd;

    /**
     * Returns false when the connectivity service is missing, the lookup throws, or there is no
     * active network. It returns true only when the active network reports itself as connected.
     */
    private boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Objects.requireNonNull(connectivityManager);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            activeNetworkInfo = null;
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadNativeAd(final FrameLayout adContainer, String adId) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, adId);
            // Called when an ad arrives. It destroys the previously held ad before keeping the new
            // one, then replaces the container's content, so only one ad view is ever shown.
            builder.forNativeAd(ad -> {
                NativeAd nativeAd = this.nativeAd;
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                this.nativeAd = ad;
                View view = getLayoutInflater().inflate(R.layout.ad_unified, null);
                populateNativeAdView(ad, view.findViewById(R.id.ad));
                adContainer.removeAllViews();
                adContainer.addView(view);
                adContainer.invalidate();
            });
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());
            // RecordingAdListener is given this activity and the ad unit id, and the request is
            // built and sent in one chain.
            builder.withAdListener(new RecordingAdListener(this, adId)).build().loadAd(new AdRequest.Builder().build());
            List<String> testDeviceIds = Collections.singletonList(getString(R.string.test_device));
            // Registers the id from the test_device string as a test device in the SDK-wide
            // request configuration.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each optional asset (body, call to action, icon, star rating) is hidden when the ad lacks it
     * and shown otherwise, so no empty placeholder remains.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            // MediaViewHierarchyListener receives this activity and is told when children are
            // added to or removed from the media view.
            mediaView.setOnHierarchyChangeListener(new MediaViewHierarchyListener(this));
            // Called last, so the ad is attached only after every asset view has been registered
            // and filled.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerStopReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("StopRecord");
            // If registration fails it is only logged, so the screen still opens.
            registerReceiver(stopReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecordService() {
        // Sends Stop to the same service class that received Start. startService routes it to the
        // service's onStartCommand.
        startService(new Intent(this, RecordService.class).setAction("Stop"));
    }

    /**
     * The isRecording guard stops repeated taps from starting the service twice. The
     * MyVoiceChanger folder in the app's storage folder is created only if missing.
     */
    private void startRecording() {
        try {
            if (!isRecording) {
                isRecording = true;
                File file = new File(MediaUtils.getStorageDir(this) + "/MyVoiceChanger");
                if (!file.exists()) {
                    file.mkdir();
                }
                // Started before the timer handler is created, so recordHandler is replaced only
                // once the service has been asked to record.
                startService(new Intent(this, RecordService.class).setAction("Start"));
                initTimerHandler();
                recordTextView.setText(getString(R.string.pause_record));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lint warning about a handler holding the activity is suppressed, and the static field
     * then holds that handler.
     */
    @SuppressLint("HandlerLeak")
    private void initTimerHandler() {
        recordHandler = new RecordTimerHandler(this);
    }

    protected void applyEnterAnimation() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void applyExitAnimation() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyExitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyEnterAnimation();
        setContentView(R.layout.activity_voice_recording);
        try {
            savingTextView = findViewById(R.id.saving_text_view);
            adProvider = MyApplication.getAppOpenManager().getRecordNativeAd();
            adContainer = findViewById(R.id.popup_adPlaceHolder);
            final RelativeLayout adParent = findViewById(R.id.nativeParent);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // For example, a 2000 px tall screen gives a cap of 800 px.
            final int parentMaxHeight = (int) (displayMetrics.heightPixels * 0.4f);
            // Cap the ad area at 40% of the screen, then show a cached ad, load a new one, or hide it when offline
            adParent.post(() -> {
                try {
                    // Runs inside post so the parent has been laid out and its measured height is
                    // known. It only ever shrinks the area, never enlarges it.
                    if (adParent.getMeasuredHeight() > parentMaxHeight) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, parentMaxHeight);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        adParent.setLayoutParams(layoutParams);
                    }
                    if (adProvider != null) {
                        View view = getLayoutInflater().inflate(R.layout.ad_unified, null);
                        NativeAdView adView = view.findViewById(R.id.ad);
                        // The cached ad is not stored in nativeAd, so this activity's onDestroy
                        // leaves it alone.
                        populateNativeAdView(adProvider.getNativeAd(), adView);
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                        adContainer.invalidate();
                    } else if (isNetworkAvailable(getApplicationContext())) {
                        loadNativeAd(adContainer, getString(R.string.native_ad_thumb_record));
                    } else {
                        adParent.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            doneButton = findViewById(R.id.iv_done_record);
            timeTextView = findViewById(R.id.tv_time);
            recordImage = findViewById(R.id.iv_record);
            recordTextView = findViewById(R.id.record_text_view);
            registerStopReceiver();
            DisplayMetrics screenMetrics = getResources().getDisplayMetrics();
            int screenWidth = screenMetrics.widthPixels;
            int screenHeight = screenMetrics.heightPixels;
            reel1Image = findViewById(R.id.reel1_iv);
            reel2Image = findViewById(R.id.reel2_iv);
            ImageView reelBodyImage = findViewById(R.id.recBody_iv);
            RelativeLayout.LayoutParams reelBodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // All reel geometry scales with the screen. On a 1080×1920 screen, the body's top
            // margin is 1920/14 = 137 and each reel is 1080/3.06 ≈ 352 px square. The reels sit 80
            // px from the top, with left margins 1080/6.25 = 172 and 1080/1.88 ≈ 574.
            reelBodyParams.setMargins(0, screenHeight / 14, 0, 0);
            reelBodyImage.setLayoutParams(reelBodyParams);
            int reelSize = (int) (screenWidth / 3.06f);
            RelativeLayout.LayoutParams reel1Params = new RelativeLayout.LayoutParams(reelSize, reelSize);
            reel1Params.setMargins((int) (screenWidth / 6.25f), screenHeight / 24, 0, 0);
            reel1Image.setLayoutParams(reel1Params);
            RelativeLayout.LayoutParams reel2Params = new RelativeLayout.LayoutParams(reelSize, reelSize);
            reel2Params.setMargins((int) (screenWidth / 1.88f), screenHeight / 24, 0, 0);
            reel2Image.setLayoutParams(reel2Params);
            // One Animation instance is shared by both reels so they turn in step. clearAnimation
            // stops each reel separately.
            final Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            recordImage.setOnClickListener(v -> {
                try {
                    if (!isRecording) {
                        recordImage.setImageResource(R.drawable.stop);
                        recordImage.setContentDescription("start record");
                        // Hides a done button left over from a previous take while a new recording
                        // runs.
                        if (doneButton.getVisibility() == View.VISIBLE) {
                            doneButton.setVisibility(View.GONE);
                        }
                        startRecording();
                        reel1Image.startAnimation(rotateAnimation);
                        reel2Image.startAnimation(rotateAnimation);
                    } else {
                        // Stop path: stops the service and reels, locks the record button and
                        // shows the saving text until the done button is revealed.
                        recordTextView.setText(getString(R.string.record));
                        stopRecordService();
                        reel1Image.clearAnimation();
                        reel2Image.clearAnimation();
                        recordImage.setImageResource(R.drawable.rec2);
                        recordImage.setContentDescription("stop record");
                        savingTextView.setVisibility(View.VISIBLE);
                        recordImage.setClickable(false);
                        recordImage.setEnabled(false);
                        // INVISIBLE rather than GONE keeps the button's size, so its measured
                        // width and height are still valid for the reveal below.
                        doneButton.setVisibility(View.INVISIBLE);
                        // After one second, API 21 and up reveal the done button with a circle.
                        // Below that, the button is shown directly, the saving text is hidden and
                        // the record button is re-enabled. On the reveal path those last steps are
                        // not done here; DoneRevealListener is attached to the animation instead.
                        new Handler().postDelayed(() -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // The circle grows from the button's centre up to its full width.
                                // A 120 px button gives cx = 60 and a radius from 0 to 120, enough
                                // to cover every corner.
                                int cx = doneButton.getMeasuredWidth() / 2;
                                int cy = doneButton.getMeasuredHeight() / 2;
                                int maxRadius = doneButton.getWidth();
                                // Posted to the button's queue because createCircularReveal throws
                                // if the view is not attached.
                                doneButton.post(() -> {
                                    Animator anim = ViewAnimationUtils.createCircularReveal(doneButton, cx, cy, 0.0f, maxRadius);
                                    doneButton.setVisibility(View.VISIBLE);
                                    anim.setDuration(750);
                                    anim.start();
                                    // Added after start, which still catches the end callback
                                    // because the animation advances on later frames. Inside the
                                    // lambda, this is the activity.
                                    anim.addListener(new DoneRevealListener(this));
                                });
                                return;
                            }
                            doneButton.setVisibility(View.VISIBLE);
                            savingTextView.setVisibility(View.GONE);
                            recordImage.setClickable(true);
                            recordImage.setEnabled(true);
                        }, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            doneButton.setOnClickListener(view -> {
                if (savedFilePath != null) {
                    // Shows the interstitial first and lets RecordingDoneCallback continue with
                    // this activity.
                    MyApplication.getAppOpenManager().showInterstitial(this, new RecordingDoneCallback(this), 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Wrapped in the catch, so a receiver that never registered (which makes
            // unregisterReceiver throw) is only logged.
            unregisterReceiver(stopReceiver);
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Leaving the screen mid-recording stops the service and the reel spin and restores
            // the record image.
            if (isRecording) {
                stopRecordService();
                reel1Image.clearAnimation();
                reel2Image.clearAnimation();
                recordImage.setImageResource(R.drawable.rec2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
