/*
 * Range-bar listener for the music cutter. Each change copies the new bounds into the player,
 * starts playback and sets the button to its pause state, then updates the two time labels on the
 * UI thread.
 */
package app.video.listeners;

import android.widget.TextView;

import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.MusicBeatActivity;

import app.util.AppUtils;

public class RangeSeekListener2 implements CustomRangeSeekBar.OnRangeChangeListener {
    public final MusicBeatActivity activity;
    public final TextView startView;
    public final TextView endView;

    public RangeSeekListener2(MusicBeatActivity activity, TextView startView, TextView endView) {
        this.activity = activity;
        this.startView = startView;
        this.endView = endView;
    }

    @Override
    public void onRangeChanged(CustomRangeSeekBar customRangeSeekBar, final Object minValue, final Object maxValue) {
        // Bounds arrive as Objects and are read through Number, so any numeric type the bar
        // reports works; intValue drops fractions, e.g. 1500.9 becomes 1500.
        final Number min = (Number) minValue;
        final Number max = (Number) maxValue;
        activity.musicCutterPlayer.startPosition = min.intValue();
        activity.musicCutterPlayer.endPosition = max.intValue();
        activity.musicPlaying = true;
        activity.musicCutterPlayer.play();
        activity.playButton.setImageResource(R.drawable.ic_pause);
        activity.playButton.setContentDescription(activity.getResources().getText(R.string.stop));
        // runOnUiThread runs the task at once when already on the UI thread and otherwise queues
        // it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startView.setText(AppUtils.formatDurationMillis(max.intValue()));
                endView.setText(AppUtils.formatDurationMillis(min.intValue()));
            }
        });
    }
}
