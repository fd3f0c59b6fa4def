/*
 * Runnable that moves the seek bar's music marker to the player's current position and reschedules
 * itself every 30 ms while the music plays.
 */
package app.video.listeners;

import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.activity.VideoEditActivity;

public class SeekBarProgressUpdater implements Runnable {
    public final CustomRangeSeekBar seekBar;
    public final VideoEditActivity activity;

    public SeekBarProgressUpdater(VideoEditActivity activity, CustomRangeSeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        // Once the player stops, the runnable is not posted again, so the loop ends until
        // something posts it anew.
        if (activity.musicPlayer.isPlaying()) {
            seekBar.setmusicPos(activity.musicPlayer.getPosition());
            activity.musicHandler.postDelayed(this, 30);
        }
    }
}
