/*
 * Self-rescheduling runnable that, while the player is playing, copies its position into the range
 * seek bar every 30 ms, about 33 times a second. Once playback stops it is not posted again until
 * something posts it anew.
 */
package app.video.listeners;

import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.activity.SelectSongActivity;

public class MusicPositionSyncRunnable implements Runnable {

    public final SelectSongActivity activity;
    public final CustomRangeSeekBar seekBar;

    public MusicPositionSyncRunnable(final SelectSongActivity activity, final CustomRangeSeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        if (activity.player.isPlaying()) {
            seekBar.setmusicPos(activity.player.getPosition());
            activity.handler.postDelayed(this, 30);
        }
    }
}
