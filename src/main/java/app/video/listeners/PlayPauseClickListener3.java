/*
 * Play/pause toggle for the music cutter player, keyed on the activity's musicPlaying flag.
 * Pausing stops the player and removes pending playbackRunnable callbacks. Playing starts the
 * player and posts that runnable again. The button's icon and content description switch to match,
 * and the handler and runnable are each checked for null before use.
 */
package app.video.listeners;

import android.view.View;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class PlayPauseClickListener3 implements View.OnClickListener {
    public final MusicBeatActivity activity;

    public PlayPauseClickListener3(MusicBeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.musicPlaying) {
            activity.musicPlaying = false;
            activity.musicCutterPlayer.pause();
            activity.playButton.setImageResource(R.drawable.ic_media_play);
            activity.playButton.setContentDescription(activity.getResources().getText(R.string.play));
            if (activity.playbackHandler != null && activity.playbackRunnable != null)
                activity.playbackHandler.removeCallbacks(activity.playbackRunnable);

        } else {
            activity.musicPlaying = true;
            activity.musicCutterPlayer.play();
            if (activity.playbackHandler != null && activity.playbackRunnable != null)
                activity.playbackHandler.post(activity.playbackRunnable);
            activity.playButton.setImageResource(R.drawable.ic_pause);
            activity.playButton.setContentDescription(activity.getResources().getText(R.string.stop));
        }
    }
}
