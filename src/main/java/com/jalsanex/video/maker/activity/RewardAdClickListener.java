/*
 * Handles a tap on the unlock dialog's button for the effect at the given position. It switches
 * the dialog to its loading view and requests a rewarded ad; RewardAdCallback then handles the
 * outcome using the activity, views, dialog and position stored here.
 */
package com.jalsanex.video.maker.activity;

import android.app.Dialog;
import android.view.View;

import ads.AdManager;

import com.jalsanex.video.maker.adutil.SetAdData;

public class RewardAdClickListener implements View.OnClickListener{
    public final VideoEditActivity activity;
    public final View loadingView;
    public final View contentView;
    public final Dialog dialog;
    public final int position;

    public RewardAdClickListener(VideoEditActivity videoEditActivity, View viewEdit, View layoutEdit, Dialog dialog, int position) {
        this.activity = videoEditActivity;
        loadingView = viewEdit;
        contentView = layoutEdit;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Only RewardAdCallback.onRewardUnavailable swaps these views back; the other outcomes
        // just dismiss the dialog.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        AdManager.loadRewardedAdFromStart(activity, SetAdData.REWARD_ID_1, SetAdData.REWARD_ID_2,
                SetAdData.REWARD_ID_3, SetAdData.SHOW_REWARD_VIDEO_MAKER_UNLOCK_EFFECT_LIST,
                new RewardAdCallback(this));
    }
}
