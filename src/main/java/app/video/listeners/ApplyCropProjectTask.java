package app.video.listeners;

import com.jalsanex.video.maker.activity.CropActivity;

/**
 * Posted from CropActivity.onCreate: hands the editor's project to the preview and to the tracks
 * view, then lays the tracks out.
 */
public class ApplyCropProjectTask implements Runnable {
    public final CropActivity activity;

    public ApplyCropProjectTask(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.animationView.setVideoProject(CropActivity.videoEditActivity.videoProject);
        activity.tracksView.setTimeline(CropActivity.videoEditActivity.videoProject);
        activity.tracksView.relayoutAndInvalidate();
    }
}
