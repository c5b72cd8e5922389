/*
 * Records the microphone to a compressed file from a started, never bound, service. A "Start"
 * command toggles recording: starting spawns a worker thread that loads format, time limit and
 * bitrate settings, builds a timestamped path, opens an output stream (a document-tree URI or a
 * plain file) and runs a read-encode-write loop. Meanwhile the calling thread posts a size-update
 * task and goes foreground with a notification. The volatile running flag links the threads:
 * stopRecording clears it, then the loop flushes the encoder, closes the file, broadcasts
 * UpdateList and stops the service. Each batch of samples is also sent to VoiceRecordingActivity's
 * static handler for display.
 */
package com.soltara.voicechanger.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import androidx.documentfile.provider.DocumentFile;

import com.soltara.voicechanger.application.MyApplication;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;
import com.velradex.funny.voice.changer.R;
import com.velradex.funny.voice.changer.VoiceRecordingActivity;

import media.MediaUtils;
import media.PrefsStore;
import media.SdkVersions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordService extends Service {

    /**
     * Returning null means clients cannot bind; every request arrives as a start command.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Suffix for new file names; loadFormat overwrites it on the worker thread before any path is
     * built.
     */
    public String extension = ".mp3";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The microphone, and WRITE where the app asks for it (below Android 11), must be
            // granted or the command is ignored. The toast shows only when they are granted but
            // the intent or its action is null.
            int grantedAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
            int grantedFilePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (grantedAudioPermission == PackageManager.PERMISSION_GRANTED) {
                if (grantedFilePermission == PackageManager.PERMISSION_GRANTED || SdkVersions.usesReadStoragePermission()) {
                    if (intent != null && intent.getAction() != null) {
                        // Actions are matched as exact strings; any other action does nothing.
                        switch (intent.getAction()) {
                            case "Start":
                                try {
                                    // "Start" acts as a toggle on started: the first one begins
                                    // recording, the next one stops it.
                                    if (!started) {
                                        started = true;
                                        startRecording();
                                    } else {
                                        started = false;
                                        stopRecording();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "Stop":
                                try {
                                    // Unlike "Start", this stops without checking started, and
                                    // stopRecording clears both flags.
                                    stopRecording();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.grand_permission), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system will not recreate this service after killing it unless a new start command
        // arrives.
        return START_NOT_STICKY;
    }

    /**
     * Set and cleared only by command handling, while running is what the worker thread checks.
     */
    public boolean started = false;

    private void startRecording() {
        try {
            // running is set before the thread exists, so a second start arriving before the
            // worker begins is ignored.
            if (!running) {
                running = true;
                // The order matters: loadBitrate switches on the extension from loadFormat, the
                // file name holds the bitrate, and recordLoop needs the path from
                // generateFilePath.
                new Thread(() -> {
                    loadFormat();
                    loadTimeLimit();
                    loadBitrate();
                    generateFilePath();
                    recordLoop();
                }).start();
                // These run at once on the calling thread without waiting for the worker, so the
                // notification appears even if the worker later returns early for lack of an
                // output stream.
                scheduleSizeUpdate();
                showNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread until running is cleared; it owns the AudioRecord, the LAME
     * encoder and outputStream, and releases them after the loop.
     */
    private void recordLoop() {
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
            // Holds 10 s of samples (441000 shorts), but each read asks for only minBufferSize of
            // them.
            short[] buffer = new short[44100 * 10];
            int numRead;

            // Output buffer size: 2 × 441000 × 1.25 + 7200 = 1109700 bytes.
            int bufferSize = (int) (2 * buffer.length * 1.25 + 7200);
            byte[] mp3buf = new byte[bufferSize];
            try {
                outputStream = createOutputStream();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when no path was generated or opening failed, since the exceptions above are
            // only printed. Releasing the recorder and clearing running lets a later start try
            // again.
            if (outputStream == null) {
                audioRecorder.release();
                running = false;
                return;
            }
            // One channel at 44100 Hz in and out, at the kbps bitrate from loadBitrate (320 unless
            // a setting or the 0→128 rule changed it).
            LameBuilder builder = new LameBuilder();
            builder.setInSampleRate(44100);
            builder.setOutChannels(1);
            builder.setOutBitrate(bitrate);
            builder.setOutSampleRate(44100);
            builder.setAbrMeanBitrate(bitrate);
            AndroidLame androidLame = builder.build();
            // Capture starts only after the file and encoder exist.
            audioRecorder.startRecording();
            double[] spectrum = new double[1024];
            // running is checked once per read, so a stop takes effect after the current blocking
            // read returns.
            while (true) {
                if (running) {
                    numRead = audioRecorder.read(buffer, 0, minBufferSize);
                    // Normalize the first samples to [-1, 1) for the visualizer
                    for (int i = 0; i < 1024 && i < numRead; i++) {
                        spectrum[i] = buffer[i] / 32768.0D;
                    }
                    if (VoiceRecordingActivity.recordHandler != null) {
                        // Message what=1 carries the spectrum array as its obj.
                        Message message = VoiceRecordingActivity.recordHandler.obtainMessage(1, spectrum);
                        VoiceRecordingActivity.recordHandler.sendMessage(message);
                    }
                    if (numRead > 0) {
                        // The same buffer is passed as left and right input; the encoder is set to
                        // one output channel. A result of 0 means LAME produced no bytes for this
                        // batch yet.
                        int numBytesEncoded = androidLame.encode(buffer, buffer, numRead, mp3buf);
                        if (numBytesEncoded > 0) {
                            try {
                                outputStream.write(mp3buf, 0, numBytesEncoded);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    break;
                }
            }
            if (VoiceRecordingActivity.recordHandler != null) {
                // Also removes the size-update runnable posted by scheduleSizeUpdate if it is
                // still queued on this handler.
                VoiceRecordingActivity.recordHandler.removeCallbacksAndMessages(null);
            }
            // Flush emits the frames LAME still holds after the last encode.
            int outputMp3buf = androidLame.flush(mp3buf);
            // try-with-resources closes outputStream even when the final write throws.
            try (FileOutputStream stream = outputStream) {
                if (outputMp3buf > 0) {
                    stream.write(mp3buf, 0, outputMp3buf);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioRecorder.stop();
            audioRecorder.release();
            androidLame.close();
            // Sent after the file is closed, so listeners see the finished recording.
            sendBroadcast(new Intent().setAction("UpdateList"));
            stopForeground(true);
            // The service ends itself once the file is written.
            stopSelf();
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written on the worker thread by generateFilePath and createOutputStream, read on the main
     * thread by stopRecording and updateFileSize.
     */
    String filePath;

    /**
     * The name is recorded_<yyyy_MM_dd_HH_mm_ss>_<bitrate>kbs<extension>, for example
     * ..._128kbs.mp3. A taken name moves the date on a second, until the path is free or names a
     * directory.
     */
    public void generateFilePath() {
        try {
            long millis = System.currentTimeMillis();
            String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date(millis));
            do {
                // Read on every pass. A stored LocalSaveFile value is joined to the name with no
                // separator, so it has to end with "/" to name a folder.
                String localSaved = (String) PrefsStore.getInstance().get("LocalSaveFile", String.class, null);
                String result = "recorded_" + date + "_" + bitrate + "kbs" + extension;
                if (localSaved == null) {
                    filePath = MediaUtils.getStorageDir(this);
                    filePath += "/MyVoiceChanger/" + result;
                } else {
                    filePath = localSaved + result;
                }
                File file = new File(filePath);
                if (!file.exists()) {
                    break;
                } else {
                    if (file.isDirectory()) {
                        break;
                    }
                    // Taken: the next second's name is tried.
                    millis += 1000;
                    date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date(millis));
                }
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only signals the worker; the file is finished in recordLoop. filePath is still null if the
     * worker has not built it yet.
     */
    private void stopRecording() {
        try {
            // StopRecord is broadcast before the loop has written the final bytes.
            running = false;
            started = false;
            Intent stopRecordIntent = new Intent();
            stopRecordIntent.putExtra("RECORDED_AUDIO_PATH", filePath);
            stopRecordIntent.setAction("StopRecord");
            sendBroadcast(stopRecordIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * volatile because stopRecording writes it on the main thread while recordLoop reads it on the
     * worker thread.
     */
    public volatile boolean running = false;

    String treeUri;

    /**
     * Returns null when no path was generated. With a TreeUri1 value on Lollipop+, the file is
     * created through that URI. Any failure there falls back to MyVoiceChanger in the app's
     * storage folder.
     */
    private FileOutputStream createOutputStream() throws FileNotFoundException {
        // The preference is read again on each call.
        treeUri = (String) PrefsStore.getInstance().get("TreeUri1", String.class, null);
        FileOutputStream outputStream;
        if (filePath != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (treeUri != null) {
                    try {
                        Uri _uri = Uri.parse(treeUri);
                        DocumentFile mediaDocParentFile = DocumentFile.fromTreeUri(this, _uri);
                        DocumentFile mediaFile = null;
                        if (mediaDocParentFile != null) {
                            // The document gets only the name part of filePath; the folder comes
                            // from the tree URI.
                            mediaFile = mediaDocParentFile.createFile("audio/*", new File(filePath).getName());
                        }
                        if (mediaFile == null) {
                            throw new Exception("mediaFile null: Create new file");
                        }
                        ContentResolver contentResolver = MyApplication.getContext().getContentResolver();
                        // Any stream that is not a FileOutputStream throws ClassCastException
                        // here, which the catch below treats like any other failure.
                        outputStream = (FileOutputStream) contentResolver.openOutputStream(mediaFile.getUri());
                        if (outputStream != null) {
                            return outputStream;
                        } else {
                            throw new Exception("outputStream null: Create new file");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            String folderPath = MediaUtils.getStorageDir(this) + "/MyVoiceChanger";
                            File folder = new File(folderPath);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            File myFile = new File(folderPath, new File(filePath).getName());
                            // filePath is rewritten so later size updates and the StopRecord
                            // broadcast point at the file actually written.
                            filePath = myFile.getAbsolutePath();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A FileNotFoundException thrown here leaves this method and is caught in
                        // recordLoop, which then sees outputStream as null.
                        outputStream = new FileOutputStream(filePath);
                    }
                } else {
                    // Without a tree URI the generated path is opened as it stands.
                    outputStream = new FileOutputStream(new File(filePath));
                }
            } else {
                outputStream = new FileOutputStream(new File(filePath));
            }
        } else {
            outputStream = null;
        }
        return outputStream;
    }

    private void showNotification() {
        try {
            PendingIntent launchNotificationIntent;
            Intent intent = new Intent(getApplicationContext(), VoiceRecordingActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0;
            // FLAG_IMMUTABLE is required from Android 12 on.
            launchNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The builder uses the same id as channel_id, so on Android O and later the
            // notification lands in the channel set up below.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "RECORD_SERVICE_NOTIFICATION_CHANNEL");
            String channel_id = "RECORD_SERVICE_NOTIFICATION_CHANNEL";
            NotificationManager notificationManager = (NotificationManager)
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager != null) {
                    // The channel is looked up first, so it is created only when missing.
                    notificationChannel = notificationManager.getNotificationChannel(channel_id);
                }
                if (notificationChannel == null) {
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    notificationChannel = new NotificationChannel(channel_id, "Voice Changer - Funny Effects", importance);
                    notificationChannel.enableLights(false);
                    notificationChannel.enableVibration(false);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }
            }
            builder.setSmallIcon(R.mipmap.funny_voice_changer_project_icon);
            builder.setContentIntent(launchNotificationIntent);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setContentTitle("Record");
            builder.setContentText("Recording is going on");
            Notification notification = builder.build();
            // Makes this a foreground service; stopForeground(true) in recordLoop removes the
            // notification.
            startForeground(9, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleSizeUpdate() {
        if (VoiceRecordingActivity.recordHandler == null) {
            // A Handler built without arguments uses the calling thread's looper, here the main
            // thread that delivers start commands.
            VoiceRecordingActivity.recordHandler = new Handler();
        }
        // The RecordUpdateRunnable runs after 100 ms on that handler.
        VoiceRecordingActivity.recordHandler.postDelayed(new RecordUpdateRunnable(this), 100);
    }

    Message message;

    /**
     * At 1000 KB or more the size is shown in Mb: 2621440 bytes → 2560 KB → "2.50 Mb", and 1024000
     * bytes → 1000 KB → "0.98 Mb". Below that, 512000 bytes → "500.00 Kb". Values are rounded
     * half-even to two places.
     */
    final void updateFileSize() {
        try {
            if (filePath != null) {
                File file = new File(filePath);
                double bytes = calculateSize(file);
                double kilobytes = (bytes / 1024.0);
                double megabytes = (kilobytes / 1024.0);
                BigDecimal bd;
                if (kilobytes >= 1000) {
                    bd = new BigDecimal(megabytes);
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    sizeText = bd + " Mb";
                } else {
                    bd = new java.math.BigDecimal(kilobytes);
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    sizeText = bd + " Kb";
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Sums file lengths, recursing into directories; a file that does not exist has length 0.
     */
    public static double calculateSize(File completeFile) {
        double size = 0;
        try {
            if (completeFile.isDirectory()) {
                File[] files = completeFile.listFiles();
                // If listFiles returns null, the exception is caught and that directory counts as
                // 0.
                for (File file : files)
                    size += calculateSize(file);
            } else
                size = completeFile.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Opened and closed by the worker thread in recordLoop.
     */
    private FileOutputStream outputStream;
    String sizeText = null;
    /**
     * Stored in minutes and converted to milliseconds by loadTimeLimit.
     */
    long limitMillis = 0;
    /**
     * In kbps; it names the file and sets the LAME bitrate.
     */
    private int bitrate = 320;

    private void loadFormat() {
        try {
            extension = (String) PrefsStore.getInstance().get("Format", String.class, "");
            // A missing or empty setting falls back to ".mp3".
            if (extension.equals("")) {
                extension = ".mp3";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTimeLimit() {
        try {
            limitMillis = (Integer) PrefsStore.getInstance().get("LIMITED_TIME", Integer.class, 0);
            if (limitMillis != 0) {
                // For example, a stored 5 becomes 300000 ms; 0 stays 0.
                limitMillis = limitMillis * 60 * 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBitrate() {
        try {
            // Each format has its own key, with the current bitrate as the default; an
            // unrecognised extension keeps the current value.
            switch (extension) {
                case ".mp3":
                    bitrate = (Integer) PrefsStore.getInstance().get("FormatMP3", Integer.class, bitrate);
                    break;
                case ".m4a":
                    bitrate = (Integer) PrefsStore.getInstance().get("FormatM4A", Integer.class, bitrate);
                    break;
                case ".ogg":
                    bitrate = (Integer) PrefsStore.getInstance().get("FormatOGG", Integer.class, bitrate);
                    break;
            }
            if (bitrate == 0) {
                // A stored 0 becomes 128 kbps.
                bitrate = 128;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    long startTime = 0;
}
