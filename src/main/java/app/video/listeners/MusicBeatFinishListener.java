/*
 * Dialog button listener that closes the music beat activity; the dialog and button id are
 * ignored, so every press finishes it.
 */
package app.video.listeners;

import android.content.DialogInterface;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class MusicBeatFinishListener implements DialogInterface.OnClickListener {

    public final MusicBeatActivity activity;

    public MusicBeatFinishListener(final MusicBeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
