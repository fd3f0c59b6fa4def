package com.jalsanex.video.maker.activity;


import c.d.a.a.dialogclose.DoneCallback;
import app.util.AppUtils;

/**
 * Callback of the dialog built in showPermissionDialog.
 */
public class PermissionCallback implements DoneCallback {

    public final MusicBeatActivity activity;

    public PermissionCallback(MusicBeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        // When isNetworkAvailable passes, both lists load unless effects are already loaded. Otherwise the dialog
        // appears again.
        if (AppUtils.isNetworkAvailable(activity)) {
            if (!activity.effectsLoaded) {
                activity.fetchMusicCategories();
                activity.fetchEffects();
            }
        } else {
            activity.showPermissionDialog();
        }
    }
}
