/*
 * Cleans up after a fling animation on the crop image view ends: it clears the view's
 * flingAnimator reference and, if a Scroller was given, force-stops it so it no longer reports
 * motion in progress.
 */
package app.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.Scroller;

public class ScrollEndListener extends AnimatorListenerAdapter {
	public final CropImageView target;
	public final Scroller scroller;
	public ScrollEndListener(CropImageView target, Scroller scroller) {
		this.target = target;
		this.scroller = scroller;
	}
	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		target.flingAnimator = null;
		if (scroller != null) {
			scroller.forceFinished(true);
		}
	}
}
