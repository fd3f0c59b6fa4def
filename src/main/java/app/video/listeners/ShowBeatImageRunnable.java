/*
 * Runnable that makes the music beat activity's play icon visible. The icon field is read when it
 * runs, and a null icon makes it do nothing.
 */
package app.video.listeners;

import android.view.View;
import android.widget.ImageView;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

public class ShowBeatImageRunnable implements Runnable {

    public final MusicBeatActivity activity;

    public ShowBeatImageRunnable(final MusicBeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ImageView playIconView = activity.playIcon;
        if (playIconView != null) {
            playIconView.setVisibility(View.VISIBLE);
        }
    }
}
