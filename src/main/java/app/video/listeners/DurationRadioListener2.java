/*
 * Responds to the duration preset radio buttons in the music cutter by fixing the width of the
 * seek bar's range and moving the playback window to match. Free style removes the fixed width,
 * and the insta, whatsapp and facebook presets use windows of 60, 30 and 40 seconds. Each preset
 * reads the seek bar's current start and picks a start and end in milliseconds. On the UI thread
 * it writes them to the text labels and to the activity's musicCutterPlayer.
 * TrimMusicClickListener later copies that player's startPosition and endPosition into the track.
 */
package app.video.listeners;

import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.AppUtils;

import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class DurationRadioListener2 implements RadioGroup.OnCheckedChangeListener {
    public final MusicBeatActivity activity;
    public final CustomRangeSeekBar seekBar;
    /**
     * Full track length in milliseconds, compared with the distance from the selected start to
     * decide whether a preset window still fits.
     */
    public final float totalDuration;
    public final TextView minLabel;
    /**
     * Upper bound used when the window is pulled back to start at zero, so a track shorter than
     * the window ends here instead of at the window length.
     */
    public final float maxPosition;
    public final TextView maxLabel;

    public DurationRadioListener2(MusicBeatActivity activity, CustomRangeSeekBar seekBar, float totalDuration,
                           TextView minLabel, float minPosition, float maxPosition, TextView maxLabel) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.totalDuration = totalDuration;
        this.minLabel = minLabel;
        this.maxPosition = maxPosition;
        this.maxLabel = maxLabel;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_free_style:
                // Passing null removes the fixed gap so both thumbs move freely, and the player
                // positions and labels keep their current values.
                seekBar.setDifferenceInrange(null);
                break;
            case R.id.rb_insta:
                float instaWindow = 60 * 1000;
                // Locks the seek bar to a 60000 ms gap, and the start used below is then read from
                // its minimum thumb.
                seekBar.setDifferenceInrange(60000);
                final long instaStart = seekBar.getSelectedMinValue().longValue();
                // If the window runs past the end of the track, it restarts from zero. With
                // totalDuration 90000 and start 50000, only 40000 remains, which is under 60000,
                // so the range becomes 0 to min(maxPosition, 60000). With start 20000 the else
                // branch gives 20000 to 80000.
                if (totalDuration - instaStart < instaWindow) {
                    // Label and player updates are posted to the UI thread, because Android views
                    // may only be changed there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            minLabel.setText(AppUtils.formatDurationMillis(0));
                            activity.musicCutterPlayer.startPosition = 0;
                            // A track shorter than the window ends at maxPosition, and otherwise
                            // the end is clamped to the 60000 ms window.
                            if (maxPosition < instaWindow) {
                                maxLabel.setText(AppUtils.formatDurationMillis((long) maxPosition));
                                activity.musicCutterPlayer.endPosition = (int) maxPosition;
                            } else {
                                maxLabel.setText(AppUtils.formatDurationMillis(60000));
                                activity.musicCutterPlayer.endPosition = 60000;
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            minLabel.setText(AppUtils.formatDurationMillis(instaStart));
                            maxLabel.setText(AppUtils.formatDurationMillis(instaStart + 60000));
                            // The window keeps the selected start and ends exactly 60000 ms after
                            // it.
                            activity.musicCutterPlayer.startPosition = (int) instaStart;
                            activity.musicCutterPlayer.endPosition = (int) (instaStart + 60000);
                        }
                    });

                }
                break;
            case R.id.rb_whatsapp:
                float whatsappWindow = 30 * 1000;
                // Same logic as the insta case with a 30000 ms window. With totalDuration 50000
                // and start 25000, only 25000 remains, so the range becomes 0 to min(maxPosition,
                // 30000).
                seekBar.setDifferenceInrange(30000);
                final long whatsappStart = seekBar.getSelectedMinValue().longValue();
                if (totalDuration - whatsappStart < whatsappWindow) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            minLabel.setText(AppUtils.formatDurationMillis(0));
                            activity.musicCutterPlayer.startPosition = 0;
                            if (maxPosition < whatsappWindow) {
                                maxLabel.setText(AppUtils.formatDurationMillis((long) maxPosition));
                                activity.musicCutterPlayer.endPosition = (int) maxPosition;
                            } else {
                                maxLabel.setText(AppUtils.formatDurationMillis(30000));
                                activity.musicCutterPlayer.endPosition = 30000;
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            minLabel.setText(AppUtils.formatDurationMillis(whatsappStart));
                            maxLabel.setText(AppUtils.formatDurationMillis(whatsappStart + 30000));
                            activity.musicCutterPlayer.startPosition = (int) whatsappStart;
                            activity.musicCutterPlayer.endPosition = (int) (whatsappStart + 30000);
                        }
                    });
                }
                break;
            case R.id.rb_facebook:
                float facebookWindow = 40 * 1000;
                // Same logic with a 40000 ms window. A start of 10000 on a 90000 ms track fits,
                // giving 10000 to 50000.
                seekBar.setDifferenceInrange(40000);
                final long facebookStart = seekBar.getSelectedMinValue().longValue();
                if (totalDuration - facebookStart < facebookWindow) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            minLabel.setText(AppUtils.formatDurationMillis(0));
                            activity.musicCutterPlayer.startPosition = 0;
                            if (maxPosition < facebookWindow) {
                                maxLabel.setText(AppUtils.formatDurationMillis((long) maxPosition));
                                activity.musicCutterPlayer.endPosition = (int) maxPosition;
                            } else {
                                maxLabel.setText(AppUtils.formatDurationMillis(40000));
                                activity.musicCutterPlayer.endPosition = 40000;
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            minLabel.setText(AppUtils.formatDurationMillis(facebookStart));
                            maxLabel.setText(AppUtils.formatDurationMillis(facebookStart + 40000));
                            activity.musicCutterPlayer.startPosition = (int) facebookStart;
                            activity.musicCutterPlayer.endPosition = (int) (facebookStart + 40000);
                        }
                    });
                }
                break;
        }
    }
}
