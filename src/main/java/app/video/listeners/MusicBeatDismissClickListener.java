/*
 * Click handler that closes a dialog on the music-beat screen, but only while that activity is not
 * finishing.
 */
package app.video.listeners;

import android.app.Dialog;
import android.view.View;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class MusicBeatDismissClickListener implements View.OnClickListener {
    public final MusicBeatActivity activity;
    public final Dialog dialog;

    public MusicBeatDismissClickListener(MusicBeatActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A click that arrives while the activity is finishing is ignored, and the dialog is left
        // as it is.
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
