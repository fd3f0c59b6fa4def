/*
 * Receives the result of the rewarded ad that RewardAdClickListener requests, and acts on the
 * dialog, views and activity that listener holds. When the reward is granted, it records the
 * selected effect as unlocked under key_unlock_id. In a FeaturePanel it also selects the tapped
 * item and applies the pending effect. A declined reward only closes the dialog. When no rewarded
 * ad is available, it restores the dialog's views, closes the dialog and shows an interstitial
 * instead, passing itself to InterstitialAdCallback so the same unlock is granted when that ad
 * closes.
 */
package com.jalsanex.video.maker.activity;

import android.app.Activity;
import android.view.View;

import ads.AdManager;
import com.google.gson.Gson;
import app.ui.Prefs;
import app.editor.feature.FeaturePanel;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.model.Unlock_IDModel;

public class RewardAdCallback implements AdManager.AdRewardCallback{
    public final RewardAdClickListener clickListener;

    public RewardAdCallback(RewardAdClickListener rewardAdClickListener) {
        clickListener = rewardAdClickListener;
    }

    @Override
    public void onRewardCompleted(boolean isRewarded) {
        // The dialog is dismissed on both outcomes; only a true isRewarded stores the unlock and
        // changes the selection.
        if (isRewarded) {
            clickListener.dialog.dismiss();
            // As in InterstitialAdCallback, both branches append to unlockModels and rewrite the
            // full list as JSON. The previously stored string is only tested for emptiness, never
            // read back.
            if(Prefs.getString("key_unlock_id","").equals("")){
                Unlock_IDModel unlockIdModel=new Unlock_IDModel();
                unlockIdModel.setName(clickListener.activity.selectedEffect.getName());
                clickListener.activity.unlockModels.add(unlockIdModel);
                String jsonFav = new Gson().toJson(clickListener.activity.unlockModels);
                Prefs.putString("key_unlock_id", jsonFav);
            }else {
                Unlock_IDModel unlockIdModel=new Unlock_IDModel();
                unlockIdModel.setName(clickListener.activity.selectedEffect.getName());
                clickListener.activity.unlockModels.add(unlockIdModel);
                String jsonFav = new Gson().toJson(clickListener.activity.unlockModels);
                Prefs.putString("key_unlock_id", jsonFav);
            }

            if (clickListener.activity.currentPanel instanceof FeaturePanel) {
                ((FeaturePanel)clickListener.activity.currentPanel).effectAdapter.selectItem(clickListener.position);
                clickListener.activity.app.lastIndex = clickListener.position;
                clickListener.activity.editState.effect = clickListener.activity.pendingEffect;
            }
        } else {
            clickListener.dialog.dismiss();
        }
    }

    @Override
    public void onRewardUnavailable() {
        // Undoes the loading state that RewardAdClickListener.onClick set, so the dialog's content
        // is visible again before it is dismissed.
        clickListener.loadingView.setVisibility(View.GONE);
        clickListener.contentView.setVisibility(View.VISIBLE);
        clickListener.dialog.dismiss();
        // The interstitial placement used here is SHOW_INTER_REWARD_FAIL. The loader flag and
        // loader time come from Prefs values written by SplashActivity's remote config fetch,
        // defaulting to false and 0.
        AdManager.showInterstitial((Activity) clickListener.activity.context, SetAdData.SHOW_INTER_REWARD_FAIL,
                Prefs.getBoolean("show_loader_in_ads",false), R.layout.ads_loader_dialog,
                Prefs.getInt("ads_loader_time",0),
                new InterstitialAdCallback(this));
    }

    @Override
    public void onAdLoaded() {
        // Closes the unlock dialog once the rewarded ad reports it has loaded.
        clickListener.dialog.dismiss();
    }
}
