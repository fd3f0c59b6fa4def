/*
 * Continues a save request on the music-beat screen. Subscribed users go straight to rendering.
 * Other users see a non-cancelable loading dialog while a rewarded ad loads, and rendering starts
 * only after the reward is earned. If no rewarded ad is available, an interstitial is shown
 * instead, and the activity's InterstitialCallback takes over. The loading dialog is kept in the
 * DialogManager singleton, so each ad callback can close it through dismissUpdateDialog.
 */
package app.video.listeners;

import android.app.Dialog;
import android.widget.TextView;

import ads.AdManager;
import app.ui.Prefs;
import app.ui.dialog.DialogManager;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.adutil.SetAdData;

import java.util.Objects;

public class MusicBeatRewardRunnable implements Runnable {
    public final MusicBeatActivity activity;

    public MusicBeatRewardRunnable(MusicBeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The activity's pending action is cleared before either path begins.
        activity.pendingAction = 0;
        if (Prefs.getBoolean("is_subscribed", false)) {
            activity.startRendering();
        } else {
            DialogManager instance = DialogManager.getInstance();
            MusicBeatActivity musicBeatActivity = activity;
            String message = musicBeatActivity.getResources().getString(R.string.loading);
            Objects.requireNonNull(instance);
            // This replaces any earlier updateDialog held by the singleton with one tied to this
            // activity.
            instance.updateDialog = new Dialog(musicBeatActivity, R.style.adLoaderStyle);
            instance.updateDialog.setContentView(R.layout.ad_loader_dialog);
            ((TextView) instance.updateDialog.findViewById(R.id.tvMessage)).setText(message);
            instance.updateDialog.setCancelable(false);
            // The dialog is built even when the activity is finishing, but it is shown only when
            // it is not.
            if (!musicBeatActivity.isFinishing()) {
                instance.updateDialog.show();
            }
            AdManager.loadRewardedAdFromStart(
                activity,
                SetAdData.REWARD_ID_1,
                SetAdData.REWARD_ID_2,
                SetAdData.REWARD_ID_3,
                SetAdData.SHOW_REWARD_MUSICBEATACTIVITY_SAVE_CLICK,
                new AdManager.AdRewardCallback() {
                    @Override
                    public void onRewardCompleted(boolean rewarded) {
                        // Both branches close the loader, but only rewarded true starts rendering;
                        // otherwise the screen stays as it is.
                        if (rewarded) {
                            DialogManager.getInstance().dismissUpdateDialog();
                            activity.startRendering();
                        } else {
                            DialogManager.getInstance().dismissUpdateDialog();
                        }
                    }

                    @Override
                    public void onRewardUnavailable() {
                        DialogManager.getInstance().dismissUpdateDialog();
                        // Falls back to an interstitial. Whether a loader shows, and for how long,
                        // come from stored preferences, which default to false and 0.
                        AdManager.showInterstitial(
                            activity,
                            SetAdData.SHOW_INTER_MUSICBEATACTIVITY_SAVE_BTN,
                            Prefs.getBoolean("show_loader_in_ads", false),
                            R.layout.ads_loader_dialog,
                            Prefs.getInt("ads_loader_time", 0),
                            activity.new InterstitialCallback()
                        );
                    }

                    // Loading alone changes nothing: the loader stays up until one of the
                    // callbacks above runs.
                    @Override
                    public void onAdLoaded() {
                    }
                }
            );
        }
    }
}
