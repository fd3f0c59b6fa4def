/*
 * Handles the unlock button in the beat unlock dialog. It locks the dialog and asks AdManager for
 * a rewarded ad. It unlocks the effect when a reward is earned or, when no reward ad is available,
 * after a fallback interstitial closes. Unlocking appends the effect's name to the shared list,
 * saves the whole list as JSON under key_unlock_id, and starts the adapter's BeatDownloadTask for
 * the same holder and position. A reward that is not earned only dismisses the dialog.
 */
package app.beat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.Unlock_IDModel;

import ads.AdManager;
import app.ui.Prefs;

import java.util.List;
import com.google.gson.Gson;

public class RewardUnlockClickListener implements View.OnClickListener {
    public final BeatEffectAdapter adapter;
    public final ProgressBar progressBar;
    public final Button button;
    public final Dialog dialog;
    public final BeatEffect effect;
    /**
     * This is the adapter's unlockedModels, which already holds earlier unlocks, so saving it
     * rewrites the stored array with both old and new names.
     */
    public final List list;
    public final BeatEffectAdapter.BeatViewHolder holder;
    public final int position;

    public RewardUnlockClickListener(BeatEffectAdapter adapter, ProgressBar progressBar, Button button, Dialog dialog, BeatEffect effect, List list, BeatEffectAdapter.BeatViewHolder holder, int position) {
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.button = button;
        this.dialog = dialog;
        this.effect = effect;
        this.list = list;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Swaps the button for the progress bar and blocks cancelling, so the dialog stays open
        // while the ad loads.
        progressBar.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
        dialog.setCancelable(false);

        // Casts the adapter's context, so the adapter must be created with an Activity.
        AdManager.loadRewardedAdFromStart((Activity) adapter.context,
          SetAdData.REWARD_ID_1, SetAdData.REWARD_ID_2, SetAdData.REWARD_ID_3,
          SetAdData.SHOW_REWARD_MUSIC_BEAT_UNLOCK_EFFECT_LIST,
          new AdManager.AdRewardCallback() {
              @Override
              public void onRewardCompleted(boolean rewardEarned) {
                  if (rewardEarned) {
                      dialog.dismiss();
                      if (Prefs.getString("key_unlock_id", "").equals("")) {
                          Unlock_IDModel unlockModel = new Unlock_IDModel();
                          unlockModel.setName(effect.getName());
                          // Appends and then serializes the whole list: with A already stored,
                          // unlocking B saves both A and B.
                          list.add(unlockModel);
                          Prefs.putString("key_unlock_id", new Gson().toJson(list));
                      } else {
                          Unlock_IDModel unlockModel = new Unlock_IDModel();
                          unlockModel.setName(effect.getName());
                          list.add(unlockModel);
                          Prefs.putString("key_unlock_id", new Gson().toJson(list));
                      }

                      // Starts the same download a tap would; the preview image stays visible only
                      // for a premium effect when the user is not subscribed.
                      AsyncTask task = adapter.new BeatDownloadTask(holder, effect, position);
                      if (Prefs.getBoolean("is_subscribed", false)) {
                          adapter.previewImage.setVisibility(View.GONE);
                      } else {
                          if (effect.getIsPremium()) {

                          } else {
                              adapter.previewImage.setVisibility(View.GONE);
                          }
                      }
                      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                  } else {
                      dialog.dismiss();
                  }
              }

              @Override
              public void onRewardUnavailable() {
                  // Puts the progress bar and button back to their idle state and closes the
                  // dialog before the interstitial is shown.
                  progressBar.setVisibility(View.GONE);
                  button.setVisibility(View.VISIBLE);
                  dialog.dismiss();
                  // without a reward ad the effect is unlocked once the fallback interstitial closes
                  AdManager.showInterstitial((Activity) adapter.context,
                    SetAdData.SHOW_INTER_REWARD_FAIL,
                    Prefs.getBoolean("show_loader_in_ads", false),
                    R.layout.ads_loader_dialog,
                    Prefs.getInt("ads_loader_time", 0),
                    new AdManager.InterstitialCloseCallback() {
                        @Override
                        public void onClose() {
                            // Loads the next interstitial before unlocking, so one can be ready
                            // for a later call.
                            AdManager.loadInterstitial((Activity) adapter.context,
                              SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2,
                              SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
                            // The same unlock steps as for an earned reward: append, save, then
                            // download.
                            if (Prefs.getString("key_unlock_id", "").equals("")) {
                                Unlock_IDModel unlockModel = new Unlock_IDModel();
                                unlockModel.setName(effect.getName());
                                list.add(unlockModel);
                                Prefs.putString("key_unlock_id", new Gson().toJson(list));
                            } else {
                                Unlock_IDModel unlockModel = new Unlock_IDModel();
                                unlockModel.setName(effect.getName());
                                list.add(unlockModel);
                                Prefs.putString("key_unlock_id", new Gson().toJson(list));
                            }
                            AsyncTask task = adapter.new BeatDownloadTask(holder, effect, position);
                            if (Prefs.getBoolean("is_subscribed", false)) {
                                adapter.previewImage.setVisibility(View.GONE);
                            } else {
                                if (effect.getIsPremium()) {

                                } else {
                                    adapter.previewImage.setVisibility(View.GONE);
                                }
                            }
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    });
              }

              @Override
              public void onAdLoaded() {
                  // Closes the unlock dialog once the ad has loaded; the unlock itself happens in
                  // onRewardCompleted.
                  dialog.dismiss();
              }
          });
    }
}
