/*
 * Cancel listener for a progress dialog on the song screen; it stops the audio player when one
 * exists, and a null player leaves nothing to do.
 */
package app.video.listeners;

import android.content.DialogInterface;

import app.video.audio.AudioPlayer;

import com.jalsanex.video.maker.activity.SelectSongActivity;

public class ProgressCancelListener implements DialogInterface.OnCancelListener {
    public final SelectSongActivity activity;

    public ProgressCancelListener(SelectSongActivity act) {
        this.activity = act;
    }

    @Override public void onCancel(DialogInterface dialog) {
        AudioPlayer audioPlayer = activity.player;
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }
}
