/*
 * Completion step for a render. It turns notification 1001 into a "Video created" message,
 * detaches and releases the animation view, and reports the output path. It then broadcasts the
 * new memory with lastProgress as the template id, closes the dialog and starts the ad-close path.
 * Any exception stops the remaining steps and is only printed.
 */
package app.editor.feature;

import android.content.Intent;

import ads.AdManager;
import app.ui.Prefs;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.VideoMakerPage.VideoRenderingActivity;
import com.jalsanex.video.maker.adutil.SetAdData;

public class RenderFinishTask implements Runnable {
    public final VideoRenderingActivity activity;

    public RenderFinishTask(VideoRenderingActivity act) {
        this.activity = act;
    }

    @Override public void run() {
        try {
            activity.notificationBuilder.setContentText("Video created ");
            // A maximum of 0 with indeterminate set to false removes the progress bar from the
            // notification.
            activity.notificationBuilder.setProgress(0, 0, false);
            activity.notificationManager.notify(1001, activity.notificationBuilder.build());
            activity.animationView.setVideoListener(null);
            activity.animationView.release();
            activity.renderingCancelled = true;
            VideoRenderingActivity.notifyVideoReady(activity, activity.outputFile.getAbsolutePath());
            Intent it = new Intent("new_memory_created_broadcast_action");
            it.putExtra("new_memory_template_id_key", activity.lastProgress);
            activity.sendBroadcast(it);
            if (activity.progressDialog != null && !activity.isFinishing()) {
                activity.progressDialog.dismiss();
            }
            // 0 tells the shared ad-close handling that the render finished, unlike the 1 set by a
            // cancel. It is set before either branch, so both paths see it.
            activity.finishAction = 0;
            if (Prefs.getBoolean("is_subscribed", false)) {
                VideoRenderingActivity.onAdDismissed(activity);
            } else {
                AdManager.showInterstitial(activity, SetAdData.SHOW_INTER_VIDEORENDERINGACTIVITY_ONRENDERFINISH, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), activity.new InterstitialAdListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
