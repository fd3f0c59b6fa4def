package app.effect.playback;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import java.util.Timer;

/**
 * Plays a song from a start position and hands the beat level of each captured FFT to its
 * callback, then tells it when the song has reached its end position.
 */
public class RhythmPlayer {
    public MediaPlayer mediaPlayer;
    public Visualizer visualizer;
    /**
     * Set by the prepared listener; fires onSongEnded at the end position.
     */
    public Timer timer;

    /**
     * Stops what plays now, then prepares path and starts it at startPosition (ms) once prepared.
     * When muteLevels is set the FFT levels are not passed on.
     */
    public void play(String path, PlayerCallback callback, int startPosition, int endPosition, boolean muteLevels,
                     RhythmController controller) {
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this, startPosition, controller, endPosition, callback));
            mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this, callback));
            mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this, startPosition));
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new FftDataListener(this, callback, muteLevels),
                    Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onSongEnded();
            }
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // Not started yet: nothing to stop.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public interface PlayerCallback {
        /**
         * The loudness of the low band, 0 to about 1.4.
         */
        void onFftLevel(float level);

        void onFftData(byte[] data);

        void onSongEnded();
    }
}
