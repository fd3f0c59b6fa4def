/*
 * Dialog dismiss handler that releases the activity's music cutter player when the dialog closes,
 * skipping the call when no player exists.
 */
package app.video.listeners;

import android.content.DialogInterface;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final MusicBeatActivity activity;

    public PlayerDismissListener(MusicBeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.musicCutterPlayer != null) activity.musicCutterPlayer.release();
    }
}
