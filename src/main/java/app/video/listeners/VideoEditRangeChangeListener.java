/*
 * Reacts to the user moving the range seek bar's thumbs. It sets the music player's start and end
 * positions from the new range, restarts playback, switches the play button to its pause state,
 * and updates the two time labels on the UI thread.
 */
package app.video.listeners;

import android.widget.TextView;

import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import app.util.AppUtils;

public class VideoEditRangeChangeListener implements CustomRangeSeekBar.OnRangeChangeListener {
    public final VideoEditActivity activity;
    public final TextView startTextView;
    public final TextView endTextView;

    public VideoEditRangeChangeListener(VideoEditActivity activity, TextView startTextView, TextView endTextView) {
        this.activity = activity;
        this.startTextView = startTextView;
        this.endTextView = endTextView;
    }

    @Override
    public void onRangeChanged(final CustomRangeSeekBar seekBar, Object minValue, Object maxValue) {
        // The range values arrive as Objects and are read through Number, so any boxed numeric
        // type works; intValue drops any fraction.
        activity.musicPlayer.startPosition = ((Number) minValue).intValue();
        activity.musicPlayer.endPosition = ((Number) maxValue).intValue();
        // Playback starts on every range change, even if the preview was paused.
        activity.musicPlaying = true;
        activity.musicPlayer.play();
        activity.playButton.setImageResource(R.drawable.ic_pause);
        activity.playButton.setContentDescription(activity.getResources().getText(R.string.stop));
        // runOnUiThread runs the label update at once if already on the UI thread, and posts it
        // there otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startTextView.setText(AppUtils.formatDurationMillis(((Number) maxValue).intValue()));
                endTextView.setText(AppUtils.formatDurationMillis(((Number) minValue).intValue()));
            }
        });
    }
}
