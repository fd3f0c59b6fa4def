/*
 * Runs each frame of the 0-to-1 reset animation started by CropFragment. It moves the crop view
 * from the values saved at reset toward rotation zero, the base scale and the initial position,
 * and eases the scroller back to zero.
 */
package app.crop;

import android.animation.ValueAnimator;
import app.util.AppUtils;


/**
 * Updates the crop view's rotation, zoom, and position and the rotation scroller during transitions.
 */
public class CropTransitionUpdater implements ValueAnimator.AnimatorUpdateListener
{
	public final CropFragment fragment;

	public CropTransitionUpdater(CropFragment fragment)
	{
		this.fragment = fragment;
	}

    /**
     * @param animation The animator producing the transition progress
     */
	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		float progress = (float) animation.getAnimatedValue();
		float newRotation = fragment.savedRotation * progress;
		// Only the part not yet applied is rotated. For example, savedRotation 20 at progress 0.5
		// gives 10; with 6 already applied, 4 more is turned.
		float deltaRotation = newRotation - fragment.appliedRotation;
		fragment.appliedRotation = newRotation;
		fragment.cropView.rotateImage(deltaRotation);
		// zoomImage scales relative to the current scale, hence the division. For example, target
		// 2.0 over current 2.5 gives 0.8. A factor at or below zero becomes 1, meaning no zoom.
		float zoom = (fragment.savedScale - fragment.savedScaleDelta * progress) / fragment.cropView.getImageScale();
		if (zoom <= 0.0f)
		{
			zoom = 1.0f;
		}
		fragment.cropView.zoomImage(zoom, fragment.cropView.getImageX(), fragment.cropView.getImageY());
		float newX = AppUtils.lerp(fragment.savedImageX, fragment.initialImageX, progress);
		fragment.cropView.translateImage(newX - fragment.cropView.getImageX(), AppUtils.lerp(fragment.savedImageY, fragment.initialImageY, progress) - fragment.cropView.getImageY());
		fragment.cropView.updateImageMatrix();
		// canAdjust stays false during the reset, so onValueChanged, if called, does not rotate
		// the image a second time.
		fragment.scroller.setCurrentValue(AppUtils.lerp(fragment.savedScrollValue, 0.0f, progress));
    }
}
