/*
 * Runs the app's runtime permission flow for storage, microphone and notifications.
 * requestAllPermissions fills pendingPermissions and asks for the whole batch with code 34.
 * requestStoragePermission and requestMicrophonePermission ask for one permission with code 33,
 * recording its kind in lastPermissionType; when the platform wants a rationale, a custom dialog
 * is shown first. The hosting activity must pass its results into onRequestPermissionsResult,
 * which maps them back through that shared static state to PermissionResultListener calls, toasts,
 * or an alert leading to the app's settings page. Which storage permission applies is chosen by
 * the SdkVersions checks, in the order media audio, read storage, then write storage.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import prefs.PreferenceStore;

import media.SdkVersions;

/**
 * Static helper for runtime permissions. Batch requests use code 34 and single requests use code
 * 33; lastPermissionType says which single permission a code 33 result belongs to.
 */
public abstract class PermissionHelper {


    /**
     * Used as the settings alert title and built into the rationale texts; requestAllPermissions
     * replaces it.
     */
    private static String appName = "Background Changer Eraser";
    /**
     * These three texts are computed once at class load from the initial appName, so
     * updateRationaleMessages must rebuild them whenever appName changes.
     */
    private static String storageRationale = "To Use this feature, please allow " + appName + " to Access Storage";
    private static String notificationRationale = "To Use this feature, please allow " + appName + " to send notifications";
    private static String microphoneRationale = "To use this feature please allow " + appName + " to use your phone micro phone";

    /**
     * Permission kinds of the latest batch, in the same order as the array sent with code 34;
     * onRequestPermissionsResult looks up result i at index i. Each requestAllPermissions call
     * replaces it.
     */
    private static ArrayList pendingPermissions;
    /**
     * Set by every request method; until then canUseStorage reports true without checking
     * anything.
     */
    private static boolean permissionRequested;

    /**
     * Kind of the latest single request, using the codes showPermissionDialog takes: 0 write
     * storage, 1 read storage, 5 read media audio, 6 microphone, 9 notifications. Read when a code
     * 33 result arrives.
     */
    private static int lastPermissionType;


    /*is storage permission enabled*/
    public static boolean hasStoragePermission(Activity context) {
        // Checks only the storage permission for the running platform level, as picked by the
        // SdkVersions checks, so a grant belonging to another branch does not count.
        if (SdkVersions.usesMediaAudioPermission()){
            return ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_AUDIO") == PackageManager.PERMISSION_GRANTED;
        }else if (SdkVersions.usesReadStoragePermission()){
            return ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }else{
            return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }
    }


