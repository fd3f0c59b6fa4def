/*
 * Binds the music-beat activity to its rhythm controller. A controller with a renderer is stopped
 * and restarted through RestartTask 100 ms later. renderActive is set whenever a controller
 * exists, and the activity becomes the callback host. Failures are only printed.
 */
package app.video.listeners;

import android.os.Handler;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class MusicBindTask implements Runnable {
    public final MusicBeatActivity activity;

    public MusicBindTask(MusicBeatActivity act) {
        this.activity = act;
    }

    @Override public void run() {
        try {
            if (activity.rhythmController != null) {
                if (activity.rhythmController.renderer != null) {
                    activity.rhythmController.stop();
                    new Handler().postDelayed(activity.rhythmController.new RestartTask(activity.rhythmController), 100L);
                }
                activity.renderActive = true;
            }
            activity.rhythmController.callbackHost = activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
