/*
 * Reduces each Visualizer FFT capture to one loudness level: the magnitude of the bin at bytes 4
 * and 5, divided by 128, goes to the callback along with the raw array unless the listener was
 * built paused.
 */
package app.effect.playback;

import android.media.audiofx.Visualizer;

public class FftDataListener implements Visualizer.OnDataCaptureListener {

    public final RhythmPlayer.PlayerCallback callback;
    public final boolean paused;

    public FftDataListener(RhythmPlayer player, RhythmPlayer.PlayerCallback callback, boolean paused) {
        this.callback = callback;
        this.paused = paused;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        if (this.callback != null) {
            // Example: real 30 and imaginary 40 give a magnitude of 50, so the level is 50 / 128 =
            // 0.390625.
            float magnitude = (float) Math.hypot(bytes[4], bytes[5]);
            byte real = bytes[4];
            byte imaginary = bytes[5];
            if (magnitude < 0.0F) {
                magnitude = 127.0F;
            }

            float level = magnitude / 128.0F;
            if (!this.paused) {
                this.callback.onFftLevel(level);
                this.callback.onFftData(bytes);
            }
        }

    }

}
