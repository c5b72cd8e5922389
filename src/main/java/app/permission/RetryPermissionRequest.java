package app.permission;

import androidx.core.app.ActivityCompat;

/**
 * Requests one permission again with code 33. The result then goes through the same
 * lastPermissionType handling as a direct single request.
 */
class RetryPermissionRequest implements Runnable {
    final PermissionDialogClickListener owner;

    RetryPermissionRequest(PermissionDialogClickListener owner) {
        this.owner = owner;
    }

    public void run() {
        String[] permissions = new String[1];
        PermissionDialogClickListener permissionDialogClickListener = this.owner;
        permissions[0] = permissionDialogClickListener.permission;
        ActivityCompat.requestPermissions(permissionDialogClickListener.activity, permissions, 33);
    }
}
