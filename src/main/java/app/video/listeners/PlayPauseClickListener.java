/*
 * Play/pause toggle for song selection, driven by the activity's playing flag. Each click flips
 * the flag, the player state, and the button icon and description. It also starts or stops the
 * periodic updateRunnable on the activity's handler.
 */
package app.video.listeners;

import android.os.Handler;
import android.view.View;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.SelectSongActivity;

public class PlayPauseClickListener implements View.OnClickListener {
    public final SelectSongActivity activity;

    public PlayPauseClickListener(SelectSongActivity act) {
        this.activity = act;
    }

    @Override public void onClick(View v) {
        if (activity.playing) {
            activity.playing = false;
            activity.player.pause();
            activity.playButton.setImageResource(R.drawable.ic_media_play);
            activity.playButton.setContentDescription(activity.getResources().getText(R.string.play));
            SelectSongActivity selectSongActivity = activity;
            Handler handler = selectSongActivity.handler;
            // Removing the callbacks stops position updates while paused; a missing handler or
            // runnable just skips this step.
            if (handler != null && selectSongActivity.updateRunnable != null) {
                handler.removeCallbacks(selectSongActivity.updateRunnable);
                return;
            }
            return;
        }
        activity.playing = true;
        activity.player.play();
        SelectSongActivity selectSongActivity = activity;
        Handler handler = selectSongActivity.handler;
        if (handler != null && selectSongActivity.updateRunnable != null) {
            // One post starts the updater; with a null handler or runnable, playback runs without
            // updates.
            handler.post(selectSongActivity.updateRunnable);
        }
        activity.playButton.setImageResource(R.drawable.ic_pause);
        activity.playButton.setContentDescription(activity.getResources().getText(R.string.stop));
    }
}
