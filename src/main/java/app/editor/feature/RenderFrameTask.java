/*
 * Renders one animation frame to a bitmap at the pending width and height, feeds it to the video
 * encoder and recycles it. Any Exception or OutOfMemoryError shows the failure dialog instead.
 */
package app.editor.feature;

import com.jalsanex.video.maker.VideoAnimation.AnimationView;
import com.jalsanex.video.maker.VideoMakerPage.VideoRenderingActivity;

public class RenderFrameTask implements Runnable {
    public final VideoRenderingActivity activity;

    public RenderFrameTask(VideoRenderingActivity act) {
        this.activity = act;
    }

    @Override public void run() {
        String logTag;
        try {
            AnimationView animationView = activity.animationView;
            activity.getWindow();
            activity.placeholderBitmap = animationView.renderBitmap(VideoRenderingActivity.pendingWidth, VideoRenderingActivity.pendingHeight);
            activity.videoEncoder.recordFrame(activity.placeholderBitmap);
            activity.placeholderBitmap.recycle();
            activity.placeholderBitmap = null;
        } catch (Exception e) {
            logTag = activity.logTag;
            activity.showFailureDialog();
        } catch (OutOfMemoryError e) {
            logTag = activity.logTag;
            activity.showFailureDialog();
        }
        // Runs after a success and after a caught failure alike, clearing the hold on video
        // updates in both cases.
        activity.animationView.setVideoUpdateHeld(false);
    }
}
