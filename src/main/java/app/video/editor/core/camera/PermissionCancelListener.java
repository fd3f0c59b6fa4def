package app.video.editor.core.camera;

import android.content.DialogInterface;

import com.jalsanex.video.maker.Camera.CameraPermissionActivity;

/**
 * The explanation dialog closed with back or a touch outside: the permissions count as refused.
 */
public class PermissionCancelListener implements DialogInterface.OnCancelListener {
    public final CameraPermissionActivity activity;

    public PermissionCancelListener(CameraPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finishWithResult(false);
    }
}
