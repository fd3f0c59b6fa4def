package app.video.listeners;

import com.jalsanex.video.maker.activity.MusicBeatActivity;

/**
 * Shows the export progress dialog that startRendering has built.
 */
public class ShowSongDialogTask implements Runnable {
    public final MusicBeatActivity activity;

    public ShowSongDialogTask(MusicBeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.renderDialog.show();
    }
}
