/*
 * Shows the update prompt from a posted task: unless the activity is finishing, it first holds the
 * splash through the controller, then shows a dialog that can't be cancelled and whose button
 * opens the link in a viewer.
 */
package app.ui.dialog;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.SplashActivity;

/**
 * Shows the update dialog with the config's message and holds the splash; its button opens the
 * config's redirect link.
 */
public class UpdateDialogTask implements Runnable {
    public final SplashController controller;
    public final SplashActivity activity;
    public final String message;
    public final String link;

    public UpdateDialogTask(SplashController controller, SplashActivity activity, String message, String link) {
        this.controller = controller;
        this.activity = activity;
        this.message = message;
        this.link = link;
    }

    @Override
    public void run() {
        // A finishing activity can't host a new dialog, so the task leaves the splash as it is.
        if (activity.isFinishing()) {
            return;
        }
        // The flag is set before the dialog shows, so the splash timer and start button can't move
        // on while the prompt waits.
        controller.setSplashLoading(activity, Boolean.TRUE);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_app_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.update_app_button, (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))))
                .show();
    }
}
