package app.video.editor.core.camera;

import android.content.DialogInterface;

import com.jalsanex.video.maker.Camera.CameraPermissionActivity;

/**
 * Runs whenever the explanation dialog goes away. The buttons and the cancel listener already
 * decide what follows (after OK the permission answer finishes the activity), so closing the
 * dialog itself changes nothing.
 */
public class PermissionDismissListener implements DialogInterface.OnDismissListener {
    public final CameraPermissionActivity activity;

    public PermissionDismissListener(CameraPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
