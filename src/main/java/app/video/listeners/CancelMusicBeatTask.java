package app.video.listeners;

import android.view.View;

import app.editor.feature.VideoRecorder;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

/**
 * Stops a cancelled music-beat export: hides the preview surface and stops the recorder,
 * dropping what it wrote.
 */
public class CancelMusicBeatTask implements Runnable {
    public final MusicBeatActivity activity;

    public CancelMusicBeatTask(MusicBeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.renderActive) {
                activity.rhythmSurface.setVisibility(View.GONE);
                VideoRecorder recorder = activity.videoRenderer;
                if (recorder != null) {
                    recorder.stop(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
