/*
 * Toggles the edit screen's music preview between playing and paused. It keeps the musicPlaying
 * flag, the player, the button icon and its accessibility text in step, and it starts or stops the
 * progress runnable along with playback.
 */
package app.video.listeners;

import android.view.View;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;

public class PlayPauseClickListener2 implements View.OnClickListener {
    public final VideoEditActivity activity;
    
    public PlayPauseClickListener2(VideoEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if (activity.musicPlaying) {
            activity.musicPlaying = false;
            activity.musicPlayer.pause();
            activity.playButton.setImageResource(R.drawable.ic_media_play);
            activity.playButton.setContentDescription(activity.getResources().getText(R.string.play));
            if (activity.musicHandler != null && activity.musicProgressRunnable != null) {
                // A pending musicProgressRunnable must not run while paused.
                activity.musicHandler.removeCallbacks(activity.musicProgressRunnable);
            }
        } else {
            activity.musicPlaying = true;
            // The progress runnable is posted with no delay, so progress updates resume as soon as
            // the handler runs it.
            activity.musicPlayer.play();
            if (activity.musicHandler != null && activity.musicProgressRunnable != null) {
                activity.musicHandler.post(activity.musicProgressRunnable);
            }
            // The button shows the action the next click will take: pause while playing, play
            // while paused.
            activity.playButton.setImageResource(R.drawable.ic_pause);
            activity.playButton.setContentDescription(activity.getResources().getText(R.string.stop));
        }
    }
}
