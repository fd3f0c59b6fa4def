/*
 * Forwards the end of an Animator to the owning MotionPlayer, calling the callback's onComplete
 * only if a callback is set when the animation ends.
 */
package app.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndListener extends AnimatorListenerAdapter {
    public final MotionPlayer owner;

    public AnimationEndListener(MotionPlayer player) {
        this.owner = player;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (owner.callback != null) {
            owner.callback.onComplete();
        }

    }
}
