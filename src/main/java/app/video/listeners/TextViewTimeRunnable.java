/*
 * Runnable that writes a formatted duration into a text view; it touches the view, so it must run
 * on the UI thread.
 */
package app.video.listeners;

import android.widget.TextView;

import com.jalsanex.video.maker.activity.VideoEditActivity;
import app.util.AppUtils;

public class TextViewTimeRunnable implements Runnable {
    public final TextView textView;
    public final float seconds;

    public TextViewTimeRunnable(VideoEditActivity videoEditActivity, TextView textView, float seconds) {
        this.textView = textView;
        this.seconds = seconds;
    }

    public void run() {
        // The cast truncates the float toward zero before formatting, so 2.9 becomes 2.
        textView.setText(AppUtils.formatDurationMillis((long) seconds));
    }
}
