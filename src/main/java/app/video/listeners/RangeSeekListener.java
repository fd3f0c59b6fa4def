/*
 * Range-bar listener for song trimming. The chosen bounds become the player's start and end
 * positions in milliseconds. Playback then starts over that range with the pause icon shown, and
 * the two labels are refreshed on the UI thread.
 */
package app.video.listeners;

import android.widget.TextView;

import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.SelectSongActivity;
import app.util.AppUtils;

public class RangeSeekListener implements CustomRangeSeekBar.OnRangeChangeListener {
    public final SelectSongActivity activity;
    public final TextView startText;
    public final TextView endText;

    public RangeSeekListener(SelectSongActivity act, TextView startTv, TextView endTv) {
        this.activity = act;
        this.startText = startTv;
        this.endText = endTv;
    }

    @Override public void onRangeChanged(CustomRangeSeekBar bar, Object minValue, Object maxValue) {
        // The bar reports its bounds as Object, so they are read as Number; intValue drops any
        // fraction, so 1534.8 becomes 1534.
        final Number min = (Number) minValue;
        final Number max = (Number) maxValue;
        activity.player.startPosition = min.intValue();
        activity.player.endPosition = max.intValue();
        // playing is set together with play() so that the play/pause toggle pauses on its next
        // click.
        activity.playing = true;
        activity.player.play();
        activity.playButton.setImageResource(R.drawable.ic_pause);
        activity.playButton.setContentDescription(activity.getResources().getText(R.string.stop));
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                startText.setText(AppUtils.formatDurationMillis(max.intValue()));
                endText.setText(AppUtils.formatDurationMillis(min.intValue()));
            }
        });
    }
}
