/*
 * Starts the home screen from the package's launcher intent and checks what starting did: the
 * application objects are ready and one batch permission request is made under code 34. Entries
 * then ask for a single permission under code 33. answer() plays the system's reply to that
 * request, granting it in the shadow before calling back so the activity's own check agrees.
 * Denials are checked for the toast or alert each case shows, and for no screen being opened.
 */
package com.velradex.funny.voice.changer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.application.MyApplication;
import com.soltara.voicechanger.application.VoiceChangerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    private static final String MIC = "android.permission.RECORD_AUDIO";
    private static final String AUDIO = "android.permission.READ_MEDIA_AUDIO";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolving the launcher intent checks that the manifest makes this activity the launcher.
     * Idling the main looper runs the work that starting posts.
     */
    private FirstActivity start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Asserts that the latest request is a single-permission request under code 33 before
     * answering it. A grant is also recorded in the shadow, because the activity may check the
     * permission again rather than trust the result array.
     */
    private void answer(FirstActivity activity, String permission, int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(33, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(33, new String[]{permission}, new int[]{result});
    }

    @Test
    public void startsToHomeAndAsksForItsPermissions() {
        FirstActivity activity = start();

        // both applications started: the app-open manager, the recording defaults, the bound service
        assertTrue(app instanceof MyApplication);
        assertNotNull(MyApplication.getAppOpenManager());
        assertTrue(VoiceChangerApplication.getConsentHelper().getRecordingSettings().isInitialized());
        assertNotNull(((VoiceChangerApplication) app).getMusicService());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(34, request.requestCode);
        // The startup batch asks for notifications, audio and microphone in that order, under code
        // 34 and not code 33.
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS", AUDIO, MIC}, request.requestedPermissions);
    }

    @Test
    public void aGrantOpensTheScreenAskedFor() {
        FirstActivity activity = start();
        activity.addEntry(R.id.entry_record, MainActivity.class, true);
        activity.findViewById(R.id.entry_record).performClick();
        answer(activity, MIC, PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.open(FirstActivity.class, false);
        answer(activity, AUDIO, PackageManager.PERMISSION_GRANTED);
        assertEquals(FirstActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDenialShowsTheMessageAndOpensNothing() {
        FirstActivity activity = start();
        // the system would still ask: a toast
        activity.open(MainActivity.class, true);
        // Because the rationale flag is set for the microphone, the denial counts as one the
        // system would ask again, which shows the toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        answer(activity, MIC, PackageManager.PERMISSION_DENIED);
        assertEquals("Sorry.. Phone micro phone can not be Accessed, please allow Phone micro phone permission in app settings",
                ShadowToast.getTextOfLatestToast());
        // the prompt is blocked: the settings alert
        activity.open(MainActivity.class, false);
        // No rationale flag is set for audio, so this denial is treated as blocked.
        answer(activity, AUDIO, PackageManager.PERMISSION_DENIED);
        assertEquals("You need to allow Access to Storage to use this feature in this App",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Drains every queued start until null. Permission prompts are queued without a component,
        // so any real screen would fail the assertion.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // only the permission requests
        }
    }
}
