/*
 * Drives a fling on the crop image view: each animation frame advances the Scroller and moves the
 * image by the distance covered since the last frame.
 */
package app.crop;

import android.animation.ValueAnimator;
import android.widget.Scroller;

public class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public final CropImageView target;
	public final Scroller scroller;
	public ScrollUpdateListener(CropImageView target, Scroller scroller) {
		this.target = target;
		this.scroller = scroller;
	}
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// While suppressed, the offsets are not updated, so the next unsuppressed frame applies
		// all of the movement that built up meanwhile.
		if (!target.suppressFlingUpdate) {
			scroller.computeScrollOffset();
			int newX = scroller.getCurrX();
			int newY = scroller.getCurrY();

			// Offsets are truncated to int before taking the difference; for example, moving from
			// 100 to 112 translates the image by 12.
			int dx = newX - (int) target.scrollOffsetX;
			int dy = newY - (int) target.scrollOffsetY;
			target.scrollOffsetX = newX;
			target.scrollOffsetY = newY;

			target.translateImage(dx, dy);
			target.updateImageMatrix();
		}
	}
}
