/*
 * Keeps the activity and the permission names it is given, then starts the system permission
 * prompt for exactly those names when the dialog button is pressed.
 */
package app.video.editor.core.camera;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.jalsanex.video.maker.Camera.CameraPermissionActivity;

/**
 * The explanation dialog's OK: asks for every permission still denied, under request code 1.
 */
public class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    public final CameraPermissionActivity activity;
    public final String[] permissions;

    public PermissionRequestClickListener(CameraPermissionActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The answer comes back to the activity's onRequestPermissionsResult with requestCode 1,
        // so that callback must check for 1 to handle it.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }
}
