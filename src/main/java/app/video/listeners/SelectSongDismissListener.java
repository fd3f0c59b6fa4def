/*
 * Dismiss listener that releases the select-song activity's audio player when the dialog closes,
 * and does nothing when there is no player.
 */
package app.video.listeners;

import android.content.DialogInterface;

import com.jalsanex.video.maker.activity.SelectSongActivity;

import app.video.audio.AudioPlayer;

public class SelectSongDismissListener implements DialogInterface.OnDismissListener {

    public final SelectSongActivity activity;

    public SelectSongDismissListener(final SelectSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AudioPlayer audioPlayer = activity.player;
        // The player field is read at dismiss time, not at construction, so a player assigned
        // after this listener was made is still released.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }
}