    public static void requestMicrophonePermission(Activity activity, PermissionCallback permissionCallback) {
        permissionRequested = true;
        // When the permission is missing, the callback is not called; the outcome arrives later
        // through onRequestPermissionsResult with code 33 and type 6.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            lastPermissionType = 6;
            showPermissionDialog(activity, 6, PermissionHelper.microphoneRationale);
        } else {
            permissionCallback.onAllGranted();
        }
    }

    /**
     * Calls onAllGranted at once only when the storage permission for this platform level is
     * already held. Otherwise it records the type (5, 1 or 0), hands over to showPermissionDialog
     * and returns before the callback, so the grant is reported later through a code 33 result.
     */
    public static void requestStoragePermission(Activity activity, PermissionCallback permissionCallback) {
        permissionRequested = true;
        if (SdkVersions.usesMediaAudioPermission()){
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                lastPermissionType = 5;
                showPermissionDialog(activity, 5, PermissionHelper.storageRationale);
                return;
            }
        }else if (SdkVersions.usesReadStoragePermission()){
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                lastPermissionType = 1;
                showPermissionDialog(activity, 1, PermissionHelper.storageRationale);
                return;
            }
        }else if (PermissionHelper.permissionRequested && ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            lastPermissionType = 0;
            showPermissionDialog(activity, 0, PermissionHelper.storageRationale);
            return;
        }
        permissionCallback.onAllGranted();
    }

    public static void requestAllPermissions(Activity context, String app_name) {
        // appName is replaced before the rationale texts are rebuilt, because
        // updateRationaleMessages reads it.
        appName = app_name;
        updateRationaleMessages();
        permissionRequested = true;
        // A fresh list on each call, so an older batch's kinds can no longer be matched to new
        // results.
        pendingPermissions = new ArrayList();
        if (!permissionRequested){
            return;
        }

        final SharedPreferences prefs = PreferenceStore.getPreferences(context);
        // True until the first batch has run. On later calls a missing permission is asked for
        // again only when shouldShowRequestPermissionRationale returns true for it; permissions
        // for which the platform returns false are skipped.
        final boolean firstTimeAsking = prefs.getBoolean("first_time", true);

        // Example: on a media audio level with notifications, on the first run with nothing
        // granted, the list becomes NOTIFICATION, READ_13, AUDIO, and the request sends three
        // permissions in that order.
        if (SdkVersions.usesMediaAudioPermission()){
            if (SdkVersions.usesNotificationPermission() && ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") !=
                    PackageManager.PERMISSION_GRANTED &&
                    (firstTimeAsking || ActivityCompat.shouldShowRequestPermissionRationale(context, "android.permission.POST_NOTIFICATIONS")))
            {
                pendingPermissions.add(PermissionType.NOTIFICATION);
            }
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_AUDIO") !=
                    PackageManager.PERMISSION_GRANTED &&
                    (firstTimeAsking || ActivityCompat.shouldShowRequestPermissionRationale(context, "android.permission.READ_MEDIA_AUDIO"))
            ) {
                pendingPermissions.add(PermissionType.READ_13);
            }
        }else if (SdkVersions.usesReadStoragePermission()){
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                    && (firstTimeAsking || ActivityCompat.shouldShowRequestPermissionRationale(context, "android.permission.READ_EXTERNAL_STORAGE"))
            ) {
                pendingPermissions.add(PermissionType.READ);
            }
        }else if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                && (firstTimeAsking || ActivityCompat.shouldShowRequestPermissionRationale(context, "android.permission.WRITE_EXTERNAL_STORAGE"))
        ) {
            pendingPermissions.add(PermissionType.WRITE);
        }

        // The microphone is checked on every platform level and is added last in the batch.
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO")
                != PackageManager.PERMISSION_GRANTED &&
                (firstTimeAsking || ActivityCompat.shouldShowRequestPermissionRationale(context, "android.permission.RECORD_AUDIO"))){
            pendingPermissions.add(PermissionType.AUDIO);
        }


        // An empty list sends no request, so no code 34 result follows.
        if (pendingPermissions.size() > 0){
            PermissionHelper.requestPermissionsFor(context, pendingPermissions);
        }

        // The flag is cleared even when nothing was requested, so from then on the rationale
        // checks decide what is asked again.
        if (firstTimeAsking){
            prefs.edit().putBoolean("first_time", false).apply();
        }
    }

    /**
     * Returns true before any request method has run; after that, it returns true only if the
     * platform's storage permission is held.
     */
    public static boolean canUseStorage(Activity activity) {
        if (SdkVersions.usesMediaAudioPermission()){
            return !permissionRequested ||
                    ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_AUDIO") ==
                            PackageManager.PERMISSION_GRANTED;
        }else if (SdkVersions.usesReadStoragePermission()){
            return !permissionRequested ||
                    ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") ==
                            PackageManager.PERMISSION_GRANTED;
        }else{
            return !permissionRequested ||
                    ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") ==
                            PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Needed after appName changes, because the field initializers captured the old name.
     */
    private static void updateRationaleMessages(){
        storageRationale = "To use this feature, please allow " + appName + " to Access storage";
        notificationRationale = "To use this feature, please allow " + appName + " to send notifications";
        microphoneRationale = "To use this feature please allow " + appName + " to use your phone micro phone";
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] perms, int[] grantResults,
                                            PermissionResultListener resultCallback) {
        // An empty result array is ignored, which also keeps the grantResults[0] reads below in
        // range.
        if (grantResults.length == 0) {
            return;
        }
        // Batch results: result i is paired with pendingPermissions at i, which relies on
        // requestPermissionsFor keeping the list order. A grant reports its kind through
        // onPermissionGranted. A denial is sorted by permission string into storage or microphone
        // callbacks, and a denied notification gives no callback.
        if (requestCode == 34) {
            try{
                for(int i=0; i < perms.length; i++){
                    PermissionType permissionType = (PermissionType) pendingPermissions.get(i);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        resultCallback.onPermissionGranted(permissionType);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (perms[i].equals("android.permission.READ_MEDIA_AUDIO") ||
                                perms[i].equals("android.permission.READ_EXTERNAL_STORAGE") ||
                                perms[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")
                        ){
                            resultCallback.onStoragePermanentlyDenied();
                        }else if (perms[i].equals("android.permission.RECORD_AUDIO")){
                            resultCallback.onAudioPermissionDenied();
                        }
                    }
                }
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
                // pending list does not match the results; infer the types from the result count
                if (grantResults.length == 1){
                    // A single result is taken as storage, with the kind following the platform
                    // level: READ_13, READ or WRITE.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        PermissionType permissionType;
                        if (!SdkVersions.usesMediaAudioPermission()){
                            if (SdkVersions.usesReadStoragePermission()){
                                permissionType = PermissionType.READ;
                            }else{
                                permissionType = PermissionType.WRITE;
                            }
                        }else{
                            permissionType = PermissionType.READ_13;
                        }
                        resultCallback.onPermissionGranted(permissionType);
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        resultCallback.onStoragePermanentlyDenied();
                    }
                }else if (grantResults.length == 2){
                    // Two results are read as storage then microphone, the order
                    // requestAllPermissions uses when notifications are not in the batch. Example:
                    // on a media audio level, GRANTED then DENIED gives
                    // onPermissionGranted(READ_13) and then onAudioPermissionDenied.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        PermissionType permissionType;
                        if (!SdkVersions.usesMediaAudioPermission()){
                            if (SdkVersions.usesReadStoragePermission()){
                                permissionType = PermissionType.READ;
                            }else{
                                permissionType = PermissionType.WRITE;
                            }
                        }else{
                            permissionType = PermissionType.READ_13;
                        }
                        resultCallback.onPermissionGranted(permissionType);
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        resultCallback.onStoragePermanentlyDenied();
                    }
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        resultCallback.onPermissionGranted(PermissionType.AUDIO);
                    } else if (grantResults[1] == PackageManager.PERMISSION_DENIED){
                        resultCallback.onAudioPermissionDenied();
                    }
                }
            }
        } else if (requestCode == 33) {
            // Single requests look only at the first entry and at lastPermissionType. Cases 1 and
            // 5 return while the others break, which has the same effect because nothing runs
            // after the switch.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (lastPermissionType) {
                    case 1:
                    case 5:
                        resultCallback.onReadStorageGranted();
                        return;
                    case 0:
                        resultCallback.onWriteStorageGranted();
                        break;
                    case 6:
                        resultCallback.onAudioGranted();
                        break;
                    case 9:
                        resultCallback.onNotificationGranted();
                        break;
                    default:
                        break;
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A true rationale answer after a denial means the user refused but can still be
                // prompted, so only a toast is shown; the storage kinds also call
                // onStoragePermanentlyDenied here.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perms[0])) {
                    String message = null;
                    switch (lastPermissionType) {
                        case 0:
                        case 1:
                        case 5:
                            resultCallback.onStoragePermanentlyDenied();
                            message = "Sorry..please allow storage permission in app settings";
                            break;
                        case 6:
                            message = "Sorry.. Phone micro phone can not be Accessed, please allow Phone micro phone permission in app settings";
                            break;
                        case 9:
                            message = "please allow to send notifications in app settings";
                            break;
                        default:
                            break;
                    }
                    if (message != null) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    return;
                }

                // When the platform wants no rationale, the user is sent toward the settings page
                // instead; an unknown type returns without an alert.
                String message;
                switch (lastPermissionType) {
                    case 0:
                        message = "You need to allow Access to Storage to use this feature";
                        break;
                    case 1:
                    case 5:
                        message = "You need to allow Access to Storage to use this feature in this App";
                        break;
                    case 6:
                        message = "You need to allow Access to Phone Micro Phone to use this feature ";
                        break;
                    case 9:
                        message = "You need to allow to send notification to use this feature";
                        break;
                    default:
                        return;
                }

                PermissionHelper.showSettingsAlert(activity, message);
            }
        }
    }

    /**
     * Maps each kind to its platform permission string at the same index and sends them all in one
     * request with code 34. The order must match pendingPermissions for the results to line up.
     */
    private static void requestPermissionsFor(Activity activity, ArrayList pends){
        if (pends.size() > 0){
            String[] perms = new String[pends.size()];
            for(int i=0; i < perms.length; i++){
                PermissionType type = (PermissionType)pends.get(i);
                if (type == PermissionType.READ){
                    perms[i] = "android.permission.READ_EXTERNAL_STORAGE";
                }else if (type == PermissionType.READ_13){
                    perms[i] = "android.permission.READ_MEDIA_AUDIO";
                }else if (type == PermissionType.WRITE){
                    perms[i] = "android.permission.WRITE_EXTERNAL_STORAGE";
                }else if (type == PermissionType.AUDIO){
                    perms[i] = "android.permission.RECORD_AUDIO";
                }else if (type == PermissionType.NOTIFICATION){
                    perms[i] = "android.permission.POST_NOTIFICATIONS";
                }
            }

            ActivityCompat.requestPermissions(activity, perms, 34);
        }
    }

    /**
     * When the platform asks for a rationale, a dialog built here explains it, and Continue
     * requests the permission later. Otherwise the permission is requested at once with code 33.
     * In both cases the result is handled by onRequestPermissionsResult.
     */
    private static void showPermissionDialog(final Context context, int type, String message) {
        String permission;
        final String toastMessage;
        // The cast requires callers to pass an Activity as the context.
        final Activity activity = (Activity) context;

        switch (type) {
            case 0:
                permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                toastMessage = "Sorry..please allow storage permission in app settings";
                break;
            case 1:
                permission = "android.permission.READ_EXTERNAL_STORAGE";
                toastMessage = "Sorry..please allow storage permission in app settings";
                break;
            case 5:
                permission = "android.permission.READ_MEDIA_AUDIO";
                toastMessage = "Sorry..please allow storage permission in app settings";
                break;
            case 6:
                permission = "android.permission.RECORD_AUDIO";
                toastMessage = "Sorry.. Phone micro phone can not be Accessed, please allow Phone micro phone permission in app settings";
                break;
            case 9:
                permission = "android.permission.POST_NOTIFICATIONS";
                toastMessage = "please allow to send notifications in app settings";
                break;
            // Unknown types fall back to read storage with an empty toast text.
            default:
                permission = "android.permission.READ_EXTERNAL_STORAGE";
                toastMessage = "";
                break;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            final Dialog dialog = new Dialog(activity);
            // It must be set before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            LinearLayout layLinear = new LinearLayout(activity);
            layLinear.setOrientation(LinearLayout.VERTICAL);
            layLinear.setBackgroundColor(Color.WHITE);
            LinearLayout llLayout = new LinearLayout(activity);
            llLayout.setOrientation(LinearLayout.VERTICAL);
            llLayout.setBackgroundColor(Color.WHITE);
            // Padding and margins here are raw pixel values.
            llLayout.setPadding(20, 20, 20, 20);
            ViewGroup.MarginLayoutParams txlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txlp.setMargins(0, 20, 0, 10);
            final TextView text = new TextView(activity);
            text.setLayoutParams(txlp);
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);

            llLayout.addView(text);
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBackgroundColor(Color.WHITE);
            // A weight sum of 2, with two children of weight 1 and width 0, splits the row evenly
            // between Not Now and Continue.
            ll.setWeightSum(2.0f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 30, 0, 30);
            ll.setLayoutParams(lp);
            TextView tv1 = new TextView(activity);
            tv1.setText("Not Now");
            tv1.setTextSize(20.0f);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tv1.setLayoutParams(lp1);
            tv1.setTextColor(Color.parseColor("#009688"));
            tv1.setGravity(Gravity.CENTER);
            tv1.setTypeface(Typeface.DEFAULT_BOLD);
            ll.addView(tv1);
            TextView tv2 = new TextView(activity);
            tv2.setText("Continue");
            tv2.setTextSize(20.0f);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tv2.setTypeface(Typeface.DEFAULT_BOLD);
            tv2.setGravity(Gravity.CENTER);
            tv2.setTextColor(Color.parseColor("#009688"));
            tv2.setLayoutParams(lp2);
            ll.addView(tv2);
            llLayout.addView(ll);
            dialog.setContentView(llLayout);
            text.setText(message);


            // Not Now only shows this permission's toast and closes the dialog; nothing is
            // requested, so no code 33 result follows.
            tv1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Continue dismisses the dialog and, after a short delay, requests the permission with
            // code 33; the result is read with the lastPermissionType the caller set.
            tv2.setOnClickListener(new PermissionDialogClickListener(dialog, activity, permission));
            dialog.show();
            return;
        }
        // No rationale is due, so the system prompt opens directly.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 33);

    }

    /**
     * OK opens the app's settings page; Cancel only closes the alert.
     */
    private static void showSettingsAlert(final Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setTitle(appName)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private static void openAppSettings(Activity activity) {
        // A null activity is ignored because the intent needs its package name.
        if (activity == null) {
            return;
        }
        Intent i = new Intent();
        // Opens the details page of this app, addressed by a package URI.
        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.addCategory("android.intent.category.DEFAULT");
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        // These flags start settings in its own task and keep it out of the back stack and the
        // recents list.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
        // The toast appears as the settings screen starts, as a hint to open the permission list.
        Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG).show();
    }

    /**
     * Kinds used in batch requests; READ_13 stands for the media audio read permission.
     */
    public static  enum PermissionType{
        READ, READ_13, WRITE, AUDIO, NOTIFICATION
    }


    /**
     * Receives the outcomes from onRequestPermissionsResult. The specific granted methods serve
     * code 33 results, onPermissionGranted and onAudioPermissionDenied serve code 34 results, and
     * onStoragePermanentlyDenied serves both.
     */
    public interface PermissionResultListener {
        void onWriteStorageGranted();
        void onReadStorageGranted();
        void onNotificationGranted();
        void onAudioGranted();
        void onPermissionGranted(PermissionType permissionType);
        void onAudioPermissionDenied();
        void onStoragePermanentlyDenied();

    }

    /**
     * Called only when the requested permission is already held at the time of the call.
     */
    public interface PermissionCallback {
        void onAllGranted();
    }

}
