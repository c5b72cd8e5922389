/*
 * Handles a tap on the Continue button of the rationale dialog: dismisses the dialog if it is
 * showing, then after 100 ms asks again for the stored permission through RetryPermissionRequest.
 */
package app.permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;

 class PermissionDialogClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Activity activity;
    final String permission;

    PermissionDialogClickListener(Dialog dialog, Activity activity, String permission) {
        this.dialog = dialog;
        this.activity = activity;
        this.permission = permission;
    }

    public void onClick(View v) {
        try {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } finally {
            // The finally block makes the delayed request run even when dismissing throws.
            new Handler().postDelayed(new RetryPermissionRequest(this), 100);
        }
    }
}
