package app.video.listeners;

import android.view.View;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;

/**
 * Toggles music playback and the play button's icon and description.
 */
public class PlayPauseClickListener2 implements View.OnClickListener {
    public final VideoEditActivity activity;
    
    public PlayPauseClickListener2(VideoEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if (activity.isPlaying) {
            activity.isPlaying = false;
            activity.musicPlayer.pause();
            // The icon shows the next action: play while paused, pause while playing.
            activity.playButton.setImageResource(R.drawable.ic_media_play);
            activity.playButton.setContentDescription(activity.getResources().getText(R.string.play));
            // Both may be unset, so each is checked before use.
            if (activity.handler != null && activity.hideLoaderRunnable != null) {
                // A pending hideLoaderRunnable must not run while paused.
                activity.handler.removeCallbacks(activity.hideLoaderRunnable);
            }
        } else {
            activity.isPlaying = true;
            activity.musicPlayer.play();
            if (activity.handler != null && activity.hideLoaderRunnable != null) {
                activity.handler.post(activity.hideLoaderRunnable);
            }
            activity.playButton.setImageResource(R.drawable.ic_pause);
            activity.playButton.setContentDescription(activity.getResources().getText(R.string.stop));
        }
    }
}
