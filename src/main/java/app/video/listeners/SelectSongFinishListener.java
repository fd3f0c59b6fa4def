/*
 * Dialog button listener that closes the song selection activity; the dialog and button id are
 * ignored, so every press finishes it.
 */
package app.video.listeners;

import android.content.DialogInterface;

import com.jalsanex.video.maker.activity.SelectSongActivity;

public class SelectSongFinishListener implements DialogInterface.OnClickListener {

    public final SelectSongActivity activity;

    public SelectSongFinishListener(final SelectSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
