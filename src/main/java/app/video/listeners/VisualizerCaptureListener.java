package app.video.listeners;

import android.media.audiofx.Visualizer;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

/**
 * Records the beat level of each FFT capture of the muted analysis player into
 * rhythmController.fftValues, which the export then replays one value per 2.5 frames.
 */
public class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {
    public final MusicBeatActivity activity;

    public VisualizerCaptureListener(MusicBeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
    }

    /**
     * The level is the magnitude of FFT bin 2 (bytes 4 and 5, real and imaginary) over 128, as
     * the preview's FftDataListener reads it.
     */
    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        activity.rhythmController.fftValues.add((float) Math.hypot(fft[4], fft[5]) / 128.0f);
    }
}
