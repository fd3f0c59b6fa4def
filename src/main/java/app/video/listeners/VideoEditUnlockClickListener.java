/*
 * Click handler that offers an unlock for the 27/16 export size through a confirmation dialog. Its
 * watch button closes both dialogs, shows a non-cancelable loader and loads a rewarded ad. The
 * size is applied when the reward is earned, or when a fallback interstitial closes if no rewarded
 * ad is available: saveAdMode is set to 0 and the filter task starts. A reward that is not earned
 * only closes the loader.
 */
package app.video.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import ads.AdManager;
import app.ui.Prefs;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.adutil.SetAdData;

public class VideoEditUnlockClickListener implements View.OnClickListener {
    public final VideoEditActivity activity;
    public final Dialog dialog;

    public VideoEditUnlockClickListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A new dialog with its own listeners is built on each click.
        final Dialog unlockDialog = new Dialog(activity.context);
        unlockDialog.setContentView(R.layout.unlock_dailog);
        unlockDialog.setCancelable(true);
        // The width is 90% of the screen width, so a 1080-pixel screen gives 972.
        unlockDialog.getWindow().setLayout((int) (((double) VideoEditActivity.getScreenWidth(activity.context)) * 0.9d), -2);
        unlockDialog.getWindow().setBackgroundDrawableResource(17170445);

        final ProgressBar progressBar = unlockDialog.findViewById(R.id.progress_bar);
        final Button watchButton = unlockDialog.findViewById(R.id.btn_watch_video);
        watchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hiding the button and making the dialog non-cancelable stops a second tap or a
                // back-press while the ad request starts.
                progressBar.setVisibility(View.VISIBLE);
                watchButton.setVisibility(View.GONE);
                
                unlockDialog.setCancelable(false);
                // Both the calling dialog and the unlock dialog close here, but only while the
                // activity is not finishing.
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                    unlockDialog.dismiss();
                }
                
                // The loader cannot be cancelled, so only the ad callbacks below close it.
                final Dialog loaderDialog = new Dialog(activity);
                loaderDialog.setContentView(R.layout.ads_loader_dialog);
                loaderDialog.setCancelable(false);
                loaderDialog.getWindow().setBackgroundDrawableResource(17170445);
                loaderDialog.show();
                
                AdManager.loadRewardedAdFromStart(activity, SetAdData.REWARD_ID_1, SetAdData.REWARD_ID_2, SetAdData.REWARD_ID_3, SetAdData.SHOW_REWARD_VIDEOEDITACTIVITY_SAVE_1080P_CLICK, new AdManager.AdRewardCallback() {
                    @Override
                    public void onRewardCompleted(boolean rewarded) {
                        // Only an earned reward applies the larger size; otherwise the loader just
                        // closes and nothing is rendered.
                        if (rewarded) {
                            if (!activity.isFinishing()) {
                                loaderDialog.dismiss();
                            }
                            // The size is 27/16 of the design size, so a 720 by 1280 design gives
                            // 1215 by 2160.
                            activity.altWidth = (ThisApplication.designWidth * 27.0f) / 16.0f;
                            activity.altHeight = (ThisApplication.designHeight * 27.0f) / 16.0f;
                            activity.useAltSize = true;
                            // saveAdMode 0 marks the unlock path; the plain save path sets 1.
                            activity.saveAdMode = 0;
                            VideoEditActivity.startFilterTask(activity, activity.altWidth, activity.altHeight);
                        } else if (!activity.isFinishing()) {
                            loaderDialog.dismiss();
                        }
                    }

                    // With no rewarded ad, the user still gets the larger export after the
                    // interstitial closes.
                    @Override
                    public void onRewardUnavailable() {
                        if (!activity.isFinishing()) {
                            loaderDialog.dismiss();
                        }
                        AdManager.showInterstitial(activity, SetAdData.SHOW_INTER_VIDEOEDITACTIVITY_SAVE_BTN, 
                            Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, 
                            Prefs.getInt("ads_loader_time", 0), new AdManager.InterstitialCloseCallback() {
                            @Override
                            public void onClose() {
                                // The next interstitial is preloaded, then the same size and mode
                                // as the reward branch are applied.
                                AdManager.loadInterstitial(activity, SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2, SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
                                activity.altWidth = (ThisApplication.designWidth * 27.0f) / 16.0f;
                                activity.altHeight = (ThisApplication.designHeight * 27.0f) / 16.0f;
                                activity.useAltSize = true;
                                activity.saveAdMode = 0;
                                VideoEditActivity.startFilterTask(activity, activity.altWidth, activity.altHeight);
                            }
                        });
                    }

                    // The loader closes as soon as the ad loads, and the reward callbacks still
                    // decide whether rendering starts.
                    @Override
                    public void onAdLoaded() {
                        if (!activity.isFinishing()) {
                            loaderDialog.dismiss();
                        }
                    }
                });
            }
        });
        // Nothing further happens until the user taps the watch button or cancels the dialog.
        unlockDialog.show();
    }
}
