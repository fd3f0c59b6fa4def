/*
 * Error listener for the music-beat player; it handles no error itself.
 */
package app.video.listeners;

import android.media.MediaPlayer;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class MusicBeatErrorListener implements MediaPlayer.OnErrorListener {
    public MusicBeatErrorListener(MusicBeatActivity musicBeatActivity) {
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so the player then calls its
     * OnCompletionListener.
     */
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
}
