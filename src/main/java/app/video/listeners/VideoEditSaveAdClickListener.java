/*
 * Click handler for saving at an 18/16 alternate size after an interstitial ad. When the ad
 * closes, it preloads the next interstitial, sets the activity's alternate render size and save
 * mode, closes the choice dialog, and starts the filter task at that size.
 */
package app.video.listeners;

import android.app.Dialog;
import android.view.View;

import ads.AdManager;
import app.ui.Prefs;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.adutil.SetAdData;

public class VideoEditSaveAdClickListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final Dialog dialog;

    public VideoEditSaveAdClickListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Whether a loader shows before the ad, and for how long, come from stored preferences,
        // which default to false and 0.
        AdManager.showInterstitial(activity, SetAdData.SHOW_INTER_VIDEOEDITACTIVITY_SAVE_BTN, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new AdManager.InterstitialCloseCallback() {
            @Override
            public void onClose() {
                // Loading of the next interstitial starts as soon as this one closes.
                AdManager.loadInterstitial(activity, SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2, SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
                VideoEditActivity videoEditActivity = activity;
                // The design size is scaled by 18/16, so a 720 by 1280 design gives 810 by 1440.
                videoEditActivity.altWidth = (ThisApplication.designWidth * 18.0f) / 16.0f;
                VideoEditActivity videoEditActivity2 = activity;
                videoEditActivity2.altHeight = (ThisApplication.designHeight * 18.0f) / 16.0f;
                // saveAdMode 1 marks this path; the rewarded unlock path sets 0.
                videoEditActivity.saveAdMode = 1;
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
                VideoEditActivity videoEditActivity3 = activity;
                videoEditActivity3.useAltSize = true;
                // The alternate size is stored on the activity and also passed to the filter task
                // directly.
                VideoEditActivity.startFilterTask(videoEditActivity3, videoEditActivity3.altWidth, videoEditActivity3.altHeight);
            }
        });
    }
}
