/*
 * Runnable that writes a formatted time into a text label; the float is cast to long, dropping any
 * fraction, before AppUtils.formatDurationMillis formats it.
 */
package app.video.listeners;

import android.widget.TextView;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

import app.util.AppUtils;

public class LabelUpdater implements Runnable {
    public final TextView label;
    public final float seconds;

    public LabelUpdater(MusicBeatActivity activity, TextView label, float seconds) {
        this.label = label;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        label.setText(AppUtils.formatDurationMillis((long) seconds));
    }
}
