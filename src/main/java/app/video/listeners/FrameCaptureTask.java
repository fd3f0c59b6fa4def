/*
 * One step of the music-beat frame loop. Unless the rhythm controller is finished or started, it
 * records the bitmap, recycles it, counts the frame and asks the activity for the next one.
 */
package app.video.listeners;

import android.graphics.Bitmap;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class FrameCaptureTask implements Runnable {
    public final MusicBeatActivity activity;
    public final Bitmap bitmap;

    public FrameCaptureTask(MusicBeatActivity act, Bitmap bm) {
        this.activity = act;
        this.bitmap = bm;
    }

    @Override public void run() {
        try {
            if (activity.rhythmController.finished || activity.rhythmController.started) {
                return;
            }
            try {
                activity.videoRenderer.recordFrame(bitmap);
            } catch (Exception e) {
            } catch (OutOfMemoryError error) {
            }
            // Reached even when recordFrame throws, so the frame is still counted and the loop
            // continues.
            bitmap.recycle();
            activity.renderProgress++;
            activity.renderNextFrame();
        } catch (Exception e) {
        } catch (OutOfMemoryError error) {
        }
    }
}
