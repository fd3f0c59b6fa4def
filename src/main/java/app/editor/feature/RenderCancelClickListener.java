/*
 * Handles the cancel button of the rendering screen: while the activity is still live it stops the
 * video encoder and closes the progress dialog, then moves on to the shared ad-close handling.
 * Subscribers go straight to VideoRenderingActivity.onAdDismissed. Others see an interstitial
 * whose listener is an inner instance of the activity.
 */
package app.editor.feature;

import android.view.View;

import ads.AdManager;
import app.ui.Prefs;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.VideoMakerPage.VideoRenderingActivity;
import com.jalsanex.video.maker.adutil.SetAdData;

public class RenderCancelClickListener implements View.OnClickListener {
    public final VideoRenderingActivity activity;

    public RenderCancelClickListener(VideoRenderingActivity act) {
        this.activity = act;
    }

    @Override public void onClick(View v) {
        // 1 marks this ad close as coming from a cancel, so the player does not open;
        // RenderFinishTask sets 0 for a finished render.
        activity.finishAction = 1;
        // Skipped once the activity is finishing, so the encoder and dialog are left alone during
        // teardown.
        if (activity.isFinishing() != true) {
            try {
                // A failure to stop is swallowed so that the dialog still closes.
                activity.videoEncoder.stop(true);
            } catch (Exception e) {
                e.getMessage();
            }
            activity.progressDialog.dismiss();
        }
        if (Prefs.getBoolean("is_subscribed", false)) {
            VideoRenderingActivity.onAdDismissed(activity);
        } else {
            AdManager.showInterstitial(activity, SetAdData.SHOW_INTER_VIDEORENDERINGACTIVITY_CANCEL_CLICK, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), activity.new InterstitialAdListener());
        }
    }
}
