/*
 * Self-rescheduling runnable that moves the seek bar's marker to the player position every 30 ms
 * while the music cutter player plays.
 */
package app.video.listeners;

import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class SeekBarUpdater implements Runnable {
    public final MusicBeatActivity activity;
    public final CustomRangeSeekBar seekBar;

    public SeekBarUpdater(MusicBeatActivity activity, CustomRangeSeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        // Once playback stops nothing is reposted, so the runnable must be posted again to
        // restart.
        if (!activity.musicCutterPlayer.isPlaying()) return;

        seekBar.setmusicPos(activity.musicCutterPlayer.getPosition());
        activity.playbackHandler.postDelayed(this, 30);
    }


}
