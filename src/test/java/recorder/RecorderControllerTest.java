/*
 * Drives the recorder through the app's RecorderModule under Robolectric, with HostStandIns and
 * Microphone supplying sound. It checks that recording needs start() first, how the MediaRecorder
 * is set up, and that reset and release leave a running recording going until stop. A
 * dynamic-proxy RecorderListener and a decode-service callback write their events into one list,
 * so the last assertion checks their order across both. A second test checks
 * DefaultStorageProvider.hasRecordingSpace against the storage state and the recording_settings
 * prefs.
 */
package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.soltara.voicechanger.application.VoiceChangerApplication;
import com.velradex.funny.voice.changer.record.DecodeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.HostStandIns;
import host.Microphone;

/** The rules under the recording screen: the controller's states and the space check. */
@RunWith(RobolectricTestRunner.class)
public class RecorderControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener calls and decode events, in the order they arrive.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        HostStandIns.install(app);
        // Clears the provider's static instance, so getInstance builds a new one for this test's
        // app and settings instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(DefaultStorageProvider.class, "instance", null);
    }

    @Test
    public void recordsOnlyWhatStartAskedForAndLetsARunningRecordingGoOn() throws InterruptedException {
        RecorderModule module = VoiceChangerApplication.getRecorderModule();
        RecorderController controller = module.getRecorder();
        // The proxy answers every RecorderListener method by logging its name plus its arguments
        // in brackets; args is null for methods without parameters, which gives just the name.
        controller.attach((RecorderListener) Proxy.newProxyInstance(RecorderListener.class.getClassLoader(),
                new Class<?>[]{RecorderListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        controller.init();
        controller.setMaxDuration(module.getMaxDuration());
        controller.bindContext(app);
        // the screen's decode binding: its end resets the recorder
        app.bindService(new Intent(app, DecodeService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ((DecodeService.LocalBinder) binder).getService().setCallback(new Toggleable() {
                    public void enable() { heard.add("decode started"); }
                    public void disable() { heard.add("decode ended"); controller.reset(); }
                });
            }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        // The bind is only carried out when the main looper runs, so the connection and callback
        // exist only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        String path = new File(app.getFilesDir(), "voice.m4a").getPath();

        assertFalse(controller.record(path)); // the service alone starts nothing
        Microphone.feedTone(440, 300); // something to hear, or the stop saves nothing
        // start(app) is what arms record; after it, the same call returns true.
        controller.start(app);
        assertTrue(controller.record(path));
        // Reads the engine's private mediaRecorder field, so its settings can be checked through
        // the Robolectric shadow.
        MediaRecorder device = ReflectionHelpers.getField(module.getEngine(), "mediaRecorder");
        ShadowMediaRecorder recorder = shadowOf(device);
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertEquals(128000, recorder.getAudioEncodingBitRate());
        assertEquals(1, recorder.getAudioChannels());
        assertEquals(path, recorder.getOutputPath());
        controller.reset(); // the screen came back, or went away:
        controller.release();
        // The final list has a single onRecorderReset and a single onRecorderReleased, both at its
        // end, so reset and release during a recording emit nothing and leave the engine running.
        assertTrue(module.getEngine().isRecording());
        // Waits up to 10 000 ms for the microphone to have delivered the fed tone.
        assertTrue(Microphone.awaitHeard(10_000));
        // Stopping releases the MediaRecorder and saves the file; the decode callbacks then run,
        // and their end resets the controller.
        controller.stop(false);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // This release, after the stop, is the one that emits onRecorderReleased.
        controller.release();

        // The keep-screen-on pair brackets the recording, progress drops to 0 after the stop, and
        // the decode callbacks come between the save and the reset.
        assertEquals(List.of("onRecorderPrepared", "onRecordingStarted", "onKeepScreenOn[true]", "onMaxRecordInfo[600000, 6000]",
                "onKeepScreenOn[false]", "onRecordingStopped", "onRecordProgress[0, 0]", "onFileSaved[" + path + "]",
                "decode started", "decode ended", "onRecorderReset", "onRecorderReleased"), heard);
    }

    @Test
    public void atLeastTenSecondsMustFitWhereTheSettingsRecord() {
        // The provider reads the recording_settings prefs on each call: the later edits change its
        // answer without a new instance.
        RecordingSettings settings = VoiceChangerApplication.getConsentHelper().getRecordingSettings();
        DefaultStorageProvider storage = DefaultStorageProvider.getInstance(app, settings);
        assertTrue(storage.hasRecordingSpace(app));
        // Reported as unmounted while external_storage is still in effect, so the external
        // location is refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(storage.hasRecordingSpace(app));
        app.getSharedPreferences("recording_settings", Context.MODE_PRIVATE).edit().putBoolean("external_storage", false).commit();
        assertTrue(storage.hasRecordingSpace(app)); // the app's own files
        app.getSharedPreferences("recording_settings", Context.MODE_PRIVATE).edit().putString("format", "flac").commit();
        // The format setting applies to the app's own files as well, so space is refused even
        // there.
        assertFalse(storage.hasRecordingSpace(app)); // no rate known for it
    }
}
