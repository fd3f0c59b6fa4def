/*
 * Keeps the activity it is given and, on any click of the dialog button it is attached to,
 * finishes that activity with a refused result.
 */
package app.video.editor.core.camera;

import android.content.DialogInterface;

import com.jalsanex.video.maker.Camera.CameraPermissionActivity;

/**
 * The explanation dialog's Cancel: the permissions count as refused.
 */
public class PermissionDenyClickListener implements DialogInterface.OnClickListener {
    public final CameraPermissionActivity activity;

    public PermissionDenyClickListener(CameraPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button wired to this listener refuses.
        activity.finishWithResult(false);
    }
}
