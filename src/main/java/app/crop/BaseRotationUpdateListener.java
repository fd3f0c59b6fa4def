/*
 * Applies each integer frame of a rotation animation to the crop view as the step since the
 * previous frame, and keeps the running angle in the fragment.
 */
package app.crop;

import android.animation.ValueAnimator;

/**
 * Updates the crop view during rotation animations.
 */
public class BaseRotationUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	public final CropPhotoFragment fragment;

	public BaseRotationUpdateListener(CropPhotoFragment fragment)
	{
		this.fragment = fragment;
	}

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        int newAngle = (int)animation.getAnimatedValue();
        fragment.cropView.rotateImage(newAngle - fragment.rotationAngle);
        fragment.cropView.updateImageMatrix();
        fragment.flipState += newAngle - fragment.rotationAngle;
        // A cumulative total at or below -360 wraps back to 0, so four -90 turns return it to the
        // start.
        if (fragment.flipState <= -360)
        {
            fragment.flipState = 0;
        }
        fragment.rotationAngle = newAngle;
    }
}
