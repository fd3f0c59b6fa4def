package app.video.listeners;

import android.app.Dialog;
import android.view.View;

import app.editor.tool.ToolType;

import com.jalsanex.video.maker.activity.VideoEditActivity;

/**
 * The OK button of the "frames only at 1:1" dialog: switches the video to the square ratio, then
 * opens the panel that asked for it.
 */
public class SquareAspectRatioClickListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final int position;
    public final ToolType type;
    public final Dialog dialog;

    public SquareAspectRatioClickListener(VideoEditActivity activity, int position, ToolType type, Dialog dialog) {
        this.activity = activity;
        this.position = position;
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
        // Ratio index 0 is 1:1 (640 x 640).
        activity.onOptionsRequested(null, 0, null, activity);
        activity.selectFeature(position, position, type);
    }
}
