/*
 * Runnable that starts recording on the music beat activity's video renderer, catching exceptions
 * and out-of-memory errors so a failed start only prints a stack trace.
 */
package app.video.listeners;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class MusicBeatUpdateRunnable implements Runnable {

    public final MusicBeatActivity activity;

    public MusicBeatUpdateRunnable(final MusicBeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.videoRenderer.startRecording();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }
}
