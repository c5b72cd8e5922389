/*
 * Lets the user hear and save one recording or song with a chosen voice effect. Positions 0 to 9
 * of the effect grid set pitch and speed through effectController, 26 opens a custom pitch and
 * tempo dialog, and 10 to 25 loop a background sound in a local MediaPlayer beside the voice,
 * tracked by effectApplied. Missing sounds 16 to 25 are downloaded and turned into WAV by ffmpeg
 * in ProcessTask. initViews converts the input to WAV unless that is already done, then broadcasts
 * "update_select_song", which actionReceiver turns into songList and playback. Saving renders or
 * mixes the voice, publishes the file under Music/MyVoiceChanger and opens ShareActivity.
 */
package app.playback;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.application.VoiceChangerApplication;
import com.soltara.voicechanger.media.Media;
import com.soltara.voicechanger.model.Song;
import com.soltara.voicechanger.service.MusicService;
import com.smp.soundtouchandroid.SoundStreamFileWriter;
import com.velradex.funny.voice.changer.ShareActivity;

import common.MediaScanner;
import app.R;

import media.MediaFileUtils;
import media.MediaUtils;
import media.PrefsStore;
import media.SdkVersions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class VoiceChangerFragment extends BaseResultFragment implements PlayerControls, SeekBar.OnSeekBarChangeListener, PlaybackGate.ModeListener {

    /**
     * Created in initViews from this fragment, musicService and a PlaybackGateImpl. Pitch, speed,
     * play and pause requests and mode dispatch go through it, while stop, seek, release and
     * clearPlayback are called on musicService directly. It is null until initViews runs.
     */
    private ServiceReadyHandler effectController;

    /**
     * Chooses both the command ProcessTask.doInBackground builds and the follow-up
     * runFfmpegCommand takes on success. SAVING mixes the looping sound into a new mp3 and shares
     * it. SELECTED_AUDIO_FORMATE_CHANGE turns the chosen input into a WAV under MyVoiceChanger/ss.
     * DOWNLOADED_AUDIO_FORMATE_CHANGE turns a downloaded sound into a WAV under
     * MyVoiceChanger/convertedSounds and plays it.
     */
    public enum ProcessType {SAVING, DOWNLOADED_AUDIO_FORMATE_CHANGE, SELECTED_AUDIO_FORMATE_CHANGE};
    private Handler handler;
    /**
     * Stream id passed to SoundStreamFileWriter in applyEffectAndSave; being final, it is the same
     * for every save.
     */
    private final int trackId = 0;
    /**
     * Plays the background sound on a loop next to the voice. playAudio releases it and makes a
     * new one for each sound. updatePlaybackUi, onPlayClicked, stopPlayback and
     * onStopTrackingTouch start, pause or seek it only while effectApplied is true.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Icon ids in grid order; a position in this array is the index applyEffect switches on.
     * Positions 0 to 9 are pitch and speed presets, 10 to 15 play sounds from convertedFiles, 16
     * to 25 play sounds that may need downloading, and 26 opens the custom pitch and tempo dialog.
     * Inserting an entry shifts every later case in applyEffect, the 16 used in initViews and
     * onBindViewHolder, and the matching label in effectNames.
     */
    private final Integer[] effectIcons = {
            R.drawable.ic_normal, R.drawable.ic_monster, R.drawable.ic_young,
            R.drawable.ic_bee, R.drawable.ic_old_man, R.drawable.ic_slow,
            R.drawable.ic_fast, R.drawable.ic_chipmunk, R.drawable.ic_old_man_2,
            R.drawable.opt_transform,
            R.drawable.opt_ambulance, R.drawable.opt_baby_cry, R.drawable.opt_church_bells, R.drawable.opt_fireworks,
            R.drawable.opt_helicopter, R.drawable.opt_thunder, R.drawable.opt_siren,
            R.drawable.opt_car, R.drawable.opt_basketball_ground, R.drawable.opt_icu,
            R.drawable.opt__wave, R.drawable.opt_rain, R.drawable.opt_waterfalls,
            R.drawable.opt_wind, R.drawable.opt_traffic, R.drawable.opt_crowd,
            R.drawable.ic_voice_plus,
    };

    /**
     * Labels paired with effectIcons by position, so both arrays must keep the same length and
     * order. initViews reads effectNames[i] for each icon index i, and a shorter array would throw
     * there and cut the rest of setup short.
     */
    private final String[] effectNames = {
            "Normal", "Minions", "Young", "Bee", "Old man", "Slow", "Fast",
            "Chipmunk", "female", "Transformers",
            "Ambulance", "Baby cry", "Church Bells", "Fireworks", "Helicopter",
            "Thunder", "Siren", "Car", "Basketball ground", "ICU", "Waves",
            "Rain", "Waterfalls", "Wind", "Traffic", "Crowd", "Custom"
    };

    /**
     * Icon id to label, filled in initViews and read by onBindViewHolder for the cell text and
     * content description. Being keyed by icon id, it holds 27 entries only while every icon id
     * differs, and onBindViewHolder treats its size minus one as the last position.
     */
    private final HashMap effectNameMap = new HashMap<>();
    /**
     * Icon id to converted WAV path for positions 16 to 25. onBindViewHolder looks a cell's file
     * up here to pick the background that shows whether that sound is already on disk.
     */
    private final HashMap effectFileMap = new HashMap<>();

    private ImageView discImage;

    private TextView titleText;
    private TextView durationText;
    private TextView positionText;
    private TextView artistText;
    private ImageView playButton;
    private SeekBar progressBar;
    /**
     * Shown only while songList has songs; see updateListVisibility.
     */
    private LinearLayout listLayout;

    /**
     * Grid position whose sound is being downloaded. applyEffect sets it before starting
     * DownloadTask, and the DOWNLOADED_AUDIO_FORMATE_CHANGE step highlights that cell once the
     * converted sound plays.
     */
    private int effectIndex;
    private ImageView processingImage;
    private ImageView savingImage;
    private Animation spinAnimation;
    private Animation fadeAnimation;
    private RelativeLayout savingLayout;
    private RelativeLayout tempoLayout;
    private FrameLayout frameLayout;
    /**
     * Path of the input being changed. initViews sets it from the arguments, then to the WAV under
     * MyVoiceChanger/ss once that exists, and the SAVING command reads it as ffmpeg's first input.
     */
    private String selectedPath;
    /**
     * True when the arguments carry FROM_AUDIO_RECORDING. It decides how initViews builds
     * songList, and the saving paths turn it into the 1 or 0 passed to postShare.
     */
    private boolean fromRecording;

    /**
     * Path of the background sound last chosen. The sound cases of applyEffect and the download
     * step set it, and the SAVING command feeds it to ffmpeg's amovie filter.
     */
    private String lastEffectPath;
    /**
     * True while a background sound is the active effect and mediaPlayer holds it. The pitch
     * presets and case 26 clear it; playAudio and the sound cases set it. onSaveClicked reads it
     * to choose between the ffmpeg mix and applyEffectAndSave.
     */
    private boolean effectApplied;

    /**
     * Passed with selectedPath to MediaUtils.singleSongList when the input is a recording.
     */
    private Long recordedMillis;
    /**
     * Content URI of the last published file. The saving paths set it and read it back only to
     * fill the Media object they share.
     */
    private Uri mediaUri;
    /**
     * Dialog holding pitchSeekBar, tempoSeekBar and their labels; case 26 of applyEffect shows it.
     */
    private Dialog loadingDialog;
    private SeekBar pitchSeekBar;
    private SeekBar tempoSeekBar;
    private TextView tempoText;
    private TextView pitchText;

    /**
     * Paths of the six sounds behind positions 10 to 15, in alphabetical order, so case 10 reads
     * index 0 and case 15 reads index 5. initViews fills it only when
     * MyVoiceChanger/convertedSounds exists. Otherwise it stays empty, those cases throw on get,
     * and each case's catch logs it.
     */
    private final ArrayList convertedFiles = new ArrayList<>();
    private MainActivity activity;
    /**
     * Songs handed to the controller and broadcast with "update_select_song", as a raw List of
     * Song. initViews replaces it several times, and actionReceiver and restoreSettings clear and
     * refill it in place.
     */
    private List songList;
    /**
     * Adapter data: a copy of effectIcons made in initViews, so getItemCount is 27 once that has
     * run.
     */
    private final ArrayList effectList = new ArrayList<>();
    private SoundAdapter soundAdapter;
    private Dialog processDialog;
    private Dialog savingDialog;
    /**
     * Taken from VoiceChangerApplication in initViews; most callers null-check it before use.
     */
    private MusicService musicService;
    /**
     * Output of the current ffmpeg command. ProcessTask.doInBackground writes it on its worker
     * thread, runFfmpegCommand reads it right after on the same thread, and the DOWNLOADED step
     * reads it again on the main thread.
     */
    private String outputFile;
    /**
     * Arguments built by doInBackground and passed straight to runFfmpegCommand.
     */
    private String[] ffmpegArgs;
    /**
     * Target file of applyEffectAndSave, chosen by generateOutputPath just before. It stays null
     * until generateOutputPath first sets it, and applyEffectAndSave then does nothing.
     */
    private String outputPath;

    /**
     * Refreshes the song progress bar and position label once a second while musicService and its
     * player exist. It reposts itself only from inside that check, so it stops for good once
     * either becomes null or anything in it throws. updatePlaybackUi and the two conversion steps
     * start it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (musicService != null && musicService.player != null) {
                    // The maximum comes from getDuration and the progress from the player position
                    // divided by 1000. playAudio and onStopTrackingTouch later hand that progress
                    // to MediaPlayer.seekTo, which takes milliseconds.
                    progressBar.setMax((int) musicService.getDuration());
                    long cur = musicService.player.getPosition() / 1000;
                    // A negative position blanks both labels and rewinds the bar instead of
                    // showing a negative time.
                    if (cur < 0) {
                        positionText.setText("");
                        durationText.setText("");
                        progressBar.setProgress(0);
                    } else {
                        positionText.setText(MediaUtils.formatDuration(cur));
                        progressBar.setProgress((int) cur);
                    }
                    musicService.updateSeekBar();

                    // Reposting from inside run keeps one loop going; updatePlaybackUi and
                    // stopPlayback end it with removeCallbacksAndMessages(null).
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Handles the broadcasts registered in registerActionReceiver. Any exception is logged and
     * that broadcast is dropped.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null) {
                    // Action strings map to codes first, then codes to handlers. "open_file" is in
                    // the filter but maps to -1 and matches no handler. A new action needs a case
                    // in each switch.
                    int actionCode = -1;
                    switch (intent.getAction()) {
                        case "ui_play_song":
                            actionCode = 0;
                            break;
                        case "stop_music":
                            actionCode = 1;
                            break;
                        case "pitch_tempo_compine":
                            actionCode = 2;
                            break;
                        case "update_select_song":
                            actionCode = 3;
                            break;
                        default:
                            break;
                    }
                    switch (actionCode) {
                        // ui_play_song brings the button, disc spin, labels and background sound
                        // in line with the service.
                        case 0: {
                            //play song button receiver
                            updatePlaybackUi();
                            break;
                        }
                        // stop_music halts the UI updater and the background sound without
                        // touching the service.
                        case 1: {
                            stopPlayback();
                            break;
                        }
                        // pitch_tempo_compine calls dispatchMode(true) on the controller, the
                        // opposite of the false sent in initViews.
                        case 2: {
                            resetPlayerState();
                            break;
                        }
                        // update_select_song replaces songList with the broadcast list, dropping
                        // repeats by path so the first copy wins: received [a, b, a] becomes [a,
                        // b]. An existing list is cleared and refilled in place.
                        case 3: {
                            //receive list from playsong.
                            if (songList != null)
                                songList.clear();
                            else songList = new ArrayList<>();

                            // Null when the extra is missing. The loop below then throws, the
                            // outer catch logs it, and songList is left empty.
                            List receivedSongs = intent.getParcelableArrayListExtra("list_song");

                            for (Song song : (Iterable<Song>) receivedSongs) {
                                boolean alreadyListed = false;
                                for (Song existing : (Iterable<Song>) songList) {
                                    // Songs count as the same when their getPath strings are
                                    // equal.
                                    if (song.getPath().equals(existing.getPath())) {
                                        alreadyListed = true;
                                        break;
                                    }
                                }
                                if (!alreadyListed)
                                    songList.add(song);
                            }

                            // Title and artist come from the first song after repeats are dropped.
                            if (songList.size() > 0) {
                                if (songList.size() > 0) {
                                    titleText.setText(((Song) songList.get(0)).getTitle());
                                    artistText.setText(((Song) songList.get(0)).getArtist());
                                }

                            }
                            updateListVisibility();

                            try {
                                // Plays the list from index 0. If the controller throws, the
                                // hosting activity finishes.
                                effectController.playList(songList, 0);
                            } catch (Exception e) {
                                activity.finish();
                            }
                            break;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The fragment itself listens to the song progress bar, and its onStopTrackingTouch checks the
     * bar id before seeking.
     */
    private void setupListeners() {
        progressBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this::onPlayClicked);
    }

    /**
     * True only when there is an active network that reports connected. A missing
     * ConnectivityManager or any exception gives false. It does not check that the download host
     * can be reached.
     */
    private boolean isNetworkAvailable() {

        NetworkInfo ni = null;
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = Objects.requireNonNull(connectivityManager).getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ni != null && ni.isConnected();

    }

    /**
     * Runs one ffmpeg command synchronously, then finishes the step named by type. A cancelled
     * session does nothing. Any other failure is logged and closes the dialog opened in
     * onPreExecute.
     */
    private void runFfmpegCommand(String[] cmd, ProcessType type) {


        FFmpegSession session = FFmpegKit.executeWithArguments(cmd);

        // On success the switch finishes the step named by type. SAVING returns from inside its
        // case, the others break out.
        if (ReturnCode.isSuccess(session.getReturnCode())) {

            try {
                switch (type) {
                    case SAVING:
                        try {
                            // This case runs on the ProcessTask worker thread, not the main
                            // thread, so the dialog is dismissed from there.
                            if (savingDialog != null && savingDialog.isShowing())
                                savingDialog.dismiss();
                            // The saving source goes to postShare as 1 for a song and 0 for a
                            // recording.
                            boolean fromSong = !fromRecording;

                            File savedFile = new File(outputFile);
                            // From Android 11 the file goes into MediaStore under the relative
                            // folder Music/MyVoiceChanger, since Environment.DIRECTORY_MUSIC is
                            // "Music" and this File only joins the two names. The result is the
                            // URI used for sharing; when it is null nothing is shared.
                            if (SdkVersions.isAndroid11OrLater()) {
                                File musicFolder = new File(Environment.DIRECTORY_MUSIC, "/MyVoiceChanger");
                                mediaUri = MediaFileUtils.insertAudioFile(requireContext(), savedFile.getName(), savedFile, musicFolder);

                                if (mediaUri != null) {

                                    // ShareActivity receives this Media object: artist carries the
                                    // content URI as text, dateAdded the row id parsed from the
                                    // URI's last segment, and title the file name.
                                    final Media mediaFile = new Media();
                                    mediaFile.setArtist(mediaUri.toString());
                                    mediaFile.setDateAdded(ContentUris.parseId(mediaUri));
                                    mediaFile.setTitle(savedFile.getName());

                                    postShare(mediaFile, fromSong ? 1 : 0);

                                }
                            } else {
                                try {
                                    // Before Android 11 the file is copied into the public
                                    // Music/MyVoiceChanger folder, created if missing, under the
                                    // same name.
                                    File musicFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/MyVoiceChanger");
                                    if (!musicFolder.exists()) {
                                        musicFolder.mkdirs();
                                    }
                                    File targetFile = new File(musicFolder, savedFile.getName());

                                    MediaFileUtils.copyFile(requireContext(), new File(savedFile.getAbsolutePath()), targetFile);

                                    // One second later, on the main thread, the copy is looked up
                                    // in MediaStore by its path. If it is not indexed by then,
                                    // findMediaUri returns null and nothing is shared.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        // Look up the copied file in the MediaStore and share it
                                        try {
                                            mediaUri = findMediaUri(targetFile.getAbsolutePath());
                                            if (mediaUri != null) {

                                                final Media mediaFile = new Media();
                                                mediaFile.setArtist(mediaUri.toString());
                                                mediaFile.setDateAdded(ContentUris.parseId(mediaUri));
                                                mediaFile.setTitle(savedFile.getName());
                                                postShare(mediaFile, fromSong ? 1 : 0);


                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }, 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }


                            try {
                                // Then every plain file directly inside the app's MyVoiceChanger
                                // folder is deleted, including this run's soundAudio mp3 and
                                // earlier outputs generateOutputPath put there, and a MediaScanner
                                // is made for each path. Subfolders such as ss, sounds and
                                // convertedSounds and their contents stay.
                                File myVoiceDir = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger");
                                if (myVoiceDir.exists() && myVoiceDir.isDirectory()) {
                                    String[] childNames = myVoiceDir.list();
                                    if (childNames != null && childNames.length > 0) {
                                        for (String childName : childNames) {
                                            File file = new File(myVoiceDir, childName);
                                            if (!file.isDirectory()) {
                                                file.delete();
                                                new MediaScanner(requireContext(), file.getAbsolutePath());
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;

                    // The selected input is now a WAV. The processing dialog closes, selectedPath
                    // points at the WAV so a later SAVING mix reads it, the progress loop restarts
                    // when a handler exists, and songList is broadcast so actionReceiver starts
                    // playback.
                    case SELECTED_AUDIO_FORMATE_CHANGE:
                        //Selected Song formate change
                        try {
                            if (processDialog != null)
                                if (processDialog.isShowing()) {
                                    processDialog.dismiss();
                                }
                            selectedPath = outputFile;
                            // handler stays null until updatePlaybackUi first runs; before that no
                            // updater is posted here.
                            if (handler != null)
                                handler.postDelayed(progressUpdater, 100);
                            activity.sendBroadcast(new Intent("update_select_song")
                                    .putParcelableArrayListExtra("list_song", (ArrayList<? extends Parcelable>) songList));

                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        break;
                    case DOWNLOADED_AUDIO_FORMATE_CHANGE:
                        //Audio Effect
                        // Swapping the player and refreshing the grid belong on the main thread.
                        activity.runOnUiThread(() -> {
                            try {

                                // The downloaded sound is now a WAV. The dialog closes, the WAV
                                // loops from the current song position, the progress loop
                                // restarts, the downloaded mp3 and its sounds folder are deleted,
                                // the WAV becomes lastEffectPath for saving, songList is
                                // rebroadcast and the cell that started the download is
                                // highlighted.
                                if (processDialog != null)
                                    if (processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }
                                effectApplied = true;

                                playAudio(outputFile);

                                if (handler != null)
                                    handler.postDelayed(progressUpdater, 100);

                                //Delete temp file
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds");
                                // listFiles gives null on an I/O error. requireNonNull then
                                // throws, the catch logs it, and the steps after it,
                                // lastEffectPath and the highlight included, are skipped.
                                if (soundsDir.exists() && soundsDir.isDirectory()) {
                                    for (File file : Objects.requireNonNull(soundsDir.listFiles()))
                                        file.delete();
                                }

                                // File.delete removes a folder only when it is empty, which it is
                                // once the loop above has deleted its files.
                                if (soundsDir.exists())
                                    soundsDir.delete();


                                lastEffectPath = outputFile;
                                // Rebroadcasting makes actionReceiver rebuild songList and call
                                // playList again.
                                activity.sendBroadcast(new Intent("update_select_song")
                                        .putParcelableArrayListExtra("list_song", (ArrayList<? extends Parcelable>) songList));
                                // effectIndex is the position applyEffect recorded before the
                                // download started.
                                soundAdapter.selectItem(effectIndex);
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        });
                        break;

                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (ReturnCode.isCancel(session.getReturnCode())) {
            // Cancelled: nothing to report
        } else {

            // A failed run logs state, return code and output under the tag ContentValues and
            // closes whichever dialog is open. Nothing else is reset, so effectApplied,
            // selectedPath and lastEffectPath keep their values.
            Log.d("ContentValues", String.format("Command failed with state %s and rc %s.%s", session.getState(), session.getReturnCode(), session.getOutput()));
            if (processDialog != null && processDialog.isShowing()) processDialog.dismiss();
            if (savingDialog != null && savingDialog.isShowing()) savingDialog.dismiss();
        }

    }

    /**
     * Downloads fileUrl into `targetFile`, which is opened as the output file, not a folder. Any
     * exception returns false.
     */
    private boolean downloadFile(String fileUrl, File targetFile) {
        try {

            URL url = new URL(fileUrl);
            // The length comes from one connection and the bytes from a second openStream call.
            // When the server sends no Content-Length, getContentLength is -1, the array
            // allocation throws, and the method returns false.
            int lengthOfFile = url.openConnection().getContentLength();

            // The whole file is held in memory. readFully fills exactly lengthOfFile bytes and
            // throws EOFException if the stream ends sooner, which also gives false.
            byte[] buffer = new byte[lengthOfFile];
            try (DataInputStream stream = new DataInputStream(url.openStream())) {
                stream.readFully(buffer);
            }

            // FileOutputStream creates or overwrites targetFile, and its parent folder must
            // already exist; applyEffect creates MyVoiceChanger/sounds before starting the
            // download.
            try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(targetFile))) {
                fos.write(buffer);
                fos.flush();
            }

            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Looks up the audio item whose DATA column equals filePath and returns its content URI, or
     * null when there is no row or the query fails. Only the first matching row is used.
     */
    private Uri findMediaUri(String filePath) {
        try {
            Cursor cursor = null;
            Uri contentUri = null;
            try {
                final String[] proj = {MediaStore.Audio.Media._ID};

                // DATA holds the item's absolute path, so filePath must match that string exactly.
                cursor = requireContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        proj, MediaStore.Audio.Media.DATA + "=? ",
                        new String[]{filePath}, null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(0);

                    // Example: a row with _ID 42 gives EXTERNAL_CONTENT_URI with /42 appended.
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(proj[0]));
                    contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                }
                if (cursor != null) cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return contentUri;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the service and its player both exist; onStopTrackingTouch seeks only then.
     */
    private boolean hasPlayer(){
        return musicService != null
                && musicService.player != null;
    }
    /**
     * Play button handler. handlePlayRequest with false is sent first and the service state is
     * read only afterwards, so the background sound follows whatever that request left: started if
     * the service is playing, paused if not. The content description is set to "Start" in the
     * first case and "pause" in the second.
     */
    private void onPlayClicked(View view) {
        try {

            if (effectController!= null) effectController.handlePlayRequest(songList, 0, false);

            if (musicService != null && musicService.isPlaying()) {

                playButton.setContentDescription("Start");
                if (effectApplied) {
                    mediaPlayer.start();
                }

            } else {
                playButton.setContentDescription("pause");
                if (effectApplied) {
                    mediaPlayer.pause();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without an overlay, applyEffectAndSave renders the voice with the service's pitch, tempo and
     * rate. With an overlay, ffmpeg mixes the voice with the looping sound. Both paths pause
     * playback first.
     */
    private void onSaveClicked(View view) {

        try {
            // Both sources are paused before saving. The service gets the same request the play
            // button sends, and only when it is playing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (musicService != null && musicService.isPlaying()) {
                if (effectController!= null) effectController.handlePlayRequest(songList, 0, false);
            }
            if (!effectApplied) {
                applyEffectAndSave();
            } else {
                new ProcessTask(ProcessType.SAVING).execute();
            }


        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ShareActivity with mediaFile under the "media_object" extra, read back there as a
     * Parcelable.
     */
    private void shareMedia(Media mediaFile) {
        try {

            Intent shareIntent = new Intent(requireContext(), ShareActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("media_object", mediaFile);
            shareIntent.putExtras(extras);
            startActivity(shareIntent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies grid position index. Positions 0 to 9 and 26 set pitch and speed on the bars' scale,
     * where 12 is no shift and 75 is 100% tempo, since restoreSettings maps s semitones to s + 12
     * and tempo t to t * 100 - 25. Sound positions 10 to 25 leave the neutral settings to
     * playAudio and loop a file beside the voice. An index outside 0 to 26 matches no case and
     * does nothing.
     */
    private void applyEffect(int index) {
        File file;
        try {

            switch (index) {
                case 0:
                    try {
                        if (effectApplied) {
                            mediaPlayer.pause();
                        }
                        if (musicService != null) {
                            musicService.stop();
                        }

                        // Normal: 12 and 75 give no pitch shift and 100% tempo. Each preset first
                        // pauses any background sound and stops the service, then clears
                        // effectApplied so a save renders through applyEffectAndSave.
                        effectController.setPitch(12);
                        effectController.setSpeed(75);
                        effectApplied = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 1:
                    try {
                        if (effectApplied) {
                            mediaPlayer.pause();
                        }
                        if (musicService != null) {
                            musicService.stop();
                        }


                        // Minions: 20 - 12 gives +8 semitones at 100% tempo.
                        effectController.setPitch(20);
                        effectController.setSpeed(75);
                        effectApplied = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 2:
                    try {
                        if (effectApplied) {
                            mediaPlayer.pause();
                        }
                        if (musicService != null) {
                            musicService.stop();
                        }

                        // Young: 9 gives -3 semitones at 100% tempo.
                        effectController.setPitch(9);
                        effectController.setSpeed(75);
                        effectApplied = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 3:
                    try {
                        if (effectApplied) {
                            mediaPlayer.pause();
                        }
                        if (musicService != null) {
                            musicService.stop();
                        }

                        // Bee: 15 gives +3 semitones, and 150 + 25 gives 175% tempo.
                        effectController.setPitch(15);
                        effectController.setSpeed(150);
                        effectApplied = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 4:
                    try {
                        if (effectApplied) {
                            mediaPlayer.pause();
                        }
                        if (musicService != null) {
                            musicService.stop();
                        }

                        // Old man: 5 gives -7 semitones, and 74 gives 99%, one step under neutral.
                        effectController.setPitch(5);
                        effectController.setSpeed(74);
                        effectApplied = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 5:
                    try {
                        if (effectApplied) {
                            mediaPlayer.pause();
                        }
                        if (musicService != null) {
                            musicService.stop();
                        }

                        // Slow: no pitch shift, and 50 gives 75% tempo.
                        effectController.setPitch(12);
                        effectController.setSpeed(50);
                        effectApplied = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 6:
                    try {
                        if (effectApplied) {
                            mediaPlayer.pause();
                        }
                        if (musicService != null) {
                            musicService.stop();
                        }

                        // Fast: no pitch shift, and 125 gives 150% tempo.
                        effectController.setPitch(12);
                        effectController.setSpeed(125);
                        effectApplied = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 7:
                    try {
                        if (effectApplied) {
                            mediaPlayer.pause();
                        }
                        if (musicService != null) {
                            musicService.stop();
                        }

                        // Chipmunk: 24 gives +12 semitones, and 153 gives 178% tempo.
                        effectController.setPitch(24);
                        effectController.setSpeed(153);
                        effectApplied = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 8:
                    try {
                        if (effectApplied) {
                            mediaPlayer.pause();
                        }
                        if (musicService != null) {
                            musicService.stop();
                        }

                        // female: 14 gives +2 semitones at 100% tempo.
                        effectController.setPitch(14);
                        effectController.setSpeed(75);
                        effectApplied = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 9:
                    try {
                        if (effectApplied) {
                            mediaPlayer.pause();
                        }
                        if (musicService != null) {
                            musicService.stop();
                        }

                        // Transformers: 0 gives -12 semitones at 100% tempo.
                        effectController.setPitch(0);
                        effectController.setSpeed(75);
                        effectApplied = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // Positions 10 to 15 read convertedFiles at index - 10; with the sorted list, 10
                // is ambulance.wav and 15 is thunder.wav. The service is stopped before playAudio
                // starts the loop.
                case 10:
                    try {
                        //Ambulance
                        effectApplied = true;

                        lastEffectPath = (String) convertedFiles.get(0);

                        if (musicService != null) {
                            musicService.stop();
                        }

                        playAudio((String) convertedFiles.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 11:
                    try {
                        //Baby Cry
                        effectApplied = true;

                        lastEffectPath = (String) convertedFiles.get(1);
                        if (musicService != null) {
                            musicService.stop();
                        }

                        playAudio((String) convertedFiles.get(1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;


                case 12:
                    try {
                        //Church bells
                        effectApplied = true;

                        lastEffectPath = (String) convertedFiles.get(2);
                        if (musicService != null) {
                            musicService.stop();
                        }

                        playAudio((String) convertedFiles.get(2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 13:
                    try {
                        //Fireworks
                        effectApplied = true;

                        lastEffectPath = (String) convertedFiles.get(3);

                        if (musicService != null) {
                            musicService.stop();
                        }

                        playAudio((String) convertedFiles.get(3));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 14:
                    try {
                        //Helicopter
                        effectApplied = true;

                        lastEffectPath = (String) convertedFiles.get(4);

                        if (musicService != null) {
                            musicService.stop();
                        }

                        playAudio((String) convertedFiles.get(4));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 15:
                    try {
                        //Thunder
                        effectApplied = true;

                        lastEffectPath = (String) convertedFiles.get(5);
                        if (musicService != null) {
                            musicService.stop();
                        }

                        playAudio((String) convertedFiles.get(5));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Positions 16 to 25 share this pattern. If the converted WAV exists it plays at
                // once. Otherwise a playing service is paused, a playing background sound is
                // stopped, and when online the mp3 is fetched into MyVoiceChanger/sounds;
                // DownloadTask then converts it to that WAV, plays it and highlights effectIndex.
                // Offline, only a toast appears.
                case 16:
                    try {
                        //Siren
                        effectApplied = true;

                        // This path must equal the siren entry of effectFilePaths in initViews and
                        // the WAV that DOWNLOADED_AUDIO_FORMATE_CHANGE writes from siren.mp3, so
                        // the grid shading, this check and the conversion agree.
                        file = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds/siren.wav");
                        if (file.exists()) {
                            lastEffectPath = file.getAbsolutePath();

                            if (musicService != null) {
                                musicService.stop();
                            }

                            playAudio(lastEffectPath);
                        } else {
                            if (musicService != null && musicService.isPlaying()) {
                                effectController.handlePlayRequest(songList, 0, false);
                                // effectApplied was set true at the top of this case, so only
                                // mediaPlayer.isPlaying decides here.
                                if (effectApplied && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            }

                            // No overlay until the download is converted.
                            effectApplied = false;
                            if (isNetworkAvailable()) {
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) +
                                        "/MyVoiceChanger/sounds");
                                // The sounds folder must exist before downloadFile opens its
                                // output file inside it.
                                if (!soundsDir.exists())
                                    soundsDir.mkdirs();

                                // Recorded before the download so the finished conversion can
                                // highlight this cell.
                                effectIndex = index;
                                // The local file keeps the remote name, so siren.mp3 converts to
                                // siren.wav in convertedSounds.
                                new DownloadTask("https://storage.example/effects/siren.mp3"
                                        , new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds/siren.mp3"))
                                        .execute();
                            } else {
                                Toast.makeText(activity, "Please connect internet..",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Positions 17 to 25 repeat the Siren pattern with their own file names.
                case 17:
                    try {
                        //Car
                        effectApplied = true;

                        file = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds/car.wav");
                        if (file.exists()) {
                            lastEffectPath = file.getAbsolutePath();

                            if (musicService != null) {
                                musicService.stop();
                            }

                            playAudio(lastEffectPath);
                        } else {
                            if (musicService != null && musicService.isPlaying()) {
                                effectController.handlePlayRequest(songList, 0, false);
                                if (effectApplied && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            }

                            effectApplied = false;
                            if (isNetworkAvailable()) {
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) +
                                        "/MyVoiceChanger/sounds");
                                if (!soundsDir.exists())
                                    soundsDir.mkdirs();

                                effectIndex = index;
                                new DownloadTask("https://storage.example/effects/car.mp3"
                                        , new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds/car.mp3"))
                                        .execute();
                            } else {
                                Toast.makeText(activity, "Please connect internet..",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 18:
                    try {
                        //Basketball_ground
                        effectApplied = true;

                        file = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds/basketball_ground.wav");
                        if (file.exists()) {
                            lastEffectPath = file.getAbsolutePath();

                            if (musicService != null) {
                                musicService.stop();
                            }

                            playAudio(lastEffectPath);
                        } else {
                            if (musicService != null && musicService.isPlaying()) {
                                effectController.handlePlayRequest(songList, 0, false);
                                if (effectApplied && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            }

                            effectApplied = false;
                            if (isNetworkAvailable()) {
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) +
                                        "/MyVoiceChanger/sounds");
                                if (!soundsDir.exists())
                                    soundsDir.mkdirs();

                                effectIndex = index;
                                new DownloadTask("https://storage.example/effects/basketball_ground.mp3"
                                        , new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds/basketball_ground.mp3"))
                                        .execute();
                            } else {
                                Toast.makeText(activity, "Please connect internet..",
                                        Toast.LENGTH_SHORT).show();
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 19:
                    try {
                        //ICU
                        effectApplied = true;

                        file = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds/icu.wav");
                        if (file.exists()) {
                            lastEffectPath = file.getAbsolutePath();

                            if (musicService != null) {
                                musicService.stop();
                            }

                            playAudio(lastEffectPath);
                        } else {
                            if (musicService != null && musicService.isPlaying()) {
                                effectController.handlePlayRequest(songList, 0, false);
                                if (effectApplied && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            }

                            effectApplied = false;
                            if (isNetworkAvailable()) {
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) +
                                        "/MyVoiceChanger/sounds");
                                if (!soundsDir.exists())
                                    soundsDir.mkdirs();

                                effectIndex = index;
                                new DownloadTask("https://storage.example/effects/icu.mp3"
                                        , new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds/icu.mp3"))
                                        .execute();
                            } else {
                                Toast.makeText(activity, "Please connect internet..",
                                        Toast.LENGTH_SHORT).show();
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Waves: the files are named ocean, matching the entry in effectFilePaths.
                case 20:
                    try {
                        //Waves
                        effectApplied = true;

                        file = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds/ocean.wav");
                        if (file.exists()) {
                            lastEffectPath = file.getAbsolutePath();

                            if (musicService != null) {
                                musicService.stop();
                            }

                            playAudio(lastEffectPath);
                        } else {
                            if (musicService != null && musicService.isPlaying()) {
                                effectController.handlePlayRequest(songList, 0, false);
                                if (effectApplied && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            }

                            effectApplied = false;
                            if (isNetworkAvailable()) {
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) +
                                        "/MyVoiceChanger/sounds");
                                if (!soundsDir.exists())
                                    soundsDir.mkdirs();

                                effectIndex = index;
                                new DownloadTask("https://storage.example/effects/ocean.mp3"
                                        , new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds/ocean.mp3"))
                                        .execute();
                            } else {
                                Toast.makeText(activity, "Please connect internet..",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 21:
                    try {
                        //Rain
                        effectApplied = true;
                        file = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds/rain.wav");
                        if (file.exists()) {
                            lastEffectPath = file.getAbsolutePath();

                            if (musicService != null) {
                                musicService.stop();
                            }

                            playAudio(lastEffectPath);
                        } else {
                            if (musicService != null && musicService.isPlaying()) {
                                effectController.handlePlayRequest(songList, 0, false);
                                if (effectApplied && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            }

                            effectApplied = false;
                            if (isNetworkAvailable()) {
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) +
                                        "/MyVoiceChanger/sounds");
                                if (!soundsDir.exists())
                                    soundsDir.mkdirs();

                                effectIndex = index;
                                new DownloadTask("https://storage.example/effects/rain.mp3"
                                        , new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds/rain.mp3"))
                                        .execute();
                            } else {
                                Toast.makeText(activity, "Please connect internet..",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 22:
                    try {
                        //Waterfalls
                        effectApplied = true;

                        file = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds/waterfalls.wav");
                        if (file.exists()) {
                            lastEffectPath = file.getAbsolutePath();

                            if (musicService != null) {
                                musicService.stop();
                            }

                            playAudio(lastEffectPath);
                        } else {
                            if (musicService != null && musicService.isPlaying()) {
                                effectController.handlePlayRequest(songList, 0, false);
                                if (effectApplied && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            }

                            effectApplied = false;
                            if (isNetworkAvailable()) {
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) +
                                        "/MyVoiceChanger/sounds");
                                if (!soundsDir.exists())
                                    soundsDir.mkdirs();

                                effectIndex = index;
                                new DownloadTask("https://storage.example/effects/waterfalls.mp3"
                                        , new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds/waterfalls.mp3"))
                                        .execute();
                            } else {
                                Toast.makeText(activity, "Please connect internet..",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 23:
                    try {
                        //Wind
                        effectApplied = true;

                        file = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds/wind.wav");
                        if (file.exists()) {
                            lastEffectPath = file.getAbsolutePath();

                            if (musicService != null) {
                                musicService.stop();
                            }

                            playAudio(lastEffectPath);
                        } else {
                            if (musicService != null && musicService.isPlaying()) {
                                effectController.handlePlayRequest(songList, 0, false);
                                if (effectApplied && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            }

                            effectApplied = false;
                            if (isNetworkAvailable()) {
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) +
                                        "/MyVoiceChanger/sounds");
                                if (!soundsDir.exists())
                                    soundsDir.mkdirs();

                                effectIndex = index;
                                new DownloadTask("https://storage.example/effects/wind.mp3"
                                        , new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds/wind.mp3"))
                                        .execute();
                            } else {
                                Toast.makeText(activity, "Please connect internet..",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Traffic: the files are named city_traffic.
                case 24:
                    try {
                        //City traffic
                        effectApplied = true;

                        file = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds/city_traffic.wav");
                        if (file.exists()) {
                            lastEffectPath = file.getAbsolutePath();

                            if (musicService != null) {
                                musicService.stop();
                            }

                            playAudio(lastEffectPath);
                        } else {
                            if (musicService != null && musicService.isPlaying()) {
                                effectController.handlePlayRequest(songList, 0, false);
                                if (effectApplied && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            }

                            effectApplied = false;
                            if (isNetworkAvailable()) {
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) +
                                        "/MyVoiceChanger/sounds");
                                if (!soundsDir.exists())
                                    soundsDir.mkdirs();

                                effectIndex = index;
                                new DownloadTask("https://storage.example/effects/city_traffic.mp3"
                                        , new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds/city_traffic.mp3"))
                                        .execute();
                            } else {
                                Toast.makeText(activity, "Please connect internet..",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Crowd: the files are named large_crowd.
                case 25:
                    try {
                        //Large crowd
                        effectApplied = true;

                        file = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds/large_crowd.wav");
                        if (file.exists()) {
                            lastEffectPath = file.getAbsolutePath();

                            if (musicService != null) {
                                musicService.stop();
                            }

                            playAudio(lastEffectPath);
                        } else {
                            if (musicService != null && musicService.isPlaying()) {
                                effectController.handlePlayRequest(songList, 0, false);
                                if (effectApplied && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            }

                            effectApplied = false;
                            if (isNetworkAvailable()) {
                                File soundsDir = new File(MediaUtils.getStorageDir(requireContext()) +
                                        "/MyVoiceChanger/sounds");
                                if (!soundsDir.exists())
                                    soundsDir.mkdirs();

                                effectIndex = index;
                                new DownloadTask("https://storage.example/effects/large_crowd.mp3"
                                        , new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/sounds/large_crowd.mp3"))
                                        .execute();
                            } else {
                                Toast.makeText(activity, "Please connect internet..",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Custom: the bars, their labels and the controller go to neutral pitch 12 and
                // tempo 75, then the dialog opens for the user's own values. Unlike the other
                // cases it leaves the service running, and if the dialog is already showing it
                // returns without showing it again.
                case 26:
                    try {
                        effectApplied = false;
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        pitchSeekBar.setProgress(12);
                        pitchText.setText(getResources().getString(R.string.pitch_0));

                        tempoSeekBar.setProgress(75);
                        tempoText.setText(getResources().getString(R.string.tempo_100));

                        effectController.setPitch(12);
                        effectController.setSpeed(75);

                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                return;
                            }
                            // isAdded keeps the dialog from opening once the fragment is no longer
                            // attached to its activity.
                            if (isAdded())
                                loadingDialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Plays path on a loop beside the voice. It first sets neutral pitch and speed, so the voice
     * under a background sound is unshifted, then releases the old player and prepares a new one
     * synchronously on the calling thread.
     */
    private void playAudio(String path) {
        try {

            effectController.setPitch(12);
            effectController.setSpeed(75);

            effectApplied = true;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            // Looping restarts the sound whenever it ends, so it lasts until it is paused or
            // stopped.
            mediaPlayer.setLooping(true);

            mediaPlayer.setDataSource(activity, Uri.fromFile(new File(path)));
            mediaPlayer.prepare();

            // The sound starts where the voice is, wrapped to the sound's own length: progress
            // 25000 on a 10000 ms sound seeks to 5000.
            int seekToPosition = progressBar.getProgress();
            int duration = mediaPlayer.getDuration();
            if (seekToPosition > duration) {
                mediaPlayer.seekTo(seekToPosition % duration);
            } else {
                mediaPlayer.seekTo(seekToPosition);
            }
            mediaPlayer.start();
        } catch (IOException e) {
            // An IOException from setDataSource or prepare shows this toast; other failures are
            // only logged.
            Toast.makeText(activity, "Requested file does not exist.",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers actionReceiver on the activity for five actions. From API 33 it passes
     * RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach it; earlier versions
     * register without flags. initViews calls it once per setup and onDestroyView unregisters it.
     */
    private void registerActionReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("open_file");
            intentFilter.addAction("ui_play_song");
            intentFilter.addAction("stop_music");
            intentFilter.addAction("pitch_tempo_compine");
            intentFilter.addAction("update_select_song");
            if (SdkVersions.isAndroid14OrLater())
                activity.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                activity.registerReceiver(actionReceiver, intentFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the service playlist is non-empty. The processor runs on its own thread;
     * onExceptionThrown dismisses the saving dialog, and onFinishedWriting also publishes and shares
     * the file.
     * clearPlayback runs right after the thread starts, and also when anything above it threw.
     */
    private void applyEffectAndSave() {
        // A fresh output name is picked on every call, before any check.
        generateOutputPath();
        // A null outputPath also skips the whole save, clearPlayback included.
        if (musicService != null && musicService.getPlaylist().size() != 0) {
            if (outputPath != null) {
                // Sent with true, where the play and pause paths pass false.
                effectController.handlePlayRequest(songList, 0, true);
                try {
                    if (savingDialog != null) {
                        if (!savingDialog.isShowing() && isAdded()) {
                            savingDialog.show();
                        }
                    }
                    // The fade on the dialog image restarts each time the dialog is shown, as in
                    // ProcessTask.onPreExecute.
                    savingImage.startAnimation(fadeAnimation);
                    playButton.setImageResource(R.drawable.ic_play);

                    // The track id is always 0.
                    SoundStreamFileWriter processor = new SoundStreamFileWriter(trackId,
                            musicService.getInputPath(),
                            outputPath,
                            musicService.getTempo(),
                            musicService.getPitch(),
                            musicService.getRate());
                    // Track end and progress reports are ignored; only failure and completion act.
                    processor.setFileWritingListener(new SoundStreamFileWriter.FileWritingListener() {
                        @Override
                        public void onTrackEnd(int streamId) {
                        }

                        @Override
                        public void onProgressChanged(int framesProcessed, double processRateFPS, long totalFramesToProcess) {
                        }

                        // Processing failed
                        @Override
                        public void onExceptionThrown(String message) {
                            // A failed render only closes the dialog and shows the user nothing
                            // else.
                            try {
                                if (savingDialog != null) {
                                    if (savingDialog.isShowing()) {
                                        savingDialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        // Processing finished: publish the output file and share it
                        @Override
                        public void onFinishedWriting(boolean cancelled) {
                            // Completion publishes outputPath the way the SAVING step of
                            // runFfmpegCommand publishes its file: a MediaStore insert from
                            // Android 11, a public Music copy plus a delayed lookup before it.
                            // Unlike that step, it does not delete files from the app's
                            // MyVoiceChanger folder.
                            try {
                                if (savingDialog != null) {
                                    if (savingDialog.isShowing()) {
                                        savingDialog.dismiss();
                                    }
                                }

                                boolean fromSong = !fromRecording;

                                File savedFile = new File(outputPath);
                                if (SdkVersions.isAndroid11OrLater()) {
                                    File musicFolder = new File(Environment.DIRECTORY_MUSIC, "/MyVoiceChanger");
                                    mediaUri = MediaFileUtils.insertAudioFile(requireContext(), savedFile.getName(), savedFile, musicFolder);
                                    if (mediaUri != null) {
                                        final Media media = new Media();
                                        media.setArtist(mediaUri.toString());
                                        media.setDateAdded(ContentUris.parseId(mediaUri));
                                        media.setTitle(savedFile.getName());
                                        postShare(media, fromSong ? 1 : 0);
                                    }
                                } else {
                                    File musicFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/MyVoiceChanger");
                                    if (!musicFolder.exists()) {
                                        musicFolder.mkdirs();
                                    }
                                    File targetFile = new File(musicFolder, savedFile.getName());

                                    MediaFileUtils.copyFile(requireContext(), new File(savedFile.getAbsolutePath()), targetFile);

                                    // The lookup runs one second later on the main thread; a copy
                                    // not indexed by then yields null and no share.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        // Look up the copied file in the MediaStore and share it
                                        try {
                                            mediaUri = findMediaUri(targetFile.getAbsolutePath());
                                            if (mediaUri != null) {
                                                final Media mediaFile = new Media();
                                                mediaFile.setArtist(mediaUri.toString());
                                                mediaFile.setDateAdded(ContentUris.parseId(mediaUri));
                                                mediaFile.setTitle(savedFile.getName());
                                                postShare(mediaFile, fromSong ? 1 : 0);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }, 1000);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                    new Thread(processor).start();
                    processor.start();


                } catch (Exception e) {
                    e.printStackTrace();
                }
                musicService.clearPlayback();


            }
        }
    }

    /**
     * Hands shareMedia to the application's ads manager as the callback of showAd with 0, so when
     * the share screen opens depends on that manager. A throw from getInstance or showAd is logged
     * and no share starts.
     */
    private void postShare(Media mediaFile, int fromSong) {
        try {
            VoiceChangerApplication.getInstance().getAdsManager().showAd(() -> {
                shareMedia(mediaFile);
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds outputPath as "<dir>/yyyy_MM_dd_HH_mm_ss.mp3". Locale.US keeps the digits ASCII. With
     * no "LocalSaveFile" preference, dir is MyVoiceChanger under app storage, created if missing.
     * Otherwise the preference is used as a raw prefix and must end with a separator. While a file
     * of that name exists, the name moves on a second, as RecordService names its recordings.
     */
    private void generateOutputPath() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            Date date = new Date(currentTimeMillis);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            String formattedDate = simpleDateFormat.format(date);
            File file;
            // Each pass builds one candidate, and the loop stops at the first name that is not an
            // existing regular file. Example: if the name for second 05 exists, second 06 is tried
            // next, then 07.
            do {
                final String customSaveDir = (String) PrefsStore.getInstance().get("LocalSaveFile", String.class, null);
                final String timestampWithExt = formattedDate + ".mp3";
                String candidatePath;
                if (customSaveDir == null) {
                    // outputPath briefly holds the folder path here and is replaced by the full
                    // candidate below.
                    outputPath = MediaUtils.getStorageDir(requireContext());
                    outputPath += "/MyVoiceChanger/";
                    final File myVoiceDir = new File(outputPath);
                    if (!myVoiceDir.exists()) {
                        myVoiceDir.mkdirs();
                    }
                    candidatePath = myVoiceDir.getAbsolutePath() + "/" + timestampWithExt;
                } else {
                    candidatePath = customSaveDir + timestampWithExt;
                }
                outputPath = candidatePath;
                file = new File(outputPath);
                // Taken: the next second's name is tried.
                currentTimeMillis += 1000;
                formattedDate = simpleDateFormat.format(new Date(currentTimeMillis));
            } while (file.exists() && !file.isDirectory());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or closes the processing dialog. initViews calls it before it builds the dialog, so
     * that call shows nothing; the conversion that follows shows the dialog itself.
     */
    private void showLoading(boolean show) {
        if (processDialog != null) {
            if (show) processDialog.show();
            else processDialog.dismiss();
        }
    }

    /**
     * INVISIBLE hides the list but keeps its space in the layout. A null songList throws and is
     * only logged.
     */
    private void updateListVisibility() {
        try {
            if (songList.size() == 0) {

                listLayout.setVisibility(View.INVISIBLE);
            } else {

                listLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every pending callback on handler, the progress loop included, and resets the button,
     * bar, disc and background sound. Service playback is not touched.
     */
    private void stopPlayback() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            playButton.setImageResource(R.drawable.ic_play);
            progressBar.setProgress(0);
            if (effectApplied)
                mediaPlayer.pause();

            discImage.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the controller to dispatch mode true when pitch_tempo_compine arrives; initViews sends
     * false during setup.
     */
    private void resetPlayerState() {
        effectController.dispatchMode(true);
    }

    /**
     * Brings the screen in line with the service. The button icon, disc spin and background sound
     * follow isPlaying, the labels come from the service, and the progress loop restarts after 100
     * ms.
     */
    private void updatePlaybackUi() {
        try {
            if (musicService != null && musicService.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_pause);
                discImage.startAnimation(spinAnimation);
                if (effectApplied) mediaPlayer.start();

            } else {
                playButton.setImageResource(R.drawable.ic_play);
                discImage.clearAnimation();
                if (effectApplied) mediaPlayer.pause();
            }
            if (musicService != null) {
                titleText.setText(musicService.getTitle());
                artistText.setText(musicService.getArtist());
                durationText.setText(MediaUtils.formatDuration(musicService.getDuration()));
            }
            // new Handler() binds to the looper of the thread that first calls this method.
            // Removing every callback before posting keeps a single progress loop when this runs
            // repeatedly.
            if (handler == null) handler = new Handler();
            else {
                handler.removeCallbacksAndMessages(null);
            }
            handler.postDelayed(progressUpdater, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * activity is set in onAttach, which runs before onCreateView, so inflating from it works
     * here. Views are looked up later, in initViews, through findHostView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(activity).inflate(R.layout.frag_base_result, container, false);
    }

    /**
     * Teardown order: neutral pitch and speed, release the service and the background player,
     * clear labels and service playback, drop pending callbacks, unregister the receiver. If any
     * step throws, the rest are skipped and only super.onDestroyView runs.
     */
    @Override
    public void onDestroyView() {
        try {
            effectController.setPitch(12);
            effectController.setSpeed(75);
            if (musicService != null) {
                musicService.release();
            }

            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            titleText.setText("");
            artistText.setText("");

            if (musicService != null)
                musicService.clearPlayback();

            handler.removeCallbacksAndMessages(null);
            activity.unregisterReceiver(actionReceiver);

            super.onDestroyView();
        } catch (Exception e) {
            super.onDestroyView();
        }

    }

    /**
     * Leaving the screen pauses both sources: the service through the same controller request,
     * only when it is playing, and the background sound when it is playing.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (musicService != null && musicService.isPlaying()) {
                effectController.handlePlayRequest(songList, 0, false);
            }

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the effect tables, finds the service and views and makes the three dialogs. Then it
     * loads the input, a recording path from the arguments or SELECTED_SONG_LIST, converting it to
     * unsigned 8-bit WAV under MyVoiceChanger/ss unless that WAV exists. Last it sets up the grid,
     * the save button and the pitch and tempo bars. Any exception skips the remaining steps and is
     * only logged.
     */
    @Override
    public void initViews() {
        try {
            String externalStorageDirectory = MediaUtils.getStorageDir(requireContext());

            showLoading(true);


            // Converted WAVs for positions 16 to 25 in grid order; each name must match the file
            // applyEffect checks for the same position.
            String[] effectFilePaths = {
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/siren.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/car.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/basketball_ground.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/icu.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/ocean.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/rain.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/waterfalls.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/wind.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/city_traffic.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/large_crowd.wav"
            };

            // Example: effectIcons[1] maps to "Minions".
            for (int i = 0; i < effectIcons.length; i++) {
                effectNameMap.put(effectIcons[i], effectNames[i]);
            }

            int fileIndex = 0;
            // i runs from 16 to 25, stopping before the last icon, Custom: position 16 gets
            // siren.wav and 25 gets large_crowd.wav, using all ten paths.
            for (int i = 16; i < effectIcons.length - 1; i++) {
                effectFileMap.put(effectIcons[i], effectFilePaths[fileIndex]);
                fileIndex++;
            }

            // Sounds for positions 10 to 15. They are sorted below, and these names are already
            // alphabetical, so index i still belongs to position 10 + i.
            String[] convertedFilePaths = {
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/ambulance.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/baby cry.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/church bells.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/fireworks.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/helicopter.wav",
                    externalStorageDirectory + "/MyVoiceChanger/convertedSounds/thunder.wav"
            };

            // convertedFiles is filled only when the folder exists. The files inside are not
            // checked here; a missing one shows up later in playAudio.
            if (new File(externalStorageDirectory + "/MyVoiceChanger/convertedSounds").exists()) {
                convertedFiles.clear();
                Collections.addAll(convertedFiles, convertedFilePaths);
                Collections.sort(convertedFiles);
            }

            // The service comes from the application object reached through requireActivity, with
            // the application of activity as the fallback when that gives null or throws a
            // NullPointerException.
            try {
                musicService = ((VoiceChangerApplication) requireActivity()
                        .getApplicationContext()).getMusicService();
                if (musicService == null) {
                    musicService = ((VoiceChangerApplication)
                            activity.getApplicationContext()).getMusicService();
                }
            } catch (NullPointerException e) {
                musicService = ((VoiceChangerApplication)
                        activity.getApplicationContext()).getMusicService();
            }

            // This fragment implements PlayerControls and PlaybackGate.ModeListener and is passed
            // as both the first and the last argument.
            effectController = new ServiceReadyHandler(this, musicService,
                    new PlaybackGateImpl(), this);

            discImage = findHostView(R.id.iv_disc);
            final ImageView discProcess = findHostView(R.id.disc_processing);
            final ImageView discSaving = findHostView(R.id.disc_saving);
            savingLayout = findHostView(R.id.btn_layout);
            tempoLayout = findHostView(R.id.tempo_layout);
            frameLayout = findHostView(R.id.frm_ani);
            final RelativeLayout mp3Layout = findHostView(R.id.mp3_layout);
            try {
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Sizes scale with screen width. On a 1080 px screen, the mp3 row is 308 px high
                // with a 43 px top margin.
                final RelativeLayout.LayoutParams mp3Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (metrics.widthPixels / 3.5f));
                mp3Params.setMargins(0, metrics.widthPixels / 25, 0, 0);
                mp3Layout.setLayoutParams(mp3Params);
                final RelativeLayout.LayoutParams normalParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                discProcess.setLayoutParams(normalParams);
                discSaving.setLayoutParams(normalParams);


                // The disc is a square of width / 4.85 with a left margin of width / 3.05 and a
                // top margin of width / 36; on a 1080 px wide screen that is 222 px, 354 px and 30
                // px.
                final RelativeLayout.LayoutParams discLayoutParams = new RelativeLayout.LayoutParams((int) (metrics.widthPixels / 4.85f), (int) (metrics.widthPixels / 4.85f));
                discLayoutParams.setMargins((int) (metrics.widthPixels / 3.05f), (int) (metrics.widthPixels / 36.0f), 0, 0);
                discImage.setLayoutParams(discLayoutParams);
                // spinAnimation turns the disc while the service plays; fadeAnimation pulses the
                // images in the saving and processing dialogs.
                spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.spin_anim);
                fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_anim);

                discImage.startAnimation(spinAnimation);
            } catch (Exception e) {
                e.printStackTrace();
            }

            songList = new ArrayList<>();

            listLayout = findHostView(R.id.list_layout);
            this.titleText = findHostView(R.id.tv_song_title);
            this.durationText = findHostView(R.id.tv_song_duration);
            this.positionText = findHostView(R.id.tv_song_position);
            this.artistText = findHostView(R.id.tv_song_artist);
            this.playButton = findHostView(R.id.iv_play);
            this.progressBar = findHostView(R.id.pb_song_progress);
            final RecyclerView effectsRecycler = findHostView(R.id.rv_effects);
            final ImageView playerSave = findHostView(R.id.iv_player_save);

            // Processing dialog: no title, not closed by back or an outside touch, transparent
            // window. It shows while a sound downloads or a file converts.
            processDialog = new Dialog(this.activity);

            processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            processDialog.setCancelable(false);
            Objects.requireNonNull(processDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            processDialog.setContentView(R.layout.dialog_processing);


            // Saving dialog, built the same way; it shows while a save renders or mixes.
            savingDialog = new Dialog(this.activity);

            savingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            savingDialog.setCancelable(false);
            Objects.requireNonNull(savingDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            savingDialog.setContentView(R.layout.dialog_saving);

            // Both dialog layouts use the id disc_process for their animated image.
            savingImage = savingDialog.findViewById(R.id.disc_process);
            savingImage.startAnimation(fadeAnimation);
            processingImage = processDialog.findViewById(R.id.disc_process);
            processingImage.startAnimation(fadeAnimation);

            // The loading dialog stays cancelable and hosts the custom pitch and tempo bars that
            // case 26 of applyEffect opens.
            loadingDialog = new Dialog(this.activity);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            loadingDialog.setContentView(R.layout.dialog_loading);

            pitchSeekBar = loadingDialog.findViewById(R.id.pb_pitch);
            tempoSeekBar = loadingDialog.findViewById(R.id.pb_tampo);
            pitchText = loadingDialog.findViewById(R.id.tv_pitch);
            tempoText = loadingDialog.findViewById(R.id.tv_tampo);

            try {

                // Listeners, list visibility and the controller's first sync run before the input
                // is loaded; a failure here is logged without stopping the rest of initViews.
                setupListeners();
                updateListVisibility();
                effectController.syncPlayback();
                effectController.dispatchMode(false);

            } catch (Exception e) {
                e.printStackTrace();
            }

            songList = new ArrayList<>();

            if (getArguments() != null) {
                fromRecording = getArguments().getBoolean("FROM_AUDIO_RECORDING");
            }

            // Recording input: songList comes from singleSongList. activity.finish() does not
            // return from this method, so the rest of the branch still runs.
            if (fromRecording) {

                if (getArguments() != null) {
                    selectedPath = getArguments().getString("SELECTED_AUDIO");
                    recordedMillis = getArguments().getLong("RECORDED_MILLIS");
                }

                songList.clear();
                songList = (MediaUtils.singleSongList(activity, selectedPath, recordedMillis));

                if (songList == null || songList.size() == 0) {
                    activity.finish();
                }
                registerActionReceiver();

                // The WAV is named after the input without folder or extension: /x/rec_01.m4a
                // gives MyVoiceChanger/ss/rec_01.wav. A path with no dot makes substring throw,
                // which ends initViews here.
                String newFileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1, selectedPath.lastIndexOf("."));
                String wavPath = externalStorageDirectory + "/MyVoiceChanger/ss/" + newFileName + ".wav";
                File file = new File(wavPath);
                // When the WAV is missing it is made first and runFfmpegCommand broadcasts the
                // list afterwards. When it exists, selectedPath points at it and the list is
                // broadcast now. Either way actionReceiver then starts playback.
                if (!file.exists()) {

                    titleText.setText("");
                    artistText.setText("");

                    new ProcessTask(selectedPath, ProcessType.SELECTED_AUDIO_FORMATE_CHANGE).execute();

                } else {

                    selectedPath = wavPath;
                    activity.sendBroadcast(new Intent("update_select_song")
                            .putParcelableArrayListExtra("list_song", (ArrayList<? extends Parcelable>) songList));
                }


            } else {

                songList.clear();
                if (getArguments() != null) {

                    // Song input: the list arrives as a Serializable argument, and its first
                    // song's path becomes selectedPath.
                    songList = (List) getArguments().getSerializable("SELECTED_SONG_LIST");
                }

                // An empty or missing list shows a toast and finishes the activity, but this
                // method continues; with a null list, the get below throws and the outer catch
                // ends setup.
                if (songList == null || songList.size() == 0) {
                    Toast.makeText(activity, "Failed to get data.", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }

                registerActionReceiver();

                selectedPath = ((Song) songList.get(0)).getPath();
                // A missing input file finishes the activity instead of starting a conversion.
                if (!new File(selectedPath).exists()) {
                    Toast.makeText(activity, "File not exist...! ", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    String newFileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1, selectedPath.lastIndexOf("."));
                    String wavPath = externalStorageDirectory + "/MyVoiceChanger/ss/" + newFileName + ".wav";

                    File file = new File(wavPath);
                    if (!file.exists()) {
                        titleText.setText("");
                        artistText.setText("");

                        new ProcessTask(selectedPath, ProcessType.SELECTED_AUDIO_FORMATE_CHANGE).execute();

                    } else {
                        selectedPath = wavPath;
                        activity.sendBroadcast(new Intent("update_select_song")
                                .putParcelableArrayListExtra("list_song", (ArrayList<? extends Parcelable>) songList));
                    }
                }
            }

            // The grid shows every icon, so getItemCount equals effectIcons.length and
            // onBindViewHolder takes its first branch.
            effectList.clear();
            effectList.addAll(Arrays.asList(effectIcons));

            soundAdapter = new SoundAdapter(getContext());
            // Three columns, vertical: 27 cells fill nine rows.
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
            effectsRecycler.setHasFixedSize(true);

            // Turning off change animations stops notifyItemChanged from cross-fading a cell when
            // the selection moves.
            if (effectsRecycler.getItemAnimator() != null)
                ((DefaultItemAnimator) effectsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

            effectsRecycler.setLayoutManager(layoutManager);
            effectsRecycler.setAdapter(soundAdapter);

            playerSave.setOnClickListener(v -> {
                onSaveClicked(v);
            });

            // Pitch applies only when the thumb is released, using the raw progress, where 12 is
            // no shift; this listener does not change pitchText.
            pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    effectController.setPitch(seekBar.getProgress());
                }
            });

            // Tempo likewise applies on release with the raw progress, where 75 is 100%.
            tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    effectController.setSpeed(seekBar.getProgress());
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Puts both bars and labels back to neutral: progress 75 is 100% tempo and 12 is no pitch
     * shift.
     */
    @Override
    public void resetPlayer() {
        try {
            tempoSeekBar.setProgress(75);
            pitchSeekBar.setProgress(12);
            tempoText.setText("Tempo: 100%");
            pitchText.setText("Pitch: +0.0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceMissing() {
    }

    /**
     * This drives the tempo bar and label. When reset is true, both reset to 75 and "100%".
     * Otherwise the label shows the truncated percentage, so 112.7 shows "Tempo: 112%".
     */
    @Override
    public void updateTempoPercent(float percentage, boolean reset) {
        try {
            if (reset) {
                tempoSeekBar.setProgress(75);
                tempoText.setText("Tempo: 100%");
            } else {
                tempoText.setText("Tempo: " + ((int) percentage) + "%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset puts the bar at 12 and shows "+0.0 ". Otherwise the value is printed with its sign:
     * 3.0 shows "Pitch: +3.0", 0.0 shows "Pitch: +0.0" and -2.5 shows "Pitch: -2.5". The bar
     * itself moves only on reset.
     */
    @Override
    public void updatePitch(float value, boolean reset) {
        try {
            if (reset) {
                pitchSeekBar.setProgress(12);
                pitchText.setText("Pitch: +0.0 ");
            } else {
                pitchText.setText("Pitch: " + (value >= 0.0f ? "+" + value : value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen follows musicService.isPlaying through updatePlaybackUi rather than this flag.
     */
    @Override
    public void setPlaying(boolean playing) {
        updatePlaybackUi();
    }

    @Override
    public void applyPlainMode(boolean active) {

    }

    @Override
    public void applyCompineMode(boolean active) {

    }

    /**
     * Copies songList into this screen's list in place, so this.songList must already exist, then
     * sets the bars and labels. With the compine preference at 1 they show neutral values;
     * otherwise they show the given pitch and tempo.
     */
    @Override
    public void restoreSettings(List songList, float pitchSemi, float tempo, float rate) {
        try {
            this.songList.clear();
            this.songList.addAll(songList);
            if (((Integer) PrefsStore.getInstance().get("compine", Integer.class, 0)) == 1) {
                pitchSeekBar.setProgress(12);
                tempoSeekBar.setProgress(75);
                tempoText.setText(activity.getResources().getString(R.string.tempo_100));
                pitchText.setText(activity.getResources().getString(R.string.pitch_0));
            } else {
                // Example: pitchSemi -3.0 gives progress 9, and tempo 1.5 gives 150 - 25 = 125.
                // The int casts truncate, so tempo 1.234 gives 123 - 25 = 98.
                pitchSeekBar.setProgress(((int) pitchSemi) + 12);
                tempoSeekBar.setProgress(((int) (tempo * 100.0f)) - 25);

                // The tempo label appends tempo * 100 as a float, so 1.5 shows the resource text
                // followed by "150.0 %".
                tempoText.setText(activity.getResources().getString(R.string.tempo).concat((tempo * 100) + " %"));
                pitchText.setText(activity.getResources().getString(R.string.pitch).concat(String.valueOf(pitchSemi)));
            }
            updatePlaybackUi();
            updateListVisibility();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks only for the song bar and only when the player exists. A playing background sound
     * jumps to the same progress wrapped to its own length, as in playAudio.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.pb_song_progress) {
            if (hasPlayer()) {
                try {
                    // The service receives the bar progress in the units progressUpdater set from
                    // getDuration.
                    musicService.seekTo(seekBar.getProgress());

                    if (effectApplied && mediaPlayer.isPlaying()) {
                        int seekToPosition = progressBar.getProgress();
                        int duration = mediaPlayer.getDuration();
                        if (seekToPosition > duration) {
                            mediaPlayer.seekTo(seekToPosition % duration);
                        } else {
                            mediaPlayer.seekTo(seekToPosition);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The host must be a MainActivity; any other context throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    /**
     * Builds one ffmpeg command for the given mode and runs it in doInBackground. onPreExecute
     * shows the saving dialog for SAVING and the processing dialog otherwise. runFfmpegCommand
     * closes them on success and on failure.
     */
    private class ProcessTask extends AsyncTask<Boolean, Boolean, Boolean> {
        /**
         * mode selects the command. inputPath is the file to convert and is empty for SAVING,
         * which reads selectedPath and lastEffectPath instead.
         */
        private final ProcessType mode;
        private final String inputPath;

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        /**
         * Every call in this class that uses this constructor passes SAVING.
         */
        ProcessTask(ProcessType mode) {
            this.mode = mode;
            this.inputPath = "";
        }

        ProcessTask(String inputPath, ProcessType mode) {
            this.mode = mode;
            this.inputPath = inputPath;
        }

        @Override
        protected Boolean doInBackground(Boolean... args) {
            // Each case only sets outputFile and ffmpegArgs; the command runs once, after the
            // switch.
            switch (this.mode) {
                case SAVING:
                    try {
                        File myVoiceDir = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger");
                        if (!myVoiceDir.exists())
                            myVoiceDir.mkdir();

                        // Each save mixes into a new soundAudio<millis>.mp3 in the app's
                        // MyVoiceChanger folder, the folder runFfmpegCommand clears of plain files
                        // afterwards.
                        outputFile = MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/soundAudio" + System.currentTimeMillis() + ".mp3";
                        // amovie reads lastEffectPath and loop=0 repeats it without end, asetpts
                        // gives the repeats fresh timestamps, amix joins it with the voice and
                        // stops with the shorter input, which is the voice since the loop never
                        // ends, and volume=2 doubles the mix level.
                        ffmpegArgs = new String[]{"-i", selectedPath, "-filter_complex", "amovie=" + lastEffectPath + ":loop=0,asetpts=N/SR/TB[beep];[0][beep]amix=duration=shortest,volume=2", "-preset", "ultrafast", outputFile};
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SELECTED_AUDIO_FORMATE_CHANGE:
                    try {
                        File folder = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/ss");
                        if (!folder.exists())
                            folder.mkdir();

                        // Example: /x/song.mp3 becomes MyVoiceChanger/ss/song.wav, the same name
                        // initViews checks before starting this task.
                        String newFileName = inputPath.substring(inputPath.lastIndexOf("/") + 1, inputPath.lastIndexOf("."));
                        outputFile = MediaUtils.getStorageDir(requireContext())
                                + "/MyVoiceChanger/ss/" + newFileName + ".wav";
                        // pcm_u8 at 22050 gives unsigned 8-bit PCM at 22.05 kHz; the channel count
                        // is left to ffmpeg's default.
                        ffmpegArgs = new String[]{"-i", inputPath, "-acodec", "pcm_u8", "-ar", "22050", "-preset", "ultrafast", outputFile};
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case DOWNLOADED_AUDIO_FORMATE_CHANGE:
                    try {
                        File folder = new File(MediaUtils.getStorageDir(requireContext()) + "/MyVoiceChanger/convertedSounds");
                        if (!folder.exists())
                            folder.mkdir();
                        // A downloaded sounds/rain.mp3 becomes convertedSounds/rain.wav, the path
                        // applyEffect and the grid look for.
                        String newFileName = inputPath.substring(inputPath.lastIndexOf("/") + 1, inputPath.lastIndexOf("."));
                        outputFile = MediaUtils.getStorageDir(requireContext())
                                + "/MyVoiceChanger/convertedSounds/" + newFileName + ".wav";
                        ffmpegArgs = new String[]{"-i", inputPath, "-acodec", "pcm_u8", "-ar", "22050", "-preset", "ultrafast", outputFile};
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }


            // FFmpegKit.executeWithArguments blocks until ffmpeg exits, so the command and the
            // result handling in runFfmpegCommand run on this task's worker thread; a downloaded
            // sound's result is handed to the main thread.
            runFfmpegCommand(ffmpegArgs, mode);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // SAVING shows the saving dialog only while the fragment is added. Other modes
                // blank the position and duration labels and show the processing dialog, which
                // DownloadTask may already have opened.
                switch (mode) {
                    case SAVING:
                        try {
                            if (savingDialog != null) {
                                if (!savingDialog.isShowing()) {
                                    if (isAdded())
                                        savingDialog.show();
                                }
                            }
                            savingImage.startAnimation(fadeAnimation);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        try {
                            positionText.setText("");
                            durationText.setText("");
                            if (processDialog != null) {
                                if (!processDialog.isShowing()) {
                                    processDialog.show();
                                }
                            }
                            processingImage.startAnimation(fadeAnimation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches one sound on a worker thread, then hands the file to a
     * DOWNLOADED_AUDIO_FORMATE_CHANGE ProcessTask. The processing dialog opened here stays up
     * through that conversion and is closed by runFfmpegCommand, or here when the download fails.
     */
    private class DownloadTask extends AsyncTask<String, Void, Boolean> {
        private final String url;
        private final File targetFile;

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                // result comes from downloadFile, which returns only true or false. The conversion
                // task is started before the toast is shown.
                if (result) {
                    new ProcessTask(targetFile.getAbsolutePath(), ProcessType.DOWNLOADED_AUDIO_FORMATE_CHANGE).execute();
                    Toast.makeText(activity,
                            "File downloaded.. " + targetFile.getAbsolutePath(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (processDialog != null) {
                        if (processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }
                    Toast.makeText(activity, "Failed to download..", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        DownloadTask(String url, File targetFile) {

            this.url = url;
            this.targetFile = targetFile;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return downloadFile(url, targetFile);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (processDialog != null) {
                    if (!processDialog.isShowing()) {
                        processDialog.show();
                    }
                }
                processingImage.startAnimation(fadeAnimation);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Effect grid over effectList. A cell's background shows one of three states: selected,
     * normal, or, for positions 16 to 25, a converted WAV not yet on disk. Tapping a cell selects
     * it and calls applyEffect with its position.
     */
    public class SoundAdapter extends RecyclerView.Adapter {
        private final Context context;
        /**
         * Starts at 0, so Normal is highlighted before any tap.
         */
        private int selectedIndex;


        SoundAdapter(Context context) {
            this.context = context;
        }

        private void onItemClick(RecyclerView.ViewHolder holder, View view) {
            try {
                // Both the old and the new cell are rebound so only one shows as selected.
                // Example: with 3 selected, tapping 7 rebinds 3 and 7, then applies effect 7.
                notifyItemChanged(selectedIndex);
                notifyItemChanged(holder.getAdapterPosition());
                selectedIndex = holder.getAdapterPosition();
                applyEffect(selectedIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return effectList.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                SoundViewHolder soundViewHolder = (SoundViewHolder) holder;
                Object iconId = effectList.get(holder.getAdapterPosition());

                soundViewHolder.itemView.setContentDescription((String) effectNameMap.get(iconId));
                soundViewHolder.nameView.setText((String) effectNameMap.get(iconId));
                soundViewHolder.iconView.setImageResource((Integer) effectList.get(holder.getAdapterPosition()));
                try {
                    // With the full list, positions 16 to 25 check their converted WAV: present
                    // gives playlist_item_bg, missing gives range_bg. Position 26, the last label,
                    // and every earlier position get the normal background.
                    if (getItemCount() == effectIcons.length) {
                        if (position >= 16 && position != effectNameMap.size() - 1) {
                            Objects.requireNonNull(effectFileMap.get(iconId));
                            if (new File((String) effectFileMap.get(iconId)).exists()) {

                                soundViewHolder.rowLayout.setBackgroundResource(R.drawable.playlist_item_bg);
                            } else {
                                soundViewHolder.rowLayout.setBackgroundResource(R.drawable.range_bg);
                            }
                        } else {
                            soundViewHolder.rowLayout.setBackgroundResource(R.drawable.playlist_item_bg);
                        }
                    } else if (position >= 17 && position != effectList.size() - 1) {
                        // With a list of another length, the check starts at 17 and stops before
                        // the last item. requireNonNull throws for an icon without a file path,
                        // and the catch leaves the background unchanged.
                        Objects.requireNonNull(effectFileMap.get(iconId));
                        if (new File((String) effectFileMap.get(iconId)).exists()) {

                            soundViewHolder.rowLayout.setBackgroundResource(R.drawable.playlist_item_bg);
                        } else {
                            soundViewHolder.rowLayout.setBackgroundResource(R.drawable.range_bg);
                        }
                    } else {
                        soundViewHolder.rowLayout.setBackgroundResource(R.drawable.playlist_item_bg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener is set again on every bind, so it always holds the holder just
                // bound.
                soundViewHolder.itemView.setOnClickListener(v -> onItemClick(holder, v));

                // Selection is applied last, so it covers both the normal and the missing-file
                // background.
                if (selectedIndex == holder.getAdapterPosition()) {
                    soundViewHolder.rowLayout.setBackgroundResource(R.drawable.playlist_item_selected_bg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflatedView = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
            return new SoundViewHolder(inflatedView);
        }

        /**
         * Marks index as selected and rebinds that cell only; the download step calls it once the
         * new sound plays.
         */
        void selectItem(int index) {
            try {

                selectedIndex = index;


                notifyItemChanged(index);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * Holds the icon, label and background row of one cell. Each cell gets full width, wrapped
         * height and margins of 5, 3, 5 and 5 px.
         */
        class SoundViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView nameView;
            RelativeLayout rowLayout;

            SoundViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_playlist_album);
                nameView = itemView.findViewById(R.id.tv_playlist_name);
                rowLayout = itemView.findViewById(R.id.row_item_layout);
                ViewGroup.MarginLayoutParams itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.setMargins(5, 3, 5, 5);
                itemView.setLayoutParams(itemParams);
            }
        }
    }


}
