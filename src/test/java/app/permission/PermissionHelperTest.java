/*
 * Drives PermissionHelper's result handling on a Robolectric activity and records, in order, which
 * listener calls each answer produces. The first test lets requestAllPermissions choose what to
 * ask and answers in that order. The second grants everything first, so nothing is asked, and
 * shows that the answers are then mapped by how many there are.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The batch answer (code 34) of the start's request, as the listener hears it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private static final int OK = PackageManager.PERMISSION_GRANTED, NO = PackageManager.PERMISSION_DENIED;
    private static final String NOTIFY = "android.permission.POST_NOTIFICATIONS",
            AUDIO = "android.permission.READ_MEDIA_AUDIO", MIC = "android.permission.RECORD_AUDIO";

    /**
     * setup runs the activity through create, start and resume so that it can issue permission
     * requests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();
    private final PermissionHelper.PermissionResultListener listener = new PermissionHelper.PermissionResultListener() {
        public void onWriteStorageGranted() { heard.add("write"); }
        public void onReadStorageGranted() { heard.add("read"); }
        public void onNotificationGranted() { heard.add("notification"); }
        public void onAudioGranted() { heard.add("audio"); }
        public void onPermissionGranted(PermissionHelper.PermissionType type) { heard.add(type.name()); }
        public void onAudioPermissionDenied() { heard.add("audio denied"); }
        public void onStoragePermanentlyDenied() { heard.add("storage denied"); }
    };

    /**
     * Clears what earlier answers recorded, then reports the given grant results under request
     * code 34.
     */
    private List<String> answer(String[] perms, int... results) {
        heard.clear();
        PermissionHelper.onRequestPermissionsResult(activity, 34, perms, results, listener);
        return heard;
    }

    @Test
    public void eachAnswerGoesToTheTypeAskedInItsPlace() {
        PermissionHelper.requestAllPermissions(activity, "Voice Changer");
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(NOTIFY, AUDIO, MIC), List.of(asked));
        // a denied notification is not reported
        assertEquals(List.of("READ_13", "audio denied"), answer(asked, NO, OK, NO));
        assertEquals(List.of("NOTIFICATION", "storage denied", "AUDIO"), answer(asked, OK, NO, OK));
    }

    @Test
    public void answersThatOutnumberTheAskedTypesAreReadByCount() {
        // With all three permissions granted, requestAllPermissions has nothing to ask.
        shadowOf(activity.getApplication()).grantPermissions(NOTIFY, AUDIO, MIC);
        PermissionHelper.requestAllPermissions(activity, "Voice Changer"); // asks nothing
        // one answer is storage; two are storage, then the microphone
        assertEquals(List.of("storage denied"), answer(new String[]{AUDIO}, NO));
        // OK, NO reports storage as granted (READ_13) and the microphone as denied; the next check
        // swaps both answers.
        assertEquals(List.of("READ_13", "audio denied"), answer(new String[]{AUDIO, MIC}, OK, NO));
        assertEquals(List.of("storage denied", "AUDIO"), answer(new String[]{AUDIO, MIC}, NO, OK));
    }
}
