/*
 * Dialog button handler that finishes the video edit activity whichever button was pressed, since
 * the which argument is ignored.
 */
package app.video.listeners;

import android.content.DialogInterface;

import com.jalsanex.video.maker.activity.VideoEditActivity;

public class FinishDialogClickListener implements DialogInterface.OnClickListener {
    public final VideoEditActivity activity;

    public FinishDialogClickListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
