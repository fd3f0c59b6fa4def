package com.jalsanex.video.maker.activity;

import app.util.a_2;

import c.d.a.a.dialogclose.DoneCallback;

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
        // When b0 passes, both lists load unless effects are already loaded. Otherwise the dialog
        // appears again.
        if (a_2.b0(activity)) {
            if (!activity.effectsLoaded) {
                activity.fetchMusicCategories();
                activity.fetchEffects();
            }
        } else {
            activity.showPermissionDialog();
        }
    }
}
