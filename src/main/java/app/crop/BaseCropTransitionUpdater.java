/*
 * On each animation frame, turns the progress value into step changes to the fragment's crop view.
 * It rotates by the unapplied share of rotationDelta, zooms toward startScale minus scaleDelta,
 * pans from the start position toward the initial position, and eases the rotation scroller to
 * zero.
 */
package app.crop;

import android.animation.ValueAnimator;
import app.util.AppUtils;


/**
 * Updates the crop view's rotation, zoom, and position and the rotation scroller during transitions.
 */
public class BaseCropTransitionUpdater implements ValueAnimator.AnimatorUpdateListener
{
	public final CropPhotoFragment fragment;

	public BaseCropTransitionUpdater(CropPhotoFragment fragment)
	{
		this.fragment = fragment;
	}

    /**
     * @param animation The animator producing the transition progress
     */
	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		float progress = (float)animation.getAnimatedValue();
		float newRotation = fragment.rotationDelta * progress;
		// startRotation holds the rotation already applied, so only the rest is passed on. For
		// example, rotationDelta -30 at progress 0.5 gives -15; with -10 already applied, -5 more
		// is rotated.
		float deltaRotation = newRotation - fragment.startRotation;
		fragment.startRotation = newRotation;
		fragment.cropView.rotateImage(deltaRotation);
		// zoomImage takes a factor relative to the current scale, hence the division. A factor at
		// or below zero becomes 1, which leaves the scale unchanged.
		float zoom = (fragment.startScale - fragment.scaleDelta * progress) / fragment.cropView.getImageScale();
		if (zoom <= 0.0f)
		{
			zoom = 1.0f;
		}
		fragment.cropView.zoomImage(zoom, fragment.cropView.getImageX(), fragment.cropView.getImageY());
		float newX = AppUtils.lerp(fragment.startImageX, fragment.initialImageX, progress);
		fragment.cropView.translateImage(newX - fragment.cropView.getImageX(), AppUtils.lerp(fragment.startImageY, fragment.initialImageY, progress) - fragment.cropView.getImageY());
		fragment.cropView.updateImageMatrix();
		fragment.rotationScroller.setCurrentValue(AppUtils.lerp(fragment.startValue, 0.0f, progress));
	}
}
