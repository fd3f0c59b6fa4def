package app.video.listeners;

import android.widget.TextView;

import com.jalsanex.video.maker.activity.SelectSongActivity;
import app.util.AppUtils;

/**
 * Shows value, truncated to long, as text through AppUtils.formatDurationMillis; the activity argument is not kept.
 */
public class DurationTextUpdater implements Runnable {
    public final TextView view;
    public final float value;

    public DurationTextUpdater(SelectSongActivity activity, TextView view, float value) {
        this.view = view;
        this.value = value;
    }

    @Override public void run() {
        this.view.setText(AppUtils.formatDurationMillis((long) this.value));
    }
}
