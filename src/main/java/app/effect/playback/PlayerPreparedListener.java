/*
 * Starts a prepared MediaPlayer at the requested position and arms an end timer on the owner,
 * replacing any earlier one. That timer reports onSongEnded once the rest of the clip has played.
 */
package app.effect.playback;

import android.media.MediaPlayer;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final RhythmPlayer owner;
    public final int startPosition;
    public final RhythmController controller;
    public final int duration;
    public final RhythmPlayer.PlayerCallback callback;

    public PlayerPreparedListener(RhythmPlayer owner, int startPosition, RhythmController controller, int duration, RhythmPlayer.PlayerCallback callback) {
        this.owner = owner;
        this.startPosition = startPosition;
        this.controller = controller;
        this.duration = duration;
        this.callback = callback;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Objects.requireNonNull(this.owner);
        // The seek is issued before start so that playback begins from startPosition rather than
        // from zero.
        mediaPlayer.seekTo(this.startPosition);
        mediaPlayer.start();
        Objects.requireNonNull(this.controller);
        if (this.owner.timer != null) {
            this.owner.timer.cancel();
            this.owner.timer = null;
        }

        this.owner.timer = new Timer();
        // Fires once, on the Timer's own thread, after duration minus startPosition milliseconds:
        // a duration of 30000 and a start of 5000 give 25000 ms. A negative difference makes
        // schedule throw IllegalArgumentException.
        this.owner.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (PlayerPreparedListener.this.callback != null) {
                    PlayerPreparedListener.this.callback.onSongEnded();
                }

            }
        }, (long) (this.duration - this.startPosition));
    }
}
