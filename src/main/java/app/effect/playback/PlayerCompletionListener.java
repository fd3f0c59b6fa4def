/*
 * Forwards MediaPlayer completion to the callback as onSongEnded, and does nothing when no
 * callback was given.
 */
package app.effect.playback;

import android.media.MediaPlayer;

public class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    public final RhythmPlayer.PlayerCallback callback;

    public PlayerCompletionListener(RhythmPlayer player, RhythmPlayer.PlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (this.callback != null) {
            this.callback.onSongEnded();
        }

    }
}
