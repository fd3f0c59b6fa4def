/*
 * Finishes the adjustment Reset: when the last slider's animation ends, it writes every default
 * into the fragment's values, refreshes the preview and turns touch back on in the activity.
 */
package app.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ResetAnimationListener extends AnimatorListenerAdapter {
    public final AdjustmentFragment fragment;

    public ResetAnimationListener(AdjustmentFragment adjustmentFragment) {
        this.fragment = adjustmentFragment;
    }

    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        AdjustmentFragment.resetValues(this.fragment.values);
        this.fragment.refreshPreview();
        this.fragment.activity.touchEnabled = true;
    }
}
