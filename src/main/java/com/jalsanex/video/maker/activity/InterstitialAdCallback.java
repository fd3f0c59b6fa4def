/*
 * Runs when the fallback interstitial closes and grants the same unlock that a completed rewarded
 * ad would. It reaches the editing activity, the tapped position and the pending effect through
 * the RewardAdCallback it holds, which in turn holds the RewardAdClickListener. On close it first
 * requests the next interstitial. It then appends the selected effect's name to the activity's
 * unlock list and saves the whole list as JSON under key_unlock_id. If a FeaturePanel is open, it
 * also selects the tapped item and applies the pending effect.
 */
package com.jalsanex.video.maker.activity;

import android.app.Activity;

import ads.AdManager;
import com.google.gson.Gson;
import app.ui.Prefs;
import app.editor.feature.FeaturePanel;

import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.model.Unlock_IDModel;

public class InterstitialAdCallback implements AdManager.InterstitialCloseCallback{
    public final RewardAdCallback rewardCallback;

    public InterstitialAdCallback(RewardAdCallback rewardAdCallback) {
        rewardCallback = rewardAdCallback;
    }

    @Override
    public void onClose() {
        AdManager.loadInterstitial((Activity) rewardCallback.clickListener.activity.context, SetAdData.INTERSTITIAL_ID_1,
                SetAdData.INTERSTITIAL_ID_2, SetAdData.INTERSTITIAL_ID_3,
                SetAdData.INTERSTITIAL_TIMER);
        // Both branches do the same work: the in-memory unlockModels list is appended to and then
        // serialized in full. The stored JSON therefore mirrors that list and is not merged with
        // whatever string was saved before.
        if(Prefs.getString("key_unlock_id","").equals("")){
            Unlock_IDModel unlockIdModel=new Unlock_IDModel();
            unlockIdModel.setName(rewardCallback.clickListener.activity.selectedEffect.getName());
            rewardCallback.clickListener.activity.unlockModels.add(unlockIdModel);
            String jsonFav = new Gson().toJson(rewardCallback.clickListener.activity.unlockModels);
            Prefs.putString("key_unlock_id", jsonFav);
        }else {
            Unlock_IDModel unlockIdModel=new Unlock_IDModel();
            unlockIdModel.setName(rewardCallback.clickListener.activity.selectedEffect.getName());
            rewardCallback.clickListener.activity.unlockModels.add(unlockIdModel);
            String jsonFav = new Gson().toJson(rewardCallback.clickListener.activity.unlockModels);
            Prefs.putString("key_unlock_id", jsonFav);
        }

        // Runs only when the current panel is a FeaturePanel. Otherwise the unlock is still saved,
        // but no item is selected, lastIndex is untouched and editState.effect keeps its old
        // value.
        if (rewardCallback.clickListener.activity.currentPanel instanceof FeaturePanel) {
            ((FeaturePanel)rewardCallback.clickListener.activity.currentPanel).effectAdapter.selectItem(rewardCallback.clickListener.position);
            rewardCallback.clickListener.activity.app.lastIndex = rewardCallback.clickListener.position;
            rewardCallback.clickListener.activity.editState.effect = rewardCallback.clickListener.activity.pendingEffect;
        }
    }
}
