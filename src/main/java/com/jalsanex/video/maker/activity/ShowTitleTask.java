/*
 * Returns the editor from a feature view to its main view. It hides the transition and feature
 * containers, resets the feature list, shows the tracks view if there is one, puts the current
 * feature's name in the top bar and refreshes the animation.
 */
package com.jalsanex.video.maker.activity;

import android.view.View;

public class ShowTitleTask implements Runnable {
    public final VideoEditActivity activity;

    public ShowTitleTask(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.transitionContainer.setVisibility(View.GONE);
        activity.featureAdapter.resetFeatures(activity.featureAdapter.features);
        // Only tracksView is null-checked; the other views are used directly and must exist when
        // this task runs.
        if (activity.tracksView != null) {
            activity.tracksView.setVisibility(View.VISIBLE);
        }
        activity.featureContainer.setVisibility(View.GONE);
        activity.topBar.titleText.setText(activity.currentFeature.name);
        activity.refreshAnimation(true);
    }
}
