/*
 * Click handler that cancels a dialog on the edit screen; it does nothing once the activity is
 * finishing.
 */
package app.video.listeners;

import android.app.Dialog;
import android.view.View;

import com.jalsanex.video.maker.activity.VideoEditActivity;

public class VideoEditCancelClickListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final Dialog dialog;

    public VideoEditCancelClickListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isFinishing()) {
            // Unlike dismiss, cancel also triggers the dialog's cancel listener if one is set.
            dialog.cancel();
        }
    }
}
