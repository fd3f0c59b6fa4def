/*
 * Error callback for a MediaPlayer that stores a position and reports every error as unhandled by
 * returning false.
 */
package app.effect.playback;

import android.media.MediaPlayer;

public class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final int position;

    public PlaybackErrorListener(RhythmPlayer rhythmPlayer, int position) {
        this.position = position;
    }

    @Override
    public boolean onError(MediaPlayer mod, int what, int extra) {
        return false;
    }
}
