package app.video.listeners;

import com.jalsanex.video.maker.activity.AddStickerActivity;

/**
 * Posted from AddStickerActivity.onCreate: hands the edited timeline to the preview and to the
 * tracks view, then lays the tracks out.
 */
public class ApplyStickerProjectTask implements Runnable {
    public final AddStickerActivity activity;

    public ApplyStickerProjectTask(AddStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.animationView.setVideoProject(activity.timeline);
        activity.tracksView.setTimeline(activity.timeline);
        activity.tracksView.relayoutAndInvalidate();
    }
}
